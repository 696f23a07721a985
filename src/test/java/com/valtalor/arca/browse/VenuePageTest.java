/*
 * Tests LocalDetailsActivity, the venue page, reached through Browse helpers using the stub
 * server's venue data. The first test reads the header, the VIP table pager and the event pager
 * with their dot ribbons, and the product menu grouped by category, where rows expand either a
 * description or a list of children. The second test rebuilds the activity with recreate() and
 * checks that both pager fragments are still found. The third opens a venue without a device
 * location whose event is sold out.
 */
package com.valtalor.arca.browse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeLocalsFragment;
import com.valtalor.arca.app.local.EventFragment;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.app.local.VipTablesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VenuePageTest {

    @Test
    public void theVenuePageShowsItsHeaderPagersAndMenuWithoutTheOutsideMap() {
        Support.signup();
        Browse.deviceInMadrid();
        LocalDetailsActivity page = Browse.venuePage("Sala Arca");

        assertEquals("Sala Arca", text(page, R.id.txtLocalName));
        assertEquals("Calle Mayor 10", text(page, R.id.txtLocalAddress));
        assertEquals("a 0.48 km", text(page, R.id.txtLocalDistance));
        ImageView photo = page.findViewById(R.id.img);
        // The photo loads asynchronously, so the test waits for it; settle then lets the remaining
        // queued work run before checking that the outside map image was never set.
        Support.until(() -> photo.getDrawable() != null);
        Browse.settle();
        assertNull(((ImageView) page.findViewById(R.id.imgMap)).getDrawable());

        // One table page gives one ribbon dot, while the promotions ribbon is hidden entirely for
        // this venue.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.layoutVipTablesPager)).getAdapter().getCount());
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.layoutVipTablesRibbon)).getChildCount());
        assertEquals("Reserva tu mesa", text(Browse.page(page, VipTablesFragment.class).getView(), R.id.txtTitle));
        assertEquals(View.GONE, page.findViewById(R.id.layoutPromotionsRibbon).getVisibility());
        ViewPager events = page.findViewById(R.id.layoutEventsPager);
        LinearLayout dots = page.findViewById(R.id.layoutEventsRibbon);
        assertEquals(2, dots.getChildCount());
        assertEquals("Noche Electrónica", text(Browse.page(page, EventFragment.class).getView(), R.id.txtName));
        // The current event page's dot has alpha 1 and the others 0.5; moving to page 1 swaps the
        // two values.
        assertEquals(1f, dots.getChildAt(0).getAlpha(), 0);
        events.setCurrentItem(1);
        assertEquals(0.5f, dots.getChildAt(0).getAlpha(), 0);
        assertEquals(1f, dots.getChildAt(1).getAlpha(), 0);

        LinearLayout menu = page.findViewById(R.id.layoutProducts);
        assertEquals("Copas", text(menu.getChildAt(0), R.id.txtName));
        assertEquals("Botellas", text(menu.getChildAt(1), R.id.txtName));
        View gin = product(menu, "Gin tonic");
        // The name view holds the name, three spaces and the price, and the discount text ends
        // with a trailing space.
        assertEquals("Gin tonic   9€", text(gin, R.id.txtName));
        assertEquals("Dto - 10% ", text(gin, R.id.txtDiscountPercentage));
        TextView more = gin.findViewById(R.id.btnToggleDescription);
        View description = gin.findViewById(R.id.txtDescription);
        assertEquals(View.GONE, description.getVisibility());
        // The toggle shows and hides the description, and its label reads Ocultar while the
        // description is shown; a product without a description hides the toggle itself.
        more.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("Con tónica y cítricos.", text(gin, R.id.txtDescription));
        assertEquals("Ocultar", more.getText().toString());
        more.performClick();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(View.GONE, product(menu, "Cerveza").findViewById(R.id.btnToggleDescription).getVisibility());

        // A product with children starts collapsed; tapping its header shows one row per child,
        // each with its own name and price.
        View combinado = product(menu, "Combinado");
        ViewGroup children = combinado.findViewById(R.id.layoutChildren);
        assertEquals(View.GONE, children.getVisibility());
        combinado.findViewById(R.id.layoutHeader).performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals("Ron cola", text(children.getChildAt(0), R.id.txtName));
        assertEquals("8€", text(children.getChildAt(0), R.id.txtPrice));
        assertEquals("Vodka limón", text(children.getChildAt(1), R.id.txtName));
    }

    @Test
    public void aRecreatedVenuePageStillShowsItsEventAndTablePages() {
        Support.signup();
        HomeActivity home = Browse.home();
        Intent open = Browse.tap(home, Browse.list(Browse.page(home, HomeLocalsFragment.class)), "Sala Arca");
        // recreate() destroys the activity and rebuilds it from the same intent, so the lookups
        // below only pass if both pager fragments exist again after the rebuild.
        LocalDetailsActivity page = Robolectric.buildActivity(LocalDetailsActivity.class, open).setup().recreate().get();
        assertEquals("Noche Electrónica", text(Browse.page(page, EventFragment.class).getView(), R.id.txtName));
        assertEquals("Reserva tu mesa", text(Browse.page(page, VipTablesFragment.class).getView(), R.id.txtTitle));
    }

    @Test
    public void aSoldOutEventOnAVenuePageDoesNotOpen() {
        Support.signup();
        LocalDetailsActivity page = Browse.venuePage("Terraza Sol");

        // Without a device location the distance reads " - ", and a venue without tables hides the
        // whole VIP tables section.
        assertEquals(" - ", text(page, R.id.txtLocalDistance));
        assertEquals(View.GONE, page.findViewById(R.id.layoutVipTables).getVisibility());
        View event = Browse.page(page, EventFragment.class).getView();
        assertEquals("Acústico en la terraza", text(event, R.id.txtName));
        assertEquals(View.VISIBLE, event.findViewById(R.id.imgSoldout).getVisibility());
        // The sold-out marker is visible, and tapping the event starts no activity.
        event.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Searches every category's product layout for the first row whose name starts with the given
     * text, because the name view also carries the price; fails the test if no row matches.
     */
    private static View product(LinearLayout menu, String name) {
        for (int c = 0; c < menu.getChildCount(); c++) {
            ViewGroup products = menu.getChildAt(c).findViewById(R.id.layoutProducts);
            for (int i = 0; i < products.getChildCount(); i++) {
                if (text(products.getChildAt(i), R.id.txtName).startsWith(name)) return products.getChildAt(i);
            }
        }
        throw new AssertionError("no product " + name);
    }
}
