/*
 * Wraps the authentication web calls: signup, email lookup and update, login and phone validation,
 * the PIN flag, and device registration. Each public method builds a POST with
 * NetworkRequest.Builder, using the shared BaseService.sContext, adds its form parameters and ends
 * with build(). Replies come back on Volley's listener callbacks. The calls that return data parse
 * the body with a private helper into a User or an email string, then pass it to the caller's
 * listener together with WSError.check(response). Transport failures go through checkError and
 * reach the listener as nulls plus the VolleyError. A null listener means each outcome is silently
 * dropped.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.User;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONObject;

/**
 * Static-only service: it inherits sContext and checkError from BaseService, and no method works
 * on an instance.
 */
public class AuthService extends BaseService {

    /**
     * On a reply, user is whatever parseSignupResponse built and error is WSError.check's result;
     * user is null if the body is not a JSON object that User accepts. On a transport failure,
     * user and error are null and volleyError is set.
     */
    public interface ResponseSignupListener {
        void onResponse(User user, WSError error, VolleyError volleyError);
    }

    /**
     * On a reply, email holds the reply's "email" value, or null if that key is missing or the
     * body is not JSON. volleyError is non-null only when the request itself failed.
     */
    public interface ResponseGetEmailListener {
        void onResponse(String email, WSError error, VolleyError volleyError);
    }

    /**
     * Filled the same way as the signup listener: a parsed User and WSError.check on a reply, or
     * (null, null, error) on a transport failure.
     */
    public interface ResponseValidateListener {
        void onResponse(User user, WSError error, VolleyError volleyError);
    }

    /**
     * Filled like the other User listeners: a parsed User and WSError.check on a reply, or two
     * nulls and the VolleyError on failure.
     */
    public interface ResponseValidatePhoneListener {
        void onResponse(User user, WSError error, VolleyError volleyError);
    }

    /**
     * Sends the profile fields, the current language and the stored policy choices from
     * Preferences (the age selection and the privacy items). These preferences are read when
     * signup is called, not when the reply arrives.
     */
    public static void signup(String username, final String phone, String name, String surname, String email,
                              String photo, long userId, final ResponseSignupListener listener) {

        // A userId of 0 is sent as null rather than as 0. For example, 0 becomes null while 42 is
        // sent as 42.
        new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlAuthSignup())
                .setMethod(Request.Method.POST)
                .addParam("username", username)
                .addParam("phone", phone)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("name", name)
                .addParam("surname", surname)
                .addParam("email", email)
                .addParam("avatar", photo)
                .addParam("user_id", userId != 0 ? userId : null)
                .addParam("age", Preferences.getPolicyAge().selection)
                .addParam("privacy", Preferences.getPolicySettings().getItemsForWS())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is both parsed into a User and checked with WSError.check,
                        // each on its own. A body the User constructor rejects still yields a
                        // WSError result, alongside a null user.
                        if (listener != null)
                            listener.onResponse(parseSignupResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // checkError runs before the caller's listener, so a NetworkError can
                        // raise the app's connection handling first. This callback also prints the
                        // stack trace, which getEmail, validateLogin and validatePhone do not.
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * Any exception, whether from malformed JSON or from the User constructor, is logged and
     * turned into null, so the listener never sees the throw.
     */
    private static User parseSignupResponse(String response) {
        try {
            return new User(new JSONObject(response));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the email for a user id and phone. Here the phone is sent under "telf", not "phone"
     * as in signup, so each call must keep the key its endpoint uses.
     */
    public static void getEmail(long userId, String phone, final ResponseGetEmailListener listener) {

        new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlAuthGetEmail())
                .setMethod(Request.Method.POST)
                .addParam("user_id", userId)
                .addParam("telf", phone)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseGetEmailResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * getString throws when "email" is absent or the body is not a JSON object, and the catch
     * turns either case into null.
     */
    private static String parseGetEmailResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getString("email");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the reply the same way as signup, but the user id is always sent as given, including
     * 0, because this call has no zero-to-null mapping.
     */
    public static void validateLogin(String phone, long userId, final ResponseValidateListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlAuthValidate())
                .addParam("phone", phone)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("user_id", userId)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseValidateResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * Parses the same way as parseSignupResponse: a User built from the whole reply object, or
     * null on any exception.
     */
    private static User parseValidateResponse(String response) {
        try {
            return new User(new JSONObject(response));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the server-side PIN flag, encoded as 1 for true and 0 for false. The listener gets only
     * a boolean, with no error object.
     */
    public static void setUsePin(long userId, String userToken, boolean use, final SimpleResponseListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlAuthSetUserPin())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("user_use_pin", use ? 1 : 0)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that WSError.check would flag counts as a failure.
                        if (listener != null)
                            listener.onResponse(!WSError.isError(response));
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure reports false, but only after checkError has had the
                        // chance to trigger the app's connection handling.
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(false);
                    }
                })
                .build();
    }

    /**
     * Validates a phone number without a user id or token. Like the login call, it parses the
     * reply into a User.
     */
    public static void validatePhone(String phone, final ResponseValidatePhoneListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlAuthValidatePhone())
                .addParam("phone", phone)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("h", "YOUR_VALIDATE_PHONE_HASH")
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseValidatePhoneResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * Same rule as the other User parsers: the whole reply becomes a User, and any exception gives
     * null.
     */
    private static User parseValidatePhoneResponse(String response) {
        try {
            return new User(new JSONObject(response));

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The phone is sent under the "telf" key.
     */
    public static void updateEmail(long userId, String phone, String email, final SimpleResponseListener listener) {

        // The reply body is never inspected, so any reply, even one WSError would flag, yields
        // true. Only a Volley error yields false.
        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlAuthUpdateEmail())
                .addParam("user_id", userId)
                .addParam("telf", phone)
                .addParam("email", email)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(true);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(false);
                    }
                })
                .build();
    }


    /**
     * Registers this device with deviceToken as its device_token. Model and type are both the literal
     * "Android", and success only means a reply arrived.
     */
    public static void saveDevice(String deviceToken, long userId, final SimpleResponseListener listener) {

        // The device uid and the app version are both read through sContext, and the device name
        // comes from StringUtil. All of them are gathered when this method runs.
        new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlAuthDevice())
                .setMethod(Request.Method.POST)
                .addParam("device_uid", StringUtil.getDeviceId(sContext))
                .addParam("device_token", deviceToken)
                .addParam("user_id", userId)
                .addParam("device_model", "Android")
                .addParam("device_type", "Android")
                .addParam("device_name", StringUtil.getDeviceName())
                .addParam("app_version", StringUtil.getVersion(sContext))
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(true);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(false);
                    }
                })
                .build();
    }
}
