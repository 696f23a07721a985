/*
 * Tests event ticket buying against the server, both in EventBuyActivity's steps (calendar,
 * products, email confirm, resume and pay) and in the quick buy on EventDetailsActivity's
 * calendar. Events come from ws/home/events and are passed as the "event" extra in the app's own
 * JSON form. openBuy clicks through EventDetailsActivity to get the buy screen's real intent. Each
 * test picks a day some days ahead, adds tickets, confirms and pays, then checks the tickets the
 * server lists for the user. Two tests have a second user order the same ticket through
 * ws/orders/create to cause a shortage, each at a different point of the payment.
 */
package com.valtalor.arca.buy;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.event.EventBuyActivity;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.payments.CreditCardAddActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.EventTicket;
import com.valtalor.arca.models.User;
import com.valtalor.arca.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import hirondelle.date4j.DateTime;

import static com.valtalor.arca.buy.EventVipSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event tickets: EventBuyActivity's four steps and the quick buy on EventDetailsActivity's calendar. */
@RunWith(RobolectricTestRunner.class)
public class EventBuyTest {

    @Test
    public void buysTicketsForASaturdayAndFindsThemInMyTickets() {
        User u = Support.signup();
        storeCard(u);
        // Event 2001 sells tickets only on Saturdays, as the date checks in the next test show.
        EventBuyActivity a = openBuy(2001);
        Calendar day = day(35, Calendar.SATURDAY);
        // One ticket is added on a first Saturday, then the calendar tab is reopened and another
        // Saturday is picked. The count and the bought tickets show only the second day's 2, so
        // changing the day drops the earlier selection.
        assertTrue(pickDay(a, day(14, Calendar.SATURDAY)));
        awaitTickets(a);
        add(a, "General", 1);
        click(a, R.id.layoutTabCalendar);

        assertTrue(pickDay(a, day));
        awaitTickets(a);
        add(a, "General", 2);
        assertEquals("Entradas: 2", text(a, R.id.txtTabProducts));
        click(a, R.id.btnSelectProducts);
        assertTrue(shown(a, R.id.layoutConfirm));
        assertEquals(u.email, text(a, R.id.txtEmail));
        click(a, R.id.btnConfirm);

        assertTrue(shown(a, R.id.layoutResume));
        List<String> resume = texts(a.findViewById(R.id.layoutResumeItems));
        // For event 2001, 2 General tickets cost 30€ and the management fee is 3€, so the pay
        // label reads 30 + 3 = "Pagar 33€".
        assertTrue(resume.toString(), resume.contains("2x General") && resume.contains("30€"));
        assertTrue(resume.toString(), resume.contains("Gastos de gestión") && resume.contains("3€"));
        assertEquals("Pagar 33€", text(a, R.id.btnPay));
        click(a, R.id.btnPay);

        acceptPurchase(a);
        List<String> mine = myTickets();
        // The ticket list reads "event - ticket type" lines plus the long date of the chosen day.
        assertEquals(mine.toString(), 2, count(mine, "Noche Electrónica - General"));
        assertTrue(mine.contains(DateUtil.formatLongDate(day.getTime())));
    }

