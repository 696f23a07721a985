package com.valtalor.arca.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server dates are "yyyy-MM-dd" and date-times "yyyy-MM-dd HH:mm:ss". Parsing gives null on bad
 * input and formatting a null date gives "".
 */
public class DateUtil {

    private static final Locale SPANISH = new Locale("es", "ES");

    public static Date parseDateTime(String value) {
        return parse(value, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseDate(String value) {
        return parse(value, "yyyy-MM-dd");
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd", Locale.US);
    }

    /**
     * Long date without the time, e.g. "viernes 5 de abril".
     */
    public static String formatLongDate(Date date) {
        return format(date, "EEEE d 'de' MMMM", SPANISH);
    }

    public static String formatTime(Date date) {
        return format(date, "HH:mm", SPANISH);
    }

    public static String formatSimpleDate(Date date) {
        return format(date, "dd/MM", SPANISH);
    }

    public static String formatList(Date date) {
        return format(date, "dd/MM/yyyy", SPANISH);
    }

    private static Date parse(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(Date date, String pattern, Locale locale) {
        return date == null ? "" : new SimpleDateFormat(pattern, locale).format(date);
    }
}
