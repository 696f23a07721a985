package com.paytpv.androidsdk;

/** Lets a test make the PayTPV stand-in accept; reset it to false after. */
public final class CardGateway {

    private CardGateway() {
    }

    public static void accept(boolean accept) {
        PTPVApiClient.sAccept = accept;
    }
}
