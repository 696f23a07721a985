/*
 * Checks PolicyActivity, which fills its texts from the server. Accepting stores the age choice
 * and the privacy switches in Preferences and starts MainActivity. A signup afterwards carries
 * those choices to the server, as ws/policy/user_settings then reports. Accepting with no age
 * chosen is refused with a snackbar, and nothing is stored. loadedPolicy waits until the server's
 * title appears before a test inspects the screen.
 */
package com.valtalor.arca.account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.auth.SignupActivity;
import com.valtalor.arca.app.policy.PolicyActivity;
import com.valtalor.arca.config.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PolicyActivity loadedPolicy() {
        Support.server();
        final PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        // The title only reads this once the server's reply has been applied, so the assertions
        // that follow see loaded content.
        Support.until(() -> text(policy, R.id.txtPolicyTitle).equals("Política de privacidad"));
        return policy;
    }

    @Test
    public void acceptedChoicesAreStoredAndSentAtSignup() {
        PolicyActivity policy = loadedPolicy();
        assertTrue(text(policy, R.id.txtPolicy).startsWith("Arca guarda tu teléfono"));
        assertEquals("Edad", text(policy, R.id.txtAgeTitle));
        assertEquals("Tengo menos de 18 años", text(policy, R.id.rbAgeOption2));
        assertEquals("Privacidad", text(policy, R.id.txtSettingsTitle));
        LinearLayout items = policy.findViewById(R.id.layoutPrivacySettings);
        // The privacy switches are child views of this layout, in the order the screen added them.
        Switch offers = (Switch) items.getChildAt(0);
        Switch share = (Switch) items.getChildAt(1);
        assertEquals("Recibir ofertas y novedades de las salas", offers.getText().toString());
        assertTrue(offers.isChecked());
        assertFalse(share.isChecked());

        // Each click flips a switch: offers becomes off and share becomes on. Age option 2 is also
        // chosen.
        offers.performClick();
        share.performClick();
        policy.findViewById(R.id.rbAgeOption2).performClick();
        policy.findViewById(R.id.btnAccept).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
        assertTrue(Preferences.isPolicyAccepted());
        assertEquals(2, Preferences.getPolicyAge().selection);
        // The stored values follow the clicks: the first setting is now 0 and the second is 1.
        assertEquals("1,0;2,1", Preferences.getPolicySettings().getItemsForWS());

        final String phone = "+3461" + System.nanoTime() % 10000000;
        // The form is opened with the "number" and "user" extras directly, and its submission
        // carries the stored policy choices.
        final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("number", phone).putExtra("user", phone)).setup().get();
        ((EditText) signup.findViewById(R.id.txtUsername)).setText("pol" + phone.substring(1));
        ((EditText) signup.findViewById(R.id.txtName)).setText("Eva");
        ((EditText) signup.findViewById(R.id.txtSurname)).setText("Gil");
        ((EditText) signup.findViewById(R.id.txtEmail)).setText("eva@example.com");
        signup.findViewById(R.id.btnSignup).performClick();
        Support.until(signup::isFinishing);

        // Reads back what the server keeps for the new user id.
        JSONObject held = Support.post("ws/policy/user_settings", "user_id", String.valueOf(Preferences.getUser().id));
        assertEquals(2, held.optInt("age"));
        JSONArray privacy = held.optJSONArray("privacy");
        assertEquals(0, privacy.optJSONObject(0).optInt("value"));
        assertEquals(1, privacy.optJSONObject(1).optInt("value"));
    }

    @Test
    public void acceptingWithoutAnAgeIsRefused() {
        PolicyActivity policy = loadedPolicy();

        // No age option was clicked before accepting.
        policy.findViewById(R.id.btnAccept).performClick();

        assertEquals("Elige una de las opciones de edad para continuar", Screens.snackbar(policy));
        assertFalse(policy.isFinishing());
        // No screen was started and the policy stays unaccepted.
        assertNull(shadowOf(policy).getNextStartedActivity());
        assertFalse(Preferences.isPolicyAccepted());
    }
}
