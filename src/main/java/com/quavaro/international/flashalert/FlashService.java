/*
 * Flashes the camera torch on a timer while a call is ringing. onCreate reads the call state and
 * the flash duration and interval from ToggleFlashPrefs. onStartCommand releases any camera the
 * activity left in MainActivity.camera, registers a listener that keeps callState current, and
 * schedules toggleFlash on a Timer. Each tick opens the shared camera on first use and flips the
 * torch while callState is RINGING; otherwise it stops the service. isCameraOpen and isFlashOn
 * track this instance's own use of the shared handle, and onDestroy unregisters the listener,
 * cancels the timer and releases the camera.
 */
package com.quavaro.international.flashalert;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meltevio.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class FlashService extends Service {
    AudioManager audioManager;
    Parameters params;
    TelephonyManager telephonyManager;
    Intent serviceIntent;
    int callState,flashDuration, flashInterval;
    Timer timer;
    PhoneStateListener phoneStateListener;
    TimerTask timerTask;
    final String SMS_RECEIVED_STRING = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Opens the camera into MainActivity.camera and caches its parameters in params only when no
     * handle is shared and this instance has not opened one yet. It returns true only when
     * Camera.open or getParameters throws, and false on every other path, including when a camera
     * already existed and params was left as it was.
     */
    public boolean isCameraInUse() {
        boolean res = true;

        try
        {
            if ((MainActivity.camera==null) && (!isCameraOpen)) {
                MainActivity.camera = Camera.open();
                params = MainActivity.camera.getParameters();
                res = false;
                isCameraOpen=true;
            }
            res = false;
        }
        catch (Exception e) {

            res = true;
        }

        return res;

    }
    /**
     * Per-instance flags: isCameraOpen keeps isCameraInUse from reopening the camera on each tick,
     * and isFlashOn records whether the last tick lit the torch.
     */
    boolean isCameraInUse=false, isCameraOpen=false, isFlashOn=false;

    public void messageReceived() {
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        // callState starts from the current telephony state, so toggleFlash has a value to test
        // before the listener's first callback.
        callState=telephonyManager.getCallState();
        flashDuration=ToggleFlashPrefs.getCallFlashDuration(getApplicationContext());
        flashInterval=ToggleFlashPrefs.getCallFlashInterval(getApplicationContext());
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        if(phoneStateListener!=null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        try{
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
            // The flash is switched off and the camera released whether or not the flash is lit
            // at this moment. Any failure still releases the camera in the catch.
            if(MainActivity.camera!=null){
                isFlashOn=false;
                isCameraOpen=false;
                params=MainActivity.camera.getParameters();
                List<String> flashModes=params.getSupportedFlashModes();
                // The mode is set to off only when the device lists torch, off or on; a null list
                // throws into the catch, which still releases the camera.
                if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
                {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    MainActivity.camera.setParameters(params);
                }
                MainActivity.camera.release();
                MainActivity.camera = null;
            }
        }catch(Exception e){  e.printStackTrace();
            if(MainActivity.camera!=null){
                MainActivity.camera.release();
                MainActivity.camera = null;
            } }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A handle the activity still holds is released first, so that the first tick's
        // isCameraInUse can open the camera for this service.
        if(MainActivity.camera!=null){
            MainActivity.camera.release();
            MainActivity.camera = null;
        }
        serviceIntent=intent;
        telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                switch(state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        callState=TelephonyManager.CALL_STATE_IDLE;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        callState=TelephonyManager.CALL_STATE_OFFHOOK;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        callState=TelephonyManager.CALL_STATE_RINGING;
                        break;
                }
            }
        },PhoneStateListener.LISTEN_CALL_STATE);

        timer = new Timer();
        timerTask=new TimerTask() {

            @Override
            public void run() {
                toggleFlash();

            }
        };
        // Timer.schedule rejects a period of zero, so a duration of 0 becomes 50 ms. With an
        // interval of 500 and a duration of 200, the first toggle comes after 500 ms and then one
        // every 200 ms, giving 200 ms lit and 200 ms dark.
        if(flashDuration==0)
            timer.schedule(timerTask,flashInterval,50);
        else
            timer.schedule(timerTask,flashInterval,flashDuration);
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Overrides the Context method and is called from toggleFlash on the Timer thread. It cancels
     * the timer, turns off any flash this instance lit, drops the shared camera, and then asks the
     * system to stop the service, so onDestroy runs afterwards.
     */
    @Override
    public boolean stopService(Intent intent) {
        // A service that Android restarted has no intent of its own.
        if(intent==null) intent=new Intent(this, FlashService.class);
        try{
            if(timer!=null){
                timer.cancel();
                timer=null;
            }
            if(isFlashOn && MainActivity.camera!=null){
                isFlashOn=false;
                isCameraOpen=false;
                params=MainActivity.camera.getParameters();
                List<String> flashModes=params.getSupportedFlashModes();
                if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
                {
                    params.setFlashMode(Parameters.FLASH_MODE_OFF);
                    MainActivity.camera.setParameters(params);
                }
                MainActivity.camera.release();
                MainActivity.camera = null;
            }

            isCameraOpen=false;
            isFlashOn=false;
            if (MainActivity.camera != null) {
                MainActivity.camera.release();
                MainActivity.camera = null;
            }
            // Uses the intent saved by onStartCommand when there is one. Both intents name
            // FlashService, so either one stops this service.
            if(serviceIntent!=null)
                return super.stopService(serviceIntent);
            else
                return super.stopService(intent);
        }catch (Exception e) {
            e.printStackTrace();
            if (MainActivity.camera != null) {
                MainActivity.camera.release();
                MainActivity.camera = null;
            }
            MainActivity.camera = null;
            return super.stopService(intent);
        }

    }
    /**
     * Runs on the Timer thread. If the camera cannot be obtained, or the call is no longer ringing
     * (answered or ended), the service stops itself. Otherwise each tick alternates between torch
     * mode with the preview started and off with the preview stopped: with a 200 ms period, tick 1
     * lights, tick 2 darkens and tick 3 lights.
     */
    public void toggleFlash(){
        // The catch is kept inside run's call path because an exception escaping a TimerTask ends
        // the Timer's thread and with it all later ticks.
        try{

            isCameraInUse = isCameraInUse();
            if (isCameraInUse)
            {
                stopService(serviceIntent);

            }
            else
            {
                if(callState==TelephonyManager.CALL_STATE_RINGING)
                {
                    List<String> flashModes=params.getSupportedFlashModes();
                    if(isFlashOn)
                    {
                        if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
                        {
                            params.setFlashMode(Parameters.FLASH_MODE_OFF);
                            if(MainActivity.camera!=null){
                                MainActivity.camera.setParameters(params);
                                MainActivity.camera.stopPreview();
                            }
                        }
                        // isFlashOn flips even when no flash mode matched or the camera is null,
                        // so the on/off order stays in step with the ticks.
                        isFlashOn = false;

                    } else
                    {
                        if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
                        {
                            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                            if(MainActivity.camera!=null){
                                MainActivity.camera.setParameters(params);
                                MainActivity.camera.startPreview();
                            }
                        }
                        isFlashOn = true;
                    }
                }else{
                    stopService(serviceIntent);
                }
            }
        }catch(Exception e){ e.printStackTrace(); }
    }
}
