/*
 * Tests the shopping cart from a venue screen through ShoppingCartActivity to a paid, scanned
 * ticket. The cart contents live in the static list Variables.sShoppingCartItems, which both
 * screens share and which outlives each test. The venue screen is built from the server's venue
 * JSON, and product rows are found by their visible name label. Results go back to the venue
 * through CardSteps.back, which hands the cart's result code and intent to the caller. The paid
 * case decodes the ticket's PDF417 image with zxing and scans the text at the server.
 */
package com.valtalor.arca.buy;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.cart.ShoppingCartActivity;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.app.tickets.DirectTicketActivity;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.valtalor.arca.buy.CardSteps.click;
import static com.valtalor.arca.buy.CardSteps.row;
import static com.valtalor.arca.buy.CardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * The list is static and survives between tests, so without this step items left by an earlier
     * test would appear on the next venue screen.
     */
    @Before
    public void emptyCart() {
        Variables.sShoppingCartItems.clear();
    }

    @Test
    public void menuCartIsEditedPaidAndShowsItsBarcode() throws Exception {
        User user = Support.signup();
        CardSteps.storeCard(user, "4111", "1111");
        LocalDetailsActivity venue = CardSteps.venue(CardSteps.venueJson(user));

        click(row(venue, "Cerveza"), R.id.btnAdd);
        click(row(venue, "Cerveza"), R.id.btnAdd);
        venue.findViewById(R.id.layoutHeader).performClick();
        click(row(venue, "Ron cola"), R.id.btnAdd);
        click(row(venue, "Botella de cava"), R.id.btnAdd);
        click(row(venue, "Cerveza"), R.id.btnRemove);
        // After these clicks each line holds 1. The prices below give Cerveza 4.5, since 2 make
        // "Total: 9€". Ron cola is 8, since 9 + 8 = 17€, and the bottle is 30, so 4.5 + 8 + 30 =
        // 42.5€.
        assertEquals("1", text(row(venue, "Cerveza"), R.id.txtAmount));
        assertEquals("1", text(row(venue, "Ron cola"), R.id.txtAmount));
        assertEquals("COMPRAR - 42.5€", text(venue.getWindow().getDecorView(), R.id.btnShoppingCarBuy));
        CardSteps.settle();
        // Once the animation settles, the cart bar sits at translationY 0. When the cart empties
        // later, it moves down, to a value above 0.
        assertEquals(0f, venue.findViewById(R.id.layoutShoppingCar).getTranslationY(), 0);

        venue.findViewById(R.id.btnShoppingCarBuy).performClick();
        ShoppingCartActivity cart = CardSteps.next(venue, ShoppingCartActivity.class);
        View items = cart.findViewById(R.id.layoutItems);
        assertEquals("Carrito Sala Arca", text(cart.getWindow().getDecorView(), R.id.txtTitle));
        // Lines are grouped under section headings such as "Copas", each group with its own total
        // line such as "Total: Botellas".
        assertTrue(CardSteps.shows(items, "Copas"));
        assertTrue(CardSteps.shows(items, "Total: Botellas"));
        assertEquals("42.5€", text(cart.getWindow().getDecorView(), R.id.txtPriceTotal));

        click(row(cart, "Cerveza"), R.id.btnAdd);
        assertEquals("Total: 9€", text(row(cart, "Cerveza"), R.id.txtAddTotal));
        assertTrue(CardSteps.shows(items, "17€"));
        click(row(cart, "Botella de cava"), R.id.btnRemove);
        // Removing the only bottle drops its whole group, heading included, and the total falls to
        // 17€.
        assertEquals(false, CardSteps.shows(items, "Botellas"));
        assertEquals("17€", text(cart.getWindow().getDecorView(), R.id.txtPriceTotal));

        cart.findViewById(R.id.btnPay).performClick();
        // Paying is asynchronous, so the test waits until some activity has started and only then
        // checks that it is DirectTicketActivity.
        Support.until(() -> shadowOf(cart).peekNextStartedActivity() != null);
        ActivityController<DirectTicketActivity> shown = CardSteps.started(cart, DirectTicketActivity.class);
        DirectTicketActivity ticket = shown.get();
        Support.until(() -> ticket.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        assertEquals("Sala Arca", text(ticket.getWindow().getDecorView(), R.id.txtName));
        // The barcode text splits on ";" into 4 fields, and the first is the user's token.
        String[] barcode = read(ticket.findViewById(R.id.imgBarCode)).split(";");
        assertEquals(user.token, barcode[0]);
        assertEquals(4, barcode.length);
        // The on-screen code must appear as a transaction_code in the server's list of the user's
        // tickets.
        String pin = text(ticket.getWindow().getDecorView(), R.id.txtCode);
        assertTrue(Support.post("ws/tickets/locals", "user_id", String.valueOf(user.id), "user_token", user.token)
                .toString().contains("\"transaction_code\":\"" + pin + "\""));
        assertEquals("ok", Support.post("venue/scan", "barcode", String.join(";", barcode)).getString("error_msg"));
        // After the server scan, the open ticket screen shows the "validated" dialog on its own,
        // so it learns of the scan while it is displayed.
        Support.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && "Ticket validado correctamente"
                .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        shown.pause().stop().destroy();

        cart.findViewById(R.id.btnBack).performClick();
        CardSteps.back(venue, cart);
        // After payment the cart list is empty. Going back resets the venue's counts to 0, and the
        // bar slides out of view.
        assertEquals(0, Variables.sShoppingCartItems.size());
        assertEquals("0", text(row(venue, "Cerveza"), R.id.txtAmount));
        CardSteps.settle();
        assertTrue(venue.findViewById(R.id.layoutShoppingCar).getTranslationY() > 0);
    }

    @Test
    public void removingAtZeroChangesNothingAndClearingEmptiesTheCart() {
        User user = Support.signup();
        LocalDetailsActivity venue = CardSteps.venue(CardSteps.venueJson(user));
        // Removing at zero leaves the count at 0 and adds nothing to the list.
        click(row(venue, "Cerveza"), R.id.btnRemove);
        assertEquals("0", text(row(venue, "Cerveza"), R.id.txtAmount));
        assertEquals(0, Variables.sShoppingCartItems.size());

        click(row(venue, "Cerveza"), R.id.btnAdd);
        // Closing the cart bar asks for confirmation, and accepting the dialog empties the list
        // and resets the row counts.
        venue.findViewById(R.id.btnShoppingCarClose).performClick();
        CardSteps.accept();
        assertEquals(0, Variables.sShoppingCartItems.size());
        assertEquals("0", text(row(venue, "Cerveza"), R.id.txtAmount));

        click(row(venue, "Gin tonic"), R.id.btnAdd);
        venue.findViewById(R.id.btnShoppingCarBuy).performClick();
        ShoppingCartActivity cart = CardSteps.next(venue, ShoppingCartActivity.class);
        click(row(cart, "Gin tonic"), R.id.btnAdd);
        cart.findViewById(R.id.btnBack).performClick();
        CardSteps.back(venue, cart);
        // Going back keeps the cart, so the add made inside the cart shows on the venue as 2.
        assertEquals("back keeps the cart", "2", text(row(venue, "Gin tonic"), R.id.txtAmount));
        venue.findViewById(R.id.btnShoppingCarBuy).performClick();
        cart = CardSteps.next(venue, ShoppingCartActivity.class);
        // Deleting also asks for confirmation. After it is accepted, the cart finishes with the
        // list empty, and the venue then shows 0.
        cart.findViewById(R.id.btnDelete).performClick();
        CardSteps.accept();
        assertTrue(cart.isFinishing());
        assertEquals(0, Variables.sShoppingCartItems.size());
        CardSteps.back(venue, cart);
        assertEquals("0", text(row(venue, "Gin tonic"), R.id.txtAmount));
    }

    @Test
    public void removingTheLastLineClosesTheCart() {
        User user = Support.signup();
        LocalDetailsActivity venue = CardSteps.venue(CardSteps.venueJson(user));
        click(row(venue, "Gin tonic"), R.id.btnAdd);
        venue.findViewById(R.id.btnShoppingCarBuy).performClick();
        ShoppingCartActivity cart = CardSteps.next(venue, ShoppingCartActivity.class);
        // Removing the last unit of the only line finishes the cart with RESULT_OK and starts no
        // other screen.
        click(row(cart, "Gin tonic"), R.id.btnRemove);
        assertTrue(cart.isFinishing());
        assertEquals(ShoppingCartActivity.RESULT_OK, shadowOf(cart).getResultCode());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    /** The text of a PDF417 barcode image, read back with zxing. */
    static String read(ImageView view) throws Exception {
        // Needs a BitmapDrawable. The pixels are copied row by row, with the stride equal to the
        // width, then passed through a luminance source and a binarizer to the PDF417 reader.
        // decode throws if it finds no barcode, which fails the test.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))))
                .getText();
    }
}
