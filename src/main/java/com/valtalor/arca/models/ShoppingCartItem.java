/*
 * Holds one cart entry made of a product, a quantity, an int type code and a date string, and
 * converts it to and from a JSON object with keys product, amount, type and date. The nested
 * product goes through Product's own JSON constructor and toJs.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartItem {

    public Product product;
    public int amount;
    public int type;
    public String date;

    /**
     * Type codes 1 to 6 for the type field; the constructors store any int as given without
     * checking it against these.
     */
    public final static int TYPE_EVENT = 1;
    public final static int TYPE_PROMOTIONS = 2;
    public final static int TYPE_PRODUCTS = 3;
    public final static int TYPE_VIP = 4;
    public final static int TYPE_VIP_DRINK = 5;
    public final static int TYPE_EVENT_COMMISSION = 6;

    public ShoppingCartItem(Product product, int amount, int type){
        // Fills date with a fixed default string, so an item built without a date still writes a
        // non-null date key.
        this(product, amount, type, "2018-01-01");
    }

    public ShoppingCartItem(Product product, int amount, int type, String date){
        this.product = product;
        this.amount = amount;
        this.type = type;
        this.date = date;
    }

    public ShoppingCartItem(JSONObject json_object) throws JSONException {
        // Every key is required: a missing product, amount, type or date makes the org.json getter
        // throw JSONException.
        this(new Product(json_object.getJSONObject("product")), json_object.getInt("amount"), json_object.getInt("type"), json_object.getString("date"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("product", product.toJs());
        json_object.put("amount", amount);
        json_object.put("type", type);
        json_object.put("date", date);
        return json_object;
    }

}
