/*
 * Drives the app's offline screens under Robolectric by cutting the network from inside the test.
 * offline() points the JVM-wide default ProxySelector at a port where nothing listens, and
 * online() puts back the selector saved when the class loaded; online() also runs after every
 * test. Each screen is built by hand from the intent the previous screen started, with TicketsTest
 * helpers buying tickets and reading barcodes. The proxy setting is process-wide, so any test
 * calling offline() relies on online() running afterwards for the next test to reach the server.
 */
package com.valtalor.arca.tickets;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.disconnected.NoConnectionActivity;
import com.valtalor.arca.app.disconnected.NoConnectionTicketDetailsActivity;
import com.valtalor.arca.app.disconnected.NoConnectionTicketsActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {

    /**
     * Captured once when the class loads, before any test here replaces the default, so it is the
     * selector that reaches the network.
     */
    private static final ProxySelector ONLINE = ProxySelector.getDefault();

    /**
     * Runs after every test, pass or fail, and is also called mid-test to come back online.
     * Restoring the saved selector keeps a failed offline test from leaving later tests without a
     * network.
     */
    @After
    public void online() {
        ProxySelector.setDefault(ONLINE);
    }

    @Test
    public void offlineTheCachedTicketsCanStillBeShownAndConsumed() throws Exception {
        // With use_pin on in the stored user, the offline details screen below is expected to show
        // a PIN step before it consumes.
        User user = Support.signup();
        user.use_pin = true;
        Preferences.setUser(user);
        // 1001 lands at Sala Arca and both 1101s at Terraza Sol, so the list holds two venues.
        // bought keeps the purchase order, which makes indexes 1 and 2 the Terraza Sol lines.
        List<ProductTransaction> bought = TicketsTest.buy(user, 1001, 1101, 1101);
        TicketsActivity tickets = TicketsTest.tickets(2);

        offline();
        // Switching tabs away and back makes the list load again, this time through the dead
        // proxy.
        tickets.findViewById(R.id.tab2).performClick();
        tickets.findViewById(R.id.tab1).performClick();
        Support.until(() -> tickets.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        // Drains every start the application recorded, so a stray second launch would fail the
        // size check.
        List<Intent> opened = startedActivities();
        assertEquals(1, opened.size());
        assertEquals(NoConnectionActivity.class.getName(), opened.get(0).getComponent().getClassName());

        // The recorded intent is replayed into a new controller, since Robolectric only records
        // starts and never launches the next screen itself.
        NoConnectionActivity noConnection = Robolectric.buildActivity(NoConnectionActivity.class, opened.get(0)).setup().get();
        noConnection.findViewById(R.id.btnConsume).performClick();
        assertTrue(noConnection.isFinishing());
        NoConnectionTicketsActivity cached = Robolectric.buildActivity(NoConnectionTicketsActivity.class,
                shadowOf(noConnection).getNextStartedActivity()).setup().get();
        ListView list = cached.findViewById(R.id.listView);
        TicketsTest.settle();
        assertEquals(2, list.getAdapter().getCount());

        // Ticks both Terraza Sol products, the venue bought twice, so the offline ticket covers
        // two purchase lines.
        for (View tinto : TicketsTest.products(TicketsTest.row(list, "Terraza Sol"))) tinto.performClick();
        cached.findViewById(R.id.btnTicket).performClick();
        Intent open = shadowOf(cached).getNextStartedActivity();
        NoConnectionTicketDetailsActivity details = Robolectric.buildActivity(NoConnectionTicketDetailsActivity.class, open).setup().get();
        // The barcode text is the user's token followed by each ticked purchase's token, separated
        // by semicolons.
        assertEquals(user.token + ";" + bought.get(1).token + ";" + bought.get(2).token, TicketsTest.barcode(details.findViewById(R.id.imgBarCode)));
        TextView next = details.findViewById(R.id.btnNext);
        assertEquals("Mostrar PIN", next.getText().toString());
        next.performClick();
        TicketsTest.settle();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutPinCode).getVisibility());
        String pin = ((TextView) details.findViewById(R.id.txtCode)).getText().toString();
        // Either code is accepted, because the test does not fix which of the two lines supplies
        // the PIN.
        assertTrue(pin.equals(bought.get(1).code) || pin.equals(bought.get(2).code));
        assertEquals(pin, TicketsTest.barcode(details.findViewById(R.id.imgPinBarCode)));
        assertEquals("Consumir", next.getText().toString());
        next.performClick();
        AlertDialog ok = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ticket validado correctamente", shadowOf(ok).getTitle().toString());
        ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isFinishing());

        // The details result is handed back by hand, since Robolectric does not deliver it. The
        // cached list then drops the consumed venue, and Preferences keeps one local ticket entry.
        shadowOf(cached).receiveResult(open, shadowOf(details).getResultCode(), null);
        TicketsTest.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Gin tonic"), TicketsTest.names(TicketsTest.row(list, "Sala Arca")));
        assertEquals(1, Preferences.getLocalTickets().size());

        // Back online, the retry button leaves the offline list for HomeActivity.
        online();
        cached.findViewById(R.id.btnTry).performClick();
        Support.until(cached::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(cached).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tryAgainStaysWhileTheServerIsUnreachableAndGoesBackOnceItAnswers() throws Exception {
        Support.server();
        NoConnectionActivity noConnection = Robolectric.buildActivity(NoConnectionActivity.class).setup().get();
        View loading = noConnection.findViewById(R.id.layoutLoading);
        offline();
        // The first retry goes through the dead proxy: the loading layer appears, hides again on
        // failure, and the screen neither closes nor opens anything.
        noConnection.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        Support.until(() -> loading.getVisibility() == View.GONE);
        assertEquals(false, noConnection.isFinishing());
        assertNull(shadowOf(noConnection).getNextStartedActivity());

        // Once the saved selector is back, the same button closes the screen and sends the app to
        // MainActivity.
        online();
        noConnection.findViewById(R.id.btnTryAgain).performClick();
        Support.until(noConnection::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(noConnection).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeWithoutAConnectionOpensTheOfflineScreen() throws Exception {
        Support.signup();
        // Grants fine location before HomeActivity starts, so home runs with that permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        offline();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The wait ends once a dialog has been shown and closed again. Only then are the started
        // screen and the empty tab bar checked.
        Support.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NoConnectionActivity.class.getName(), startedActivities().get(0).getComponent().getClassName());
        // No tabs are built when the data never arrives.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.layoutTabs)).getChildCount());
    }

    @Test
    public void withNothingCachedConsumeShowsTheDefaultError() {
        Support.signup();
        // Only a fresh signup precedes this, so this test has bought and cached nothing.
        NoConnectionTicketsActivity cached = Robolectric.buildActivity(NoConnectionTicketsActivity.class).setup().get();
        Support.until(() -> TicketsTest.snackbar(cached) != null);
        assertEquals("Se ha producido un error. Inténtalo de nuevo.", TicketsTest.snackbar(cached));
        assertEquals(0, ((ListView) cached.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Every request now goes through a proxy port where nothing listens, as when the network is down. */
    private static void offline() throws IOException {
        // Binding port 0 lets the OS pick a free port. The socket is closed straight away, so
        // nothing is left listening there.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Connections go to an HTTP proxy on that closed local port and are refused at once,
        // rather than waiting on a timeout.
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Returned for every URI, so no request gets a direct route.
                return Collections.singletonList(dead);
            }

            // Failures are ignored, which leaves the dead proxy in place for the next request.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    /**
     * Empties the application's record of started activities into a list. Once it returns that
     * record is empty, so a later call sees only newer starts.
     */
    private static List<Intent> startedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i);
        return started;
    }
}
