/*
 * Checks the bottom tab bar of the Home, Tickets and Profile screens for a signed-up user. tab()
 * clicks a button, follows the started activity through Screens.next and requires that the
 * previous screen finishes. The walk covers all six ordered pairs of the three screens.
 */
package com.valtalor.arca.account;

import android.app.Activity;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.auth.ProfileActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BottomTabsTest {

    /** Taps a tab button and follows it to the screen it opens, which replaces the current one. */
    private static <T extends Activity> T tab(Activity from, int button, Class<T> to) {
        from.findViewById(button).performClick();
        T next = Screens.next(from, to);
        // Requires the source screen to finish, so each tab replaces the current screen instead of
        // stacking on it.
        assertTrue(from.isFinishing());
        return next;
    }

    @Test
    public void tabsOpenEachOther() {
        // Stores a user before Home is built, since the screens are opened with a signed-up
        // account.
        Support.signup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        TicketsActivity tickets = tab(home, R.id.btnTabTickets, TicketsActivity.class);
        ProfileActivity profile = tab(tickets, R.id.btnTabProfile, ProfileActivity.class);
        home = tab(profile, R.id.btnTabHome, HomeActivity.class);
        profile = tab(home, R.id.btnTabProfile, ProfileActivity.class);
        tickets = tab(profile, R.id.btnTabTickets, TicketsActivity.class);
        tab(tickets, R.id.btnTabHome, HomeActivity.class);
    }
}
