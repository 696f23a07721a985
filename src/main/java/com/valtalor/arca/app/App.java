/*
 * Keeps the process-wide Application instance, starts Firebase and the service layer, and sends
 * connection failures to one offline screen. connectionError opens NoConnectionActivity in a fresh
 * task and sets a flag so later calls are ignored. A lifecycle callback clears that flag whenever
 * any other activity is created, so the next outage opens the screen again.
 */
package com.valtalor.arca.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.valtalor.arca.app.disconnected.NoConnectionActivity;
import com.valtalor.arca.services.BaseService;

public class App extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the Application has been created.
     */
    private static App sInstance;

    // Set when the offline screen is opened, so requests failing together open it only once.
    private boolean mConnectionError;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        FirebaseApp.initializeApp(this);
        BaseService.init(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Any other screen opening means the offline screen was left, so a later outage
                // opens it again.
                if (!(activity instanceof NoConnectionActivity)) mConnectionError = false;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * NEW_TASK is needed because this starts from the Application context rather than an activity,
     * and CLEAR_TASK drops the current back stack. For example, if three requests fail together,
     * the first call sets the flag and opens the screen, and the other two return at the guard.
     */
    public void connectionError() {
        if (mConnectionError) return;
        mConnectionError = true;
        startActivity(new Intent(this, NoConnectionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
