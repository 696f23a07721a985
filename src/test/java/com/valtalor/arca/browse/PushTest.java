/*
 * Tests that opening MainActivity with an fcm_params extra leads home to start a venue page or an
 * event page. launchFromPush signs up, clears the pending Variables.fromFCM ids, and launches the
 * app with the push parameters. It then gets home's venue list and returns the activity home
 * started next, or null if it started none. The pending venue id reads zero afterwards, both when
 * the venue is found and when it is unknown.
 */
package com.valtalor.arca.browse;

import android.content.Intent;

import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeLocalsFragment;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.config.Variables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valtalor.arca.browse.Browse.list;
import static com.valtalor.arca.browse.Browse.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void aPushNamingAVenueOpensItsPageOnceTheVenueListHasLoaded() throws Exception {
        Intent open = launchFromPush("{\"local\":\"1\"}");

        assertEquals(LocalDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Sala Arca", new JSONObject(open.getStringExtra("local")).getString("local_name"));
        // The pending venue id is back at zero once the page has been started from it.
        assertEquals(0, Variables.fromFCM_local_id);
    }

    @Test
    public void aPushNamingAnEventOpensItsPage() throws Exception {
        // An empty local value does not stop the event id from being used, so the event page
        // opens.
        Intent open = launchFromPush("{\"local\":\"\",\"event\":\"2002\"}");

        assertEquals(EventDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Fiesta Remember", new JSONObject(open.getStringExtra("event")).getString("event_name"));
    }

    @Test
    public void aPushNamingAnUnknownVenueOpensNothingAndIsForgotten() {
        // Venue id 99 matches no listed venue, so nothing is started and the pending id is still
        // cleared.
        assertNull(launchFromPush("{\"local\":\"99\"}"));
        assertEquals(0, Variables.fromFCM_local_id);
    }

    /** Launches the app with the push's extras, then waits on home for the venue list. */
    private static Intent launchFromPush(String params) {
        Support.signup();
        // Resets both pending ids so that a value left by another test cannot decide which page
        // opens.
        Variables.fromFCM_local_id = 0;
        Variables.fromFCM_event_id = 0;
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fcm_params", params)).setup();
        HomeActivity home = Browse.home();
        list(page(home, HomeLocalsFragment.class));
        // Returns null when home started nothing, as in the unknown-venue case.
        return shadowOf(home).getNextStartedActivity();
    }
}