    @Test
    public void datesQuantitiesAndEmailFollowTheRules() throws Exception {
        User u = Support.signup();
        String email = u.email;
        // The stored user's email is blanked. The confirm step later shows the real email, which
        // the wait further down proves.
        u.email = "";
        Preferences.setUser(u);
        EventBuyActivity saturdays = openBuy(2001);
        Calendar saturday = day(70, Calendar.SATURDAY);
        Calendar friday = (Calendar) saturday.clone();
        friday.add(Calendar.DAY_OF_MONTH, -1);
        // The Friday just before a Saturday 70 days ahead is refused, as is a Saturday a week ago,
        // and the calendar stays open.
        assertFalse("a Friday of a later month", pickDay(saturdays, friday));
        assertFalse("a past Saturday", pickDay(saturdays, day(-7, Calendar.SATURDAY)));
        assertTrue(shown(saturdays, R.id.layoutCalendar));
        Intent unreadable = eventIntent(EventBuyActivity.class, 2001);
        unreadable.putExtra("event", new JSONObject(unreadable.getStringExtra("event")).put("event_start_date", "").toString());
        // With event_start_date blanked in the extra, the screen still accepts a Saturday three
        // weeks ahead.
        assertTrue(pickDay(Robolectric.buildActivity(EventBuyActivity.class, unreadable).setup().get(), day(21, Calendar.SATURDAY)));

        EventBuyActivity a = openBuy(2002);
        pickDay(a, daysAhead(22));
        awaitTickets(a);
        click(a, R.id.btnSelectProducts);
        // Next does nothing without tickets, and its button is drawn disabled.
        assertTrue("no tickets, no next step", shown(a, R.id.layoutProducts));
        assertEquals(R.drawable.btn_disabled, drawableOf(a.findViewById(R.id.btnSelectProducts)));

        View row = add(a, "Anticipada", 6);
        // Six taps stop at 5 for this ticket, and the + button dims to alpha 0.5.
        assertEquals("5", ((TextView) row.findViewById(R.id.txtAmount)).getText().toString());
        assertEquals(0.5f, row.findViewById(R.id.btnAdd).getAlpha(), 0);
        row.findViewById(R.id.btnRemove).performClick();
        assertEquals("Entradas: 4", text(a, R.id.txtTabProducts));
        click(a, R.id.btnSelectProducts);
        Support.until(() -> email.equals(text(a, R.id.txtEmail)));

        ((TextView) a.findViewById(R.id.txtEmail)).setText("ana@");
        // "ana@" disables confirm, and tapping confirm keeps the confirm step. Leading and
        // trailing spaces around a full address do not disable the button.
        assertEquals(R.drawable.btn_disabled, drawableOf(a.findViewById(R.id.btnConfirm)));
        click(a, R.id.btnConfirm);
        assertTrue(shown(a, R.id.layoutConfirm));
        ((TextView) a.findViewById(R.id.txtEmail)).setText(" ana@example.com ");
        assertEquals(R.drawable.btn_primary, drawableOf(a.findViewById(R.id.btnConfirm)));
        click(a, R.id.btnConfirm);
        assertTrue(shown(a, R.id.layoutResume));
        // 4 Anticipada tickets, fee included, come to 44€, which is 11€ a ticket, matching the 22€
        // for 2 in the later tests.
        assertEquals("Pagar 44€", text(a, R.id.btnPay));
    }

    @Test
    public void aRecreatedBuyScreenStillPicksADayOnItsCalendar() {
        Support.signup();
        // recreate() rebuilds the activity as after a configuration change, and the new instance's
        // calendar must still take a day and load tickets.
        EventBuyActivity a = Robolectric.buildActivity(EventBuyActivity.class, eventIntent(EventBuyActivity.class, 2002))
                .setup().recreate().get();
        idle();
        assertTrue(pickDay(a, daysAhead(1)));
        awaitTickets(a);
    }

    @Test
    public void aShortageShowsTheStockErrorWithItsAdjustControls() {
        User other = Support.signup();
        User u = Support.signup();
        storeCard(u);
        EventBuyActivity a = openBuy(2002);
        pickDay(a, daysAhead(24));
        awaitTickets(a);
        // The ticket id comes from the row's tag, so the other buyer orders the very same ticket
        // type.
        long ticket = ((EventTicket) add(a, "Anticipada", 5).findViewById(R.id.layoutAddActions).getTag()).id;
        click(a, R.id.btnSelectProducts);
        click(a, R.id.btnConfirm);
        // Meanwhile another buyer takes 3 of the 5.
        Support.post("ws/orders/create", "user_id", "" + other.id, "user_token", other.token,
                "event_ticket", ticket + ",3", "stripeToken", "tok_other");

        click(a, R.id.btnPay);
        // Paying now finds 2 left. The row shows the stock error, keeps 5 and disables pay, and +
        // adds nothing. Three removes bring it to 2, which hides the error and enables "Pagar
        // 22€".
        Support.until(() -> !shown(a, R.id.layoutLoading));
        View row = resumeRow(a);
        assertTrue(row.findViewById(R.id.layoutStockError).getVisibility() == View.VISIBLE);
        assertEquals("Solo quedan 2 entradas", ((TextView) row.findViewById(R.id.txtStockError)).getText().toString());
        assertEquals("5", ((TextView) row.findViewById(R.id.txtAmount)).getText().toString());
        assertEquals(R.drawable.btn_disabled, drawableOf(a.findViewById(R.id.btnPay)));
        row.findViewById(R.id.btnAdd).performClick();
        assertEquals("5", ((TextView) resumeRow(a).findViewById(R.id.txtAmount)).getText().toString());
        for (int i = 0; i < 3; i++) {
            resumeRow(a).findViewById(R.id.btnRemove).performClick();
        }
        assertEquals(View.GONE, resumeRow(a).findViewById(R.id.layoutStockError).getVisibility());
        assertEquals("Pagar 22€", text(a, R.id.btnPay));
        assertEquals(R.drawable.btn_primary, drawableOf(a.findViewById(R.id.btnPay)));

        click(a, R.id.btnPay);
        assertTrue(awaitDialog().contains("Compra realizada correctamente"));
        assertEquals(2, count(myTickets(), "Fiesta Remember - Anticipada"));
    }

