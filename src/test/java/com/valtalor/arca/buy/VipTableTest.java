/*
 * Robolectric tests of the VIP table screen against the stub server. Each test signs up and builds
 * VipTableActivity from the intent the venue screen sends. It then walks the calendar, table,
 * drinks and confirm steps through EventVipSteps. Private helpers find table and drink rows by the
 * model object stored as each view's tag, so prices and amounts are read from the rows the screen
 * drew. Paying needs a stored card first (storeCard), and the tickets screen is read back to see
 * what the server recorded.
 */
package com.valtalor.arca.buy;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.vip.VipTableActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.VipTable;
import com.valtalor.arca.models.VipTableDrinkItem;
import com.valtalor.arca.models.VipTableProduct;
import com.valtalor.arca.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

import static com.valtalor.arca.buy.EventVipSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP tables of "Sala Arca" (area 4001): date, table, drinks, email, then pay or book. */
@RunWith(RobolectricTestRunner.class)
public class VipTableTest {

    @Test
    public void paysATableWithDrinksAndFindsThemInMyTickets() {
        User u = Support.signup();
        storeCard(u);
        VipTableActivity a = open();
        // At least 15 days ahead, past the 7, 10 and 13 day advance points, so the plain weekday
        // price applies.
        Calendar friday = day(15, Calendar.FRIDAY);

        assertTrue(pickDay(a, friday));
        assertTrue(shown(a, R.id.layoutProducts));
        assertEquals("120€", price(a, 4102));
        table(a, 4102).performClick();
        assertTrue(shown(a, R.id.layoutDrinks));
        addDrink(a, "Botella de whisky", 2);
        click(a, R.id.layoutTabProducts);
        // Returning to the tables tab and choosing the table again restarts the drink selection:
        // the row read 2 before, and one tap now reads 1.
        table(a, 4102).performClick();
        assertEquals("1", addDrink(a, "Botella de whisky", 1));
        click(a, R.id.btnSelectDrinks);
        // OK accepts the below-minimum warning that a single bottle raises.
        answer(OK);
        // Going back through the drinks tab also restarts the amounts, so one tap again reads 1.
        click(a, R.id.layoutTabDrinks);
        assertEquals("1", addDrink(a, "Botella de whisky", 1));
        addDrink(a, "Botella de ginebra", 1);
        assertEquals("190€", text(a, R.id.txtTabDrinks));
        click(a, R.id.btnSelectDrinks);

        assertTrue(shown(a, R.id.layoutConfirm));
        assertEquals(u.email, text(a, R.id.txtEmail));
        assertEquals("Pagar - 190€", text(a, R.id.btnConfirm));
        click(a, R.id.btnConfirm);
        acceptPurchase(a);

        List<String> mine = myTickets();
        assertTrue(mine.toString(), mine.contains("Zona VIP - 6 pax") && mine.contains("Botella de whisky")
                && mine.contains("Botella de ginebra"));
        // The ticket shows the picked Friday in the app's long date format.
        assertTrue(mine.contains(DateUtil.formatLongDate(friday.getTime())));
    }

    @Test
    public void booksAFreeTableOncePerDate() {
        User u = Support.signup();
        storeCard(u);
        Calendar saturday = day(15, Calendar.SATURDAY);
        VipTableActivity a = chooseFreeTable(saturday);
        // Table 4103 takes no payment, so the confirm button books instead of paying.
        assertEquals("Reservar", text(a, R.id.btnConfirm));
        assertEquals("Sin pago por adelantado.", text(a, R.id.txtConfirmMessage));
        click(a, R.id.btnConfirm);
        assertTrue(awaitDialog().contains("Compra realizada correctamente"));
        answer(OK);
        assertTrue(myTickets().contains("Zona VIP - 4 pax"));

        // The same user books the same table on the same date again; the server refuses, and the
        // loading layout must be hidden afterwards.
        VipTableActivity again = chooseFreeTable(saturday);
        click(again, R.id.btnConfirm);
        assertTrue(awaitDialog().contains("No se ha podido realizar el pago"));
        assertFalse(shown(again, R.id.layoutLoading));
    }

