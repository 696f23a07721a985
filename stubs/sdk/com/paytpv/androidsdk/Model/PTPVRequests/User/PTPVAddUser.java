// Stand-in for the PayTPV Android SDK's add-user answer: the gateway's card-holder id and token.
package com.paytpv.androidsdk.Model.PTPVRequests.User;

public class PTPVAddUser {

    private final String mUserId;
    private final String mUserToken;

    public PTPVAddUser(String userId, String userToken) {
        mUserId = userId;
        mUserToken = userToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserToken() {
        return mUserToken;
    }
}
