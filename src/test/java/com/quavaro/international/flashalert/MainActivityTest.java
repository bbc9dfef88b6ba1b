/*
 * Robolectric tests that drive MainActivity, and the screens it opens, through their views. Each
 * test builds the screen with start(), clicks buttons or releases seek bars, and checks four
 * things: the shared flash parameters, the flags stored in ToggleFlashPrefs, the drawables shown
 * and the intents the shadow activity recorded. Dialogs are reached through
 * ShadowDialog.getLatestDialog. The Settings and ExitActivity screens are built from the recorded
 * intents, so a test also fails when the wrong intent is sent. Every started MainActivity is torn
 * down after the test.
 */
package com.quavaro.international.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.meltevio.prefs.ToggleFlashPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends FlashPhoneTest {
    /**
     * Every controller is kept so that leave can tear down each one, including the second screen
     * that alertSwitchesStoreTheirFlagsAndShowThemAfterRestart starts.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // when a test starts clicking.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    /** Stops the strobe timers and frees the camera, as leaving the screen does. */
    @After
    public void leave() {
        // Screens are torn down in Android's order of pause, stop and destroy.
        for (ActivityController<MainActivity> controller : started) controller.pause().stop().destroy();
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reaches the listener only through onProgressChanged. Releasing the bar
        // is played by calling the stored listener's onStopTrackingTouch by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // getCreatedFromResId gives the drawable resource the background came from, so tests
        // compare it with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void powerButtonTurnsTheTorchOnAndOff() {
        MainActivity main = start();
        View power = main.findViewById(R.id.btnFlashOnOff);
        SeekBar speed = main.findViewById(R.id.sbFlashSpeed);
        power.performClick();
        // One click turns the torch on and enables the speed bar; a second click turns the torch
        // off and disables the bar.
        assertEquals("torch", flash.getFlashMode());
        assertTrue(speed.isEnabled());
        power.performClick();
        assertEquals("off", flash.getFlashMode());
        assertFalse(speed.isEnabled());
    }

    /** A camera that, once busy, another app holds: opening it fails. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * busy is static, so it holds for every Camera.open() that runs after it is set.
         */
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) throw new RuntimeException("Fail to connect to camera service");
            // When the camera is not busy, opening behaves as the normal shadow does.
            return ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void screenStillResumesWhileAnotherAppHoldsTheCamera() {
        BusyCamera.busy = true;
        MainActivity main = start();
        // A failed open leaves MainActivity.camera null, yet the screen does not finish.
        assertNull(MainActivity.camera);
        assertFalse(main.isFinishing());
    }

    @Test
    public void phoneWithoutFlashGetsTheSupportDialogThatClosesTheApp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity main = start();
        main.findViewById(R.id.btnFlashOnOff).performClick();
        // Without the flash feature, the power button must not switch the torch on.
        assertFalse("torch".equals(flash.getFlashMode()));
        ShadowDialog.getLatestDialog().findViewById(R.id.Yes).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void releasingTheSpeedBarStrobesAtProgressTimes100ms() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.btnFlashOnOff).performClick();
        SeekBar speed = main.findViewById(R.id.sbFlashSpeed);
        release(speed, 2);
        // Progress 2 gives a duration of 200, and progress 0 gives 100 rather than 0. The delta of
        // 0 in the assertions requires the exact value.
        assertEquals(200, main.duration, 0);
        // At 200 ms, at least two torch-on edges are expected in 1000 ms.
        assertTrue(torchOnsDuring(1000) >= 2);
        release(speed, 0);
        assertEquals(100, main.duration, 0);
    }

    @Test
    public void alertSwitchesStoreTheirFlagsAndShowThemAfterRestart() {
        MainActivity main = start();
        ToggleButton call = main.findViewById(R.id.tglInCall);
        ToggleButton msg = main.findViewById(R.id.tglMsg);
        ToggleButton noti = main.findViewById(R.id.tglNotification);
        // The defaults are call and message alerts on and the notification alert off, with the
        // feature_off background.
        assertTrue(call.isChecked() && msg.isChecked());
        assertFalse(noti.isChecked());
        assertEquals(R.drawable.feature_off, background(noti));

        call.performClick();
        assertFalse(ToggleFlashPrefs.getCallEnable(app));
        assertEquals(R.drawable.feature_off, background(call));
        msg.performClick();
        // Two clicks return the message flag to true, and the check confirms it is stored again
        // with the feature_on background.
        msg.performClick();
        assertTrue(ToggleFlashPrefs.getMessageEnable(app));
        assertEquals(R.drawable.feature_on, background(msg));

        // A fresh screen must show the stored flags rather than the defaults.
        MainActivity again = start();
        assertFalse(((ToggleButton) again.findViewById(R.id.tglInCall)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tglMsg)).isChecked());
    }

    /** Checks the notification switch, answers Yes, and comes back from the settings with services. */
    private ToggleButton enableNotificationsWith(MainActivity main, String services) {
        ToggleButton noti = main.findViewById(R.id.tglNotification);
        noti.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.noti_title), ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals(main.getString(R.string.noti_text), ((TextView) dialog.findViewById(R.id.tvDialogText)).getText().toString());
        dialog.findViewById(R.id.Yes).performClick();
        // getNextStartedActivityForResult finds the settings intent only when the app starts it
        // for a result. A plain startActivity would leave it null here.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        ContentResolver resolver = main.getContentResolver();
        android.provider.Settings.Secure.putInt(resolver, "accessibility_enabled", 1);
        // These two secure settings play the user enabling services in the accessibility settings
        // screen before coming back.
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
        // receiveResult delivers RESULT_OK to the activity's result handler for the recorded
        // request.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        return noti;
    }

    @Test
    public void notificationSwitchFollowsTheAccessibilityService() {
        MainActivity main = start();
        // The service entry uses the package name followed by the short class name.
        ToggleButton noti = enableNotificationsWith(main, "com.quavaro.international.flashalert/.NotificationService");
        assertTrue(noti.isChecked());
        assertTrue(ToggleFlashPrefs.getNotificationEnable(app));
        noti.performClick();
        assertFalse(ToggleFlashPrefs.getNotificationEnable(app));
    }

    @Test
    public void notificationSwitchStaysOffWhenDeclinedOrAnotherServiceIsEnabled() {
        MainActivity main = start();
        ToggleButton noti = main.findViewById(R.id.tglNotification);
        noti.performClick();
        // Answering No must leave both the switch and the stored flag off.
        ShadowDialog.getLatestDialog().findViewById(R.id.No).performClick();
        assertFalse(noti.isChecked());
        assertFalse(ToggleFlashPrefs.getNotificationEnable(app));

        // An enabled service from another package must not switch the notification alert on.
        noti = enableNotificationsWith(main, "com.example.reader/.ReaderService");
        assertFalse(noti.isChecked());
        assertFalse(ToggleFlashPrefs.getNotificationEnable(app));
    }

    @Test
    public void rateOpensTheRateLink() {
        MainActivity main = start();
        main.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button's intent carries exactly the rate string resource as its data.
        assertEquals(main.getString(R.string.rate), rate.getDataString());
    }

    @Test
    public void settingsShowStoredTimingsAndOkStoresReleasedBars() {
        ToggleFlashPrefs.setCallFlashInterval(app, 300);
        MainActivity main = start();
        main.findViewById(R.id.ivFlsSettings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), open.getComponent().getClassName());

        Settings settings = Robolectric.buildActivity(Settings.class, open).setup().get();
        // Only the call interval was stored. The other labels show the defaults: 250 for both
        // durations and 0 for the message interval.
        assertEquals("300", text(settings, R.id.tvCallInterval));
        assertEquals("250", text(settings, R.id.tvCallDuration));
        assertEquals("0", text(settings, R.id.tvMsgInterval));
        assertEquals(250, ((SeekBar) settings.findViewById(R.id.sbMsgDuration)).getProgress());
        release(settings.findViewById(R.id.sbMsgDuration), 400);
        // Releasing the bar at 400 updates the label before anything is stored.
        assertEquals("400", text(settings, R.id.tvMsgDuration));
        settings.findViewById(R.id.btnOk).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(400, ToggleFlashPrefs.getMSGFlashDuration(app));
        assertEquals(300, ToggleFlashPrefs.getCallFlashInterval(app));
        // OK stores the released bar, and also keeps the call interval of 300 and the default call
        // duration of 250.
        assertEquals(250, ToggleFlashPrefs.getCallFlashDuration(app));

        // A Settings screen built without an intent still loads the stored values.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        release(settings.findViewById(R.id.sbCallInterval), 700);
        settings.findViewById(R.id.btnCancel).performClick();
        assertTrue(settings.isFinishing());
        // Cancel discards the released 700, so the stored call interval stays 300.
        assertEquals(300, ToggleFlashPrefs.getCallFlashInterval(app));
    }

    @Test
    public void backOpensTheExitScreenWhoseYesLeavesAndNoRates() {
        MainActivity main = start();
        // A key-down Back event opens the exit screen and finishes the main screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ExitActivity exitScreen = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        exitScreen.findViewById(R.id.No).performClick();
        // The expected link holds this package name, so the test depends on the app being built
        // under this application id.
        assertEquals("market://details?id=com.quavaro.international.flashalert",
                shadowOf(exitScreen).getNextStartedActivity().getDataString());
        // No opens the store link but leaves the exit screen open; only Yes finishes it.
        assertFalse(exitScreen.isFinishing());
        exitScreen.findViewById(R.id.Yes).performClick();
        assertTrue(exitScreen.isFinishing());
    }

    @Test
    public void adCallsGoThroughTheStandInAndTheScreensGoOn() {
        MainActivity main = start();
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        main.findViewById(R.id.tglMsg).performClick();
        main.findViewById(R.id.tglMsg).performClick();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertTrue(settings.findViewById(R.id.adView) instanceof AdView);
        release(settings.findViewById(R.id.sbMsgInterval), 100);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing() || settings.isFinishing());
    }
}
