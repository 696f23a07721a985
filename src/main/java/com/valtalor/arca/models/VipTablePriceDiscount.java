/*
 * Pairs an int day with a double discount, mapped to and from JSON keys day and discount, and
 * converts the day into a java.util.Calendar day-of-week constant.
 */
package com.valtalor.arca.models;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTablePriceDiscount {
    public int day;
    public double discount;

    public VipTablePriceDiscount(int day, double discount) {
        this.day = day;
        this.discount = discount;
    }

    public VipTablePriceDiscount(JSONObject json_object) throws JSONException {
        this(
                json_object.getInt("day"),
                json_object.getDouble("discount")
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("day", day);
        json_object.put("discount", discount);
        return json_object;
    }

    // Maps day 7 to Calendar.SUNDAY (1) and every other day to day + 1
    public int getCalendarDay(){
        int day = this.day;
        // Under this mapping days run from Monday as 1 to Sunday as 7: 1 gives 2
        // (Calendar.MONDAY), 6 gives 7 (Calendar.SATURDAY), and 7 wraps to 1; any other value is
        // incremented without a range check.
        if (day == 7) {
            return Calendar.SUNDAY;
        }
        return day + 1;
    }
}
