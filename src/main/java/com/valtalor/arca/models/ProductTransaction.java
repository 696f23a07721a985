/*
 * Holds one purchased-product record with its transaction and product ids, product name, numeric
 * type, token and code. It maps to and from JSON under the field names.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTransaction {

    public long transaction_id;
    public long product_id;
    public String product_name;
    public int type;
    public String token;
    public String code;

    public ProductTransaction(long transaction_id, long product_id, String product_name, int type, String token, String code) {
        this.transaction_id = transaction_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.type = type;
        this.token = token;
        this.code = code;
    }

    public ProductTransaction(JSONObject o) throws JSONException {
        // Every key is required, and a missing key or a value of the wrong type makes the
        // constructor throw JSONException.
        this(o.getLong("transaction_id"), o.getLong("product_id"), o.getString("product_name"),
                o.getInt("type"), o.getString("token"), o.getString("code"));
    }

    /**
     * Writes the same six keys the constructor reads, so this output can be parsed back into an
     * equal record.
     */
    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("transaction_id", this.transaction_id);
        o.put("product_id", this.product_id);
        o.put("product_name", this.product_name);
        o.put("type", this.type);
        o.put("token", this.token);
        o.put("code", this.code);
        return o;
    }

}
