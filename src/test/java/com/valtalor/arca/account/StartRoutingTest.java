/*
 * Tests how MainActivity routes at start-up, depending on the stored policy flag, the stored user,
 * the fingerprint setting, the app's version name and the launch intent. Each test sets
 * preferences or device state, starts the screen through start(), and then checks three things:
 * which of btnSignup and btnLogin is visible, which screen was started next, and what ended up in
 * Preferences or Variables. Several results appear only after a server round trip, so those tests
 * poll with Support.until instead of asserting at once. The static Variables fields outlive a
 * test, which is why the @After clears them.
 */
package com.valtalor.arca.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.version.VersionActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @After
    public void resetVariables() {
        // Clears the link and push values set by linkSidAndTheFirstPushParamAreKept and the stored
        // version, so later tests in this class start from defaults.
        Variables.contentReceivedFromLink = false;
        Variables.contentIdFromLink = null;
        Variables.fromFCM_promo_id = 0;
        Variables.sVersion = null;
    }

    private static MainActivity start(Intent intent) {
        // No MainActivity is started without policy acceptance, a user or an intent, so a null
        // intent here stands for a plain cold start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances the main looper by one second and runs work posted with delays up to then, so
        // delayed start-up steps have happened before a test asserts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main;
    }

    private static boolean shown(Activity activity, int id) {
        // True only for VISIBLE; both INVISIBLE and GONE count as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void acceptedPolicyWithoutUserOffersSignup() {
        Preferences.setPolicyAccepted(true);

        MainActivity main = start(null);

        assertTrue(shown(main, R.id.btnSignup));
        assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
        // Null means MainActivity stayed put and offered signup rather than forwarding anywhere.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storedUserIsRefreshedFromTheServerThenLoginIsOffered() {
        User user = Support.signup();
        // The stored name is made stale on purpose: after the refresh the name must read "Ana"
        // while the token stays the same, which shows the user was replaced with fresh data but
        // kept its session.
        user.name = "Nombre viejo";
        Preferences.setUser(user);

        final MainActivity main = start(null);
        // The login button appears only once the refresh has answered, so the test waits for it.
        Support.until(() -> shown(main, R.id.btnLogin));

        assertEquals(View.GONE, main.findViewById(R.id.btnSignup).getVisibility());
        assertEquals("Ana", Preferences.getUser().name);
        assertEquals(user.token, Preferences.getUser().token);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storedUserWithFingerprintOnEntersHomeByFingerprint() {
        Support.signup();
        Preferences.setTouchIdEnabled(true);
        ShadowFingerprintManager sensor = Screens.fingerprint();

        final MainActivity main = start(null);
        Support.until(() -> shown(main, R.id.btnLogin));
        // Fires the success callback of the pending authentication; the idle that follows runs
        // whatever the callback posted to the main thread.
        sensor.authenticationSucceeds();
        ShadowLooper.idleMainLooper();

        Screens.next(main, HomeActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherServerVersionShowsTheNoticeWhoseSkipLeadsToLogin() {
        Support.signup();
        // Setting the installed versionName to "0.9" makes it differ from the version the server
        // reports, which is what sends the user to the notice.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";

        final MainActivity main = start(null);
        // VersionActivity is started after a server answer, not during setup, so the test polls
        // for the intent.
        Intent notice = Screens.awaitStarted(main);
        assertEquals(VersionActivity.class.getName(), notice.getComponent().getClassName());
        VersionActivity version = Robolectric.buildActivity(VersionActivity.class, notice).setup().get();
        assertEquals("Hay una nueva versión de Arca disponible.", ((TextView) version.findViewById(R.id.txt)).getText().toString());

        version.findViewById(R.id.btnUpdate).performClick();
        Intent link = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The update button opens the stub server's root URL in a viewer through ACTION_VIEW.
        assertEquals(Uri.parse("http://127.0.0.1:" + StubServer.PORT + "/"), link.getData());

        version.findViewById(R.id.btnSkip).performClick();
        assertTrue(version.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(version).getResultCode());
        // Robolectric does not deliver results between activities by itself, so the OK that
        // VersionActivity set is handed to MainActivity by hand; only after that is login offered.
        shadowOf(main).receiveResult(notice, Activity.RESULT_OK, null);
        assertTrue(shown(main, R.id.btnLogin));
    }

    @Test
    public void storedUserTheServerDoesNotKnowGetsSignup() {
        Support.signup();
        User stranger = Preferences.getUser();
        // A phone number the stub server has no account for makes the stored user unknown, so
        // MainActivity falls back to signup.
        stranger.phone = "+34000000000";
        Preferences.setUser(stranger);

        final MainActivity main = start(null);
        Support.until(() -> shown(main, R.id.btnSignup));

        assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
    }

    @Test
    public void linkSidAndTheFirstPushParamAreKept() {
        // The link carries the sid that becomes contentIdFromLink. In the push JSON, local is
        // empty, promo is 7 and event is 9. The test expects only promo to be taken:
        // fromFCM_promo_id becomes 7 and fromFCM_event_id stays 0.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("arca://ticket?sid=tok123"))
                .putExtra("fcm_params", "{\"local\":\"\",\"promo\":\"7\",\"event\":\"9\"}");
        Preferences.setPolicyAccepted(true);

        start(intent);

        assertTrue(Variables.contentReceivedFromLink);
        assertEquals("tok123", Variables.contentIdFromLink);
        assertEquals(7, Variables.fromFCM_promo_id);
        assertEquals(0, Variables.fromFCM_event_id);
    }
}
