/*
 * Carries a version string, a url, a text and an int omitir, read from and written to JSON keys of
 * the same names; all four keys are required, so a missing one makes the JSON constructor throw
 * JSONException.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
    public String version;
    public String url;
    public String text;
    /**
     * Kept as the raw int from JSON; no mapping to a boolean happens here.
     */
    public int omitir;

    public Version(String version, String url, String text, int omitir) {
        this.version = version;
        this.url = url;
        this.text = text;
        this.omitir = omitir;
    }

    public Version(JSONObject json_object) throws JSONException {
        this(
                json_object.getString("version"),
                json_object.getString("url"),
                json_object.getString("text"),
                json_object.getInt("omitir")
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("version", version);
        json_object.put("url", url);
        json_object.put("text", text);
        json_object.put("omitir", omitir);
        return json_object;
    }
}
