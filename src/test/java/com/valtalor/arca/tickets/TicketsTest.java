/*
 * Tests the tickets screens against the test server. Each test signs up a fresh user, buys through
 * the same services the payment screens use, and then drives the tickets list, ticket details,
 * direct-ticket and consumed-history screens. Venues and products are found by walking each list
 * row's view tree. Barcodes are read back from their bitmaps with the ZXing PDF417 reader, so
 * assertions compare the text actually encoded. Door validation is simulated by posting to the
 * server's venue/scan and venue/pin endpoints. The static helpers at the bottom are shared with
 * NoConnectionTest and TicketReceivedTest.
 */
package com.valtalor.arca.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.tickets.DirectTicketActivity;
import com.valtalor.arca.app.tickets.TicketConsumedDetailsActivity;
import com.valtalor.arca.app.tickets.TicketDetailsActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.Product;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.CreditCardService;
import com.valtalor.arca.services.PaymentsService;
import com.valtalor.arca.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * A new signup per test, so each test's lists start from that user's own purchases only.
     */
    private User mUser;

    @Before
    public void setUp() {
        mUser = Support.signup();
    }

    @Test
    public void myTicketsGroupByVenueAndOpenTheBarcodeOfOneVenue() throws Exception {
        // 1001 Gin tonic and 1002 Cerveza are at Sala Arca, and 1101 Tinto de verano is at Terraza
        // Sol, hence two venue rows.
        List<ProductTransaction> bought = buy(mUser, 1001, 1002, 1101);
        TicketsActivity tickets = tickets(2);
        ListView list = tickets.findViewById(R.id.listView);
        View arca = row(list, "Sala Arca");
        // One child per category, each holding its own layoutItems of product views.
        ViewGroup categories = arca.findViewById(R.id.layoutItems);
        assertEquals("Copas", ((TextView) categories.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        assertEquals(Arrays.asList("Gin tonic", "Cerveza"), names(arca));
        assertEquals(Arrays.asList("Tinto de verano"), names(row(list, "Terraza Sol")));
        // The venue image toggles the category block, and a second click hides it again.
        arca.findViewById(R.id.img).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        arca.findViewById(R.id.img).performClick();
        assertEquals(View.GONE, categories.getVisibility());

        View gin = product(arca, "Gin tonic");
        View tinto = product(row(list, "Terraza Sol"), "Tinto de verano");
        View bar = tickets.findViewById(R.id.layoutTicket);
        gin.performClick();
        assertEquals(View.VISIBLE, gin.findViewById(R.id.imgChecked).getVisibility());
        // Ticking another venue's product while Sala Arca has one ticked is refused with a dialog,
        // and the tinto stays unticked.
        tinto.performClick();
        assertEquals("Solo puedes seleccionar productos de un mismo local", dialogText(android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, tinto.findViewById(R.id.imgChecked).getVisibility());
        settle();
        // A translationY of 0 means the ticket bar has slid fully into place once settle ran the
        // animation.
        assertEquals(0f, bar.getTranslationY(), 0);
        int at = list.getPositionForView(arca);
        ImageView image = arca.findViewById(R.id.img);
        Support.until(() -> image.getDrawable() != null);
        // Rebinding the row through the adapter with the same convertView checks that the tick
        // survives. The image is awaited first, so the rebind starts from a loaded picture.
        list.getAdapter().getView(at, arca, list);
        gin = product(arca, "Gin tonic");
        assertEquals(View.VISIBLE, gin.findViewById(R.id.imgChecked).getVisibility());
        ((TicketLocal) list.getAdapter().getItem(at)).local.image = "";
        list.getAdapter().getView(at, arca, list);
        assertNull(image.getDrawable());
        gin = product(arca, "Gin tonic");
        // Unticking the last product slides the bar away, to a positive translationY.
        gin.performClick();
        settle();
        assertTrue(bar.getTranslationY() > 0);
        // With nothing ticked at Sala Arca, the tinto can be ticked and unticked. The latest
        // dialog is still the old, dismissed one.
        tinto.performClick();
        tinto.performClick();
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());

        ActivityController<TicketDetailsActivity> c = openTicket(tickets, "Sala Arca", "Gin tonic", "Cerveza");
        TicketDetailsActivity details = c.get();
        // Both ticked lines appear, in purchase order.
        assertEquals(mUser.token + ";" + bought.get(0).token + ";" + bought.get(1).token,
                barcode(details.findViewById(R.id.imgBarCode)));
        details.findViewById(R.id.btnDetails).performClick();
        settle();
        // btnDetails slides the details panel to translationY 0, listing one category whose lines
        // are compared sorted through texts().
        assertEquals(0f, details.findViewById(R.id.layoutDetails).getTranslationY(), 0);
        assertEquals("Sala Arca", ((TextView) details.findViewById(R.id.txtLocalName)).getText().toString());
        ViewGroup lines = details.findViewById(R.id.layoutDetailsItems);
        assertEquals(1, lines.getChildCount());
        assertEquals("Copas", ((TextView) lines.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals(Arrays.asList("1 x Cerveza", "1 x Gin tonic"), texts(lines.getChildAt(0).findViewById(R.id.layoutItems)));
        // Ends the screen's lifecycle explicitly; openTicket returns the controller so this is
        // possible.
        c.pause().stop().destroy();
    }

    @Test
    public void theDoorScanThenThePinValidateTheTicketAndTheListReloadsWithoutIt() throws Exception {
        AtomicReference<Boolean> set = new AtomicReference<>();
        // use_pin is turned on both on the server and in the stored user before the screen opens.
        AuthService.setUsePin(mUser.id, mUser.token, true, set::set);
        Support.until(() -> set.get() != null);
        mUser.use_pin = true;
        Preferences.setUser(mUser);
        buy(mUser, 1001, 1002);
        TicketsActivity tickets = tickets(1);
        // Only Gin tonic is taken, which leaves Cerveza for the reloaded list.
        ActivityController<TicketDetailsActivity> c = openTicket(tickets, "Sala Arca", "Gin tonic");
        TicketDetailsActivity details = c.get();
        View pinLayout = details.findViewById(R.id.layoutPinCode);

        // The simulated door scan posts the decoded barcode, and an error_msg of "ok" is the
        // server's success answer.
        assertEquals("ok", Support.post("venue/scan", "barcode", barcode(details.findViewById(R.id.imgBarCode))).getString("error_msg"));
        // Each check advances the main looper by 200 ms so the screen's scheduled work runs, until
        // the PIN layout shows.
        Support.until(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return pinLayout.getVisibility() == View.VISIBLE;
        });
        String pin = ((TextView) details.findViewById(R.id.txtCode)).getText().toString();
        assertEquals(pin, barcode(details.findViewById(R.id.imgPinBarCode)));
        // With a PIN required, the scan alone raises no validation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals("ok", Support.post("venue/pin", "code", pin).getString("error_msg"));
        Support.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ticket validado correctamente", shadowOf(ok).getTitle().toString());
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());
        c.pause().stop().destroy();

        // The finished details result is delivered to the list by hand. The list then reloads, and
        // only Cerveza remains.
        shadowOf(tickets).receiveResult(c.getIntent(), shadowOf(details).getResultCode(), null);
        Support.until(() -> tickets.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        settle();
        ListView list = tickets.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Cerveza"), names(row(list, "Sala Arca")));
    }

    @Test
    public void withoutPinOnlyTheScanValidatesAndAValidatedTicketCannotBeShared() throws Exception {
        buy(mUser, 1001);
        Preferences.setShowTicketShareAlert(false);
        ActivityController<TicketDetailsActivity> c = openTicket(tickets(1), "Sala Arca", "Gin tonic");
        TicketDetailsActivity details = c.get();
        // Four seconds of real time pass with no validation dialog, so without a scan nothing gets
        // validated.
        long polled = System.currentTimeMillis() + 4000;
        Support.until(() -> System.currentTimeMillis() > polled);
        assertNull(ShadowDialog.getLatestDialog());

        // Without a PIN, this scan alone validates the ticket.
        Support.post("venue/scan", "barcode", barcode(details.findViewById(R.id.imgBarCode)));
        // Sharing an already validated ticket is refused with a snackbar. The validation dialog
        // follows, and the PIN layout stays hidden.
        details.findViewById(R.id.btnShare).performClick();
        Support.until(() -> snackbar(details) != null);
        assertEquals("Esta entrada ya se ha validado", snackbar(details));
        Support.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Ticket validado correctamente", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals(View.GONE, details.findViewById(R.id.layoutPinCode).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void shareShowsTheServersNoticeUntilToldNotToThenTheLinkGoesToTheChooser() throws Exception {
        buy(mUser, 1001);
        ActivityController<TicketDetailsActivity> c = openTicket(tickets(1), "Sala Arca", "Gin tonic");
        TicketDetailsActivity details = c.get();

        // The first round leaves the box unticked, so the notice appears again in the second
        // round. The second round ticks it, after which sharing skips the notice.
        for (boolean dontShowAgain : new boolean[]{false, true}) {
            details.findViewById(R.id.btnShare).performClick();
            Support.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(dialogText(R.id.txt).startsWith("Las entradas que compartas"));
            CheckBox again = notice.findViewById(R.id.chb);
            assertEquals("No volver a mostrar", again.getText().toString());
            again.setChecked(dontShowAgain);
            notice.findViewById(R.id.btnOk).performClick();
            assertEquals(false, notice.isShowing());
            // Each confirmation still hands the link to the chooser.
            assertTrue(sharedLink(details).startsWith("arca://ticket?sid="));
        }
        details.findViewById(R.id.btnShare).performClick();
        String link = sharedLink(details);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertTrue(link.startsWith("arca://ticket?sid="));
        c.pause().stop().destroy();
    }

    @Test
    public void ticketScreensWithoutTheirVenueOrLinesShowAnErrorInsteadOfCrashing() throws Exception {
        buy(mUser, 1001);
        Preferences.setShowTicketShareAlert(false);
        // Takes the user's first venue object from ws/tickets/locals and passes it as the local
        // extra, with the product list [0].
        String venue = Support.post("ws/tickets/locals", "user_id", String.valueOf(mUser.id), "user_token", mUser.token)
                .getJSONArray("products").getJSONObject(0).toString();
        ActivityController<TicketDetailsActivity> c = Robolectric.buildActivity(TicketDetailsActivity.class,
                new Intent().putExtra("local", venue).putExtra("products", "[0]")).setup();
        // Sharing with that product list is answered by the "Entrada no válida" snackbar rather
        // than a crash.
        c.get().findViewById(R.id.btnShare).performClick();
        Support.until(() -> "Entrada no válida".equals(snackbar(c.get())));
        c.pause().stop().destroy();

        // Makes the next ws/tickets/locals call fail, which case 0 below hits.
        StubServer.start().failNext("ws/tickets/locals");
        String error = "Se ha producido un error. Inténtalo de nuevo.";
        // Cases by index: 0, the failed request, and 1, venue 99, both show the default error.
        // Case 2, venue 1, loads and shows "Entrada no válida" only on share.
        String[] shown = {error, error, "Entrada no válida"};
        long[] venues = {1, 99, 1};
        for (int i = 0; i < venues.length; i++) {
            ActivityController<DirectTicketActivity> d = Robolectric.buildActivity(DirectTicketActivity.class,
                    new Intent().putExtra("id_local", venues[i]).putExtra("ids", "[0]")).setup();
            Support.until(() -> d.get().findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
            // Only the loaded case needs the share tap to raise its snackbar.
            if (i == 2) {
                d.get().findViewById(R.id.btnShare).performClick();
                Support.until(() -> snackbar(d.get()) != null);
            }
            assertEquals(shown[i], snackbar(d.get()));
            d.pause().stop().destroy();
        }
    }

    @Test
    public void historyListsTheConsumedTicketAndARowOpensItsLinesAndTotal() throws Exception {
        List<ProductTransaction> bought = buy(mUser, 1001, 1002);
        // The scan barcode is built by hand in the same token;token;token form. The answer's
        // transaction_ticket is the number history shows.
        long number = Support.post("venue/scan", "barcode", mUser.token + ";" + bought.get(0).token + ";" + bought.get(1).token)
                .getLong("transaction_ticket");
        // Zero venues, since the scan consumed both bought lines.
        TicketsActivity tickets = tickets(0);
        tickets.findViewById(R.id.tab2).performClick();
        ListView list = tickets.findViewById(R.id.listView);
        Support.until(() -> list.getAdapter().getCount() == 1);
        settle();

        View row = list.getChildAt(0);
        String date = ((TextView) row.findViewById(R.id.txtDate)).getText().toString();
        String hour = ((TextView) row.findViewById(R.id.txtHour)).getText().toString();
        // Date and hour are checked by pattern only, as dd/dd/dddd and dd:dd:dd. They are then
        // reused to check the detail screen's "date - hour".
        assertTrue(date.matches("\\d\\d/\\d\\d/\\d{4}") && hour.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(String.valueOf(number), ((TextView) row.findViewById(R.id.txtTicket)).getText().toString());
        // History joins lines in purchase order with "1x", unlike the details screen's "1 x".
        assertEquals("1x Gin tonic\n1x Cerveza", ((TextView) row.findViewById(R.id.txtProducts)).getText().toString());

        row.performClick();
        Activity consumed = Robolectric.buildActivity(TicketConsumedDetailsActivity.class,
                shadowOf(tickets).getNextStartedActivity()).setup().get();
        assertEquals("Sala Arca", ((TextView) consumed.findViewById(R.id.txtLocalName)).getText().toString());
        assertEquals(String.valueOf(number), ((TextView) consumed.findViewById(R.id.txtTicket)).getText().toString());
        assertEquals(date + " - " + hour, ((TextView) consumed.findViewById(R.id.txtDate)).getText().toString());
        ViewGroup lines = consumed.findViewById(R.id.layoutProducts);
        // There are two product lines. Index 1 is Cerveza at 4.5€, and the total of 13.5€ covers
        // both lines.
        assertEquals(2, lines.getChildCount());
        assertEquals("1x Cerveza", ((TextView) lines.getChildAt(1).findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("4.5€", ((TextView) lines.getChildAt(1).findViewById(R.id.txtTotalPrice)).getText().toString());
        assertEquals("13.5€", ((TextView) consumed.findViewById(R.id.txtTotal)).getText().toString());
    }

    // ------------------------------------------------------------------------------- helpers

    /** The message of the snackbar on the screen, if any. */
    static String snackbar(Activity activity) {
        // Searches the whole decor view, so a snackbar anywhere in the window is found. Returns
        // null when none is shown.
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The text the screen hands to the system's share chooser. */
    static String sharedLink(Activity activity) {
        // Waits for a start without taking it, then takes it and checks it is a chooser wrapping
        // an ACTION_SEND whose text is the link.
        Support.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Stores a card as CreditCardAddActivity does, then orders the products as PaymentActivity does. */
    static List<ProductTransaction> buy(User u, long... productIds) {
        AtomicReference<CreditCard> card = new AtomicReference<>();
        // Card fields go through StringUtil.base64Encode before saving. The callback only has to
        // deliver a non-null card to end the wait.
        CreditCardService.saveCreditCard(u.id, u.phone, u.username, StringUtil.base64Encode("4242"),
                StringUtil.base64Encode("4111"), "tok_test", "ptpv_test", "Ana Ruiz", 0,
                (saved, error, volleyError) -> card.set(saved));
        Support.until(() -> card.get() != null);
        List<ShoppingCartItem> items = new ArrayList<>();
        // Adds one cart line of quantity 1 per id, so a repeated id, as in 1101, 1101, gives two
        // lines.
        for (long id : productIds) {
            // The names and prices on screen are the server's, not this Product's, as history's
            // 4.5€ Cerveza shows.
            items.add(new ShoppingCartItem(new Product(id, "Producto " + id, "", "", 5.0, 0, 0, 100, 0), 1,
                    ShoppingCartItem.TYPE_PRODUCTS));
        }
        AtomicReference<List<ProductTransaction>> bought = new AtomicReference<>();
        // Returns the server's transactions, which the tests index in the order of productIds to
        // pick tokens and codes.
        PaymentsService.pay(u.id, u.token, u.username, null, items, true,
                (transactions, error, volleyError) -> bought.set(transactions));
        Support.until(() -> bought.get() != null);
        return bought.get();
    }

    /** A text of the dialog on screen (the app's support and framework alerts alike). */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails fast if the latest dialog was already dismissed. A missing view id throws instead
        // of returning null.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The tickets screen once its list has that many venues. */
    static TicketsActivity tickets(int venues) {
        // Waits for exactly that many venue rows, then settles so the rows are laid out for row()
        // to find.
        TicketsActivity tickets = Robolectric.buildActivity(TicketsActivity.class).setup().get();
        ListView list = tickets.findViewById(R.id.listView);
        Support.until(() -> list.getAdapter().getCount() == venues);
        settle();
        return tickets;
    }

    /** Ticks the products of the venue and opens the ticket bar's screen. */
    static ActivityController<TicketDetailsActivity> openTicket(Activity tickets, String venue, String... products) {
        View row = row(tickets.findViewById(R.id.listView), venue);
        // Each name is clicked once, so a name that was already ticked would become unticked.
        for (String name : products) product(row, name).performClick();
        tickets.findViewById(R.id.btnTicket).performClick();
        // Returns the controller rather than the activity, so callers can end its lifecycle and
        // reuse its intent for receiveResult.
        return Robolectric.buildActivity(TicketDetailsActivity.class, shadowOf(tickets).getNextStartedActivity()).setup();
    }

    static void settle() {
        // Advances the main looper's clock by 500 ms, running every task posted or delayed within
        // that time, such as slide animations and list layout.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    static View row(ListView list, String venue) {
        // Searches only the rows currently laid out as children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt);
            if (name.getText().toString().equals(venue)) return list.getChildAt(i);
        }
        // A missing venue fails the test with the venue's name.
        throw new AssertionError("no row " + venue);
    }

    static List<View> products(View row) {
        List<View> views = new ArrayList<>();
        ViewGroup categories = row.findViewById(R.id.layoutItems);
        for (int i = 0; i < categories.getChildCount(); i++) {
            // Each category child holds its own layoutItems of product views, and these are
            // flattened in on-screen order.
            ViewGroup products = categories.getChildAt(i).findViewById(R.id.layoutItems);
            for (int j = 0; j < products.getChildCount(); j++) views.add(products.getChildAt(j));
        }
        return views;
    }

    static List<String> names(View row) {
        List<String> names = new ArrayList<>();
        for (View v : products(row)) names.add(((TextView) v.findViewById(R.id.txt)).getText().toString());
        return names;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Every child must be a TextView. The texts are sorted so checks don't depend on the order
        // the lines were added.
        for (int i = 0; i < group.getChildCount(); i++) texts.add(((TextView) group.getChildAt(i)).getText().toString());
        Collections.sort(texts);
        return texts;
    }

    static View product(View row, String name) {
        // Matches products() and names() by position. For a repeated name the first match wins,
        // and an unknown name gives index -1 and an IndexOutOfBoundsException.
        return products(row).get(names(row).indexOf(name));
    }

    /** Reads the PDF417 barcode shown in the view. */
    static String barcode(ImageView view) throws Exception {
        // Works only when the view holds a BitmapDrawable. Its ARGB pixels are fed to ZXing's
        // luminance source.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Decoding throws if no PDF417 code is found, which fails the calling test.
        return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
