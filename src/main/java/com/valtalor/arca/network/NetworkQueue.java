/*
 * Holds one Volley request queue for the whole process and lets any caller add requests to it.
 */
package com.valtalor.arca.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NetworkQueue {

    private static NetworkQueue sInstance;

    private RequestQueue mRequestQueue;

    private NetworkQueue(Context context) {
        // The application context keeps the queue from holding on to an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * The method is synchronized so that two threads cannot create two queues. Only the first
     * call's context is used; the contexts of later calls are ignored.
     */
    public static synchronized NetworkQueue getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkQueue(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
