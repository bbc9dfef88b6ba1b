/*
 * Listens for notification-state-change accessibility events from three apps and, on a device with
 * a camera flash, starts MessageReceivedService. The intent carries a "from" extra, which makes
 * the service use its short fixed pattern instead of the stored message timings.
 */
package com.quavaro.international.flashalert;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * Service for accessibility to enable access to system events such as
 * notifications, messages, etc
 **/
@SuppressLint("NewApi")
public class NotificationService extends AccessibilityService {
	private boolean hasFlash;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			try {
				hasFlash = getApplicationContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if (hasFlash) {

					Intent i = new Intent(getApplicationContext(),
							MessageReceivedService.class);
					// Any non-blank value works here: the service only checks that "from" is
					// non-empty after trimming, then uses interval 150, duration 0 (scheduled
					// every 150 ms) and two toggles.
					i.putExtra("from", "notification");

					getApplicationContext().startService(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	protected void onServiceConnected() {
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		
		// Events from apps outside this list are not delivered, so other apps' notifications never
		// reach onAccessibilityEvent.
		info.packageNames = new String[] { "com.whatsapp",
				"com.facebook.katana", "com.google.android.gsf" };
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.notificationTimeout = 100;
		// Set service info
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		setServiceInfo(info);

	}
}
