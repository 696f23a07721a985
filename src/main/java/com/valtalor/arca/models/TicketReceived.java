/*
 * Describes tickets received from another user: one flat JSON object supplies both the TicketLocal
 * and the sender's user_from_name, user_from_surname, user_from_username and avatar.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketReceived {
    public TicketLocal local;
    public User user;

    public TicketReceived(TicketLocal local, User user) {
        this.local = local;
        this.user = user;
    }

    public TicketReceived(JSONObject json_object) throws JSONException {
        // The sender User gets id 0, empty token, email and phone, and use_pin false, since the
        // JSON carries none of these; toJs writes only the four sender fields back.
        this(
                new TicketLocal(json_object),
                new User(0, "", json_object.getString("user_from_name"), json_object.getString("user_from_surname"), json_object.getString("user_from_username"), json_object.getString("avatar"), "", "", false)
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = local.toJs();
        json_object.put("user_from_name", user.name);
        json_object.put("user_from_surname", user.surname);
        json_object.put("user_from_username", user.username);
        json_object.put("avatar", user.avatar);
        return json_object;
    }
}
