/*
 * Represents a named category of ticket products and converts it to and from JSON. The id and name
 * come from category_id and category_name, and one TicketProduct is built per element of the
 * products array; toJs writes the same keys back, so its output can be read by the JSON
 * constructor again.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketCategory {
    public long id;
    public String name;
    public List<TicketProduct> products;

    public TicketCategory(long id, String name, List<TicketProduct> products) {
        this.id = id;
        this.name = name;
        this.products = products;
    }

    public TicketCategory(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("category_id"),
                json_object.getString("category_name"),
                new ArrayList<TicketProduct>()
        );
        // The products key is required here; an empty array yields an empty list, filled into the
        // ArrayList handed to the other constructor.
        JSONArray json_array_products = json_object.getJSONArray("products");
        for (int i = 0; i < json_array_products.length(); i++) {
            products.add(new TicketProduct(json_array_products.getJSONObject(i)));
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("category_id", id);
        json_object.put("category_name", name);
        JSONArray json_array_products = new JSONArray();
        for (TicketProduct product : products) {
            json_array_products.put(product.toJs());
        }
        json_object.put("products", json_array_products);
        return json_object;
    }
}
