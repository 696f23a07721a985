/*
 * Drives the card screens directly with Robolectric, building each one from a hand-made intent
 * instead of reaching it through the app's navigation. Card data is real server data:
 * CardSteps.storeCard saves a card, and card() reads it back through ws/card/check and reshapes it
 * into the JSON the screens take in the "credit_card" extra. Two static gateway switches, one per
 * card library, decide whether a card check or payment succeeds. Tests turn a switch on only where
 * they need success, and unpaid() turns both off after every test, so each test starts refused.
 */
package com.valtalor.arca.buy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.paytpv.androidsdk.CardGateway;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.payments.CreditCardActivity;
import com.valtalor.arca.app.payments.CreditCardDetailsActivity;
import com.valtalor.arca.app.payments.CreditCardSaveActivity;
import com.valtalor.arca.app.payments.TPVActivity;
import com.valtalor.arca.app.tickets.CacheTicketsActivity;
import com.valtalor.arca.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valtalor.arca.buy.CardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card screens nothing opens, started with the extras their code reads. */
@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    /**
     * Runs after every test, so a gateway left accepting by one test cannot make the refusal paths
     * of a later test pass by accident.
     */
    @After
    public void unpaid() {
        CardGateway.accept(false);
        com.stripe.android.CardGateway.accept(false);
    }

    @Test
    public void stripeFormStoresTheCardFromTheProfile() throws Exception {
        User user = Support.signup();
        CardSteps.storeCard(user, "4111", "1111");
        // With from_profile set, the form hides the save switch, as the GONE check below shows.
        // The stored card is passed with an empty expiration.
        Intent intent = new Intent().putExtra("from_profile", true).putExtra("credit_card", card(user, "").toString());
        CreditCardActivity form = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        // The holder name comes prefilled from the stored card's "titular", which storeCard set.
        assertEquals("Ana Ruiz", text(form.getWindow().getDecorView(), R.id.txtName));
        assertEquals(View.GONE, form.findViewById(R.id.layoutSave).getVisibility());

        fillStripe(form, "5555555555554444");
        // With name, number, date and CVC all filled, the submit area shows. Clearing the name
        // hides it and retyping shows it again, so the form rechecks its fields on each change.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSubmit).getVisibility());
        ((TextView) form.findViewById(R.id.txtName)).setText("");
        assertEquals(View.GONE, form.findViewById(R.id.layoutSubmit).getVisibility());
        CardSteps.type(form, R.id.txtName, "Ana Ruiz");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSubmit).getVisibility());
        com.stripe.android.CardGateway.accept(true);
        form.findViewById(R.id.btnSubmit).performClick();
        // The save reaches the server asynchronously, so the test waits for the form to finish
        // before it reads the result.
        Support.until(form::isFinishing);
        // From the profile the result carries an empty token. A payment result carries a "tok_"
        // token instead, as the next test shows.
        assertEquals("", shadowOf(form).getResultIntent().getStringExtra("token"));
        JSONObject stored = Support.post("ws/card/check", "uid", String.valueOf(user.id), "telf", user.phone);
        // The server now holds the new card: "4444", the number's last four digits, and type "5",
        // its leading digit, both Base64-encoded as storeCard sends them.
        assertEquals(CardSteps.base64("4444"), stored.getString("card"));
        assertEquals(CardSteps.base64("5"), stored.getString("tipo"));
    }

    @Test
    public void stripeFormPaysWithoutSavingAndShowsTheDeclineWhenUnpaid() {
        User user = Support.signup();
        Intent intent = new Intent().putExtra("total", 12.5);
        CreditCardActivity form = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        // The "total" extra of 12.5 appears in the submit label as "Pagar - 12.5€".
        assertEquals("Pagar - 12.5€", text(form.getWindow().getDecorView(), R.id.btnSubmit));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSave).getVisibility());
        assertFalse(((Switch) form.findViewById(R.id.swtSave)).isChecked());

        CardSteps.type(form, R.id.txtName, "Ana Ruiz");
        // This number differs from the one typed below only in its last digit, yet it keeps the
        // submit area hidden, so the form rejects it.
        fillStripe(form, "4242424242424241");
        assertEquals(View.GONE, form.findViewById(R.id.layoutSubmit).getVisibility());
        ((TextView) form.findViewById(R.id.txtCreditCard)).setText("");
        CardSteps.type(form, R.id.txtCreditCard, "4242424242424242");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutSubmit).getVisibility());
        form.findViewById(R.id.btnSubmit).performClick();
        // The gateway is not accepting yet, so the form shows the decline toast, hides the loading
        // overlay and stays open for another try.
        assertEquals("No se ha podido verificar la tarjeta", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.layoutLoading).getVisibility());
        assertFalse(form.isFinishing());

        com.stripe.android.CardGateway.accept(true);
        form.findViewById(R.id.btnSubmit).performClick();
        // Once accepted, the form finishes with no wait and returns a "tok_" token. With the save
        // switch left off, no card reaches the server.
        assertTrue(form.isFinishing());
        assertTrue(shadowOf(form).getResultIntent().getStringExtra("token").startsWith("tok_"));
        assertFalse(CardSteps.hasCard(user));
    }

    @Test
    public void detailsShowTheCardAndDeleteItAtTheServer() throws Exception {
        User user = Support.signup();
        CardSteps.storeCard(user, "4111", "1111");
        Intent intent = new Intent().putExtra("credit_card", card(user, "3012").toString());
        CreditCardDetailsActivity details = Robolectric.buildActivity(CreditCardDetailsActivity.class, intent).setup().get();
        assertEquals("Tarjeta", text(details.getWindow().getDecorView(), R.id.txtTitle));
        // The expiration "3012" is shown as "12/30", so the screen reads the year digits first and
        // then the month.
        assertEquals("12/30", text(details.getWindow().getDecorView(), R.id.txtExpiration));
        assertEquals(R.drawable.ic_card_visa,
                shadowOf(((ImageView) details.findViewById(R.id.imgCreditCard)).getDrawable()).getCreatedFromResId());

        // Deleting goes through the server. The screen returns RESULT_OK only after the reply, and
        // ws/card/check then reports no card_id.
        details.findViewById(R.id.btnDelete).performClick();
        Support.until(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertFalse(CardSteps.hasCard(user));

        // Without a "credit_card" extra the screen becomes an add-card prompt. Its home button
        // opens HomeActivity and closes this screen.
        CreditCardDetailsActivity none = Robolectric.buildActivity(CreditCardDetailsActivity.class).setup().get();
        assertEquals("Añadir tarjeta", text(none.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(View.VISIBLE, none.findViewById(R.id.layoutNoCreditCard).getVisibility());
        none.findViewById(R.id.btnHome).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());
    }

    @Test
    public void saveQuestionReturnsTheChoice() {
        CreditCardSaveActivity ask = Robolectric.buildActivity(CreditCardSaveActivity.class,
                new Intent().putExtra("total", 12.5)).setup().get();
        // This screen's pay label has no dash, unlike the card form's "Pagar - 12.5€".
        assertEquals("Pagar 12.5€", text(ask.getWindow().getDecorView(), R.id.btnPay));
        assertEquals(View.GONE, ask.findViewById(R.id.layoutChecked).getVisibility());
        // Tapping the unchecked layout swaps in the checked one. Paying then returns RESULT_OK
        // with "save" set to true.
        ask.findViewById(R.id.layoutUnchecked).performClick();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.layoutChecked).getVisibility());
        ask.findViewById(R.id.btnPay).performClick();
        assertTrue(ask.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        assertTrue(shadowOf(ask).getResultIntent().getBooleanExtra("save", false));

        CreditCardSaveActivity back = Robolectric.buildActivity(CreditCardSaveActivity.class).setup().get();
        back.findViewById(R.id.btnBack).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void tpvPaysOnlyWhenTheGatewayAccepts() {
        Intent intent = new Intent().putExtra("amount", 12.5).putExtra("save", false).putExtra("data", "7,101,102");
        // TPVActivity settles its payment during setup. With the gateway refusing, it finishes at
        // once with RESULT_FIRST_USER.
        TPVActivity refused = Robolectric.buildActivity(TPVActivity.class, intent).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(refused).getResultCode());

        CardGateway.accept(true);
        // The same intent, built again once the gateway accepts, finishes with RESULT_OK.
        TPVActivity paid = Robolectric.buildActivity(TPVActivity.class, intent).setup().get();
        assertTrue(paid.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
    }

    @Test
    public void cacheTicketsOpens() {
        CacheTicketsActivity cache = Robolectric.buildActivity(CacheTicketsActivity.class).setup().get();
        // shows() matches only visible text, and only exact text.
        assertTrue(CardSteps.shows(cache.getWindow().getDecorView(), "Tickets guardados"));
    }

    /** The stored card as its screens receive it (CreditCard.toJs form). */
    private static JSONObject card(User user, String expiration) throws Exception {
        // Renames the fields of the check reply to the keys the screens read: card_id becomes id,
        // titular becomes name, card becomes number, tipo becomes type and paytpvid becomes
        // paytpv. cvc is always empty, and the expiration is the caller's.
        JSONObject check = Support.post("ws/card/check", "uid", String.valueOf(user.id), "telf", user.phone);
        return new JSONObject().put("id", check.getLong("card_id")).put("name", check.getString("titular"))
                .put("number", check.getString("card")).put("expiration", expiration).put("cvc", "")
                .put("token", check.getString("token")).put("paytpv", check.getString("paytpvid"))
                .put("type", check.getString("tipo"));
    }

    private static void fillStripe(Activity form, String number) {
        // The number is typed key by key so the form's watchers fire. The date "1230" and CVC
        // "123" are fixed, so only the number varies between tests.
        CardSteps.type(form, R.id.txtCreditCard, number);
        CardSteps.type(form, R.id.txtCreditCardExpiration, "1230");
        CardSteps.type(form, R.id.txtCreditCardCVC, "123");
    }
}
