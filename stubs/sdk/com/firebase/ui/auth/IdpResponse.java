// Stand-in for FirebaseUI Auth's IdpResponse: reads the phone number PhoneSignInActivity hands back.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private final String mPhoneNumber;

    private IdpResponse(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(PhoneSignInActivity.EXTRA_PHONE)) return null;
        return new IdpResponse(data.getStringExtra(PhoneSignInActivity.EXTRA_PHONE));
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
