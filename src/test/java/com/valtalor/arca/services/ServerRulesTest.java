/*
 * Tests that the stub web service enforces its purchase rules. It calls the app's service classes
 * with the arguments their screens pass and posts straight to the door scan and PIN endpoints
 * through Support.post. Each service call goes through await: the lambda starts the call with a
 * reply array, the listener hands its outcome to done, and await returns once done has set the
 * completion flag. Each test signs up fresh users, and dated purchases sit hundreds of days ahead.
 */
package com.valtalor.arca.services;

import com.valtalor.arca.Support;
import com.valtalor.arca.models.Category;
import com.valtalor.arca.models.EventTicket;
import com.valtalor.arca.models.EventTicketStock;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.TicketConsumed;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketProduct;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.VipTableCategory;
import com.valtalor.arca.models.VipTablePriceDiscount;
import com.valtalor.arca.models.VipTablePrices;
import com.valtalor.arca.models.VipTableProduct;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.util.DateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The web service's rules, reached through the app's own services with the arguments its screens pass. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * Server ids used by the requests: the venue, a free product, a paid product, the event, its
     * VIP area and the table that needs no payment.
     */
    private static final long VENUE = 1, FREE_SHOT = 1006, BEER = 1002, REMEMBER = 2002, VIP_AREA = 4001, FREE_TABLE = 4103;

    @Test
    public void theTokenMustBelongToTheUserId() {
        User a = Support.signup(), b = Support.signup();

        // b's valid token is sent with a's id, and each call below must be refused or come back
        // empty.
        Object[] r = await(x -> TicketsService.getLocals(a.id, b.token, (t, e, v) -> done(x, t, e)));
        assertNull(r[0]);
        assertEquals("Sesión no válida", ((WSError) r[1]).error_msg);

        r = await(x -> PaymentsService.payFree(a.id, b.token, a.username,
                Collections.singletonList(new ShoppingCartItem(product(FREE_SHOT), 1, ShoppingCartItem.TYPE_PRODUCTS)), (t, e, v) -> done(x, t, e)));
        assertNull(r[0]);
        assertNotNull(r[1]);
        // An empty token gets an empty ticket list; this listener has no error argument.
        r = await(x -> EventsService.getEventTickets(a.id, "", REMEMBER, daysAhead(400), (t, v) -> done(x, t, null)));
        assertTrue(((List<?>) r[0]).isEmpty());
        r = await(x -> AuthService.setUsePin(a.id, b.token, true, ok -> done(x, ok, null)));
        assertEquals(false, r[0]);
        // The stub fails the next delete, so the listener's false is what the app sees.
        StubServer.start().failNext("ws/card/delete");
        r = await(x -> CreditCardService.deleteCreditCard(a.id, a.phone, 0, ok -> done(x, ok, null)));
        assertEquals("a failed delete is no success", false, r[0]);

        assertTrue("nothing was bought for a", locals(a).isEmpty());
    }

    @Test
    public void eventTicketStockIsCountedPerDateAndTheStockCheckAnswersFromIt() {
        User u = Support.signup();
        saveCard(u);
        String day = daysAhead(400), other = daysAhead(401);
        EventTicket ticket = tickets(u, day).get(0);
        // Five tickets per date; asking for six reports the five that exist.
        assertEquals(5, ticket.stock);

        EventTicketStock s = stock(u, ticket, 6);
        assertEquals(5, s.total_stock);
        assertTrue(payEvent(u, ticket, 5));

        // Buying all five empties this date's stock, and the stock check then reports zero with
        // type Agotado.
        assertEquals(0, tickets(u, day).get(0).stock);
        s = stock(u, ticket, 1);
        assertEquals(0, s.total_stock);
        assertEquals("Agotado", s.type);
        assertFalse("sold out for that date", payEvent(u, ticket, 1));

        EventTicket otherDay = tickets(u, other).get(0);
        // Another date has a separate ticket id with its own full stock.
        assertNotEquals(ticket.id, otherDay.id);
        assertEquals(5, otherDay.stock);

        List<TicketLocal> mine = locals(u);
        assertEquals("Sala Arca", mine.get(0).local.name);
        assertEquals(5, mine.get(0).categories.get(0).products.size());
        // All five units sit under the venue's first category with the bought date.
        assertEquals(day, mine.get(0).categories.get(0).products.get(0).date);
    }

    @Test
    public void aFreeProductOncePerUser() {
        User u = Support.signup(), other = Support.signup();
        Product shot = product(FREE_SHOT);

        List<ProductTransaction> first = payFree(u, shot);
        assertEquals(1, first.size());
        assertEquals(FREE_SHOT, first.get(0).product_id);

        Object[] r = await(x -> PaymentsService.payFree(u.id, u.token, u.username,
                Collections.singletonList(new ShoppingCartItem(shot, 1, ShoppingCartItem.TYPE_PRODUCTS)), (t, e, v) -> done(x, t, e)));
        assertNull(r[0]);
        // The same user's second claim fails with this message.
        assertEquals("Ya has conseguido este producto gratis", ((WSError) r[1]).error_msg);

        r = await(x -> HomeService.getLocals(u.id, 0, 0, "", (l, v) -> done(x, l, null)));
        // The home listing for u no longer shows the free product in any venue's categories.
        for (Local l : (List<Local>) r[0]) {
            for (Category c : l.consumiciones) {
                for (Product p : c.products) {
                    assertNotEquals("no longer offered to u", FREE_SHOT, p.id);
                }
            }
        }
        // The limit is per user: another user can still claim it, and u keeps a single unit.
        assertEquals(1, payFree(other, shot).size());
        assertEquals(1, locals(u).get(0).categories.get(0).products.size());
    }

    @Test
    public void aVipTableOncePerDateOnItsWeekdays() {
        User u = Support.signup(), v = Support.signup();
        Object[] r = await(x -> VipTablesService.getVipTablePrices(u.id, u.token, VENUE, VIP_AREA, (p, e) -> done(x, p, null)));
        List<Integer> open = new ArrayList<>();
        // Open weekdays come from the weekday price list, turned into Calendar day numbers.
        for (VipTablePriceDiscount d : ((VipTablePrices) r[0]).precio_mesas_dia_semana) {
            open.add(d.getCalendarDay());
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 420);
        // Example with Thursday to Saturday open and day 420 on a Tuesday: openDay is that
        // Thursday, closedDay the Sunday after it, and nextOpenDay the Thursday found after Sunday
        // + 7, 11 days past closedDay.
        while (!open.contains(c.get(Calendar.DAY_OF_WEEK))) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        String openDay = DateUtil.formatDate(c.getTime());
        while (open.contains(c.get(Calendar.DAY_OF_WEEK))) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        String closedDay = DateUtil.formatDate(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, 7);
        while (!open.contains(c.get(Calendar.DAY_OF_WEEK))) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        String nextOpenDay = DateUtil.formatDate(c.getTime());

        VipTableProduct table = null;
        for (VipTableCategory cat : local().mesas_vip.get(0).categorias) {
            for (VipTableProduct t : cat.mesas) {
                // Keeps the last table with that id, across every category of the first VIP area.
                table = t.id == FREE_TABLE ? t : table;
            }
        }
        assertTrue(payVipTable(u, table, openDay));
        // A different user cannot book the table on a date already taken.
        assertFalse("already booked that date", payVipTable(v, table, openDay));
        assertFalse("not one of its weekdays", payVipTable(v, table, closedDay));
        assertTrue(payVipTable(v, table, nextOpenDay));
        assertEquals(openDay, locals(u).get(0).categories.get(0).products.get(0).date);
    }

    @Test
    public void theDoorScanValidatesTheTicketAndMovesItToTheHistory() throws Exception {
        User u = Support.signup();
        saveCard(u);
        Object[] r = await(x -> PaymentsService.pay(u.id, u.token, u.username, null,
                Collections.singletonList(new ShoppingCartItem(product(BEER), 2, ShoppingCartItem.TYPE_PRODUCTS)), false, (t, e, v) -> done(x, t, e)));
        assertEquals(2, ((List<?>) r[0]).size());

        List<TicketProduct> units = locals(u).get(0).categories.get(0).products;
        assertEquals(2, units.size());
        // The door barcode is the token followed by each unit's hash, separated by semicolons; the
        // check takes the transaction ids joined by commas.
        String barcode = u.token + ";" + units.get(0).transaction_hash + ";" + units.get(1).transaction_hash;
        String ids = units.get(0).transaction_id + "," + units.get(1).transaction_id;
        assertFalse("not scanned yet", check(u, ids, false));

        assertEquals("ok", Support.post("venue/scan", "barcode", barcode).getString("error_msg"));
        assertTrue(check(u, ids, false));
        // After the scan the units leave the live tickets and appear in the history as one visit
        // holding both.
        assertTrue(locals(u).isEmpty());
        List<TicketConsumed> history = historical(u);
        assertEquals(1, history.size());
        assertEquals("Sala Arca", history.get(0).local_name);
        assertEquals(2, history.get(0).products.size());

        // Scanning the same barcode again is refused.
        assertNotEquals("used already", "ok", Support.post("venue/scan", "barcode", barcode).getString("error_msg"));
    }

    @Test
    public void withPinTheDoorNeedsThePinToo() throws Exception {
        User u = Support.signup();
        saveCard(u);
        Object[] r = await(x -> AuthService.setUsePin(u.id, u.token, true, ok -> done(x, ok, null)));
        assertEquals(true, r[0]);
        await(x -> PaymentsService.pay(u.id, u.token, u.username, null,
                Collections.singletonList(new ShoppingCartItem(product(BEER), 1, ShoppingCartItem.TYPE_PRODUCTS)), false, (t, e, v) -> done(x, t, e)));
        TicketProduct unit = locals(u).get(0).categories.get(0).products.get(0);
        String ids = String.valueOf(unit.transaction_id);

        JSONObject scan = Support.post("venue/scan", "barcode", u.token + ";" + unit.transaction_hash);
        // With the PIN on, the scan asks for it: the first check passes and the second does not,
        // so the unit stays among live tickets.
        assertEquals(1, scan.getInt("pin"));
        assertTrue(check(u, ids, false));
        assertFalse("PIN not shown yet", check(u, ids, true));
        assertEquals(1, locals(u).size());
        assertTrue(historical(u).isEmpty());

        // A wrong code is refused, and the unit's own transaction_code completes the entry and
        // moves it to the history.
        assertNotEquals("ok", Support.post("venue/pin", "code", "000000").getString("error_msg"));
        assertEquals("ok", Support.post("venue/pin", "code", unit.transaction_code).getString("error_msg"));
        assertTrue(check(u, ids, true));
        assertTrue(locals(u).isEmpty());
        assertEquals(unit.transaction_id, historical(u).get(0).products.get(0).transaction_id);
    }

    // ------------------------------------------------------------------ the app's calls

    interface Call {
        /**
         * The reply array is passed in so that the listener can fill it through done.
         */
        void start(Object[] reply);
    }

    /** Starts a call whose listener ends in done(...) and waits for it: [0] result, [1] WSError. */
    private static Object[] await(Call call) {
        // Slot 2 is the completion flag, kept apart so that a null result or error still counts as
        // a reply.
        Object[] reply = new Object[3];
        call.start(reply);
        Support.until(() -> reply[2] != null);
        return reply;
    }

    private static void done(Object[] reply, Object result, WSError error) {
        reply[0] = result;
        reply[1] = error;
        // Written last, so the result and error are in place once await sees the flag.
        reply[2] = true;
    }

    /** The check TicketCheckerTask runs off the main thread; the reply comes through the main looper. */
    private static boolean check(User u, String ids, boolean second) throws Exception {
        // The service calls run on a separate thread; get() returns the value or rethrows what the
        // call threw, wrapped in ExecutionException.
        FutureTask<Boolean> task = new FutureTask<>(() -> second
                ? TicketsService.checkSecondTicketTransaction(u.id, u.token, ids)
                : TicketsService.checkTicketTransaction(u.id, u.token, ids));
        new Thread(task).start();
        Support.until(task::isDone);
        return task.get();
    }

    private static Local local() {
        // Venue 1, fetched again on every call; product() and the VIP test read its lists.
        Object[] r = await(x -> HomeService.getLocal(VENUE, (l, e, v) -> done(x, l, e)));
        return (Local) r[0];
    }

    private static Product product(long id) {
        for (Category c : local().consumiciones) {
            for (Product p : c.products) {
                if (p.id == id) {
                    return p;
                }
            }
        }
        // A missing id fails the test at once.
        throw new AssertionError("no product " + id);
    }

    private static void saveCard(User u) {
        Object[] r = await(x -> CreditCardService.saveCreditCard(u.id, u.phone, u.username, "4242", 4, "Ana Ruiz",
                "tok_visa", 0L, (card, e, v) -> done(x, card, e)));
        assertNotNull(r[0]);
    }

    private static List<TicketLocal> locals(User u) {
        return (List<TicketLocal>) await(x -> TicketsService.getLocals(u.id, u.token, (t, e, v) -> done(x, t, e)))[0];
    }

    private static List<TicketConsumed> historical(User u) {
        return (List<TicketConsumed>) await(x -> TicketsService.getHistorical(u.id, u.token, (t, e, v) -> done(x, t, e)))[0];
    }

    private static List<ProductTransaction> payFree(User u, Product p) {
        return (List<ProductTransaction>) await(x -> PaymentsService.payFree(u.id, u.token, u.username,
                Collections.singletonList(new ShoppingCartItem(p, 1, ShoppingCartItem.TYPE_PRODUCTS)), (t, e, v) -> done(x, t, e)))[0];
    }

    private static List<EventTicket> tickets(User u, String day) {
        return (List<EventTicket>) await(x -> EventsService.getEventTickets(u.id, u.token, REMEMBER, day, (t, v) -> done(x, t, null)))[0];
    }

    private static ShoppingCartItem selected(EventTicket t, int amount) {
        // A cart line for the ticket type on its own date, with price and stock taken from the
        // ticket.
        return new ShoppingCartItem(new Product(t.id, t.name, "", "", t.price, 0, 0, t.stock, 0), amount, ShoppingCartItem.TYPE_EVENT, t.date);
    }

    private static EventTicketStock stock(User u, EventTicket t, int amount) {
        Object[] r = await(x -> EventsService.checkEventTicketsStock(u.id, u.token, Collections.singletonList(selected(t, amount)),
                (s, v) -> done(x, s, null)));
        return ((List<EventTicketStock>) r[0]).get(0);
    }

    /** As EventBuyActivity pays: one line per ticket type with its fee, plus the selection itself. */
    private static boolean payEvent(User u, EventTicket t, int amount) {
        List<ShoppingCartItem> items = Collections.singletonList(new ShoppingCartItem(
                new Product(REMEMBER, "Fiesta Remember - " + t.name, "", "", t.price + t.fee, 0, 0, 0, 0), amount, ShoppingCartItem.TYPE_EVENT));
        return (Boolean) await(x -> PaymentsService.payEvent(u.id, u.token, u.username, null, items,
                Collections.singletonList(selected(t, amount)), ok -> done(x, ok, null)))[0];
    }

    /** As VipTableActivity pays: the table as one TYPE_VIP line for the date, no drinks. */
    private static boolean payVipTable(User u, VipTableProduct table, String day) {
        List<ShoppingCartItem> items = new ArrayList<>(Arrays.asList(new ShoppingCartItem(
                new Product(table.id, "Mesa VIP " + table.pax + " pax", "", "", 0, 0, 0, 0, 0), 1, ShoppingCartItem.TYPE_VIP, day)));
        return (Boolean) await(x -> PaymentsService.payVipTable(u.id, u.token, u.username, null, VENUE, table, items,
                ok -> done(x, ok, null)))[0];
    }

    private static String daysAhead(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The date is formatted with DateUtil.formatDate, the form that the server's ticket dates
        // are compared against.
        return DateUtil.formatDate(c.getTime());
    }
}
