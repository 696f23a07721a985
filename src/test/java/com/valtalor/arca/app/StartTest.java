/*
 * Checks that on a fresh install, launching the app from its launcher intent makes MainActivity
 * forward to PolicyActivity and finish itself.
 */
package com.valtalor.arca.app;

import android.app.Application;
import android.content.Intent;

import com.valtalor.arca.app.policy.PolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensThePolicyFromTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the intent the launcher would send, so the test runs the real entry path and
        // not a hand-built intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Runs main-looper work due within one second, enough for the delayed forward to
        // PolicyActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(PolicyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }
}
