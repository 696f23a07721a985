/*
 * Robolectric tests of the home screen, run against the stub server. Each test signs up a user,
 * builds HomeActivity through Browse, and then reads the tab strip, the pager and the list in each
 * section fragment. The first test also waits for background work to finish: the push token
 * reaching the server, Variables.sSearchEvents being refilled, and Preferences holding local
 * tickets. The second test narrows the server's sections to one and restores all three in a
 * finally block, so later tests see the full home again.
 */
package com.valtalor.arca.browse;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeEventsFragment;
import com.valtalor.arca.app.home.HomeLocalsFragment;
import com.valtalor.arca.app.home.HomePromotionsFragment;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.User;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;

import stubserver.StubServer;

import static com.valtalor.arca.browse.Browse.list;
import static com.valtalor.arca.browse.Browse.page;
import static com.valtalor.arca.browse.Browse.position;
import static com.valtalor.arca.browse.Browse.row;
import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTheSectionsRegistersThePushIdPrefetchesAndShowsDistances() {
        User user = Support.signup();
        // Places an order dated today for the new user; the later wait expects
        // Preferences.getLocalTickets to become non-null, with its first ticket belonging to Sala
        // Arca.
        Support.post("ws/orders/create", "user_id", String.valueOf(user.id), "user_token", user.token,
                "products", "1006,Chupito de bienvenida,1,0,3," + LocalDate.now());
        // Reset to an empty list so that the size-3 wait below only passes after home's prefetch
        // refills it, and not on a list left by an earlier test.
        Variables.sSearchEvents = new ArrayList<>();
        // With the device located, rows show a distance such as "a 0.48 km"; the second test has
        // no location and sees the location layout gone.
        Browse.deviceInMadrid();

        HomeActivity home = Browse.home();

        LinearLayout tabs = home.findViewById(R.id.layoutTabs);
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Eventos", text(tabs.getChildAt(0), R.id.txt));
        assertEquals("Locales", text(tabs.getChildAt(1), R.id.txt));
        assertEquals("Promociones", text(tabs.getChildAt(2), R.id.txt));
        assertEquals(3, pager.getAdapter().getCount());
        // The middle tab, Locales, is selected when home opens; the second child of each tab is a
        // marker that is visible only on the current tab.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());

        // Firebase's current token; the stub server is polled until it records this same token for
        // the user's id.
        String pushId = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        Support.until(() -> pushId.equals(StubServer.start().deviceToken(user.id)));
        Support.until(() -> Variables.sSearchEvents.size() == 3 && Preferences.getLocalTickets() != null);
        assertEquals("Sala Arca", Preferences.getLocalTickets().get(0).local.name);

        // Each section fragment has its own list, and Sala Arca's venue row, event row and
        // promotion row all show the same distance.
        ListView venues = list(page(home, HomeLocalsFragment.class));
        View arca = row(venues, position(venues, "Sala Arca"));
        assertEquals("a 0.48 km", text(arca, R.id.txtLocation));
        assertEquals(View.VISIBLE, arca.findViewById(R.id.layoutLocation).getVisibility());
        ListView events = list(page(home, HomeEventsFragment.class));
        assertEquals("a 0.48 km", text(row(events, 0), R.id.txtLocation));
        ListView promotions = list(page(home, HomePromotionsFragment.class));
        assertEquals("2x1 en copas", text(row(promotions, 0), R.id.txtName));
        assertEquals("a 0.48 km", text(row(promotions, 0), R.id.txtLocation));

        // Clicking a tab moves the pager to that page and moves the marker: tab 2 shows it, while
        // tab 1 hides it as INVISIBLE rather than GONE.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, ((ViewGroup) tabs.getChildAt(2)).getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, ((ViewGroup) tabs.getChildAt(1)).getChildAt(1).getVisibility());
    }

    @Test
    public void withOneSectionAndNoLocationTheTabsHideAndNoDistanceShows() {
        Support.signup();
        // The server reports only the locales section, so the pager has a single page and the
        // whole tab container is hidden.
        StubServer.start().setSections("locales");
        try {
            HomeActivity home = Browse.home();

            // With no location granted, the activity requests fine location; the venue row then
            // hides its distance layout but keeps favorites visible.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                    shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(View.GONE, home.findViewById(R.id.layoutTabsContainer).getVisibility());
            assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
            ListView venues = list(page(home, HomeLocalsFragment.class));
            View arca = row(venues, position(venues, "Sala Arca"));
            assertEquals(View.GONE, arca.findViewById(R.id.layoutLocation).getVisibility());
            assertTrue(arca.findViewById(R.id.layoutFavorites).getVisibility() == View.VISIBLE);
        } finally {
            StubServer.start().setSections("eventos,locales,promociones");
        }
    }
}
