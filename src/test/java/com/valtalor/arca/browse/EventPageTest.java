/*
 * Follows a user from the home venues list to Sala Arca's page and then to the Fiesta Remember
 * event page. It checks the event's header, its styled description and the calendar. Tapping
 * today's date in the calendar must slide in the quick-buy bar; the test then steps the ticket
 * amount and follows the button that leads to EventBuyActivity.
 */
package com.valtalor.arca.browse;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.event.EventBuyActivity;
import com.valtalor.arca.app.event.EventDetailsActivity;
import com.valtalor.arca.app.local.EventFragment;
import com.valtalor.arca.app.local.LocalDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

import static com.valtalor.arca.browse.Browse.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest {

    @Test
    public void theEventPageShowsItsTextAndTheCalendarDateBringsTheQuickBuyBar() {
        Support.signup();
        LocalDetailsActivity venue = Browse.venuePage("Sala Arca");
        ((ViewPager) venue.findViewById(R.id.layoutEventsPager)).setCurrentItem(1);
        for (Fragment f : venue.getSupportFragmentManager().getFragments()) {
            if (f instanceof EventFragment && text(f.getView(), R.id.txtName).equals("Fiesta Remember")) f.getView().performClick();
        }
        EventDetailsActivity page = Robolectric.buildActivity(EventDetailsActivity.class,
                shadowOf(venue).getNextStartedActivity()).setup().get();

        assertEquals("Fiesta Remember", text(page, R.id.txtCollapsingTitle));
        assertEquals("12€", text(page, R.id.txtCollapsingPrice));
        // Only the tail of the subtitle is fixed; whatever comes before " a " is not checked.
        assertTrue(text(page, R.id.txtCollapsingSubtitle).contains(" a martes 31 de diciembre - 23:00"));
        TextView description = page.findViewById(R.id.txtDescription);
        assertEquals("Éxitos de los 90 con DJ invitado.", description.getText().toString());
        assertEquals("90", styled(description, Typeface.BOLD));
        assertEquals("DJ invitado", styled(description, Typeface.ITALIC));

        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutCalendar).getVisibility());
        CaldroidFragment calendar = (CaldroidFragment) page.getSupportFragmentManager().findFragmentById(R.id.layoutCalendar);
        // The month grids are kept in a fixed array that the date pager cycles through, so the
        // current pager item modulo NUMBER_OF_PAGES picks the visible month's fragment.
        DateGridFragment month = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
        List<DateTime> days = month.getGridAdapter().getDatetimeList();
        int today = 0;
        while (!days.get(today).isSameDayAs(DateTime.today(TimeZone.getDefault()))) today++;
        GridView grid = month.getGridView();
        grid.performItemClick(grid.getAdapter().getView(today, null, grid), today, 0);
        // Lets the bar's slide-in animation finish before its position is read.
        Browse.settle();

        // A translationY of 0 means the shopping bar is fully on screen.
        assertEquals(0f, page.findViewById(R.id.layoutShoppingCar).getTranslationY(), 0);
        // Expects today's date spelled in Spanish, such as "martes 31 de diciembre", matching the
        // selected cell.
        assertEquals(new SimpleDateFormat("EEEE d 'de' MMMM", new Locale("es", "ES")).format(new Date()),
                text(page, R.id.txtShoppingCarDate));
        page.findViewById(R.id.btnAdd).performClick();
        // One tap of add takes the amount from 1 to 2, so the total reads 2 × 12€ = 24€.
        assertEquals("AÑADIR ENTRADAS - 24€", text(page, R.id.btnShoppingCarBuy));
        page.findViewById(R.id.btnRemove).performClick();
        page.findViewById(R.id.btnRemove).performClick();
        // Two removals from 2 leave 1, because the amount does not go below 1.
        assertEquals("1", text(page, R.id.txtAmount));

        page.findViewById(R.id.btnShowCalendar).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(EventBuyActivity.class.getName(), buy.getComponent().getClassName());
    }

    /**
     * Returns the characters covered by the first StyleSpan with the given style, or null if the
     * text carries no such span.
     */
    private static String styled(TextView view, int style) {
        Spanned text = (Spanned) view.getText();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == style) return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
        }
        return null;
    }
}