    @Test
    public void aFailedPaymentShowsTheErrorWithoutTheLoadingOverlay() throws InterruptedException {
        User other = Support.signup();
        User u = Support.signup();
        storeCard(u);
        EventBuyActivity a = openBuy(2002);
        pickDay(a, daysAhead(26));
        awaitTickets(a);
        long ticket = ((EventTicket) add(a, "Anticipada", 2).findViewById(R.id.layoutAddActions).getTag()).id;
        click(a, R.id.btnSelectProducts);
        String email = "pago" + u.id + "@example.com";
        ((TextView) a.findViewById(R.id.txtEmail)).setText(email);
        click(a, R.id.btnConfirm);

        click(a, R.id.btnPay);
        // One task at a time until the stock check has passed and the email is stored, in the task
        // that sends the card check; another buyer then takes 4 of the 5 before the order goes out.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Steps the main looper one task at a time, with a 15-second limit. When the looper is
        // idle it sleeps briefly so background network replies can post their work.
        long end = System.currentTimeMillis() + 15000;
        // The loop stops once the preferences hold the typed email, and the other order is then
        // placed.
        while (!email.equals(Preferences.getUser().email)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        Support.post("ws/orders/create", "user_id", "" + other.id, "user_token", other.token,
                "event_ticket", ticket + ",4", "stripeToken", "tok_other");

        // The order fails on the reduced stock: an error dialog shows, the loading overlay is gone
        // and the user has no tickets.
        assertTrue(awaitDialog().contains("No se ha podido realizar el pago"));
        assertFalse(shown(a, R.id.layoutLoading));
        assertTrue(myTickets().isEmpty());
    }

    @Test
    public void withoutACardTheUnpaidGatewayShowsTheAppsError() {
        Support.signup();
        EventBuyActivity a = openBuy(2002);
        pickDay(a, daysAhead(28));
        awaitTickets(a);
        add(a, "Anticipada", 2);
        click(a, R.id.btnSelectProducts);
        click(a, R.id.btnConfirm);
        assertEquals("Pagar 22€", text(a, R.id.btnPay));
        click(a, R.id.btnPay);

        // With no stored card, paying opens CreditCardAddActivity for a result, with a total of
        // 22.0 for the 2 tickets.
        Support.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent card = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CreditCardAddActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("one fee a ticket, as on Pay", 22.0, card.getDoubleExtra("total", 0), 0.001);
        CreditCardAddActivity form = Robolectric.buildActivity(CreditCardAddActivity.class, card).setup().get();
        ((TextView) form.findViewById(R.id.txtNumber)).setText("4111 1111 1111 1111");
        ((TextView) form.findViewById(R.id.txtDate)).setText(String.format("12/%02d", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100));
        ((TextView) form.findViewById(R.id.txtCVV)).setText("123");
        ((TextView) form.findViewById(R.id.txtName)).setText("Ana Ruiz");
        // The date is December, three years ahead, as two digits: a year 2031 gives "12/34". The
        // gateway is refusing, so saving fails with a dialog and the form stays open.
        click(form, R.id.btnSubmit);

        assertTrue(dialogTexts().contains("No se ha podido guardar la tarjeta"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void quickBuyOnTheEventCalendarPaysOneTicketType() {
        User u = Support.signup();
        storeCard(u);
        EventDetailsActivity a = Robolectric.buildActivity(EventDetailsActivity.class, eventIntent(EventDetailsActivity.class, 2001)).setup().get();
        idle();
        Calendar day = day(30, Calendar.SATURDAY);
        Calendar thursday = (Calendar) day.clone();
        thursday.add(Calendar.DAY_OF_MONTH, -2);
        // A Thursday two days before the Saturday leaves the date empty, and the Saturday fills it
        // with its long date.
        tapDay(a, thursday);
        assertEquals("", text(a, R.id.txtShoppingCarDate));
        tapDay(a, day);
        assertEquals(DateUtil.formatLongDate(day.getTime()), text(a, R.id.txtShoppingCarDate));

        // The quick buy starts at 1 ticket, and one + makes 2, shown as 30€ on the buy button.
        assertEquals("1", text(a, R.id.txtAmount));
        click(a, R.id.btnAdd);
        assertEquals("2", text(a, R.id.txtAmount));
        assertTrue(text(a, R.id.btnShoppingCarBuy).endsWith("30€"));
        click(a, R.id.btnShoppingCarBuy);

        acceptPurchase(a);
        List<String> mine = myTickets();
        assertEquals(mine.toString(), 2, count(mine, "Noche Electrónica"));
        assertTrue(mine.contains(DateUtil.formatLongDate(day.getTime())));
    }

    /** Taps the day on EventDetailsActivity's Caldroid calendar. */
    private static void tapDay(EventDetailsActivity a, Calendar day) {
        // moveToDate pages to the month, and idle() lets the pager settle. Caldroid's pager index
        // modulo NUMBER_OF_PAGES picks the adapter and fragment for that page. Calendar months are
        // 0-based and DateTime months 1-based, hence the +1, so January 0 becomes 1.
        // performItemClick with a null view fires the grid's click listener as a tap.
        CaldroidFragment calendar = (CaldroidFragment) a.getSupportFragmentManager().findFragmentById(R.id.layoutCalendar);
        calendar.moveToDate(day.getTime());
        idle();
        int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
        List<DateTime> dates = calendar.getDatePagerAdapters().get(page).getDatetimeList();
        int position = dates.indexOf(new DateTime(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0));
        calendar.getFragments().get(page).getGridView().performItemClick(null, position, 0);
    }

    /** The event as the app passes it on, read from the server's event list. */
    private static Intent eventIntent(Class<?> screen, long id) {
        try {
            // Posts the id and takes the first entry of "eventos". Passing it through Event and
            // toJs gives the extra the app's own shape. JSON errors are rethrown as
            // AssertionError, so the test fails.
            JSONObject event = Support.post("ws/home/events", "id", "" + id).getJSONArray("eventos").getJSONObject(0);
            return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event", new Event(event).toJs().toString());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** EventDetailsActivity's "buy" opens EventBuyActivity. */
    private static EventBuyActivity openBuy(long id) {
        // The buy intent is the one btnShowCalendar starts for a result, so the buy screen
        // receives exactly what the details screen sends.
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, eventIntent(EventDetailsActivity.class, id)).setup().get();
        click(details, R.id.btnShowCalendar);
        Intent buy = shadowOf(details).getNextStartedActivityForResult().intent;
        EventBuyActivity a = Robolectric.buildActivity(EventBuyActivity.class, buy).setup().get();
        idle();
        return a;
    }

    private static void awaitTickets(EventBuyActivity a) {
        // Ready once ticket rows exist and the loading overlay is hidden.
        Support.until(() -> ((ViewGroup) a.findViewById(R.id.layoutProductsItems)).getChildCount() > 0
                && !shown(a, R.id.layoutLoading));
        assertTrue(shown(a, R.id.layoutProducts));
    }

    /** Taps + on the ticket's row; returns the row. */
    private static View add(EventBuyActivity a, String ticket, int times) {
        // Matches the row title exactly and taps + the given number of times. It fails if no row
        // matches.
        ViewGroup rows = a.findViewById(R.id.layoutProductsItems);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (ticket.equals(((TextView) row.findViewById(R.id.txtTitle)).getText().toString())) {
                for (int k = 0; k < times; k++) {
                    row.findViewById(R.id.btnAdd).performClick();
                }
                return row;
            }
        }
        throw new AssertionError("no ticket " + ticket);
    }

    private static View resumeRow(EventBuyActivity a) {
        // Only the first resume line. The shortage test has a single ticket type, so that line is
        // its only one.
        return ((ViewGroup) a.findViewById(R.id.layoutResumeItems)).getChildAt(0);
    }
}
