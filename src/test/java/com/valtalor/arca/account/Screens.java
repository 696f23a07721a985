package com.valtalor.arca.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.valtalor.arca.Support;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: following screens, the Snackbar text and the fingerprint sensor. */
final class Screens {

    private Screens() {
    }

    /** Builds the screen the given one started last, with the intent it was started with. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the screen to start another one and returns that intent. */
    static Intent awaitStarted(Activity from) {
        final Intent[] started = new Intent[1];
        Support.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The text of the Snackbar the screen shows, once it is on screen. */
    static String snackbar(Activity activity) {
        final TextView[] text = new TextView[1];
        Support.until(() -> (text[0] = activity.getWindow().getDecorView()
                .findViewById(android.support.design.R.id.snackbar_text)) != null);
        return text[0].getText().toString();
    }

    /** A sensor with an enrolled finger, the permission granted; returns its shadow. */
    static ShadowFingerprintManager fingerprint() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }
}
