/*
 * Tests paying for a cart when the user has no stored card. The cart's Pay button opens
 * CreditCardAddActivity in pay mode; the form's result tells the cart whether the card was saved,
 * and the cart then starts the ticket screen. CardGateway.accept sets whether the gateway accepts
 * a payment: @After resets it to false, and @Before empties Variables.sShoppingCartItems, because
 * both are static state shared across tests. payForm builds the whole path of venue, one beer,
 * cart and Pay, and keeps the cart in mCart so CardSteps.back can deliver the form's result to it.
 */
package com.valtalor.arca.buy;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.paytpv.androidsdk.CardGateway;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.cart.ShoppingCartActivity;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.app.payments.CreditCardAddActivity;
import com.valtalor.arca.app.tickets.DirectTicketActivity;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.services.PaymentsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.valtalor.arca.buy.CardSteps.row;
import static com.valtalor.arca.buy.CardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying the cart without a stored card: CreditCardAddActivity in pay mode and the PayTPV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {

    /**
     * Set by payForm; this is the cart activity that receives the card form's result in each test.
     */
    private ShoppingCartActivity mCart;

    @Before
    public void emptyCart() {
        // Without this, the static cart items would carry products from earlier tests into this
        // cart.
        Variables.sShoppingCartItems.clear();
    }

    @After
    public void unpaid() {
        CardGateway.accept(false);
    }

    @Test
    public void aCardNotSavedRidesOnceOnTheOrder() {
        User user = Support.signup();
        CreditCardAddActivity form = payForm(user);
        // In pay mode the save row is shown and the submit button reads Pagar.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSave).getVisibility());
        assertEquals("Pagar", text(form.getWindow().getDecorView(), R.id.btnSubmit));

        // Digits are regrouped as they are typed, the number in groups of four and the expiry as
        // 12/30; a valid Visa number shows its brand icon and slides the submit bar into view, at
        // translation 0.
        CardSteps.fillCard(form, "4111111111111111", "1230", "123", "Ana Ruiz");
        assertEquals("4111 1111 1111 1111", text(form.getWindow().getDecorView(), R.id.txtNumber));
        assertEquals("12/30", text(form.getWindow().getDecorView(), R.id.txtDate));
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgCardVisa).getVisibility());
        assertEquals(0f, form.findViewById(R.id.layoutSubmit).getTranslationY(), 0);

        CardGateway.accept(true);
        form.findViewById(R.id.btnSubmit).performClick();
        assertTrue(form.isFinishing());
        // Without save ticked, the result reports saved as false, and after the ticket screen the
        // server still holds no card.
        assertEquals(false, shadowOf(form).getResultIntent().getBooleanExtra("saved", true));
        CardSteps.back(mCart, form);
        Support.until(() -> shadowOf(mCart).peekNextStartedActivity() != null);
        CardSteps.started(mCart, DirectTicketActivity.class).pause().stop().destroy();
        assertFalse(CardSteps.hasCard(user));

        // A second payment with no card on file is refused by the server, so the unsaved card was
        // only used for the first order.
        final AtomicReference<WSError> refused = new AtomicReference<>();
        PaymentsService.pay(user.id, user.token, user.username, null, Variables.sShoppingCartItems, false,
                new PaymentsService.ResponsePaymentListener() {
                    @Override
                    public void onResponse(List<ProductTransaction> list, WSError wsError, VolleyError error) {
                        refused.set(wsError);
                    }
                });
        Support.until(() -> refused.get() != null);
        assertEquals("No hay ninguna forma de pago", refused.get().error_msg);
    }

    @Test
    public void aSavedCardIsStoredAtTheServerAndPaidWith() {
        User user = Support.signup();
        CreditCardAddActivity form = payForm(user);
        CardSteps.fillCard(form, "4111111111111111", "1230", "123", "Ana Ruiz");
        // Tapping the save row makes the check icon fully opaque once animations have settled.
        form.findViewById(R.id.layoutSave).performClick();
        CardSteps.settle();
        assertEquals(1f, form.findViewById(R.id.imgCheck).getAlpha(), 0);

        CardGateway.accept(true);
        form.findViewById(R.id.btnSubmit).performClick();
        Support.until(form::isFinishing);
        // With save ticked, the server stores the card, and the ticket screen that follows loads
        // and shows the venue name Sala Arca.
        assertEquals(true, shadowOf(form).getResultIntent().getBooleanExtra("saved", false));
        assertTrue(CardSteps.hasCard(user));

        CardSteps.back(mCart, form);
        Support.until(() -> shadowOf(mCart).peekNextStartedActivity() != null);
        ActivityController<DirectTicketActivity> shown = CardSteps.started(mCart, DirectTicketActivity.class);
        Support.until(() -> shown.get().findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        assertEquals("Sala Arca", text(shown.get().getWindow().getDecorView(), R.id.txtName));
        shown.pause().stop().destroy();
    }

    @Test
    public void wrongCardDataKeepsPayHiddenAndAnUnpaidGatewayShowsTheError() {
        User user = Support.signup();
        CreditCardAddActivity form = payForm(user);
        // A number that fails validation turns red and keeps the submit bar shifted down out of
        // view.
        CardSteps.fillCard(form, "4111111111111112", "1230", "123", "Ana Ruiz");
        assertEquals(form.getResources().getColor(R.color.red_danger),
                ((TextView) form.findViewById(R.id.txtNumber)).getCurrentTextColor());
        assertTrue(form.findViewById(R.id.layoutSubmit).getTranslationY() > 0);

        ((TextView) form.findViewById(R.id.txtNumber)).setText("");
        ((TextView) form.findViewById(R.id.txtDate)).setText("");
        // The number and date are cleared first; a valid number with expiry 01/20 still keeps the
        // bar hidden.
        CardSteps.fillCard(form, "4111111111111111", "0120", "", "");
        assertTrue(form.findViewById(R.id.layoutSubmit).getTranslationY() > 0);

        ((TextView) form.findViewById(R.id.txtDate)).setText("");
        // Only the date is cleared; filling in 12/30 with the kept valid number brings the bar up,
        // even though empty strings are passed for CVV and name.
        CardSteps.fillCard(form, "", "1230", "", "");
        assertEquals(0f, form.findViewById(R.id.layoutSubmit).getTranslationY(), 0);
        // The gateway flag is false here, so submitting shows the save error, hides the loading
        // layout, keeps the form open and starts nothing from the cart.
        form.findViewById(R.id.btnSubmit).performClick();
        CardSteps.settle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No se ha podido guardar la tarjeta",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.layoutLoading).getVisibility());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(mCart).getNextStartedActivity());
    }

    /** Venue, one beer, the cart, Pay: with no stored card the cart opens the card form in pay mode. */
    private CreditCardAddActivity payForm(User user) {
        // Opens the venue page for this user, adds one Cerveza from its menu, and then takes the
        // cart activity the venue started.
        LocalDetailsActivity venue = CardSteps.venue(CardSteps.venueJson(user));
        row(venue, "Cerveza").findViewById(R.id.btnAdd).performClick();
        venue.findViewById(R.id.btnShoppingCarBuy).performClick();
        mCart = CardSteps.next(venue, ShoppingCartActivity.class);
        mCart.findViewById(R.id.btnPay).performClick();
        // The card form starts after an asynchronous step in the cart, so the test waits until its
        // intent is queued.
        Support.until(() -> shadowOf(mCart).peekNextStartedActivity() != null);
        CreditCardAddActivity form = CardSteps.next(mCart, CreditCardAddActivity.class);
        assertTrue(form.getIntent().getBooleanExtra("payMode", false));
        return form;
    }
}
