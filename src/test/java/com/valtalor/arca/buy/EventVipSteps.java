/*
 * Static helpers that drive Robolectric screens for the event and VIP table tests, draining the
 * main looper with idle() after each tap so posted work has run before the caller reads views.
 * pickDay, click, text and shown act on an activity passed in. The dialog helpers read
 * ShadowDialog's latest dialog, so answer, dialogTexts and acceptPurchase need one to be showing.
 * myTickets starts its own TicketsActivity and flattens its rows with texts. storeCard and the
 * date builders prepare server state and dates relative to the current clock.
 */
package com.valtalor.arca.buy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.custom.CustomCalendarView;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.util.StringUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the event and VIP table tests: the app's month calendar, a stored card, dialogs, my tickets. */
final class EventVipSteps {

    private EventVipSteps() {
    }

    /**
     * Runs every task queued on the main looper, so click handlers and posted UI updates have run
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a card at the server through the app's service, as CreditCardAddActivity does once the gateway accepts. */
    static void storeCard(User u) {
        final AtomicReference<CreditCard> card = new AtomicReference<>();
        CreditCardService.saveCreditCard(u.id, u.phone, u.username, StringUtil.base64Encode("1111"),
                StringUtil.base64Encode("4111"), "tok" + u.id, "ptpv" + u.id, "Ana Ruiz", 0,
                (c, e, v) -> card.set(c));
        Support.until(() -> card.get() != null);
    }

    /** The first day from today + minDays on that weekday (Calendar.SUNDAY...). */
    static Calendar day(int minDays, int weekday) {
        // Keeps the current time of day, so only the date part matters. Example: minDays 15 with
        // FRIDAY moves 15 days ahead, then at most six single days until DAY_OF_WEEK is Friday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, minDays);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c;
    }

    static Calendar daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** Swipes the screen's CustomCalendarView to the day's month and taps the day; false when the day cannot be picked. */
    static boolean pickDay(Activity a, Calendar day) {
        Calendar today = Calendar.getInstance();
        ViewPager pager = a.findViewById(R.id.pager);
        // Treats the pager's middle page as today's month and adds the whole-month distance.
        // Example: today in month 2 and the target in month 0 of the next year gives middle + 12 +
        // 0 - 2 = middle + 10; smooth scrolling is off so the page is set at once.
        pager.setCurrentItem(pager.getAdapter().getCount() / 2 + (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12
                + day.get(Calendar.MONTH) - today.get(Calendar.MONTH), false);
        idle();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            CustomCalendarView.CalendarFragment month = (CustomCalendarView.CalendarFragment) f;
            if (month.getYear() == day.get(Calendar.YEAR) && month.getMonth() == day.get(Calendar.MONTH)) {
                ViewGroup weeks = month.getView().findViewById(R.id.layoutDays);
                for (int w = 0; w < weeks.getChildCount(); w++) {
                    ViewGroup week = (ViewGroup) weeks.getChildAt(w);
                    for (int d = 0; d < week.getChildCount(); d++) {
                        View cell = week.getChildAt(d);
                        // Day cells carry their day of month as a String tag; only visible cells
                        // count, so an invisible cell with the same tag is never tapped.
                        if (cell.getVisibility() == View.VISIBLE
                                && String.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(cell.getTag())) {
                            // performClick is true only when a click listener ran, and that result
                            // is passed on as whether the day could be picked.
                            boolean picked = cell.performClick();
                            idle();
                            return picked;
                        }
                    }
                }
            }
        }
        throw new AssertionError("month not shown");
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Every text under the view, hidden ones included. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static int drawableOf(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing is checked to report null
        // once it has closed.
        return d != null && d.isShowing() ? d : null;
    }

    static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Taps a button of the last dialog (framework or support AlertDialog). */
    static void answer(int which) {
        Dialog d = dialog();
        // getButton is declared separately on the framework and support AlertDialog classes, so
        // the dialog is cast to whichever it is; any other dialog is treated as the support one.
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** Waits for the payment outcome dialog and returns its texts. */
    static List<String> awaitDialog() {
        Support.until(() -> dialog() != null);
        return dialogTexts();
    }

    /** Waits for the purchase's success dialog, accepts it and checks that the screen closes. */
    static void acceptPurchase(Activity a) {
        // The dialog is checked before OK is tapped, and the screen is expected to be finishing
        // only after the tap.
        assertTrue(awaitDialog().contains("Compra realizada correctamente"));
        answer(OK);
        assertTrue(a.isFinishing());
    }

    /** Opens my tickets (TicketsActivity) and returns every text of its rows. */
    static List<String> myTickets() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class);
        TicketsActivity a = Robolectric.buildActivity(TicketsActivity.class, i).setup().get();
        Support.until(() -> a.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        ListView list = a.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            // A null convertView makes the adapter build a fresh view for each position, so rows
            // are read without laying out the ListView.
            out.addAll(texts(adapter.getView(p, null, list)));
        }
        return out;
    }

    static int count(List<String> texts, String text) {
        return Collections.frequency(texts, text);
    }

    /**
     * Button ids for answer(): OK is the positive button, NO the negative one.
     */
    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
