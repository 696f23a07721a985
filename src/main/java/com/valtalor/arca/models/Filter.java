package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {

    public long id;
    public String name;
    public boolean active;

    /**
     * filter_id and filter_name are required. filter_active is 1 or 0; a missing or null flag
     * leaves the filter active.
     */
    public Filter(JSONObject o) throws JSONException {
        this.id = o.getLong("filter_id");
        this.name = o.getString("filter_name");
        this.active = o.optInt("filter_active", 1) == 1;
    }

}
