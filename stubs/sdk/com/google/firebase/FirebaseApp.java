// Stand-in for Firebase's FirebaseApp: holds the application context the other Firebase stand-ins need.
package com.google.firebase;

import android.content.Context;

/**
 * getInstance throws until initializeApp runs; each initializeApp call replaces the instance.
 */
public class FirebaseApp {

    private static FirebaseApp sInstance;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static FirebaseApp initializeApp(Context context) {
        sInstance = new FirebaseApp(context.getApplicationContext());
        return sInstance;
    }

    public static FirebaseApp getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("FirebaseApp.initializeApp(context) was not called");
        return sInstance;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
