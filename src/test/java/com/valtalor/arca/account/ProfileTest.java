/*
 * Covers ProfileActivity and the screens it opens, each with a user from Support.signup against
 * the StubServer. The tests show the stored user and a saved card. They edit the name and the
 * avatar, taking the picture from the gallery or the camera through CropImageActivity. They refuse
 * a blank name, flip the PIN-for-tickets switch including a failed server call, save privacy
 * settings, and open the terms and policy pages. Results between activities are handed back by
 * hand, and until() waits wherever a server reply must arrive first.
 */
package com.valtalor.arca.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.auth.ProfileActivity;
import com.valtalor.arca.app.auth.ProfileEditActivity;
import com.valtalor.arca.app.auth.UserPrivacyActivity;
import com.valtalor.arca.app.common.WebViewActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.custom.CropImageActivity;
import com.valtalor.arca.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ProfileActivity profile() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** A 80x60 picture as a camera or gallery would hand it over. */
    private static byte[] photo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 80x60 RGB image as JPEG, giving real image bytes that the app's decoding
        // can read.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Picks an entry of the chooser that asks where the picture comes from. */
    private static void choose(int which) {
        // The latest dialog is the source chooser. In these tests entry 0 leads to the camera and
        // entry 1 to the gallery.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view for the row, so one is built from the adapter.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Follows the picture through CropImageActivity back into the editor. */
    private static void crop(ProfileEditActivity edit) {
        // Waits for the editor to start its next screen, which must be the crop screen.
        Intent toCrop = Screens.awaitStarted(edit);
        assertEquals(CropImageActivity.class.getName(), toCrop.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        // The crop screen must have decoded the picture into its image view before OK is pressed.
        assertNotNull(((ImageView) crop.findViewById(R.id.img)).getDrawable());
        crop.findViewById(R.id.btnOk).performClick();
        shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(photoShown(edit.findViewById(R.id.img)));
    }

    /** The avatar view shows a picture rather than the layout's placeholder. */
    private static boolean photoShown(ImageView view) {
        // The placeholder comes from the ic_avatar resource; a picture loaded from data reports a
        // different resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.ic_avatar;
    }

    private static JSONObject atServer(User user) {
        return Support.post("ws/auth/validate", "user_id", String.valueOf(user.id), "phone", user.phone);
    }

    @Test
    public void showsTheStoredUserAndTheSavedCard() {
        final User user = Support.signup();
        final ProfileActivity before = profile();
        assertEquals("Ana Ruiz", text(before, R.id.txtName));
        assertEquals(user.phone, text(before, R.id.txtPhone));
        assertEquals(user.username, text(before, R.id.txtUsername));
        // With no card on the server, the row reads "Añadir tarjeta" once the card request has
        // answered.
        Support.until(() -> text(before, R.id.txtCreditCard).equals("Añadir tarjeta"));

        // Saves a card directly on the server. A new profile screen then shows it masked with its
        // last four digits and the Visa icon.
        Support.post("ws/card/save", "userid", String.valueOf(user.id), "telf", user.phone, "card", "4242",
                "type", "4111", "titular", "Ana Ruiz", "token", "tok_1");
        final ProfileActivity after = profile();
        Support.until(() -> text(after, R.id.txtCreditCard).equals("XXXX XXXX XXXX 4242"));
        assertEquals(R.drawable.ic_card_visa,
                shadowOf(((ImageView) after.findViewById(R.id.imgCreditCard)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editWithAGalleryAvatarIsSavedAndShown() throws Exception {
        final User user = Support.signup();
        final ProfileActivity profile = profile();
        profile.findViewById(R.id.layoutProfile).performClick();
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, toEdit).setup().get();
        assertEquals(user.email, text(edit, R.id.txtEmail));

        // A second editor built from the same intent, used only to check how a refusal is handled.
        ProfileEditActivity refused = Robolectric.buildActivity(ProfileEditActivity.class, toEdit).setup().get();
        refused.findViewById(R.id.img).performClick();
        // Clicking the avatar requests permissions, and their names are read from the request
        // intent Robolectric records.
        String[] asked = shadowOf(refused).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        refused.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After both permissions are denied, no new request or screen is started.
        assertNull("a refusal is not asked again at once", shadowOf(refused).getNextStartedActivity());

        edit.findViewById(R.id.img).performClick();
        asked = shadowOf(edit).getNextStartedActivity().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted in the app before the result arrives, so the editor's own
        // check agrees with the result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        edit.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        choose(1);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers the JPEG bytes under the picked URI, so the editor can open it through its
        // content resolver.
        shadowOf(edit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(photo()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        crop(edit);

        ((EditText) edit.findViewById(R.id.txtName)).setText("Ana Sofía");
        edit.findViewById(R.id.btnSave).performClick();
        Support.until(edit::isFinishing);

        User stored = Preferences.getUser();
        assertEquals("Ana Sofía", stored.name);
        // The saved avatar has a name starting with "avatar_", and the server reports the same
        // name.
        assertTrue(stored.avatar.startsWith("avatar_"));
        assertEquals(stored.avatar, atServer(user).optString("avatar"));
        // Hands the editor's result to the profile, which then shows the full new name.
        shadowOf(profile).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        assertEquals("Ana Sofía Ruiz", text(profile, R.id.txtName));
        // The new avatar loads asynchronously, so the test waits for it.
        Support.until(() -> photoShown(profile.findViewById(R.id.img)));
    }

    @Test
    public void cameraPictureBecomesTheAvatar() throws Exception {
        Support.signup();
        // Granting up front skips the permission request. Registering a camera app lets the
        // capture intent resolve.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();

        edit.findViewById(R.id.img).performClick();
        choose(0);
        Intent shoot = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo into the cache directory under the last segment of the EXTRA_OUTPUT
        // URI, where a camera app would have saved it.
        try (FileOutputStream out = new FileOutputStream(new File(edit.getCacheDir(), output.getLastPathSegment()))) {
            out.write(photo());
        }
        // The result intent is empty; the picture is taken from the output location instead.
        shadowOf(edit).receiveResult(shoot, Activity.RESULT_OK, new Intent());

        crop(edit);
    }

    @Test
    public void editWithAnEmptyNameIsRefused() {
        User user = Support.signup();
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();

        ((EditText) edit.findViewById(R.id.txtName)).setText(" ");
        edit.findViewById(R.id.btnSave).performClick();

        assertEquals("Rellena todos los campos", Screens.snackbar(edit));
        assertFalse(edit.isFinishing());
        // The server still holds the signup name, so nothing was sent.
        assertEquals("Ana", atServer(user).optString("user_name"));
    }

    @Test
    public void pinTicketsSwitchUpdatesTheServer() {
        User user = Support.signup();
        ProfileActivity profile = profile();
        Switch usePin = profile.findViewById(R.id.swtUsePin);
        // A newly signed-up user starts with the switch off.
        assertFalse(usePin.isChecked());

        usePin.performClick();
        // The stored flag changes only after the server's reply, so the test waits for it.
        Support.until(() -> Preferences.getUser().use_pin);

        assertEquals(1, atServer(user).optInt("user_use_pin"));

        // failNext makes the next set_pin request fail. The switch, turned off, springs back on,
        // and both the stored flag and the server stay at 1.
        StubServer.start().failNext("ws/auth/set_pin");
        usePin.performClick();
        Support.until(() -> usePin.isChecked());
        assertTrue(Preferences.getUser().use_pin);
        assertEquals(1, atServer(user).optInt("user_use_pin"));
    }

    @Test
    public void privacySettingsLoadAndSave() {
        User user = Support.signup();
        ProfileActivity profile = profile();
        profile.findViewById(R.id.btnPrivacySettings).performClick();
        final UserPrivacyActivity privacy = Screens.next(profile, UserPrivacyActivity.class);
        final LinearLayout items = privacy.findViewById(R.id.layoutPrivacySettings);
        // The settings come from the server, and the test waits until both rows have been added.
        Support.until(() -> items.getChildCount() == 2);
        Switch age = privacy.findViewById(R.id.swtAge);
        Switch share = (Switch) items.getChildAt(1);
        // The age switch starts on because Support.signup stored age selection 1.
        assertEquals("Tengo 18 años o más", text(privacy, R.id.txtAge));
        assertTrue(age.isChecked());
        assertEquals("Compartir mis datos con las salas que visito", share.getText().toString());
        assertFalse(share.isChecked());

        age.performClick();
        share.performClick();
        privacy.findViewById(R.id.btnSave).performClick();
        // The screen finishes only after the save is answered, so the server and Preferences are
        // checked afterwards.
        Support.until(privacy::isFinishing);

        JSONObject held = Support.post("ws/policy/user_settings", "user_id", String.valueOf(user.id));
        assertEquals(2, held.optInt("age"));
        assertEquals(1, held.optJSONArray("privacy").optJSONObject(1).optInt("value"));
        // Turning the age switch off stores selection 2, and the flipped share switch gives the
        // second pair value 1.
        assertEquals(2, Preferences.getPolicyAge().selection);
        assertEquals("1,1;2,1", Preferences.getPolicySettings().getItemsForWS());
    }

    @Test
    public void termsAndPolicyOpenInTheWebView() {
        Support.signup();
        ProfileActivity profile = profile();
        int[] links = {R.id.btnTerms, R.id.btnPolicy};
        String[] titles = {"Términos y condiciones", "Política de privacidad"};
        String[] pages = {"terminos.php", "politica.php"};
        // Each link must open the web screen with its own title and a URL that names its page and
        // ends with the language parameter from StringUtil.getLanguage.
        for (int i = 0; i < links.length; i++) {
            profile.findViewById(links[i]).performClick();
            WebViewActivity web = Screens.next(profile, WebViewActivity.class);
            // Idling lets the web screen load its page, so the shadow records the URL.
            ShadowLooper.idleMainLooper();

            assertEquals(titles[i], text(web, R.id.txtTitle));
            String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.contains(pages[i]) && url.endsWith("lan=ES"));
        }
    }
}
