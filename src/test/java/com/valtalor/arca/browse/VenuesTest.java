/*
 * Tests the venue list fragment on home. They cover opening an active venue versus a coming-soon
 * one, category filters that reload the list, recovery from a failed load, and the filter bar
 * shown or hidden by vertical drags. The helpers find a filter TextView by its label, wait for the
 * progress view to disappear after each reload, and replay a touch sequence before idling the main
 * looper so animations can finish. StubServer.failNext makes the next call to the named endpoint
 * fail, and a retry then succeeds.
 */
package com.valtalor.arca.browse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeLocalsFragment;
import com.valtalor.arca.app.local.LocalDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static com.valtalor.arca.browse.Browse.list;
import static com.valtalor.arca.browse.Browse.page;
import static com.valtalor.arca.browse.Browse.position;
import static com.valtalor.arca.browse.Browse.row;
import static com.valtalor.arca.browse.Browse.tap;
import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Test
    public void anActiveVenueOpensItsPageAndAComingSoonOneDoesNot() throws Exception {
        Support.signup();
        HomeActivity home = Browse.home();
        ListView list = list(page(home, HomeLocalsFragment.class));

        // Three venues are listed; the coming-soon venue shows its label, and tapping it starts
        // nothing.
        assertEquals(3, list.getAdapter().getCount());
        View luna = row(list, position(list, "Club Luna"));
        assertEquals(View.VISIBLE, luna.findViewById(R.id.txtComingSoon).getVisibility());
        assertNull(tap(home, list, "Club Luna"));

        Intent open = tap(home, list, "Sala Arca");
        assertEquals(LocalDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, new JSONObject(open.getStringExtra("local")).getLong("local_id"));
    }

    @Test
    public void aTapTogglesAFilterAndReloadsButTheLastActiveOneStays() {
        Support.signup();
        HomeActivity home = Browse.home();
        HomeLocalsFragment venues = page(home, HomeLocalsFragment.class);
        ListView list = list(venues);
        View empty = venues.getView().findViewById(R.id.txtEmpty);

        // Each filter tap toggles one category and reloads the list; after the Discotecas tap only
        // Terraza Sol matches.
        filter(venues, "Discotecas").performClick();
        reloaded(venues);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Terraza Sol", text(row(list, 0), R.id.txtName));

        // After these taps no venue matches, so the empty text replaces the list, which goes GONE.
        for (String name : new String[]{"Karaoke", "Pubs", "Terrazas"}) {
            filter(venues, name).performClick();
            reloaded(venues);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Karaoke is now the only active filter, so tapping it is refused with a dialog and the
        // empty state stays unchanged.
        filter(venues, "Karaoke").performClick();
        assertEquals("Como mínimo siempre debes tener un filtro activo en Arca", Browse.dialogMessage());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aFailedLoadOffersRetry() {
        Support.signup();
        StubServer.start().failNext("ws/home/locals");
        HomeActivity home = Browse.home();
        HomeLocalsFragment venues = page(home, HomeLocalsFragment.class);

        // The loading dialog is a ProgressDialog, so waiting until the latest dialog is something
        // else finds the error alert; its positive button retries, and the retry loads all three
        // venues.
        Support.until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ocurrió un error al acceder a los datos de los locales", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(3, list(venues).getAdapter().getCount());

        // When only the filter list fails, home still loads, and every venue is listed unfiltered.
        StubServer.start().failNext("ws/home/locals_filters");
        HomeLocalsFragment unfiltered = page(Browse.home(), HomeLocalsFragment.class);
        assertEquals("no filters, every venue", 3, list(unfiltered).getAdapter().getCount());
    }

    @Test
    public void aDragDownFromTheTopShowsTheFiltersAndADragUpHidesThem() {
        Support.signup();
        HomeLocalsFragment venues = page(Browse.home(), HomeLocalsFragment.class);
        ListView list = list(venues);
        View filters = venues.getView().findViewById(R.id.layoutFilters);
        // The filter bar starts shifted up out of view; a downward drag brings it to 0, and an
        // upward drag moves it back above 0.
        assertTrue(filters.getTranslationY() < 0);
        drag(list, 100, 130);
        assertEquals(0f, filters.getTranslationY(), 0);
        drag(list, 100, 60, 50);
        assertTrue(filters.getTranslationY() < 0);
    }

    /**
     * Sends DOWN at the first y, a MOVE for each later y, and UP at the last y, all at x 10;
     * idling the main looper for 500 ms lets the bar's animation end before its translation is
     * read.
     */
    private static void drag(View list, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Filters are TextViews laid out in rows; returns the first one whose text equals name, or
     * fails the test if none does.
     */
    private static TextView filter(HomeLocalsFragment venues, String name) {
        LinearLayout rows = venues.getView().findViewById(R.id.layoutFiltersItems);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView filter = (TextView) row.getChildAt(j);
                if (name.contentEquals(filter.getText())) return filter;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /**
     * The progress view prb turns GONE once a reload has finished.
     */
    private static void reloaded(HomeLocalsFragment venues) {
        View loading = venues.getView().findViewById(R.id.prb);
        Support.until(() -> loading.getVisibility() == View.GONE);
    }
}
