/*
 * Holds the current and total stock for one event ticket, plus its type, and converts it to and
 * from JSON.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTicketStock {

    public long id;
    public int stock;
    public int total_stock;
    public String type;

    public EventTicketStock(long id, int stock, int total_stock, String type) {
        this.id = id;
        this.stock = stock;
        this.total_stock = total_stock;
        this.type = type;
    }

    public EventTicketStock(JSONObject o) throws JSONException {
        // The id is read from event_ticket_id, and toJs writes it back under the same key. Every
        // key is required.
        this(o.getLong("event_ticket_id"), o.getInt("stock"), o.getInt("total_stock"), o.getString("type"));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("event_ticket_id", this.id);
        o.put("stock", this.stock);
        o.put("total_stock", this.total_stock);
        o.put("type", this.type);

        return o;
    }

}
