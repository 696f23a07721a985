// Stand-in for the Stripe Android SDK's Card: card data and a real validity check (Luhn, expiry, CVC length).
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Luhn doubles every second digit from the right, e.g. 4242424242424242 sums to 80; the number
 * must be 12–19 bare digits, and expiry stays valid through its month.
 */
public class Card {

    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public String getNumber() {
        return mNumber;
    }

    public Integer getExpMonth() {
        return mExpMonth;
    }

    public Integer getExpYear() {
        return mExpYear;
    }

    public String getCVC() {
        return mCvc;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    private boolean validateNumber() {
        if (mNumber == null || !mNumber.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < mNumber.length(); i++) {
            int digit = mNumber.charAt(mNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiryDate() {
        if (mExpMonth == null || mExpYear == null || mExpMonth < 1 || mExpMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return mExpYear > year || (mExpYear == year && mExpMonth >= now.get(Calendar.MONTH) + 1);
    }

    private boolean validateCVC() {
        return mCvc != null && mCvc.matches("[0-9]{3,4}");
    }
}
