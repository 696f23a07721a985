package com.valtalor.arca.browse;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalor.arca.R;
import com.valtalor.arca.Support;
import com.valtalor.arca.app.home.HomeActivity;
import com.valtalor.arca.app.home.HomeLocalsFragment;
import com.valtalor.arca.app.local.LocalDetailsActivity;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.util.LocationUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the browse tests: the device's location, the home screen and its lists. */
final class Browse {

    private Browse() {
    }

    /** A device whose platform location service knows it stands near Sala Arca, Madrid. */
    static void deviceInMadrid() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.42);
        here.setLongitude(-3.70);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Home for a fresh user, waiting until the server's sections are on screen. */
    static HomeActivity home() {
        LocationUtil.setMyLocation(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (!Preferences.getPermissionLocation()) {
            shadowOf(home).getNextStartedActivity();
            home.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        LinearLayout tabs = home.findViewById(R.id.layoutTabs);
        Support.until(() -> tabs.getChildCount() > 0);
        return home;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a home tab once it has rows. */
    static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.listView);
        Support.until(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.txtName).equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row named so and returns the screen it started, or null. */
    static Intent tap(Activity activity, ListView list, String name) {
        int i = position(list, name);
        list.performItemClick(row(list, i), i, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The venue page as a tap on its row in the home venues list opens it. */
    static LocalDetailsActivity venuePage(String name) {
        HomeActivity home = home();
        Intent open = tap(home, list(page(home, HomeLocalsFragment.class)), name);
        return Robolectric.buildActivity(LocalDetailsActivity.class, open).setup().get();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets posted work and short animations run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
