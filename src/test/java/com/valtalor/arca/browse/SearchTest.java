/*
 * Tests the search screen over the items home prefetches. The test empties
 * Variables.sSearchEvents, waits for home to refill it with three events, and opens SearchActivity
 * from the intent home started on the search button. It then types queries into txtSearch and
 * counts the section views in layoutItems. Each section has a title and its own layoutItems of
 * rows; tapping a row starts a venue or event page, with that item's JSON passed as an extra.
 */
package com.valtalor.arca.browse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.app.search.SearchActivity;
import com.valtalor.arca.config.Variables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingFiltersThePrefetchedItemsIntoSectionsAndAVenueOrEventOpens() throws Exception {
        Support.signup();
        // Emptied first so the wait below only passes after home has fetched three events in this
        // test.
        Variables.sSearchEvents = new ArrayList<>();
        HomeActivity home = Browse.home();
        Support.until(() -> Variables.sSearchEvents.size() == 3);
        home.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        LinearLayout sections = search.findViewById(R.id.layoutItems);
        EditText field = search.findViewById(R.id.txtSearch);
        // Before anything is typed, all three sections are shown.
        assertEquals(3, sections.getChildCount());

        // Matching ignores case: the upper-case query finds the venue Terraza Sol and an event
        // with a lower-case "terraza" in its name, and the third section drops out because nothing
        // in it matches.
        field.setText("TERRAZA");
        assertEquals(2, sections.getChildCount());
        assertEquals("Locales", text(sections.getChildAt(0), R.id.txtName));
        View venue = item(sections, 0);
        assertEquals("Terraza Sol", text(venue, R.id.txtTitle));
        assertEquals("Avenida de la Constitución 5", text(venue, R.id.txtSubtitle));
        assertEquals("Eventos", text(sections.getChildAt(1), R.id.txtName));
        assertEquals("Acústico en la terraza", text(item(sections, 1), R.id.txtTitle));
        assertEquals("8€", text(item(sections, 1), R.id.txtDetails));

        venue.performClick();
        Intent open = opened(search);
        assertEquals(LocalDetailsActivity.class.getName(), open.getComponent().getClassName());
        JSONObject local = new JSONObject(open.getStringExtra("local"));
        assertEquals(2, local.getLong("local_id"));
        // The venue extra carries the whole venue, including its consumiciones categories, not
        // just its id.
        assertEquals("Bebidas", local.getJSONArray("consumiciones").getJSONObject(0).getString("category_name"));

        field.setText("fiesta");
        assertEquals(1, sections.getChildCount());
        item(sections, 0).performClick();
        open = opened(search);
        assertEquals(EventDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2002, new JSONObject(open.getStringExtra("event")).getLong("event_id"));

        // A query with no match removes every section rather than leaving empty ones behind.
        field.setText("karaoke");
        assertEquals(0, sections.getChildCount());
    }

    /**
     * Returns the first row inside the given section's own layoutItems, not the outer one holding
     * the sections.
     */
    private static View item(LinearLayout sections, int section) {
        return ((ViewGroup) sections.getChildAt(section).findViewById(R.id.layoutItems)).getChildAt(0);
    }

    /**
     * The page is started after an asynchronous step, so this waits with peek, which leaves the
     * intent queued, and then takes it off the queue with get.
     */
    private static Intent opened(SearchActivity search) {
        Support.until(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }
}
