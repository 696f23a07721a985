package com.valtalor.arca.util;

import java.util.Calendar;

/**
 * Checks of the credit card form fields.
 */
public class CardUtil {

    /**
     * The number may carry the spaces of its formatting; it passes the Luhn check.
     */
    public static boolean validateNumber(String value) {
        String digits = value.replace(" ", "");
        if (!digits.matches("\\d{13,19}")) return false;
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * "MM/YY" with a real month, read as 20YY, not before the current month.
     */
    public static boolean validateDate(String value) {
        if (!value.matches("\\d{2}/\\d{2}")) return false;
        int month = Integer.parseInt(value.substring(0, 2));
        int year = 2000 + Integer.parseInt(value.substring(3));
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12
                && (year > currentYear || year == currentYear && month >= currentMonth);
    }

    public static boolean validateCVV(String value) {
        return value.matches("\\d{3,4}");
    }

    public static boolean validateName(String value) {
        return value.trim().matches("[\\p{L} ]+");
    }
}
