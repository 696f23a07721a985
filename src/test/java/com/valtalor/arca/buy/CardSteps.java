package com.valtalor.arca.buy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.HomeService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the cart and card tests: the venue as Home opens it, rows, typing, results. */
final class CardSteps {

    private CardSteps() {
    }

    /** Venue 1 as HomeActivity hands it on: a Local from ws/home/locals for this user, as JSON. */
    static String venueJson(User user) {
        final AtomicReference<List<Local>> locals = new AtomicReference<>();
        HomeService.getLocals(user.id, 0, 0, "", new HomeService.ResponseLocalsListener() {
            @Override
            public void onResponse(List<Local> l, VolleyError error) {
                locals.set(l);
            }
        });
        Support.until(() -> locals.get() != null);
        try {
            for (Local local : locals.get()) {
                if (local.id == 1) return local.toJs().toString();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no venue 1");
    }

    static LocalDetailsActivity venue(String json) {
        return Robolectric.buildActivity(LocalDetailsActivity.class, new Intent().putExtra("local", json)).setup().get();
    }

    /** The row of the product or sub-item named so (its name label starts with the name). */
    static View row(Activity activity, String name) {
        View label = find(activity.getWindow().getDecorView(), name);
        assertNotNull(name, label);
        View row = label;
        while (row.findViewById(R.id.layoutAdd) == null) row = (View) row.getParent();
        return row;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.txtName && view.isShown()
                && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True when a visible TextView anywhere on the screen reads exactly this (e.g. a Snackbar). */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /** Types key by key, so the form's watchers see each step as a user's typing. */
    static void type(Activity activity, int id, String keys) {
        EditText field = activity.findViewById(id);
        for (char c : keys.toCharArray()) field.append(String.valueOf(c));
    }

    /** Fills CreditCardAddActivity's card: number, "MMYY" date, CVV and holder; the card turns after the first digit. */
    static void fillCard(Activity form, String number, String date, String cvv, String name) {
        type(form, R.id.txtNumber, number.substring(0, Math.min(1, number.length())));
        settle();
        type(form, R.id.txtNumber, number.substring(Math.min(1, number.length())));
        type(form, R.id.txtDate, date);
        type(form, R.id.txtCVV, cvv);
        type(form, R.id.txtName, name);
        settle();
    }

    /** Taps the positive button of the last android.app.AlertDialog shown. */
    static void accept() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted work and animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The activity the given one started last, built with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void back(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** A card stored at the server for the user, as CreditCardAddActivity stores one. */
    static void storeCard(User user, String first4, String last4) {
        JSONObject reply = Support.post("ws/card/save", "userid", String.valueOf(user.id), "telf", user.phone,
                "username", user.username, "card", base64(last4), "type", base64(first4), "token", "tk" + user.id,
                "paytpvid", String.valueOf(user.id), "titular", "Ana Ruiz");
        assertEquals(true, reply.has("card_usr_id"));
    }

    static boolean hasCard(User user) {
        return Support.post("ws/card/check", "uid", String.valueOf(user.id), "telf", user.phone).has("card_id");
    }

    static String base64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
