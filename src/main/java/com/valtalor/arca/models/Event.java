/*
 * Holds one event listing and converts it to and from JSON, using event_-prefixed keys plus
 * local_name and distancia. The JSON constructor requires the id, the name and both dates, and
 * supplies defaults for every other key, so partial records still build.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    public long id;
    public String local_name;
    public String name;
    public String description;
    public String information;
    public String image;
    public String start_date;
    public String expiration_date;
    public int day_of_week;
    public double price;
    public int discount;
    public int stock;
    public double distancia;

    /**
     * The name, description, image and both dates go through StringUtil.checkNull, while
     * local_name and information are stored exactly as passed.
     */
    public Event(long id, String local_name, String name, String description, String information, String image, String start_date, String expiration_date, int day_of_week, double price, int discount, int stock, double distancia) {
        this.id = id;
        this.local_name = local_name;
        this.name = StringUtil.checkNull(name);
        this.description = StringUtil.checkNull(description);
        this.information = information;
        this.image = StringUtil.checkNull(image);
        this.start_date = StringUtil.checkNull(start_date);
        this.expiration_date = StringUtil.checkNull(expiration_date);
        this.day_of_week = day_of_week;
        this.price = price;
        this.discount = discount;
        this.stock = stock;
        this.distancia = distancia;
    }

    public Event(JSONObject o) throws JSONException {
        // isNull is true both for a missing key and for JSON null, so each numeric field becomes 0
        // in either case. The text fields use has and fall back to an empty string only when the
        // key is missing. For example,
        // {"event_id":5,"event_name":"X","event_start_date":"a","event_expiration_date":"b"}
        // yields price 0, stock 0 and an empty description.
        this(o.getLong("event_id"), o.has("local_name") ? o.getString("local_name") : "", o.getString("event_name"),
                o.has("event_description") ? o.getString("event_description") : "", o.has("event_information") ? o.getString("event_information") : "",
                o.has("event_image") ? o.getString("event_image") : "", o.getString("event_start_date"), o.getString("event_expiration_date"),
                o.isNull("event_day_of_week") ? 0 : o.getInt("event_day_of_week"), o.isNull("event_price") ? 0 : o.getDouble("event_price"),
                o.isNull("event_discount") ? 0 : o.getInt("event_discount"), (o.has("event_stock") && !o.isNull("event_stock")) ? o.getInt("event_stock") : 0,
                o.has("distancia") && !o.isNull("distancia") ? o.getDouble("distancia") : 0);
    }

    /**
     * Writes every field, so a parsed event that is serialized again carries the filled-in
     * defaults rather than the absent keys.
     */
    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_id", this.id);
        o.put("local_name", this.local_name);
        o.put("event_name", this.name);
        o.put("event_description", this.description);
        o.put("event_information", this.information);
        o.put("event_image", this.image);
        o.put("event_start_date", this.start_date);
        o.put("event_expiration_date", this.expiration_date);
        o.put("event_day_of_week", this.day_of_week);
        o.put("event_price", this.price);
        o.put("event_discount", this.discount);
        o.put("event_stock", this.stock);
        o.put("distancia", this.distancia);

        return o;
    }

}
