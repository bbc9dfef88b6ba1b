/*
 * Starts MessageReceivedService for each incoming SMS broadcast, but only when the device reports
 * a camera flash and the message alert preference is on. Any exception is printed and swallowed,
 * so a failure here never stops the broadcast.
 */
package com.quavaro.international.flashalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meltevio.prefs.ToggleFlashPrefs;

public class MessageReceiver extends BroadcastReceiver {
	private boolean hasFlash;
	public static final String SMS_RECEIVED_STRING = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			//check whether device has camera with flash or not
			hasFlash = context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);

			if (hasFlash
					&& ToggleFlashPrefs
							.getMessageEnable(context)) {
				
				// No "from" extra is added, so the service keeps the message duration and interval
				// it read from preferences. An intent with no action throws here and ends up in
				// the catch.
				if (intent.getAction().equals(SMS_RECEIVED_STRING)) {
					context.startService(new Intent(context,
							MessageReceivedService.class));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
