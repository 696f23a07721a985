// Stand-in for the PayTPV Android SDK's card: number, expiry ("MMYY") and CVV handed to the gateway.
package com.paytpv.androidsdk.Model.Basic;

public class PTPVCard {

    private final String mNumber;
    private final String mExpiryDate;
    private final String mCvv;

    public PTPVCard(String number, String expiryDate, String cvv) {
        mNumber = number;
        mExpiryDate = expiryDate;
        mCvv = cvv;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getExpiryDate() {
        return mExpiryDate;
    }
}
