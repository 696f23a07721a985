package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTableDrinkItem {

    public long id;
    public String name;
    public String description;
    public double price;
    public int stock;

    /**
     * Every key is required. A null drink_description reads as the text "null", which the screen
     * treats as no description.
     */
    public VipTableDrinkItem(JSONObject o) throws JSONException {
        this.id = o.getLong("drink_id");
        this.name = o.getString("drink_name");
        this.description = o.getString("drink_description");
        this.price = o.getDouble("drink_price");
        this.stock = o.getInt("drink_stock");
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("drink_id", this.id);
        o.put("drink_name", this.name);
        o.put("drink_description", this.description);
        o.put("drink_price", this.price);
        o.put("drink_stock", this.stock);
        return o;
    }

}
