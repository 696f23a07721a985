/*
 * Associates a vip_table_id with a price, read from and written to JSON keys of the same names;
 * both keys are required, so a missing one makes the JSON constructor throw JSONException.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTablePriceSpecial {
    public long vip_table_id;
    public double price;

    public VipTablePriceSpecial(long vip_table_id, double price) {
        this.vip_table_id = vip_table_id;
        this.price = price;
    }

    public VipTablePriceSpecial(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("vip_table_id"),
                json_object.getDouble("price")
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("vip_table_id", vip_table_id);
        json_object.put("price", price);
        return json_object;
    }
}
