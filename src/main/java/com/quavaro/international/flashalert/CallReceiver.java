package com.quavaro.international.flashalert;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.meltevio.prefs.ToggleFlashPrefs;

//Receiver for phone state changes, starts and stops the call flash service
@SuppressLint("NewApi")
public class CallReceiver extends BroadcastReceiver {
    private boolean hasFlash;
    public static final String PHONE_STATE_STRING="android.intent.action.PHONE_STATE";
    public void startFlash(){}
    /**
     * Runs on every phone state broadcast. Any manual strobe started in MainActivity is cancelled
     * first, whatever the new state is.
     */
    public void onReceive(Context context, Intent intent) {

        String state=intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if(MainActivity.timer!=null)    MainActivity.timer.cancel();

        if(hasFlash){
            // The isRinging flag keeps repeated RINGING broadcasts for one call from starting
            // FlashService again. Answering or ending the call clears it.
            if(ToggleFlashPrefs.getCallEnable(context) && state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !MainActivity.isRinging)
            {
                MainActivity.isRinging=true;
                context.startService(new Intent(context,FlashService.class));
            }
            else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
            ) //Call answered
            {
                try{ context.stopService(new Intent(context,FlashService.class)); } catch(Exception e){ e.printStackTrace(); }
                MainActivity.isRinging=false;
            }
            else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))  //Call ended
            {
                try{ context.stopService(new Intent(context,FlashService.class)); } catch(Exception e){ e.printStackTrace(); }
                MainActivity.isRinging=false;
            }
        }
    }
}
