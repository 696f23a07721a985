/*
 * Holds a privacy settings page with a list of PolicySettingsItem entries and converts it to and
 * from JSON. getItemsForWS builds a compact string of the item ids and their checked flags.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicySettings {

    public String title;
    public String subtitle;
    public String text_settings;
    public List<PolicySettingsItem> items;

    public PolicySettings(String title, String subtitle, String text_settings, List<PolicySettingsItem> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.text_settings = text_settings;
        this.items = items;
    }

    public PolicySettings(JSONObject o) throws JSONException {
        // The empty list passed here is the one the loop below appends to. Like the three text
        // keys, items is required, and getJSONArray throws when it is missing.
        this(o.getString("title"), o.getString("subtitle"), o.getString("text_settings"), new ArrayList<PolicySettingsItem>());
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            this.items.add(new PolicySettingsItem(items.getJSONObject(i)));
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("title", this.title);
        o.put("subtitle", this.subtitle);
        o.put("text_settings", this.text_settings);
        JSONArray items = new JSONArray();
        for (PolicySettingsItem item : this.items) {
            items.put(item.toJs());
        }
        o.put("items", items);
        return o;
    }

    /**
     * Joins the items as id,flag pairs separated by semicolons. For example, ids 3 (checked) and 7
     * (unchecked) give "3,1;7,0", and an empty list gives an empty string.
     */
    public String getItemsForWS() {
        StringBuilder sb = new StringBuilder();
        for (PolicySettingsItem item : this.items) {
            // The separator is skipped only before the first pair, since every later pass finds
            // the builder non-empty.
            sb.append(sb.length() > 0 ? ";" : "");
            sb.append(item.id);
            sb.append(",");
            sb.append(item.checked ? "1" : "0");
        }
        return sb.toString();
    }

}
