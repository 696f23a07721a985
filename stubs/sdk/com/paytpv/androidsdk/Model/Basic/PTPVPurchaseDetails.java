// Stand-in for the PayTPV Android SDK's purchase details: amount in cents, currency and the merchant's order reference.
package com.paytpv.androidsdk.Model.Basic;

public class PTPVPurchaseDetails {

    private final String mAmount;
    private final String mCurrency;
    private final String mOrder;

    public PTPVPurchaseDetails(String amount, String currency, String order) {
        mAmount = amount;
        mCurrency = currency;
        mOrder = order;
    }
}
