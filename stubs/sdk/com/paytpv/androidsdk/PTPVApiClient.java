// Stand-in for the PayTPV Android SDK's API client: a billing stand-in that answers every request with an error unless a test sets sAccept.
package com.paytpv.androidsdk;

import android.content.Context;

import com.paytpv.androidsdk.Interfaces.PTPVCallbacks;
import com.paytpv.androidsdk.Model.Basic.PTPVCard;
import com.paytpv.androidsdk.Model.Basic.PTPVConfiguration;
import com.paytpv.androidsdk.Model.Basic.PTPVError;
import com.paytpv.androidsdk.Model.Basic.PTPVPurchaseDetails;
import com.paytpv.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchase;
import com.paytpv.androidsdk.Model.PTPVRequests.User.PTPVAddUser;

import java.math.BigInteger;
import java.security.MessageDigest;

public class PTPVApiClient {

    // Test switch: only tests (in this package) may set it; when true, requests succeed with ids derived from the card.
    static boolean sAccept = false;

    private static PTPVApiClient sInstance;

    private PTPVConfiguration mConfiguration;

    private PTPVApiClient() {
    }

    public static PTPVApiClient getInstance(Context context) {
        if (sInstance == null) sInstance = new PTPVApiClient();
        return sInstance;
    }

    public void setConfiguration(PTPVConfiguration configuration) {
        mConfiguration = configuration;
    }

    public void addUser(PTPVCard card, PTPVCallbacks.AddUserResponse callback) {
        if (!sAccept) {
            callback.returnAddUserError(new PTPVError());
            return;
        }
        String hash = sha256Hex(card.getNumber() + card.getExpiryDate());
        callback.returnAddUserResponse(new PTPVAddUser(
                String.valueOf(Long.parseLong(hash.substring(0, 8), 16)), hash.substring(8, 40)));
    }

    public void executePurchase(PTPVPurchaseDetails details, PTPVCallbacks.ExecutePurchaseResponse callback) {
        if (!sAccept) {
            callback.returnExecutePurchaseError(new PTPVError());
            return;
        }
        callback.returnExecutePurchaseResponse(new PTPVExecutePurchase());
    }

    private static String sha256Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
