/*
 * Keeps the app's device-side state in one private SharedPreferences file named "arca", with one
 * key per setting. Simple values are stored directly. Users, policy answers and ticket lists are
 * stored in their JSON form, and a stored string that fails to parse is treated like a missing
 * one. Writes go through apply, so a get right after a set already returns the new value. JSON
 * errors are only printed: a failed write keeps the previous value, and a failed read returns the
 * documented default.
 */
package com.valtalor.arca.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtalor.arca.app.App;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.PolicySettings;
import com.valtalor.arca.models.PolicySettingsItem;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings stored on the device. Models are kept as the JSON of their toJs.
 */
public class Preferences {

    /**
     * These are the key names inside the file. Renaming one orphans any value saved under the old
     * name.
     */
    private static final String USER = "user";
    private static final String PIN = "pin";
    private static final String TOUCH_ID_ENABLED = "touch_id_enabled";
    private static final String POLICY_ACCEPTED = "policy_accepted";
    private static final String POLICY_AGE = "policy_age";
    private static final String POLICY_SETTINGS = "policy_settings";
    private static final String LOCAL_TICKETS = "local_tickets";
    private static final String PERMISSION_LOCATION = "permission_location";
    private static final String PERMISSION_CAMERA = "permission_camera";
    private static final String PERMISSION_STORAGE = "permission_storage";
    private static final String SHOW_TICKET_SHARE_ALERT = "show_ticket_share_alert";
    private static final String FCM_TOKEN = "fcm_token";
    private static final String CREDIT_CARD = "credit_card";

    private static SharedPreferences prefs() {
        // The file is fetched on each call. The platform returns the same instance for the same
        // name, so a value written through one call is visible to the next.
        return App.getInstance().getSharedPreferences("arca", Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        // apply updates memory at once and writes to disk later, without reporting a failure.
        prefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Null when no user is stored or the stored one cannot be read.
     */
    public static User getUser() {
        String s = prefs().getString(USER, null);
        if (s == null) return null;
        try {
            return new User(new JSONObject(s));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setUser(User user) {
        try {
            // On a serialisation error nothing is written, so the previously saved user stays.
            putString(USER, user.toJs().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean hasUser() {
        // The stored JSON is parsed on every call, so a corrupt record counts as no user.
        return getUser() != null;
    }

    /**
     * "" when no PIN was created yet.
     */
    public static String getPin() {
        // The empty default is how callers tell "no PIN yet" apart from a PIN that has been set.
        return prefs().getString(PIN, "");
    }

    public static void setPin(String pin) {
        putString(PIN, pin);
    }

    public static boolean getTouchIdEnabled() {
        return prefs().getBoolean(TOUCH_ID_ENABLED, false);
    }

    public static void setTouchIdEnabled(boolean enabled) {
        putBoolean(TOUCH_ID_ENABLED, enabled);
    }

    public static boolean isPolicyAccepted() {
        return prefs().getBoolean(POLICY_ACCEPTED, false);
    }

    public static void setPolicyAccepted(boolean accepted) {
        putBoolean(POLICY_ACCEPTED, accepted);
    }

    /**
     * With nothing stored, an age question with no selection (-1).
     */
    public static PolicyAge getPolicyAge() {
        String s = prefs().getString(POLICY_AGE, null);
        if (s != null) {
            try {
                return new PolicyAge(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fallback has empty texts and a selection of -1, so callers never get null.
        return new PolicyAge("", "", "", "", -1);
    }

    public static void setPolicyAge(PolicyAge policyAge) {
        try {
            putString(POLICY_AGE, policyAge.toJs().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With nothing stored, settings with no items, which the server receives as "".
     */
    public static PolicySettings getPolicySettings() {
        String s = prefs().getString(POLICY_SETTINGS, null);
        if (s != null) {
            try {
                return new PolicySettings(new JSONObject(s));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A new empty list is built on each call, so callers may add to it without touching any
        // shared state.
        return new PolicySettings("", "", "", new ArrayList<PolicySettingsItem>());
    }

    public static void setPolicySettings(PolicySettings policySettings) {
        try {
            putString(POLICY_SETTINGS, policySettings.toJs().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored or the stored list cannot be read.
     */
    public static List<TicketLocal> getLocalTickets() {
        String s = prefs().getString(LOCAL_TICKETS, null);
        // A stored empty array gives an empty list, so callers can tell "saved but empty" apart
        // from null.
        if (s == null) return null;
        try {
            JSONArray a = new JSONArray(s);
            List<TicketLocal> tickets = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                // One bad entry aborts the whole read and returns null rather than a partial list.
                tickets.add(new TicketLocal(a.getJSONObject(i)));
            }
            return tickets;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setLocalTickets(List<TicketLocal> tickets) {
        try {
            JSONArray a = new JSONArray();
            // tickets must not be null. The array is built completely before anything is written,
            // so an error on any ticket leaves the old list stored.
            for (TicketLocal ticket : tickets) {
                a.put(ticket.toJs());
            }
            putString(LOCAL_TICKETS, a.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean getPermissionLocation() {
        return prefs().getBoolean(PERMISSION_LOCATION, false);
    }

    public static void setPermissionLocation(boolean granted) {
        putBoolean(PERMISSION_LOCATION, granted);
    }

    public static boolean getPermissionCamera() {
        return prefs().getBoolean(PERMISSION_CAMERA, false);
    }

    public static void setPermissionCamera(boolean granted) {
        putBoolean(PERMISSION_CAMERA, granted);
    }

    public static boolean getPermissionStorage() {
        return prefs().getBoolean(PERMISSION_STORAGE, false);
    }

    public static void setPermissionStorage(boolean granted) {
        putBoolean(PERMISSION_STORAGE, granted);
    }

    /**
     * True until the user asks not to see the share notice again.
     */
    public static boolean showTicketShareAlert() {
        return prefs().getBoolean(SHOW_TICKET_SHARE_ALERT, true);
    }

    public static void setShowTicketShareAlert(boolean show) {
        putBoolean(SHOW_TICKET_SHARE_ALERT, show);
    }

    public static void setFCMToken(String token) {
        putString(FCM_TOKEN, token);
    }

    public static void clearCreditCard() {
        // Removing the key means a later read finds no value at all, rather than an empty one.
        prefs().edit().remove(CREDIT_CARD).apply();
    }
}
