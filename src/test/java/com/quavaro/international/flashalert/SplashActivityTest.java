/*
 * Robolectric tests of the splash screen. launch starts it from the package's launcher intent. The
 * tests then pass real time with sleeps and call idleMain to run whatever became due on the main
 * looper. The splash screen's background is read through the shadow drawable's resource id to see
 * it blink, and the shadow activity's recorded starts show whether the main screen was opened.
 */
package com.quavaro.international.flashalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This check fails unless the manifest makes SplashActivity the launcher entry.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static int background(SplashActivity splash) {
        View layout = splash.findViewById(R.id.relativ);
        return shadowOf(layout.getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashBlinksThenOpensMainScreenAfterThreeSeconds() throws Exception {
        SplashActivity splash = launch();
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            FlashPhoneTest.idleMain();
            shown.add(background(splash));
        }
        // A set holding both drawables means the background changed within about one second of
        // launch.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.spash_screen_on, R.drawable.spash_screen_off)), shown);
        // The splash screen must still be open after about one second.
        assertFalse(splash.isFinishing());

        // The 1000 ms of sampling plus this 2200 ms come to about 3.2 s after launch, past the
        // three seconds.
        Thread.sleep(2200);
        FlashPhoneTest.idleMain();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnSplashCancelsTheMainScreen() throws Exception {
        SplashActivity splash = launch();
        splash.onBackPressed();
        // Waiting 3300 ms goes past the three-second point with some margin, and no start may be
        // recorded.
        Thread.sleep(3300);
        FlashPhoneTest.idleMain();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
