/*
 * Covers receiving tickets through a share link. A sender with a name and photo buys tickets and
 * asks TicketsService for a share URL; a second user then opens that URL, passing through PIN
 * unlock, home and the received-ticket screen. Afterwards the barcode and the receiver's list show
 * the tickets as the receiver's, and the sender's venue list comes back empty. The second test
 * puts the sender's own link id straight into Variables and expects the server's refusal.
 * Variables holds the link state statically, so tearDown clears it after each test.
 */
package com.valtalor.arca.tickets;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.MainActivity;
import com.valtalor.arca.app.auth.LoginActivity;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.tickets.TicketReceivedActivity;
import com.valtalor.arca.app.tickets.TicketsActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.AuthService;
import com.valtalor.arca.services.TicketsService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketReceivedTest {

    /**
     * The static link fields outlive a test. Without this reset, a later test would start with
     * this test's link still set.
     */
    @After
    public void tearDown() {
        Variables.contentReceivedFromLink = false;
        Variables.contentIdFromLink = null;
    }

    @Test
    public void aSharedLinkOpensTheTicketAfterUnlockAndHomeAndTheTicketsChangeHands() throws Exception {
        User sender = sender();
        // 1001 and 1002 are the Gin tonic and Cerveza of Sala Arca, the venue the received ticket
        // shows.
        List<ProductTransaction> bought = TicketsTest.buy(sender, 1001, 1002);
        String link = shareLink(sender, bought);
        // The receiver signs up after the sender and gets PIN 1234, which the four digit buttons
        // below enter.
        User receiver = Support.signup();
        Preferences.setPin("1234");

        // Launched the way the system opens a link, with an ACTION_VIEW intent carrying the share
        // URL.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // One second of main-looper time lets delayed start-up tasks run before the login button
        // is awaited.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Support.until(() -> main.findViewById(R.id.btnLogin).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnLogin).performClick();
        Intent unlock = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, unlock).setup().get();
        for (int digit : new int[]{R.id.btnAccessDigit1, R.id.btnAccessDigit2, R.id.btnAccessDigit3, R.id.btnAccessDigit4}) {
            login.findViewById(digit).performClick();
        }
        // Robolectric does not return results by itself, so the unlock result is handed to
        // MainActivity, which then starts HomeActivity.
        shadowOf(main).receiveResult(unlock, shadowOf(login).getResultCode(), null);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The first start home records is discarded, so the start awaited next is the ticket
        // screen.
        shadowOf(home).getNextStartedActivity();
        // The permission answer is given by calling the callback directly. The wait after it
        // expects home to go on and start the ticket screen.
        home.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Support.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent received = shadowOf(home).getNextStartedActivity();
        assertEquals(TicketReceivedActivity.class.getName(), received.getComponent().getClassName());

        TicketReceivedActivity ticket = Robolectric.buildActivity(TicketReceivedActivity.class, received).setup().get();
        TextView from = ticket.findViewById(R.id.txtUserName);
        ImageView avatar = ticket.findViewById(R.id.imgUser);
        // Name and avatar load asynchronously, so both are awaited. The avatar comes from the
        // 40x40 PNG uploaded in sender().
        Support.until(() -> from.getText().length() > 0 && avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("Luis", from.getText().toString());
        assertEquals("Sala Arca", ((TextView) ticket.findViewById(R.id.txtName)).getText().toString());
        // The barcode now opens with the receiver's token, which shows the two tickets changed
        // hands.
        assertEquals(receiver.token + ";" + bought.get(0).token + ";" + bought.get(1).token,
                TicketsTest.barcode(ticket.findViewById(R.id.imgBarCode)));
        ViewGroup lines = ticket.findViewById(R.id.layoutDetailsItems);
        assertEquals("Copas", ((TextView) lines.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals(Arrays.asList("1 x Cerveza", "1 x Gin tonic"), TicketsTest.texts(lines.getChildAt(0).findViewById(R.id.layoutItems)));

        // In the receiver's own list, the single venue shows an invitation line with the sender's
        // full name.
        TicketsActivity tickets = TicketsTest.tickets(1);
        View gin = TicketsTest.product(TicketsTest.row(tickets.findViewById(R.id.listView), "Sala Arca"), "Gin tonic");
        assertEquals("Invitación de Luis Gil", ((TextView) gin.findViewById(R.id.txtInvitation)).getText().toString());
        AtomicReference<List<TicketLocal>> left = new AtomicReference<>();
        // The callback gives list, error and volley error. Only the list is kept, and a non-null
        // empty list means the sender has no venues with tickets left.
        TicketsService.getLocals(sender.id, sender.token, (l, e, v) -> left.set(l));
        Support.until(() -> left.get() != null);
        assertEquals(0, left.get().size());
    }

    @Test
    public void onesOwnLinkIsRefusedWithTheServersReasonAndTheScreenCloses() throws Exception {
        User sender = sender();
        // Only the link's sid parameter is needed. Setting it directly skips MainActivity, and
        // with no one signed up after the sender the claim comes from the sender.
        Variables.contentIdFromLink = Uri.parse(shareLink(sender, TicketsTest.buy(sender, 1001))).getQueryParameter("sid");

        TicketReceivedActivity ticket = Robolectric.buildActivity(TicketReceivedActivity.class).setup().get();
        Support.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal text is the dialog's message, and its OK button closes the screen.
        assertEquals("No puedes recoger tus propias entradas", shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ticket.isFinishing());
    }

    /** A signed-up user with a name and a photo, saved as ProfileEditActivity saves them. */
    private static User sender() throws Exception {
        User u = Support.signup();
        // A blank 40x40 RGB image encoded as PNG serves as the profile photo. Its bytes go to the
        // server as Base64.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        AtomicReference<User> saved = new AtomicReference<>();
        // Signup is sent again for the same id with first name, last name, email and photo. The
        // callback's user is only awaited, and the original u, whose token callers keep using, is
        // returned.
        AuthService.signup(u.username, u.phone, "Luis", "Gil", "luis@example.com",
                Base64.getEncoder().encodeToString(png.toByteArray()), u.id, (user, e, v) -> saved.set(user));
        Support.until(() -> saved.get() != null);
        return u;
    }

    private static String shareLink(User u, List<ProductTransaction> bought) {
        // Transaction ids are joined with commas, so ids 7 and 8 give "7,8" and a single purchase
        // gives just its id.
        StringBuilder ids = new StringBuilder();
        for (ProductTransaction t : bought) ids.append(ids.length() > 0 ? "," : "").append(t.transaction_id);
        AtomicReference<String> url = new AtomicReference<>();
        // The callback's link is stored and polled for, and a null link keeps the wait going.
        TicketsService.getTicketShareUrl(u.id, u.token, ids.toString(), (link, e, v) -> url.set(link));
        Support.until(() -> url.get() != null);
        return url.get();
    }
}
