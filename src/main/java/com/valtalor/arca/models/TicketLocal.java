/*
 * Pairs a Local with its ticket categories in one flat JSON object. The Local is built from and
 * written to the top-level keys, and the categories sit beside them as a categories array of
 * TicketCategory objects.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketLocal {
    public Local local;
    public List<TicketCategory> categories;

    public TicketLocal(Local local, List<TicketCategory> categories) {
        this.local = local;
        this.categories = categories;
    }

    public TicketLocal(JSONObject json_object) throws JSONException {
        this(
                new Local(json_object),
                new ArrayList<TicketCategory>()
        );
        // categories is required; a missing key throws JSONException.
        JSONArray json_array_categories = json_object.getJSONArray("categories");
        for (int i = 0; i < json_array_categories.length(); i++) {
            categories.add(new TicketCategory(json_array_categories.getJSONObject(i)));
        }
    }

    public JSONObject toJs() throws JSONException {
        // Starts from the object returned by local.toJs() and adds categories to it, so any
        // categories key that object carried is replaced.
        JSONObject json_object = local.toJs();
        JSONArray json_array_categories = new JSONArray();
        for (TicketCategory category : categories) {
            json_array_categories.put(category.toJs());
        }
        json_object.put("categories", json_array_categories);
        return json_object;
    }
}
