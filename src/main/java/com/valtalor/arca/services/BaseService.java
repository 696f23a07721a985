/*
 * Shared base for the static service classes: it holds the Context every request builder is given
 * and sends Volley failures to the log and, for network errors, to the app's connection handler.
 */
package com.valtalor.arca.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.valtalor.arca.app.App;

public class BaseService {

    private static final String TAG = "BaseService";

    public interface SimpleResponseListener {
        void onResponse(boolean success);
    }

    /**
     * Null until init stores a context.
     */
    public static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    protected static void checkError(VolleyError volleyError) {
        Log.d(TAG, "checkError: " + volleyError.getMessage());
        if (volleyError instanceof NetworkError) {
            Log.d(TAG, "checkError: " + volleyError.getMessage());
            App.getInstance().connectionError();
        }
    }
}
