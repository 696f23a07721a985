/*
 * Asks the server for version information for this client and passes the parsed Version, with
 * WSError.check(response), to the listener. It posts the user id, the telf value, a fixed
 * "android" type and the current language. Transport failures go through BaseService.checkError
 * and reach the listener as a lone VolleyError, with the model and WSError both null.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.Version;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONObject;

public class VersionService extends BaseService {

    public static interface ResponseVersionListener {
        void onResponse(Version version, WSError error, VolleyError volleyError);
    }

    public static void getVersion(long userId, String telf, final ResponseVersionListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlVersion())
                .addParam("user_id", userId)
                .addParam("telf", telf)
                .addParam("type", "android")
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseVersionResponse(response), WSError.check(response), null);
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
     * The whole body is handed to the Version constructor. Non-JSON input or a constructor
     * exception is printed and yields null.
     */
    private static Version parseVersionResponse(String response) {
        Version version = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            version = new Version(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
