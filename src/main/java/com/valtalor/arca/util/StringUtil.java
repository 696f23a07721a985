package com.valtalor.arca.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtil {

    /**
     * The "lan" parameter sent to the server.
     */
    public static String getLanguage() {
        return "ES";
    }

    public static String checkNull(String value) {
        return value == null ? "" : value;
    }

    public static String base64Encode(String value) {
        return new String(Base64.encode(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String base64Decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * At most two decimals with a "." separator whatever the locale: 2.5 gives "2.5", 15.0 gives "15".
     */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Rounds half up to two decimals and formats like formatDecimal.
     */
    public static String roundDecimal(double value) {
        return formatDecimal(Math.round(value * 100) / 100.0);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app's versionName.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The string resource with that name, or the name itself when there is none.
     */
    public static String getStringResourceByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Turns *bold* and _italic_ marks into HTML tags and line breaks into <br>.
     */
    public static String convertBoldAndItalicToHtml(String text) {
        return text.replaceAll("\\*([^*]+)\\*", "<b>$1</b>")
                .replaceAll("_([^_]+)_", "<i>$1</i>")
                .replace("\n", "<br>");
    }

    public static String uppercaseFirst(String text) {
        return text.length() == 0 ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
