// Stand-in for the Stripe Android SDK's Stripe client: a billing stand-in that declines every card unless a test sets sAccept.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Stripe {

    // Test switch: only tests (in this package) may set it; when true, cards get a token derived from them.
    static boolean sAccept = false;

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(Card card, TokenCallback callback) {
        if (!sAccept) {
            callback.onError(new Exception("Card declined (Stripe stand-in)"));
            return;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (card.getNumber() + card.getExpMonth() + card.getExpYear()).getBytes("UTF-8"));
            callback.onSuccess(new Token("tok_" + String.format("%064x", new BigInteger(1, hash)).substring(0, 24)));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
