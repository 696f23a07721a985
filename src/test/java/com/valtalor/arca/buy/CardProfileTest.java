/*
 * Tests the card screens reached from ProfileActivity. The profile's card line shows Añadir
 * tarjeta when there is no card, and the masked number with a brand icon once the server holds
 * one. Tapping that line opens CreditCardAddActivity or CreditCardInfoActivity, and each child's
 * result is passed back with CardSteps.back before the profile is polled again. The add form,
 * opened outside pay mode, hides the save row and submits with Guardar. CardGateway.accept is
 * reset to false after each test.
 */
package com.valtalor.arca.buy;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.paytpv.androidsdk.CardGateway;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.auth.ProfileActivity;
import com.valtalor.arca.app.payments.CreditCardAddActivity;
import com.valtalor.arca.app.payments.CreditCardInfoActivity;
import com.valtalor.arca.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valtalor.arca.buy.CardSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card from the profile: add it, see it masked with its brand, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class CardProfileTest {

    @After
    public void unpaid() {
        CardGateway.accept(false);
    }

    @Test
    public void addViewAndEditTheCard() {
        Support.signup();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Support.until(() -> shows(profile, "Añadir tarjeta"));

        profile.findViewById(R.id.btnCreditCard).performClick();
        CreditCardAddActivity add = CardSteps.next(profile, CreditCardAddActivity.class);
        assertEquals("Añadir tarjeta", text(add.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(View.GONE, add.findViewById(R.id.layoutSave).getVisibility());
        assertEquals("Guardar", text(add.getWindow().getDecorView(), R.id.btnSubmit));
        CardSteps.fillCard(add, "4111111111111111", "1230", "123", "Ana Ruiz");
        EditText number = add.findViewById(R.id.txtNumber);
        // Deletes the last five characters, a space and four digits, then types 1111; the grouped
        // number must come out the same, so the spacing stays right while editing.
        number.getText().delete(number.length() - 5, number.length());
        CardSteps.type(add, R.id.txtNumber, "1111");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        CardGateway.accept(true);
        add.findViewById(R.id.btnSubmit).performClick();
        Support.until(add::isFinishing);
        CardSteps.back(profile, add);
        // Only the last four digits stay readable; the resource id the icon drawable was created
        // from identifies the card brand.
        Support.until(() -> shows(profile, "XXXX XXXX XXXX 1111"));
        assertEquals(R.drawable.ic_card_visa, icon(profile));

        profile.findViewById(R.id.btnCreditCard).performClick();
        CreditCardInfoActivity info = CardSteps.next(profile, CreditCardInfoActivity.class);
        assertEquals("XXXX XXXX XXXX 1111", text(info.getWindow().getDecorView(), R.id.txtNumber));
        // The info screen masks the date and CVV completely but shows the cardholder name in full.
        assertEquals("XX/XX", text(info.getWindow().getDecorView(), R.id.txtDate));
        assertEquals("XXX", text(info.getWindow().getDecorView(), R.id.txtCVV));
        assertEquals("Ana Ruiz", text(info.getWindow().getDecorView(), R.id.txtName));
        assertEquals(View.VISIBLE, info.findViewById(R.id.imgCardVisa).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.imgCardMastercard).getVisibility());

        info.findViewById(R.id.btnEdit).performClick();
        CreditCardAddActivity edit = CardSteps.next(info, CreditCardAddActivity.class);
        assertEquals("Editar tarjeta", text(edit.getWindow().getDecorView(), R.id.txtTitle));
        // A Mastercard number switches the brand icon; after saving, the edit form closes and the
        // info screen finishes as well, returning to the profile.
        CardSteps.fillCard(edit, "5555555555554444", "0631", "321", "Ana Ruiz Gil");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imgCardMastercard).getVisibility());
        edit.findViewById(R.id.btnSubmit).performClick();
        Support.until(edit::isFinishing);
        CardSteps.back(info, edit);
        assertTrue(info.isFinishing());
        CardSteps.back(profile, info);
        Support.until(() -> shows(profile, "XXXX XXXX XXXX 4444"));
        assertEquals(R.drawable.ic_card_mastercard, icon(profile));
    }

    @Test
    public void deleteTheCard() {
        User user = Support.signup();
        // Stores a card at the server directly, before the profile opens, so the test starts with
        // a card on file.
        CardSteps.storeCard(user, "4111", "1111");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Support.until(() -> shows(profile, "XXXX XXXX XXXX 1111"));

        profile.findViewById(R.id.btnCreditCard).performClick();
        CreditCardInfoActivity info = CardSteps.next(profile, CreditCardInfoActivity.class);
        // Delete removes the card at the server and closes the info screen; the profile then falls
        // back to the add text and the generic card icon.
        info.findViewById(R.id.btnDelete).performClick();
        Support.until(info::isFinishing);
        assertFalse(CardSteps.hasCard(user));
        CardSteps.back(profile, info);
        Support.until(() -> shows(profile, "Añadir tarjeta"));
        assertEquals(R.drawable.ic_credit_card_dark, icon(profile));
    }

    /**
     * True when the card line's text equals the expected text; it is polled with Support.until
     * because the profile loads the card asynchronously.
     */
    private static boolean shows(ProfileActivity profile, String card) {
        return text(profile.getWindow().getDecorView(), R.id.txtCreditCard).equals(card);
    }

    /**
     * Returns the drawable resource id the card icon was created from, which tells the tests which
     * brand is shown.
     */
    private static int icon(ProfileActivity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.imgCreditCard)).getDrawable()).getCreatedFromResId();
    }
}
