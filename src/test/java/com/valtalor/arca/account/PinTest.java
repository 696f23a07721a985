/*
 * Exercises LoginActivity in its two modes. With no PIN stored it creates one; with a PIN stored
 * beforehand it unlocks. Each mode is tried with and without a fingerprint sensor from
 * Screens.fingerprint(). tap() presses keypad digits found by resource name. filled() tells
 * whether a PIN dot shows the filled circle by checking which drawable its background was made
 * from.
 */
package com.valtalor.arca.account;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.app.auth.LoginActivity;
import com.valtalor.arca.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinTest {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void tap(Activity login, String digits) {
        for (char d : digits.toCharArray()) {
            // Builds the id name from the digit, so '5' looks up btnAccessDigit5. A name with no
            // match gives 0, and the click then fails on a null view.
            int id = login.getResources().getIdentifier("btnAccessDigit" + d, "id", login.getPackageName());
            login.findViewById(id).performClick();
        }
    }

    private static boolean filled(Activity login, int pinView) {
        return shadowOf(login.findViewById(pinView).getBackground()).getCreatedFromResId() == R.drawable.filled_circle_dark;
    }

    @Test
    public void createPinWithFingerprint() {
        // The sensor is set up before the screen is built, which makes the screen offer the
        // fingerprint option.
        ShadowFingerprintManager sensor = Screens.fingerprint();
        LoginActivity login = login();
        assertEquals(View.VISIBLE, login.findViewById(R.id.txtHeaderWithTouchId).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutTouchIdEnabled).getVisibility());

        ((EditText) login.findViewById(R.id.txtPin)).setText("2580");
        // The fourth digit box shows the last digit typed into the hidden PIN field.
        assertEquals("0", ((TextView) login.findViewById(R.id.txtFirstTimeDigit4)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnDoLogin).getVisibility());
        // With the switch on, confirming waits for a fingerprint instead of finishing, as the next
        // assertion shows.
        login.findViewById(R.id.swtTouchIdEnabled).performClick();
        login.findViewById(R.id.btnDoLogin).performClick();
        assertFalse(login.isFinishing());
        // The success callback is queued, and idling the main looper delivers it.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("2580", Preferences.getPin());
        assertTrue(Preferences.getTouchIdEnabled());
    }

    @Test
    public void withoutSensorThePinAloneIsCreated() {
        LoginActivity login = login();
        // With no sensor the switch row is hidden, and confirming saves the PIN at once with the
        // fingerprint flag false.
        assertEquals(View.GONE, login.findViewById(R.id.layoutTouchIdEnabled).getVisibility());

        ((EditText) login.findViewById(R.id.txtPin)).setText("1357");
        login.findViewById(R.id.btnDoLogin).performClick();

        assertTrue(login.isFinishing());
        assertEquals("1357", Preferences.getPin());
        assertFalse(Preferences.getTouchIdEnabled());
    }

    @Test
    public void unlockWithTheKeypadAfterAWrongPinAndADelete() {
        Preferences.setPin("2580");
        LoginActivity login = login();
        assertEquals("Introduce tu PIN", ((TextView) login.findViewById(R.id.txtTitle)).getText().toString());
        // With fingerprint not enabled, the unlock screen hides the fingerprint button.
        assertEquals(View.GONE, login.findViewById(R.id.btnAccessTouchId).getVisibility());

        // A wrong four-digit entry vibrates for 300 ms and leaves all four dots filled for the
        // moment.
        tap(login, "1111");
        assertEquals(300, shadowOf((Vibrator) RuntimeEnvironment.getApplication()
                .getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(filled(login, R.id.accessPin4));
        // After 500 ms on the main looper the dots are cleared and the screen stays open.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(filled(login, R.id.accessPin1));
        assertFalse(login.isFinishing());

        tap(login, "25");
        // After two digits, delete leaves no dot filled, and the full PIN typed next unlocks. The
        // earlier digits therefore do not count.
        login.findViewById(R.id.btnDelete).performClick();
        assertFalse(filled(login, R.id.accessPin1));
        tap(login, "2580");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void unlockByFingerprintAfterAnUnknownFinger() {
        Preferences.setPin("2580");
        // Fingerprint unlock must be enabled in Preferences before the screen is built for the
        // button to be offered.
        Preferences.setTouchIdEnabled(true);
        ShadowFingerprintManager sensor = Screens.fingerprint();
        LoginActivity login = login();

        login.findViewById(R.id.btnAccessTouchId).performClick();
        // A failed read shows the toast below and keeps the screen open, so the next successful
        // read still unlocks it.
        sensor.authenticationFails();
        ShadowLooper.idleMainLooper();
        assertEquals("No se reconoció la huella introducida", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }
}
