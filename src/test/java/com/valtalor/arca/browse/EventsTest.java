/*
 * Tests the home events and promotions lists. With a device location set, events are ordered
 * nearest first, show their distance and discount, mark sold-out rows, and only rows on sale open
 * the event page. Without a location, both lists go by name. The last test makes a tab's load
 * fail, removes that tab, and retries, to check that the late failure is dropped.
 */
package com.valtalor.arca.browse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeEventsFragment;
import com.valtalor.arca.app.home.HomePromotionsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.valtalor.arca.browse.Browse.list;
import static com.valtalor.arca.browse.Browse.page;
import static com.valtalor.arca.browse.Browse.row;
import static com.valtalor.arca.browse.Browse.tap;
import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void nearbyEventsComeFirstShowSoldOutAndDiscountAndOnlyThoseOnSaleOpen() throws Exception {
        Support.signup();
        // Places the device near Madrid, which makes the list order by distance and show the
        // distance line on each row.
        Browse.deviceInMadrid();
        HomeActivity home = Browse.home();
        ListView list = list(page(home, HomeEventsFragment.class));

        View noche = row(list, 0);
        assertEquals("Noche Electrónica", text(noche, R.id.txtName));
        assertEquals("Sala Arca", text(noche, R.id.txtLocalName));
        assertEquals("25%", text(noche, R.id.txtPrice));
        assertEquals(View.GONE, noche.findViewById(R.id.imgSoldout).getVisibility());
        View fiesta = row(list, 1);
        assertEquals("Fiesta Remember", text(fiesta, R.id.txtName));
        assertEquals(View.GONE, fiesta.findViewById(R.id.layoutDiscount).getVisibility());
        View acustico = row(list, 2);
        assertEquals("Acústico en la terraza", text(acustico, R.id.txtName));
        // The distance is shown with two decimals after "a " and before " km".
        assertEquals("a 390.68 km", text(acustico, R.id.txtLocation));
        assertEquals(View.VISIBLE, acustico.findViewById(R.id.imgSoldout).getVisibility());

        // A tap on the sold-out row starts no screen, so the next started intent is null.
        assertNull(tap(home, list, "Acústico en la terraza"));
        Intent open = tap(home, list, "Fiesta Remember");
        assertEquals(EventDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The event page receives the whole event as a JSON string extra; 2002 is Fiesta
        // Remember's event_id.
        assertEquals(2002, new JSONObject(open.getStringExtra("event")).getLong("event_id"));
    }

    @Test
    public void withoutALocationEventsAndPromotionsGoByName() {
        Support.signup();
        HomeActivity home = Browse.home();

        ListView events = list(page(home, HomeEventsFragment.class));
        assertEquals("Acústico en la terraza", text(row(events, 0), R.id.txtName));
        assertEquals("Fiesta Remember", text(row(events, 1), R.id.txtName));
        assertEquals("Noche Electrónica", text(row(events, 2), R.id.txtName));
        assertEquals(View.GONE, row(events, 0).findViewById(R.id.layoutLocation).getVisibility());

        ListView promotions = list(page(home, HomePromotionsFragment.class));
        assertEquals(2, promotions.getAdapter().getCount());
        assertEquals("2x1 en copas", text(row(promotions, 0), R.id.txtName));
        assertEquals("Sala Arca", text(row(promotions, 0), R.id.txtLocalName));
        assertEquals("Happy hour", text(row(promotions, 1), R.id.txtName));
        assertEquals("Terraza Sol", text(row(promotions, 1), R.id.txtLocalName));
    }

    @Test
    public void aFailedLoadAnsweredAfterTheTabIsGoneIsDropped() {
        Support.signup();
        // paths[i] is paired with tabs.get(i), so each round breaks the load of one tab and then
        // removes that same tab.
        String[] paths = {"ws/home/events", "ws/home/promotions"};
        List<Class<? extends Fragment>> tabs = Arrays.asList(HomeEventsFragment.class, HomePromotionsFragment.class);
        for (int i = 0; i < paths.length; i++) {
            // The stub is asked to fail the next request to this path, so the first load shows the
            // retry dialog.
            StubServer.start().failNext(paths[i]);
            HomeActivity home = Browse.home();
            // ProgressDialog is itself an AlertDialog, so the loading dialog is skipped and the
            // wait ends only on the error dialog.
            Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            Fragment tab = page(home, tabs.get(i));
            // The progress view is kept before the tab is removed, because afterwards it can no
            // longer be found through the fragment.
            View loading = tab.getView().findViewById(R.id.prb);
            // commitNow removes the tab at once, so the retry is answered only after the tab is
            // gone.
            home.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            // The retry is made to fail as well, so its error arrives for a tab that no longer
            // exists.
            StubServer.start().failNext(paths[i]);
            retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Passing requires that the loading view still ends up GONE and that nothing throws
            // while the late failure is handled.
            Support.until(() -> loading.getVisibility() == View.GONE);
        }
    }
}
