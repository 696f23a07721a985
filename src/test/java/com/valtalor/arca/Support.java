/*
 * Helps the tests drive the app against a local StubServer. server() starts it. until() pumps the
 * Robolectric main looper so that Volley replies reach their listeners. signup() registers a fresh
 * user through AuthService and stores it in Preferences. post() sends form requests straight to
 * the server, so tests can seed data or read back what the server holds. sUsers numbers the
 * signups made in one JVM so that their phones and emails differ.
 */
package com.valtalor.arca;

import android.os.Looper;

import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.User;
import com.valtalor.arca.services.AuthService;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-in server, waiting for replies, and a signed-up user. */
public final class Support {

    /**
     * Incremented by each signup() call and kept for the whole JVM, so tests that sign up several
     * users still get distinct suffixes.
     */
    private static int sUsers;

    private Support() {
    }

    public static void server() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds; replies reach it from Volley's threads. */
    public static void until(Callable<Boolean> condition) {
        // The deadline is 30 seconds from the first check. The condition is tested before any
        // idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                // assertTrue throws an AssertionError, which is not an Exception, so it escapes
                // the catch below unwrapped.
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Runs whatever is queued on the main looper, where Volley posts its replies. The
                // sleep leaves time for the network threads to answer.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Wraps checked exceptions from the condition, and the interruption of the sleep, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up through the app's own service, as SignupActivity does, and stores it. */
    public static User signup() {
        server();
        Preferences.setPolicyAccepted(true);
        Preferences.setPolicyAge(new PolicyAge("", "", "", "", 1));
        final int n = ++sUsers;
        // The phone is a fixed prefix, then nanoTime modulo 10000, then the counter. For example,
        // nanoTime ending in 1234 with n = 2 gives "+346000012342". A remainder such as 57 keeps
        // no leading zeros, so the length varies.
        final String phone = "+3460000" + System.nanoTime() % 10000 + n;
        final AtomicReference<User> user = new AtomicReference<>();
        AuthService.signup("user" + phone.substring(1), phone, "Ana", "Ruiz", "ana" + n + "@example.com", null, 0,
                new AuthService.ResponseSignupListener() {
                    @Override
                    public void onResponse(User u, com.valtalor.arca.models.WSError error, com.android.volley.VolleyError v) {
                        // Errors are ignored. A failed signup leaves the reference null, and
                        // until() fails after 30 seconds.
                        user.set(u);
                    }
                });
        until(() -> user.get() != null);
        User u = user.get();
        // The phone comes from the local value, not from the reply. The user is then saved so that
        // screens built afterwards find it in Preferences.
        u.phone = phone;
        Preferences.setUser(u);
        return u;
    }

    /** A form POST to the stand-in server, e.g. the venue's door scanner; returns the reply. */
    public static JSONObject post(String path, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            // Arguments alternate between key and value, and only values are URL-encoded. ("a", "x
            // y") gives "a=x+y&", with the trailing '&' kept. An odd count throws an index error,
            // which becomes an AssertionError.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + "/" + path).openConnection();
            // With output enabled, HttpURLConnection sends a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws for an error status, so a failing reply fails the test.
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[4096];
                // Copies the reply in 4 KB chunks until read returns -1.
                for (int r; (r = in.read(b)) > 0; ) reply.write(b, 0, r);
            }
            // The reply must parse as a JSON object; otherwise the JSONException is wrapped like
            // any other failure.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