    @Test
    public void tablePricesFollowTheSpecialDateWeekdayAndAdvanceRules() {
        Support.signup();
        VipTableActivity a = open();
        // Days without a price cannot be tapped, so pickDay reports false.
        assertFalse("Sunday has no price", pickDay(a, day(70, Calendar.SUNDAY)));
        assertFalse("Wednesday has no price", pickDay(a, day(70, Calendar.WEDNESDAY)));

        assertTrue(pickDay(a, day(15, Calendar.THURSDAY)));
        assertEquals("120€", price(a, 4101));
        assertEquals("96€", price(a, 4102));
        assertEquals("64€", price(a, 4103));

        Calendar special = Calendar.getInstance();
        special.set(2030, Calendar.DECEMBER, 28);
        // Back to the calendar tab before the next pick, since picking a day moves the screen on
        // to the tables.
        click(a, R.id.layoutTabCalendar);
        assertTrue(pickDay(a, special));
        assertEquals("300€", price(a, 4101));
        assertEquals("250€", price(a, 4102));
        assertEquals("80€", price(a, 4103));

        // Table 4101 is 10% off bought 7, 10 or 13 days ahead; one of them is a Thursday to Saturday.
        Calendar ahead = daysAhead(7);
        // Starting 7 days ahead: Sunday (1) steps to Wednesday and then Saturday, 13 days ahead;
        // Monday and Tuesday step to Thursday and Friday, and Wednesday to Saturday, all 10 days
        // ahead; Thursday to Saturday stay at 7.
        while (ahead.get(Calendar.DAY_OF_WEEK) < Calendar.THURSDAY) {
            ahead.add(Calendar.DAY_OF_MONTH, 3);
        }
        boolean thursday = ahead.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
        click(a, R.id.layoutTabCalendar);
        assertTrue(pickDay(a, ahead));
        // Thursday has its own lower prices, so each outcome has its own pair of expected values.
        assertEquals(thursday ? "108€" : "135€", price(a, 4101));
        assertEquals(thursday ? "96€" : "120€", price(a, 4102));
    }

