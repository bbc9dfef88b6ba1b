/*
 * Base class for the tests that need a phone with a flash. phoneWithFlash runs before every test
 * of a subclass and fills app and flash, which torchOnsDuring and the subclasses read.
 * torchOnsDuring polls the same parameters that the app's camera writes. idleMain runs whatever is
 * queued on the main looper, so broadcasts and posted work happen only when a test calls it.
 */
package com.quavaro.international.flashalert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays a phone with a camera flash, as Robolectric's camera lists no flash modes by itself, and
 * clears the state that the app keeps in MainActivity's static fields between tests.
 */
public abstract class FlashPhoneTest {
    Application app;
    /** The camera's parameters: every Camera.open() of this id shares them. */
    Camera.Parameters flash;

    @Before
    public void phoneWithFlash() {
        app = RuntimeEnvironment.getApplication();
        // The camera is opened only to reach its parameters and give them an off and torch mode
        // list.
        Camera camera = Camera.open();
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        flash = camera.getParameters();
        // The camera is released at once so that it is not held when the app opens it.
        camera.release();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // A timer left by an earlier test would go on toggling the shared torch during this one,
        // so it is cancelled first.
        if (MainActivity.timer != null) MainActivity.timer.cancel();
        MainActivity.camera = null;
        MainActivity.isRinging = false;
    }

    /** Watches the flash for ms milliseconds and counts how often the torch came on. */
    int torchOnsDuring(long ms) throws InterruptedException {
        int ons = 0;
        boolean wasOn = false;
        // Sampling every 5 ms can miss a torch phase shorter than about 5 ms. A torch already on
        // when sampling starts counts as one, since wasOn starts false.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(5)) {
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode());
            if (on && !wasOn) ons++;
            wasOn = on;
        }
        return ons;
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
