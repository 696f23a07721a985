/*
 * Holds an alert message and a show_again string, read from and written to JSON keys of the same
 * names.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketShareAlert {
    public String message;
    public String show_again;

    public TicketShareAlert(String message, String show_again) {
        this.message = message;
        this.show_again = show_again;
    }

    /**
     * Both keys are required and read as strings; show_again stays a String and is not converted
     * to a boolean.
     */
    public TicketShareAlert(JSONObject json_object) throws JSONException {
        this(
                json_object.getString("message"),
                json_object.getString("show_again")
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("message", message);
        json_object.put("show_again", show_again);
        return json_object;
    }
}
