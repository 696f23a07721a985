/*
 * Describes one VIP table category, with price, people, name, description and icon_color, holding
 * VipTableProduct entries under mesas. The five scalar keys are required when reading. mesas is
 * optional and defaults to an empty list, while toJs always writes a mesas array built from each
 * entry's toJs.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipTableCategory {
    public double price;
    /**
     * Kept as the string read from JSON, not parsed into a number.
     */
    public String people;
    public String name;
    public String description;
    public String icon_color;
    public List<VipTableProduct> mesas;

    public VipTableCategory(double price, String people, String name, String description, String icon_color) {
        this.price = price;
        this.people = people;
        this.name = name;
        this.description = description;
        this.icon_color = icon_color;
        this.mesas = new ArrayList<>();
    }

    public VipTableCategory(JSONObject json_object) throws JSONException {
        this(
                json_object.getDouble("price"),
                json_object.getString("people"),
                json_object.getString("name"),
                json_object.getString("description"),
                json_object.getString("icon_color")
        );
        // An absent mesas key leaves the list created by the plain constructor empty, the same
        // result as a present but empty array.
        if(json_object.has("mesas")) {
            JSONArray json_array_mesas = json_object.getJSONArray("mesas");
            for (int i = 0; i < json_array_mesas.length(); i++) {
                mesas.add(new VipTableProduct(
                        json_array_mesas.getJSONObject(i)
                ));
            }
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("price", price);
        json_object.put("people", people);
        json_object.put("name", name);
        json_object.put("description", description);
        json_object.put("icon_color", icon_color);

        JSONArray json_array_mesas = new JSONArray();
        for (VipTableProduct mesa : mesas) {
            json_array_mesas.put(mesa.toJs());
        }
        json_object.put("mesas", json_array_mesas);
        return json_object;
    }
}
