/*
 * Groups VipTableDrinkItem entries under a category name, read from category_name and an optional
 * drinks array and written back with the same keys.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipTableDrinkCategory {
    public String name;
    public List<VipTableDrinkItem> drinks;

    public VipTableDrinkCategory(String name) {
        this.name = name;
        this.drinks = new ArrayList<>();
    }

    public VipTableDrinkCategory(JSONObject json_object) throws JSONException {
        this(
                json_object.getString("category_name")
        );
        // Without a drinks key the list stays empty and toJs still writes an empty drinks array;
        // each element must be a JSON object, or getJSONObject throws JSONException.
        if(json_object.has("drinks")) {
            JSONArray json_array_drinks = json_object.getJSONArray("drinks");
            for (int i = 0; i < json_array_drinks.length(); i++) {
                drinks.add(new VipTableDrinkItem(
                        json_array_drinks.getJSONObject(i)
                ));
            }
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("category_name", name);

        JSONArray json_array_drinks = new JSONArray();
        for (VipTableDrinkItem drink : drinks) {
            json_array_drinks.put(drink.toJs());
        }
        json_object.put("drinks", json_array_drinks);
        return json_object;
    }
}
