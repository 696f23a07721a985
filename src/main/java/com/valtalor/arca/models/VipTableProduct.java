/*
 * Holds one VIP table offer (id, pax, price, price to pay, icon, hour, advert) and maps it to and
 * from a JSON object whose keys all carry a table_ prefix.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTableProduct {
    public long id;
    public String pax;
    public double price;
    public double price_to_pay;
    public String icon_image;
    public String hour;
    public String advert;

    public VipTableProduct(long id, String pax, double price, double price_to_pay, String icon_image, String hour, String advert) {
        this.id = id;
        this.pax = pax;
        this.price = price;
        this.price_to_pay = price_to_pay;
        this.icon_image = icon_image;
        this.hour = hour;
        this.advert = advert;
    }

    public VipTableProduct(JSONObject js) throws JSONException {
        // All seven keys are required; any missing one makes its getter throw JSONException, so a
        // partial object cannot be built.
        this(js.getLong("table_id"), js.getString("table_pax"), js.getDouble("table_price"), js.getDouble("table_price_to_pay"), js.getString("table_icon_image"), js.getString("table_hour"), js.getString("table_advert"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject js = new JSONObject();

        // Writes under the same prefixed keys the JSON constructor reads, so toJs output can be
        // parsed back.
        js.put("table_id", this.id);
        js.put("table_pax", this.pax);
        js.put("table_price", this.price);
        js.put("table_price_to_pay", this.price_to_pay);
        js.put("table_icon_image", this.icon_image);
        js.put("table_hour", this.hour);
        js.put("table_advert", this.advert);

        return js;
    }
}
