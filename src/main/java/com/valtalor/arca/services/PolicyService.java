/*
 * Fetches policy text, policy settings, age policy and a user's privacy settings from the server,
 * and saves the user's choices back. Each fetch posts a request built with NetworkRequest.Builder
 * on the shared sContext. On success a private helper parses the body into a model, and the
 * listener gets that model plus WSError.check(response). On a transport failure
 * BaseService.checkError runs and the listener gets only the VolleyError. Every parse helper
 * returns null instead of throwing, so listeners must handle a null model. Saving reports a plain
 * boolean instead of a model.
 */
package com.valtalor.arca.services;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Policy;
import com.valtalor.arca.models.PolicyAge;
import com.valtalor.arca.models.PolicySettings;
import com.valtalor.arca.models.PolicySettingsItem;
import com.valtalor.arca.models.PolicyUserSettings;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONObject;

public class PolicyService extends BaseService {

    /**
     * Used only by the debug log in parsePolicyResponse.
     */
    private static final String TAG = "PolicyService";

    /**
     * Posts the current language as "lan". The result comes back only through the listener, never
     * as a return value. With a null listener the request still runs, but its result is dropped.
     */
    public static void getPolicy(final ResponsePolicyListener listener) {

        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlPolicy())
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            // The parsed Policy is null if the body is not JSON or the model
                            // constructor throws. It is passed alongside whatever WSError.check
                            // makes of the same body, with a null VolleyError.
                            listener.onResponse(parsePolicyResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The shared error hook runs before the listener. The listener then gets a
                        // null model and a null WSError, so the VolleyError is the only signal of
                        // failure.
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Logs the raw body at debug level before parsing. Any exception from JSONObject or the Policy
     * constructor is printed and swallowed, leaving the null result.
     */
    private static Policy parsePolicyResponse(String response) {
        Log.d(TAG, "parsePolicyResponse: " + response);
        Policy policy = null;
        try {
            policy = new Policy(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policy;
    }

    /**
     * Same request and callback flow as getPolicy, against the policy settings endpoint and
     * returning PolicySettings.
     */
    public static void getPolicySettings(final ResponsePolicySettingsListener listener) {

        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlPolicySettings())
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePolicySettingsResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Returns null when the body is not JSON or PolicySettings rejects it; the exception is only
     * printed.
     */
    private static PolicySettings parsePolicySettingsResponse(String response) {
        PolicySettings policySettings = null;
        try {
            policySettings = new PolicySettings(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policySettings;
    }

    /**
     * Same flow as getPolicy, against the age endpoint and returning PolicyAge.
     */
    public static void getPolicyAge(final ResponsePolicyAgeListener listener) {

        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlPolicyAge())
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePolicyAgeResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Returns null on malformed JSON or on a constructor exception, so the listener may receive a
     * null PolicyAge next to a WSError.
     */
    private static PolicyAge parsePolicyAgeResponse(String response) {
        PolicyAge policyAge = null;
        try {
            policyAge = new PolicyAge(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyAge;
    }

    /**
     * Callback shape shared by these fetches. On success volleyError is null. On a transport
     * failure both the model and the WSError are null.
     */
    public static interface ResponsePolicyListener {
        void onResponse(Policy policy, WSError error, VolleyError volleyError);
    }

    public static interface ResponsePolicySettingsListener {
        void onResponse(PolicySettings policySettings, WSError error, VolleyError volleyError);
    }

    public static interface ResponsePolicyAgeListener {
        void onResponse(PolicyAge policyAge, WSError error, VolleyError volleyError);
    }

    /**
     * Unlike the other fetches in this class, it also posts the user id, so the settings returned
     * belong to one user.
     */
    public static void getUserSettings(long userId, final ResponseUserSettingsListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlPolicyUserSettings())
                .addParam("user_id", userId)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseUserSettingsResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Any parse failure yields null; the exception is printed and not rethrown.
     */
    private static PolicyUserSettings parseUserSettingsResponse(String response) {
        PolicyUserSettings policyUserSettings = null;
        try {
            policyUserSettings = new PolicyUserSettings(new JSONObject(response));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyUserSettings;
    }

    /**
     * policyUserSettings and its privacy list are dereferenced before any request is built, so
     * both must be non-null or this throws on the calling thread.
     */
    public static void saveUserSettings(long userId, final PolicyUserSettings policyUserSettings, final SimpleResponseListener listener) {
        StringBuilder sbPrivacy = new StringBuilder();
        // Privacy items are packed as id,flag pairs joined by semicolons, and the separator is
        // added only once the builder already holds text. For example, item 3 checked and item 7
        // unchecked give "3,1;7,0". An empty list sends an empty string.
        for (PolicySettingsItem policySettingsItem : policyUserSettings.privacy) {
            sbPrivacy.append(sbPrivacy.length() > 0 ? ";" : "").append(policySettingsItem.id).append(",").append(policySettingsItem.checked ? "1" : "0");
        }
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlPolicyUserSettingsSave())
                .addParam("user_id", userId)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("age", policyUserSettings.age)
                .addParam("privacy", sbPrivacy.toString())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            // Success is judged only by WSError.isError on the body; no model is
                            // parsed from the reply.
                            listener.onResponse(!WSError.isError(response));
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            // A transport failure reports false, the same as a server-side error,
                            // so callers cannot tell the two apart from this callback.
                            listener.onResponse(false);
                        }
                    }
                })
                .build();
    }

    /**
     * Same convention as the other listeners: a VolleyError comes with a null model and a null
     * WSError.
     */
    public static interface ResponseUserSettingsListener {
        void onResponse(PolicyUserSettings policyUserSettings, WSError error, VolleyError volleyError);
    }
}
