// Stand-in for FirebaseUI Auth's AuthUI: the sign-in intent opens PhoneSignInActivity, where the phone number is typed.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Ignores the provider list, unlike FirebaseUI; build() needs FirebaseApp.initializeApp first and
 * passes only the theme to PhoneSignInActivity.
 */
public class AuthUI {

    private static final AuthUI sInstance = new AuthUI();

    public static AuthUI getInstance() {
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        private int mTheme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            mTheme = theme;
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getInstance().getApplicationContext(), PhoneSignInActivity.class)
                    .putExtra(PhoneSignInActivity.EXTRA_THEME, mTheme);
        }
    }

    public static class IdpConfig {
        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
