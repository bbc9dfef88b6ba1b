/*
 * Runs a manual torch and strobe, and stores the call, message and notification flash switches
 * through ToggleFlashPrefs. onResume opens the static camera, and onPause and onDestroy switch the
 * flash off and release it, so the handle is held only while the screen is in front; FlashService
 * reads and clears the same field. The power button lights a steady torch, and while it is lit,
 * releasing the seek bar restarts a Timer that calls toggleFlash every progress × 100 ms. The
 * notification switch leads through a dialog to the accessibility settings, and onActivityResult
 * reads back the real state.
 */
package com.quavaro.international.flashalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltevio.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen with a manual torch and strobe, plus switches for call, message and
 * accessibility-based notification flashes. The static camera, timer and isRinging are shared with
 * FlashService and CallReceiver.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ToggleButton tglInCall,tglMsg,tglNotification;
    SeekBar seekBar;
    /**
     * Static so that CallReceiver can cancel a running strobe on every phone-state broadcast.
     */
    public static Timer timer;
    ImageView btnFlashOnOff;
    /**
     * Strobe period in milliseconds, set in onStopTrackingTouch to progress × 100. Progress 0 is
     * raised to 1, so the shortest period is 100 ms; progress 5 gives 500 ms.
     */
    float duration = 1000;
    /**
     * One handle shared by this activity and FlashService. Whoever releases it also sets it to
     * null, because both sides test null to decide whether to open or release.
     */
    public static Camera camera;
    public static TimerTask timerTask;
    /**
     * isButtonPressed is true only while the power button has the torch on, and only then does the
     * seek bar restart the strobe.
     */
    boolean isFlashOn = false, isNotiEnabled=false, isButtonPressed, hasFlash;
    /**
     * Matched with contains against each entry of the enabled accessibility services setting, so
     * any entry that includes this text counts as enabled.
     */
    static final String ACCESSIBILITY_SERVICE_NAME = "com.quavaro.international.flashalert";
    Dialog dialog;
    public static boolean isRinging = false;
    ImageView ivFlsSettings;
    Button yesButton, noButton;
    ImageView rate;
    private InterstitialAd interstitialAd;
    /**
     * For type "exit", the layout's own texts are kept: Yes turns off the flash, releases the
     * camera and finishes, and No opens the store listing. For any other type the notification
     * texts are shown: Yes opens the accessibility settings, and No unchecks the switch, which
     * through onCheckedChanged stores the disabled flag.
     */
    public void showPopupDialog(final String type) {

        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.popupscreen);
        TextView msg = (TextView)dialog.findViewById(R.id.tvDialogText);
        TextView title = (TextView)dialog.findViewById(R.id.tvDialogTitle);
        yesButton = (Button)dialog.findViewById(R.id.Yes);
        noButton = (Button)dialog.findViewById(R.id.No);
        if(!type.equalsIgnoreCase("exit"))
        {
            title.setText(R.string.noti_title);
            msg.setText(R.string.noti_text);
            yesButton.setText("Yes");
            noButton.setText("No");
        }
        dialog.findViewById(R.id.Yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // The timer is cancelled before the flash is turned off and the camera released,
                // so that no later strobe tick runs against the released handle.
                if(type.equalsIgnoreCase("exit"))
                {

                    if (camera != null) {
                        if(timer!=null) timer.cancel();

                        if (isFlashOn) stopFlash();
                        camera.release();
                        camera = null;
                    }
                    dialog.dismiss();
                    finish();
                }

                else
                {
                    dialog.dismiss();
                    openAccessibilitySettings();
                }
            }
        });
        dialog.findViewById(R.id.No).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if(type.equalsIgnoreCase("exit"))
                {
                    try {
                        // ActivityNotFoundException means no app handles the market scheme, so the
                        // web page for the same listing is opened instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quavaro.international.flashalert")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quavaro.international.flashalert")));
                    }
                }
                else
                {
                    tglNotification.setChecked(false);
                }
                dialog.dismiss();
            }
        });

        dialog.show();


    }

    /**
     * Overrides dispatchMessage itself, so every message or posted Runnable sent to this handler
     * finishes the activity, and a posted Runnable is never run.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg) {
            finish();
        }
    };


    /**
     * When both the running timer and its task exist, they are cancelled and dropped. A cancelled
     * Timer cannot schedule again, so a new one is always created, with delay 0 and period
     * duration. With a duration of 300, toggles fall at 0, 300 and 600 ms, giving 300 ms on and
     * 300 ms off.
     */
    public void restartStrobe(){
        if(timer!=null && timerTask!=null)
        {
            timer.cancel();
            timer=null;
            timerTask=null;
        }

        timer = new Timer();
        timerTask=new TimerTask() {

            @Override
            public void run() {
                toggleFlash();
            }
        };
        timer.schedule(timerTask, 0, (int)duration);
    }
    //Shows the dialog for devices without a flash
    public void showNoFlashDialog(){
        dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(R.layout.support);
        dialog.show();
        dialog.findViewById(R.id.Yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
    // check whether the app's accessibility service is enabled
    public boolean isNotificationEnabled() {

        boolean accessibilityEnabled = false;
        int enable = 0;
        try{
            // getInt without a default throws when the setting is missing, and the catch then
            // leaves the result false.
            enable = android.provider.Settings.Secure.getInt(getContentResolver(),android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.i("ToggleFlash","ACCESSIBILITY: "+enable);

            // The enabled-services setting is a colon-separated list of component names, and each
            // piece is tested in turn.
            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
            if (enable == 1) {
                Log.i("ToggleFlash","ACCESSIBILIY IS ENABLED:");
                String settingValue = android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

                Log.i("ToggleFlash","Setting: " + settingValue);

                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();

                        Log.i("ToggleFlash","Setting: " + accessibilityService);
                        if(accessibilityService.contains(ACCESSIBILITY_SERVICE_NAME)){
                            Log.i("ToggleFlash","accessibility is switched on!");
                            accessibilityEnabled=true;
                            break;
                        }
                    }
                }
            } else {
                Log.i("ToggleFlash","ACCESSIBILIY IS DISABLED");
            }

        }catch(Exception e){ e.printStackTrace(); }
        return accessibilityEnabled;
    }
    /**
     * Runs when any activity started for a result returns, here the accessibility settings started
     * with request code 100; the code is not checked. It re-reads the real accessibility state, so
     * the switch and the stored flag follow what the user chose. setChecked calls the listener
     * only on a change, so a disabled result unchecks the switch and stores false through
     * onCheckedChanged as well.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        isNotiEnabled = isNotificationEnabled();
        tglNotification.setChecked(isNotiEnabled);
        tglNotification.setBackgroundResource(isNotiEnabled ? R.drawable.feature_on : R.drawable.feature_off);
        ToggleFlashPrefs.setNotificationEnable(this, isNotiEnabled);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checking the notification switch only opens the explanation dialog; onActivityResult or the
     * dialog's No stores the flag later. The call and message switches store their flags at once
     * through setSettings.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.getId() == R.id.tglNotification){

            if(isChecked){
                try{
                    showPopupDialog("notification");
                }catch(Exception e){ e.printStackTrace(); }
            }else{

                tglNotification.setChecked(false);
                tglNotification.setBackgroundResource(R.drawable.feature_off);
                ToggleFlashPrefs.setNotificationEnable(this, isChecked);
            }

        }else{
            setSettings(buttonView, isChecked);
        }
    }
    /**
     * Any click other than the power button reaches the final else and calls load. That includes
     * the rate click and the settings click, which has already called it once.
     */
    public void onClick(View v) {

        if(v.getId() == R.id.rate){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(getResources().getString(R.string.rate))));
        }
        if(v.getId() == R.id.ivFlsSettings){
            load();
            startActivity(new Intent(MainActivity.this, Settings.class));
        }
        if(v.getId() == R.id.btnFlashOnOff){
            if(hasFlash){
                // Any strobe is stopped first, and the torch is then switched by isFlashOn at that
                // moment. If the strobe had just lit the flash, this press turns it off, resets
                // the seek bar and disables it.
                if(timer!=null && timerTask!=null){
                    timer.cancel();
                    timer=null;
                    timerTask=null;
                }

                if(isFlashOn){
                    // Setting the progress only moves the bar; duration keeps its last value until
                    // the bar is released again while the torch is on.
                    seekBar.setProgress(1);
                    seekBar.setEnabled(false);
                    isButtonPressed=false;
                    stopFlash();
                }else{

                    seekBar.setEnabled(true);
                    isButtonPressed=true;
                    startFlash();
                }
            }else{
                showNoFlashDialog();
            }
        }
        else
        {
            load();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        load();

        // Read once here; when there is no flash, the power button shows the no-flash dialog
        // instead.
        hasFlash= getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        rate = (ImageView)findViewById(R.id.rate);
        rate.setOnClickListener(this);
        TelephonyManager telephonyManager = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        Log.i("SlideImage", "Device ID "+deviceId);

        seekBar = (SeekBar)findViewById(R.id.sbFlashSpeed);
        seekBar.setEnabled(false);
        // Speed controller for Flashlight
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isButtonPressed){
                    // Progress 0 is treated as 1, so duration is 100 ms; progress 7 gives 700 ms.
                    int progressInt=seekBar.getProgress();
                    if(progressInt==0)
                        progressInt=1;
                    duration = progressInt*100;
                    restartStrobe();
                } }
        });

        // Instance of the settings
        ivFlsSettings=(ImageView)findViewById(R.id.ivFlsSettings);
        ivFlsSettings.setOnClickListener(this);

        // Instance of the InCall Toggle
        tglInCall=(ToggleButton)findViewById(R.id.tglInCall);

        // Instance of the SMS Toggle
        tglMsg=(ToggleButton)findViewById(R.id.tglMsg);

        // Instance of the Notification Toggle
        tglNotification=(ToggleButton)findViewById(R.id.tglNotification);
        // The switches show the stored flags before the listeners are set, so no dialog opens.
        tglInCall.setChecked(ToggleFlashPrefs.getCallEnable(this));
        tglMsg.setChecked(ToggleFlashPrefs.getMessageEnable(this));
        tglNotification.setChecked(ToggleFlashPrefs.getNotificationEnable(this));
        tglInCall.setOnCheckedChangeListener(this);
        tglMsg.setOnCheckedChangeListener(this);
        tglNotification.setOnCheckedChangeListener(this);

        // Stores each flag again and paints each switch background from the preferences. Every
        // switch that is on also calls load.
        setSettings(tglInCall, ToggleFlashPrefs.getCallEnable(this));
        setSettings(tglMsg, ToggleFlashPrefs.getMessageEnable(this));
        setSettings(tglNotification, ToggleFlashPrefs.getNotificationEnable(this));
    }

    @Override
    protected void onDestroy() {
        try{
            // Does the same teardown as onPause behind the same null check, so it does nothing
            // once the camera has been released and nulled.
            if(camera!=null) {
                if(timer!=null)   timer.cancel();
                if(isFlashOn) stopFlash();
                seekBar.setProgress(1);
                seekBar.setEnabled(false);
                camera.release();
                camera = null;
            }
            super.onDestroy();
         }catch(Exception e){ e.printStackTrace(); }
    }

    @Override
    protected void onPause() {
        try{
            // The camera is released whenever the screen leaves the front so that FlashService can
            // open it. The seek bar is reset and disabled because the strobe stops here.
            if(camera!=null){
                if (timer != null){
                    timer.cancel();
                }
                if(isFlashOn){  stopFlash(); }
                seekBar.setProgress(1);
                seekBar.setEnabled(false);
                camera.release();
                camera = null;
            }
                super.onPause();

        }catch(Exception e){ e.printStackTrace(); }
    }
    @Override
    protected void onResume() {
        // The power button is bound again each time and shows its off image, matching the flash
        // that onPause turned off. The camera is opened only when none is held. If opening fails,
        // camera stays null and startFlash then changes only the button image.
        btnFlashOnOff=(ImageView)findViewById(R.id.btnFlashOnOff);
        btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
        btnFlashOnOff.setOnClickListener(this);
        try {
            if (camera == null) {
                camera = Camera.open();
            }
          } catch(Exception e){ e.printStackTrace(); }
        super.onResume();
    }
    public void openAccessibilitySettings(){
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // setResult sets what this activity returns to its own caller. Request code 100 is what
        // brings the user back through onActivityResult.
        setResult(RESULT_OK);
        startActivityForResult(settingsIntent, 100);

    }
    /**
     * Maps a switch's id to its preference flag and background and stores the passed value.
     * Turning a switch on also calls load, and an id not listed is ignored.
     */
    public void setSettings(View v, boolean isChecked){
        switch(v.getId()){
            case R.id.tglInCall:
                if(isChecked){
                    load();
                    ToggleFlashPrefs.setCallEnable(MainActivity.this, true);
                    tglInCall.setBackgroundResource(R.drawable.feature_on);
                }else{
                    tglInCall.setBackgroundResource(R.drawable.feature_off);
                    ToggleFlashPrefs.setCallEnable(MainActivity.this, false);
                }
                break;
            case R.id.tglMsg:
                if(isChecked){
                    load();
                    ToggleFlashPrefs.setMessageEnable(MainActivity.this, isChecked);
                    tglMsg.setBackgroundResource(R.drawable.feature_on);
                }else{
                    ToggleFlashPrefs.setMessageEnable(MainActivity.this, isChecked);
                    tglMsg.setBackgroundResource(R.drawable.feature_off);
                }

                break;
            case R.id.tglNotification:
                if(isChecked){
                    load();
                    tglNotification.setBackgroundResource(R.drawable.feature_on);
                    ToggleFlashPrefs.setNotificationEnable(MainActivity.this, isChecked);
                }else{
                    ToggleFlashPrefs.setNotificationEnable(MainActivity.this, isChecked);
                    tglNotification.setBackgroundResource(R.drawable.feature_off);
                }
                break;
        }
    }

    /**
     * isFlashOn and the button image change before the camera is touched, so they show on even
     * when the camera is null or lists no usable flash mode.
     */
    public void startFlash(){

        try{

            isFlashOn=true;
            // Posted to the UI thread because toggleFlash calls this method from the Timer thread,
            // and views may only be changed on the UI thread.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    btnFlashOnOff.setImageResource(R.drawable.power_on_selector);
                }
            });


            if(camera!=null){
                Parameters params=camera.getParameters();
                if(params!=null)
                {
                    List<String> flashModes=params.getSupportedFlashModes();
                    if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
                    {
                        params.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                }}
        }catch(Exception e){
            e.printStackTrace();
            if(camera!=null){
                camera.release();
                camera = null;
            }
            camera = Camera.open();
        }

    }


    /**
     * Mirrors startFlash: it clears isFlashOn and the image first, then sets the flash mode to off
     * and stops the preview, with the same release-and-reopen on failure.
     */
    public void stopFlash(){

        try{
            isFlashOn=false;
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
                }
            });
            if(camera!=null)
            {
            Parameters params = camera.getParameters();
            if(params!=null)
            {
            List<String> flashModes=params.getSupportedFlashModes();
            if(flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON))
            {
            params.setFlashMode(Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
        }
    }
}        }catch(Exception e){ e.printStackTrace();
            if(camera!=null)
            {
                camera.release();
                camera = null;
            }
            camera = Camera.open();
        }

    }


    /**
     * Called by the strobe Timer once per period, so one full on-off cycle lasts twice duration; a
     * duration of 500 gives a 1 s cycle.
     */
    public void toggleFlash(){
        if(!isFlashOn){ startFlash(); }
        else{ stopFlash(); }
    }
    /**
     * Back opens ExitActivity and finishes this activity. keyCode is changed to KEYCODE_1 first,
     * so the super call does not act on a back press. Every key returns true and so counts as
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            keyCode = KeyEvent.KEYCODE_1;
            Intent intent=new Intent(this,ExitActivity.class);
            startActivity(intent);
            finish();


        }
        super.onKeyDown(keyCode, event);
        return true;

    }

    /**
     * Each call creates a new interstitial ad and requests it, and the listener shows the ad as
     * soon as it loads; a failed load is ignored. The listener reads the field, which holds the
     * most recently created ad.
     */
    public void load() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                interstitialAd.show();
            }

            public void onAdFailedToLoad(int errorCode) {
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

}
