/*
 * Holds a user's id, token, name, surname, username, avatar, contact details and PIN preference,
 * mapped to and from JSON keys prefixed with user_ except avatar. Only user_id is required when
 * reading; every other key falls back to an empty string or false, and toJs writes all nine keys.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public long id;
    public String token;
    public String name;
    public String surname;
    public String username;
    public String avatar;
    public String email;
    public String phone;
    public boolean use_pin;

    public User(long id, String token, String name, String surname, String username, String avatar, String email, String phone, boolean use_pin) {
        this.id = id;
        this.token = token;
        this.name = name;
        this.surname = surname;
        this.username = username;
        this.avatar = avatar;
        this.email = email;
        this.phone = phone;
        this.use_pin = use_pin;
    }

    /**
     * A JSON object lacking user_id throws JSONException; one holding only user_id yields a User
     * with empty strings for every text field and use_pin false.
     */
    public User(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("user_id"),
                json_object.has("user_token") ? json_object.getString("user_token") : "",
                json_object.has("user_name") ? json_object.getString("user_name") : "",
                json_object.has("user_surname") ? json_object.getString("user_surname") : "",
                json_object.has("user_username") ? json_object.getString("user_username") : "",
                json_object.has("avatar") ? json_object.getString("avatar") : "",
                json_object.has("user_email") ? json_object.getString("user_email") : "",
                json_object.has("user_phone") ? json_object.getString("user_phone") : "",
                json_object.has("user_use_pin") ? (1 == json_object.getInt("user_use_pin")) : false
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject js = new JSONObject();
        js.put("user_id", id);
        js.put("user_token", token);
        js.put("user_name", name);
        js.put("user_surname", surname);
        js.put("user_username", username);
        js.put("avatar", avatar);
        js.put("user_email", email);
        js.put("user_phone", phone);
        // Written as 1 or 0; the constructor reads it back as true only for 1, so any other stored
        // int such as 2 becomes false.
        js.put("user_use_pin", use_pin ? 1 : 0);
        return js;
    }
}
