/*
 * Robolectric tests of the alert path, from a broadcast to a flashing torch. A faked phone-state
 * or SMS broadcast reaches the app's receivers, which ask Android to start a service. runStarted
 * takes that recorded start and runs the service as Android would. torchOnsDuring then samples the
 * shared flash parameters in real time while the service's timers toggle the torch.
 * assertStoppedAndFreed checks three things: the service stopped itself, left the torch off and
 * cleared MainActivity.camera.
 */
package com.quavaro.international.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.meltevio.prefs.ToggleFlashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends FlashPhoneTest {

    /**
     * The call state is set on the shadow TelephonyManager before the broadcast, so the manager
     * and the intent extra agree. idleMain then runs the queued receiver on the main looper;
     * without it, no service start would be recorded yet.
     */
    private void phoneState(int callState, String state) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(callState);
        app.sendBroadcast(new Intent(CallReceiver.PHONE_STATE_STRING).putExtra(TelephonyManager.EXTRA_STATE, state));
        idleMain();
    }

    private void sms() {
        // The broadcast carries only the SMS action and no message extras.
        app.sendBroadcast(new Intent(MessageReceiver.SMS_RECEIVED_STRING));
        idleMain();
    }

    /** Runs the service that the app asked Android to start, as Android would. */
    private <T extends Service> ServiceController<T> runStarted(Class<T> service) {
        // getNextStartedService removes the oldest recorded start, so each call uses up one start.
        // Checking the class name catches a start of the wrong service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), start.getComponent().getClassName());
        // The command is started with flags 0 and start id 1, the id of a first start.
        return Robolectric.buildService(service, start).create().startCommand(0, 1);
    }

    private void assertStoppedAndFreed(Class<? extends Service> service) {
        // getNextStoppedService also removes what it returns, so a later call sees only further
        // stops.
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("off", flash.getFlashMode());
        assertNull(MainActivity.camera);
    }

    @Test
    public void ringingCallStrobesWithStoredTimingsUntilAnswered() throws Exception {
        // The stored duration is the strobe period; the stored interval (0) the first delay.
        ToggleFlashPrefs.setCallFlashDuration(app, 300);
        // With the call flash duration at 300 and the interval at 0, the 1000 ms window allows two
        // or three torch-on edges. The range leaves slack for timer jitter.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        ServiceController<FlashService> service = runStarted(FlashService.class);
        int ons = torchOnsDuring(1000);
        assertTrue(ons >= 2 && ons <= 3);
        // The call is answered between two flashes, while the torch is off.
        while ("torch".equals(flash.getFlashMode())) Thread.sleep(1);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // destroy plays Android tearing the service down. The stop itself must already have come
        // from the service, which the next check confirms.
        service.destroy();
        assertStoppedAndFreed(FlashService.class);
    }

    @Test
    public void smsMakesTwoFlashesWithStoredTimingsThenStops() throws Exception {
        ToggleFlashPrefs.setMSGFlashInterval(app, 400);
        ToggleFlashPrefs.setMSGFlashDuration(app, 100);
        sms();
        runStarted(MessageReceivedService.class);
        // Exactly two torch-on edges within 1100 ms, followed straight away by the stop checks,
        // mean the sequence ended by itself. No destroy is called in this test.
        assertEquals(2, torchOnsDuring(1100));
        assertStoppedAndFreed(MessageReceivedService.class);
    }

    @Test
    public void smsArrivingDuringTheFlashesLeavesOneSequenceThatStopsOnce() throws Exception {
        ToggleFlashPrefs.setMSGFlashInterval(app, 200);
        ToggleFlashPrefs.setMSGFlashDuration(app, 100);
        sms();
        // A second startCommand with start id 2 plays a second SMS arriving while the first
        // sequence runs.
        runStarted(MessageReceivedService.class).startCommand(0, 2);
        assertEquals(2, torchOnsDuring(900));
        assertStoppedAndFreed(MessageReceivedService.class);
        // No second stop record means the service stopped only once for both starts.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void servicesStopWithoutAnIntentOrWithACameraListingNoFlashModes() throws Exception {
        ToggleFlashPrefs.setMSGFlashDuration(app, 50);
        // Android restarts a killed sticky service with no intent; here the call has already ended.
        Robolectric.buildService(FlashService.class).create().get().onStartCommand(null, 0, 1);
        // The fixed real-time sleeps give the services' own timers time to act before the stop
        // records are read.
        Thread.sleep(300);
        // For FlashService only the stop is checked here, not the flash mode or the camera.
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Robolectric.buildService(MessageReceivedService.class).create().get().onStartCommand(null, 0, 1);
        Thread.sleep(600);
        assertStoppedAndFreed(MessageReceivedService.class);

        // Removing this key leaves the shared parameters listing no flash modes. A normally
        // started service must still stop and free the camera.
        flash.remove("flash-mode-values");
        Robolectric.buildService(MessageReceivedService.class).create().startCommand(0, 1);
        Thread.sleep(600);
        assertStoppedAndFreed(MessageReceivedService.class);
    }

    @Test
    public void notificationMakesOneFixedFlashWhateverTheStoredTimings() throws Exception {
        // The stored interval of 400 is set to show that the notification flash ignores it: one
        // torch-on edge is expected in 800 ms.
        ToggleFlashPrefs.setMSGFlashInterval(app, 400);
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        listener.onServiceConnected();
        listener.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED));
        // peekNextStartedService reads the start without removing it, so runStarted can still take
        // it next.
        assertEquals("notification", shadowOf(app).peekNextStartedService().getStringExtra("from"));
        runStarted(MessageReceivedService.class);
        assertEquals(1, torchOnsDuring(800));
        assertStoppedAndFreed(MessageReceivedService.class);
    }

    @Test
    public void alertsOffOrNoFlashStartNothingAndOneCallStartsOnce() {
        ToggleFlashPrefs.setCallEnable(app, false);
        ToggleFlashPrefs.setMessageEnable(app, false);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        sms();
        // Null means no service start was recorded while both alert flags were off.
        assertNull(shadowOf(app).getNextStartedService());

        ToggleFlashPrefs.setCallEnable(app, true);
        ToggleFlashPrefs.setMessageEnable(app, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        sms();
        // With the flags on but no flash feature, still nothing is started.
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        // Two identical ringing broadcasts in a row play a repeated ringing state.
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(FlashService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Only one FlashService start is recorded for the two broadcasts.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
