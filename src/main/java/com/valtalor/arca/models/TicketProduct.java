/*
 * Describes one ticket product together with its transaction and invitation data, mapped to and
 * from a flat JSON object. The JSON constructor treats some keys as required and supplies defaults
 * for others. toJs writes every field, so a product read with defaults gains those keys, holding
 * the default values, when written back.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketProduct {
    public long id;
    public String name;
    public double price;
    public String date;
    public int type;
    public String image;
    public String information;
    public long transaction_id;
    public String transaction_hash;
    public String transaction_code;
    public String transaction_date;
    /**
     * true only when the JSON holds the int 1; for example a value of 2 reads as false and is
     * later written back as 0.
     */
    public boolean invitation;
    public String name_user_invitation;

    public TicketProduct(long id, String name, double price, String date, int type, String image, String information, long transaction_id, String transaction_hash, String transaction_code, String transaction_date, boolean invitation, String name_user_invitation) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.date = date;
        this.type = type;
        this.image = image;
        this.information = information;
        this.transaction_id = transaction_id;
        this.transaction_hash = transaction_hash;
        this.transaction_code = transaction_code;
        this.transaction_date = transaction_date;
        this.invitation = invitation;
        this.name_user_invitation = name_user_invitation;
    }

    /**
     * Required keys are product_id, product_name, date, type, image, information, transaction_hash
     * and transaction_code, and a missing one throws JSONException. price and transaction_id
     * default to 0, transaction_date and name_user_invitation to an empty string, and invitation
     * to false.
     */
    public TicketProduct(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("product_id"),
                json_object.getString("product_name"),
                json_object.has("price") ? json_object.getDouble("price") : 0,
                json_object.getString("date"),
                json_object.getInt("type"),
                json_object.getString("image"),
                json_object.getString("information"),
                json_object.has("transaction_id") ? json_object.getLong("transaction_id") : 0,
                json_object.getString("transaction_hash"),
                json_object.getString("transaction_code"),
                json_object.has("transaction_date") ? json_object.getString("transaction_date") : "",
                json_object.has("invitation") ? (json_object.getInt("invitation") == 1) : false,
                json_object.has("name_user_invitation") ? json_object.getString("name_user_invitation") : ""
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("product_id", id);
        json_object.put("product_name", name);
        json_object.put("price", price);
        json_object.put("date", date);
        json_object.put("type", type);
        json_object.put("image", image);
        json_object.put("information", information);
        json_object.put("transaction_id", transaction_id);
        json_object.put("transaction_hash", transaction_hash);
        json_object.put("transaction_code", transaction_code);
        json_object.put("transaction_date", transaction_date);
        // Writes the boolean as 1 or 0, the same int form the constructor reads.
        json_object.put("invitation", this.invitation ? 1 : 0);
        json_object.put("name_user_invitation", name_user_invitation);
        return json_object;
    }
}
