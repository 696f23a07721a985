/*
 * Holds an age question with a title, a subtitle and two options, plus the chosen selection, and
 * converts it to and from JSON.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyAge {

    public String title;
    public String subtitle;
    public String option1;
    public String option2;
    public int selection;

    public PolicyAge(String title, String subtitle, String option1, String option2, int selection) {
        this.title = title;
        this.subtitle = subtitle;
        this.option1 = option1;
        this.option2 = option2;
        this.selection = selection;
    }

    public PolicyAge(JSONObject o) throws JSONException {
        // selection becomes -1 when the key is absent. toJs always writes it, so a serialized
        // object that is read back keeps its value.
        this(o.getString("titulo"), o.getString("subtitulo"), o.getString("option1"), o.getString("option2"), o.has("selection") ? o.getInt("selection") : -1);
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("titulo", title);
        o.put("subtitulo", subtitle);
        o.put("option1", option1);
        o.put("option2", option2);
        o.put("selection", selection);
        return o;
    }

}
