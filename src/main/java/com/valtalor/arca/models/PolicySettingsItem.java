/*
 * Holds one consent option with its id, text and checked state, and converts it to and from JSON
 * under id, item_text and checked.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicySettingsItem {

    public long id;
    public String text;
    public boolean checked;

    public PolicySettingsItem(long id, String text, boolean checked) {
        this.id = id;
        this.text = text;
        this.checked = checked;
    }

    public PolicySettingsItem(JSONObject o) throws JSONException {
        // A missing checked key counts as checked, so only an explicit false clears it.
        this(o.getLong("id"), o.getString("item_text"), (!o.has("checked")) || o.getBoolean("checked"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", this.id);
        o.put("item_text", this.text);
        o.put("checked", this.checked);
        return o;
    }

}
