/*
 * Holds one purchasable ticket option for an event, with its price, original price, discount, fee,
 * date and remaining stock. It maps to and from JSON using the same key names as its fields.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTicket {

    public long id;
    public String name;
    public double price;
    public double original_price;
    public double discount;
    public double fee;
    public String date;
    public int stock;

    public EventTicket(long id, String name, double price, double original_price, double discount, double fee, String date, int stock) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.original_price = original_price;
        this.discount = discount;
        this.fee = fee;
        this.date = date;
        this.stock = stock;
    }

    public EventTicket(JSONObject o) throws JSONException {
        // All eight keys are required. Any missing key, or a value that cannot be read as the
        // requested type, makes the constructor throw JSONException.
        this(o.getLong("id"), o.getString("name"), o.getDouble("price"), o.getDouble("original_price"), o.getDouble("discount"), o.getDouble("fee"), o.getString("date"), o.getInt("stock"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", this.id);
        o.put("name", this.name);
        o.put("price", this.price);
        o.put("original_price", this.original_price);
        o.put("discount", this.discount);
        o.put("fee", this.fee);
        o.put("date", this.date);
        o.put("stock", this.stock);

        return o;
    }

}