    @Test
    public void drinksBelowTheTableMinimumWarnAndTheEmailMustBeValid() {
        Support.signup();
        VipTableActivity a = open();
        pickDay(a, day(22, Calendar.FRIDAY));
        table(a, 4102).performClick();
        click(a, R.id.btnSelectDrinks);
        // With no drinks, the next-step tap opens nothing and the button has the disabled
        // drawable.
        assertNull("no drinks, no next step", dialog());
        assertEquals(R.drawable.btn_disabled, drawableOf(a.findViewById(R.id.btnSelectDrinks)));

        addDrink(a, "Botella de ginebra", 1);
        click(a, R.id.btnSelectDrinks);
        List<String> warning = dialogTexts();
        assertTrue(warning.toString(), warning.contains("Continuar") && warning.contains("Elegir más"));
        // NO keeps the drinks step; on the second tap, OK continues to confirm.
        answer(NO);
        assertTrue(shown(a, R.id.layoutDrinks));
        click(a, R.id.btnSelectDrinks);
        answer(OK);
        assertTrue(shown(a, R.id.layoutConfirm));
        assertEquals("Pagar - 120€", text(a, R.id.btnConfirm));

        ((TextView) a.findViewById(R.id.txtEmail)).setText("ana@example");
        assertEquals(R.drawable.btn_disabled, drawableOf(a.findViewById(R.id.btnConfirm)));
        click(a, R.id.btnConfirm);
        assertFalse(shown(a, R.id.layoutLoading));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theEmailFieldTakesTheServersEmailWhenNoneIsStored() {
        User u = Support.signup();
        String email = u.email;
        // Blanking the stored email makes the screen fill the field with the email that reaches it
        // later.
        u.email = "";
        Preferences.setUser(u);
        VipTableActivity a = open();
        Support.until(() -> email.equals(text(a, R.id.txtEmail)));
    }

    @Test
    public void aFailedPricesOrDrinksReplyShowsTheError() {
        Support.signup();
        for (String path : new String[]{"ws/vip/prices", "ws/vip/drinks"}) {
            // The stub server fails only the next call to that path, so each pass breaks one of
            // the two loads.
            StubServer.start().failNext(path);
            VipTableActivity a = Robolectric.buildActivity(VipTableActivity.class, intent()).setup().get();
            Support.until(() -> !shown(a, R.id.layoutLoading));
            assertTrue(dialogTexts().contains("Se ha producido un error. Inténtalo de nuevo."));
            // Dismissing the dialog lets the next pass find its own error dialog as the latest one
            // showing.
            answer(OK);
        }
    }

    /** The area as VipTablesFragment passes it on, read from the server's venue 1. */
    private static Intent intent() {
        try {
            // Venue 1's first VIP area, serialised through VipTable.toJs() into the extra that the
            // screen reads.
            JSONObject area = Support.post("ws/home/locals", "id", "1").getJSONArray("locales").getJSONObject(0)
                    .getJSONArray("mesas_vip").getJSONObject(0);
            return new Intent(RuntimeEnvironment.getApplication(), VipTableActivity.class).putExtra("id_local", 1L)
                    .putExtra("vip_table", new VipTable(area).toJs().toString());
        } catch (Exception e) {
            // JSON lookups throw checked exceptions, and wrapping them fails the test at once.
            throw new AssertionError(e);
        }
    }

    private static VipTableActivity open() {
        VipTableActivity a = Robolectric.buildActivity(VipTableActivity.class, intent()).setup().get();
        // Drink rows appearing marks the load as done, and callers tap drinks right after.
        Support.until(() -> ((ViewGroup) a.findViewById(R.id.layoutDrinksItems)).getChildCount() > 0);
        return a;
    }

    /** Table 4103 (no payment) with a pack of soft drinks, past the minimum warning. */
    private static VipTableActivity chooseFreeTable(Calendar day) {
        VipTableActivity a = open();
        pickDay(a, day);
        table(a, 4103).performClick();
        addDrink(a, "Pack de refrescos", 1);
        click(a, R.id.btnSelectDrinks);
        answer(OK);
        return a;
    }

    private static View table(VipTableActivity a, long id) {
        View v = find(a.findViewById(R.id.layoutProductsItems), id, VipTableProduct.class);
        if (v == null) {
            // A missing table fails the test here instead of handing null to the caller.
            throw new AssertionError("no table " + id);
        }
        return v;
    }

    private static String price(VipTableActivity a, long id) {
        return ((TextView) table(a, id).findViewById(R.id.txtSubtitle)).getText().toString();
    }

    /** Taps + on the drink's row; returns the amount that the row shows. */
    private static String addDrink(VipTableActivity a, String name, int times) {
        View row = find(a.findViewById(R.id.layoutDrinksItems), name, VipTableDrinkItem.class);
        for (int i = 0; i < times; i++) {
            row.findViewById(R.id.btnAdd).performClick();
        }
        return ((TextView) row.findViewById(R.id.txtAmount)).getText().toString();
    }

    /** The view tagged with the table (by id) or the drink (by name). */
    private static View find(View v, Object key, Class<?> kind) {
        Object tag = v.getTag();
        // The tag's type picks the key: tables compare their id and drinks their name; tags of any
        // other type never match.
        if (kind.isInstance(tag) && (tag instanceof VipTableProduct ? key.equals(((VipTableProduct) tag).id)
                : key.equals(((VipTableDrinkItem) tag).name))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), key, kind);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
