/*
 * Walks signup from MainActivity's Signup button, through FirebaseUI's phone screen, to
 * SignupActivity, then on to PIN creation and Home, all against the StubServer. Results are passed
 * back to mMain by hand at each step. The tests cover a new phone, a phone the server already
 * knows, and form mistakes. atServer reads the account back from the server to confirm what was
 * saved.
 */
package com.valtalor.arca.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.auth.LoginActivity;
import com.valtalor.arca.app.auth.SignupActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignupTest {

    /**
     * Filled in by signupFormFor. Tests use mMain and mForm afterwards to hand the form's result
     * back to the start screen.
     */
    private MainActivity mMain;
    private Intent mForm;

    @Before
    public void acceptPolicy() {
        // Every test starts with the policy accepted and an age choice stored in Preferences.
        Support.server();
        Preferences.setPolicyAccepted(true);
        Preferences.setPolicyAge(new PolicyAge("", "", "", "", 1));
    }

    private static String phone() {
        // Takes nanoTime modulo 10^7, so leading zeros drop and the length varies. For example,
        // 0012345 gives "+346212345".
        return "+3462" + System.nanoTime() % 10000000;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From the start screen's Signup button through the phone sign-in to the signup form. */
    private SignupActivity signupFormFor(String phone) {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets any work MainActivity posted with up to a one-second delay run before the button is
        // clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mMain.findViewById(R.id.btnSignup).performClick();
        Intent toPhone = shadowOf(mMain).getNextStartedActivity();
        PhoneSignInActivity phoneScreen = Robolectric.buildActivity(PhoneSignInActivity.class, toPhone).setup().get();
        type(phoneScreen, android.R.id.edit, phone);
        phoneScreen.findViewById(android.R.id.button1).performClick();
        ShadowActivity phoneShadow = shadowOf(phoneScreen);
        // Robolectric does not carry a result between activities on its own, so the phone screen's
        // code and intent are delivered to mMain here.
        shadowOf(mMain).receiveResult(toPhone, phoneShadow.getResultCode(), phoneShadow.getResultIntent());

        // Waits for mMain to start its next screen, which must be the signup form.
        mForm = Screens.awaitStarted(mMain);
        assertEquals(SignupActivity.class.getName(), mForm.getComponent().getClassName());
        SignupActivity form = Robolectric.buildActivity(SignupActivity.class, mForm).setup().get();
        assertEquals(phone, text(form, R.id.txtPhone));
        return form;
    }

    private static JSONObject atServer(User user) {
        // Asks ws/auth/validate for the account by id and phone and returns the server's view of
        // it.
        return Support.post("ws/auth/validate", "user_id", String.valueOf(user.id), "phone", user.phone);
    }

    @Test
    public void newPhoneSignsUpCreatesThePinAndEntersHome() {
        String phone = phone();
        SignupActivity form = signupFormFor(phone);
        // A phone the server has not seen leaves the name field empty.
        assertEquals("", text(form, R.id.txtName));
        type(form, R.id.txtUsername, "eva" + phone.substring(1));
        type(form, R.id.txtName, "Eva");
        type(form, R.id.txtSurname, "Gil");
        type(form, R.id.txtEmail, "eva@example.com");
        form.findViewById(R.id.btnSignup).performClick();
        // The form finishes only after the server answers, so the test waits for it.
        Support.until(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        User stored = Preferences.getUser();
        assertEquals(phone, stored.phone);
        assertFalse(stored.token.isEmpty());
        assertEquals("Eva", atServer(stored).optString("user_name"));

        // An OK result from the form makes MainActivity start LoginActivity to create the PIN.
        shadowOf(mMain).receiveResult(mForm, Activity.RESULT_OK, null);
        Intent toLogin = shadowOf(mMain).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.txtPin, "123");
        // With three digits the login button stays hidden; the fourth digit shows it.
        assertEquals(View.GONE, login.findViewById(R.id.btnDoLogin).getVisibility());
        type(login, R.id.txtPin, "1234");
        login.findViewById(R.id.btnDoLogin).performClick();

        assertTrue(login.isFinishing());
        // On first login, confirming stores the typed PIN.
        assertEquals("1234", Preferences.getPin());
        shadowOf(mMain).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        // After the login result, MainActivity opens Home and closes itself.
        Screens.next(mMain, HomeActivity.class);
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void phoneTheServerKnowsFillsTheFormAndKeepsTheAccount() {
        String phone = phone();
        // Creates the account directly on the server first and keeps its id, to prove the app
        // reuses the account instead of making a new one.
        long id = Support.post("ws/auth/signup", "username", "k" + phone.substring(1), "phone", phone,
                "name", "Luis", "surname", "Mora", "email", "luis@example.com").optLong("user_id");

        SignupActivity form = signupFormFor(phone);
        assertEquals("Luis", text(form, R.id.txtName));
        assertEquals("Mora", text(form, R.id.txtSurname));
        assertEquals("luis@example.com", text(form, R.id.txtEmail));
        // Only the name is changed; the other fields keep the server's values.
        type(form, R.id.txtName, "Luis Ángel");
        form.findViewById(R.id.btnSignup).performClick();
        Support.until(form::isFinishing);

        User stored = Preferences.getUser();
        assertEquals(id, stored.id);
        assertEquals("Luis Ángel", atServer(stored).optString("user_name"));
    }

    @Test
    public void formMistakesAreShownAndNothingIsSaved() {
        String taken = Support.signup().username;
        // Each row holds a username, an email and the expected snackbar. The rows test an empty
        // email, a malformed email, and the username of the user just signed up.
        String[][] cases = {
                {"nueva" + System.nanoTime(), "", "Rellena todos los campos"},
                {"nueva" + System.nanoTime(), "no-es-un-correo", "El correo electrónico no es válido"},
                {taken, "eva@example.com", "Ese nombre de usuario ya existe"},
        };
        for (String[] c : cases) {
            // A new form for each case, opened with the "number" extra directly, which skips the
            // phone flow.
            SignupActivity form = Robolectric.buildActivity(SignupActivity.class,
                    new Intent().putExtra("number", phone())).setup().get();
            type(form, R.id.txtUsername, c[0]);
            type(form, R.id.txtName, "Eva");
            type(form, R.id.txtSurname, "Gil");
            type(form, R.id.txtEmail, c[1]);
            form.findViewById(R.id.btnSignup).performClick();

            assertEquals(c[2], Screens.snackbar(form));
            assertFalse(form.isFinishing());
        }
        // The user from Support.signup is still the stored one, so none of the refused attempts
        // overwrote it.
        assertEquals(taken, Preferences.getUser().username);
    }
}
