/*
 * Robolectric tests of claiming the venue's free product from its details screen. CardSteps builds
 * the screen from the server's venue JSON and the claim button sends the request. The outcome is
 * checked on screen and in the user's tickets, which are fetched straight from the server.
 */
package com.valtalor.arca.buy;

import android.view.View;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.valtalor.arca.buy.CardSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeProductTest {

    private static final String FREE = "Chupito de bienvenida";

    @Test
    public void claimingAddsItToMyTicketsAndShowsTheDialog() {
        User user = Support.signup();
        LocalDetailsActivity venue = CardSteps.venue(CardSteps.venueJson(user));
        // Before the claim, the free row's layoutAdd is invisible; the claim goes through
        // btnAddFee.
        assertEquals(View.INVISIBLE, row(venue, FREE).findViewById(R.id.layoutAdd).getVisibility());

        row(venue, FREE).findViewById(R.id.btnAddFee).performClick();
        Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Producto añadido", dialog.getTitle().toString());
        assertEquals(FREE + " se ha añadido a tus tickets", dialog.getMessage().toString());
        assertNull(CardSteps.find(venue.getWindow().getDecorView(), FREE));
        assertTrue(tickets(user).contains("\"product_id\":1006"));
    }

    @Test
    public void theServerRefusesASecondClaim() {
        User user = Support.signup();
        String before = CardSteps.venueJson(user);
        // Built from the JSON fetched before the claim, so this screen still offers the product
        // that the server no longer lists for the user.
        LocalDetailsActivity first = CardSteps.venue(before);
        row(first, FREE).findViewById(R.id.btnAddFee).performClick();
        Support.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(CardSteps.venueJson(user).contains(FREE));

        LocalDetailsActivity again = CardSteps.venue(before);
        View claim = row(again, FREE).findViewById(R.id.btnAddFee);
        claim.performClick();
        // The button hides while the request runs and shows again once the refusal arrives.
        assertEquals(View.INVISIBLE, claim.getVisibility());
        Support.until(() -> claim.getVisibility() == View.VISIBLE);
        CardSteps.settle();
        assertTrue(CardSteps.shows(again.getWindow().getDecorView(), "Se ha producido un error. Inténtalo de nuevo."));
        // Splitting on the marker gives one more piece than there are occurrences: one ticket
        // gives two pieces, so 1.
        assertEquals(1, tickets(user).split("\"product_id\":1006").length - 1);
    }

    private static String tickets(User user) {
        return Support.post("ws/tickets/locals", "user_id", String.valueOf(user.id), "user_token", user.token).toString();
    }
}
