/*
 * Holds the user's stored age and privacy choices. Each choice is read from a category/value pair
 * into a PolicySettingsItem.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyUserSettings {

    public int age;
    public List<PolicySettingsItem> privacy;

    public PolicyUserSettings(int age, List<PolicySettingsItem> privacy) {
        this.age = age;
        this.privacy = privacy;
    }

    public PolicyUserSettings(JSONObject o) throws JSONException {
        this(o.getInt("age"), new ArrayList<PolicySettingsItem>());
        JSONArray a = o.getJSONArray("privacy");
        for (int i = 0; i < a.length(); i++) {
            JSONObject privacy_item = a.getJSONObject(i);
            // A value of 1 means checked and any other number means unchecked. The text is left
            // empty because the pair carries none.
            privacy.add(new PolicySettingsItem(privacy_item.getLong("category"), "", privacy_item.getInt("value") == 1));
        }
    }

    /**
     * Each item is written in PolicySettingsItem's own shape (id, item_text, checked), not as the
     * category/value pairs that the constructor reads.
     */
    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("age", this.age);
        JSONArray a = new JSONArray();
        for (PolicySettingsItem item : this.privacy) {
            a.put(item.toJs());
        }
        o.put("privacy", a);
        return o;
    }

}
