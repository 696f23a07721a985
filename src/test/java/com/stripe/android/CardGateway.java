package com.stripe.android;

/** Lets a test make the Stripe stand-in accept; reset it to false after. */
public final class CardGateway {

    private CardGateway() {
    }

    public static void accept(boolean accept) {
        Stripe.sAccept = accept;
    }
}
