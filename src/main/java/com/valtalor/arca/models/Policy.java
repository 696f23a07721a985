/*
 * Holds a policy title and text and maps them to and from JSON under titulo_politica and
 * texto_politica, both of which are required when reading.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Policy {

    public String title;
    public String text;

    public Policy(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public Policy(JSONObject o) throws JSONException {
        this(o.getString("titulo_politica"), o.getString("texto_politica"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("titulo_politica", title);
        o.put("texto_politica", text);

        return o;
    }

}
