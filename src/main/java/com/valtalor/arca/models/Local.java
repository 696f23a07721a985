/*
 * Holds a venue with its location and four nested lists (categories with products, promotions,
 * events and VIP tables) and converts the whole tree to and from JSON. The JSON constructor first
 * builds the scalar fields through the main constructor, which creates the empty lists. It then
 * fills each list from its optional array by delegating to the child type's JSON constructor. toJs
 * reverses this by calling each child's toJs.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Local {

    public long id;
    public String name;
    public String desc;
    public String address;
    public String city;
    public String image;
    public double lat;
    public double lon;
    public boolean active;
    public List<Category> consumiciones;
    public List<Promotion> promociones;
    public List<Event> entradas;
    public List<VipTable> mesas_vip;

    /**
     * The text fields pass through StringUtil.checkNull. The four lists are created here so that
     * the JSON constructor can append to them and toJs can loop over them without null checks.
     */
    public Local(long id, String name, String desc, String address, String city, String image, double lat, double lon, boolean active) {
        this.id = id;
        this.name = StringUtil.checkNull(name);
        this.desc = StringUtil.checkNull(desc);
        this.address = StringUtil.checkNull(address);
        this.city = StringUtil.checkNull(city);
        this.image = StringUtil.checkNull(image);
        this.lat = lat;
        this.lon = lon;
        this.active = active;
        this.consumiciones = new ArrayList<>();
        this.promociones = new ArrayList<>();
        this.entradas = new ArrayList<>();
        this.mesas_vip = new ArrayList<>();
    }

    public Local(JSONObject o) throws JSONException {
        // Only local_id and local_name are required. The coordinates become 0 when missing or
        // null. active is true only when the key exists and equals 1, so a value of 2 or a missing
        // key reads as inactive.
        this(o.getLong("local_id"), o.getString("local_name"), o.has("local_desc") ? o.getString("local_desc") : "",
                o.has("local_address") ? o.getString("local_address") : "", o.has("local_city") ? o.getString("local_city") : "",
                o.has("local_image") ? o.getString("local_image") : "", (o.has("local_lat") && !o.isNull("local_lat")) ? o.getDouble("local_lat") : 0,
                (o.has("local_lon") && !o.isNull("local_lon")) ? o.getDouble("local_lon") : 0, o.has("active") && o.getInt("active") == 1);

        // Each array key is optional, and when it is absent the list stays empty. A key that is
        // present but is not an array throws JSONException.
        if (o.has("consumiciones")) {
            JSONArray a = o.getJSONArray("consumiciones");
            for (int i = 0; i < a.length(); i++) {
                Category c = new Category(a.getJSONObject(i));
                consumiciones.add(c);
            }
        }
        if (o.has("promociones")) {
            JSONArray a = o.getJSONArray("promociones");
            for (int i = 0; i < a.length(); i++) {
                Promotion p = new Promotion(a.getJSONObject(i));
                promociones.add(p);
            }
        }
        if (o.has("entradas")) {
            JSONArray a = o.getJSONArray("entradas");
            for (int i = 0; i < a.length(); i++) {
                Event e = new Event(a.getJSONObject(i));
                entradas.add(e);
            }
        }
        if (o.has("mesas_vip")) {
            JSONArray a = o.getJSONArray("mesas_vip");
            for (int i = 0; i < a.length(); i++) {
                VipTable v = new VipTable(a.getJSONObject(i));
                mesas_vip.add(v);
            }
        }
    }

    /**
     * Always writes all four arrays, empty ones included, and writes active as 1 or 0 to match
     * what the constructor reads.
     */
    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("local_id", this.id);
        o.put("local_name", this.name);
        o.put("local_desc", this.desc);
        o.put("local_address", this.address);
        o.put("local_city", this.city);
        o.put("local_image", this.image);
        o.put("local_lat", this.lat);
        o.put("local_lon", this.lon);
        o.put("active", this.active ? 1 : 0);

        JSONArray a;

        // Categories are serialized with their products, because Category.toJs() includes them by
        // default.
        a = new JSONArray();
        for (Category c : consumiciones) {
            a.put(c.toJs());
        }
        o.put("consumiciones", a);

        a = new JSONArray();
        for (Promotion p : promociones) {
            a.put(p.toJs());
        }
        o.put("promociones", a);

        a = new JSONArray();
        for (Event e : entradas) {
            a.put(e.toJs());
        }
        o.put("entradas", a);

        a = new JSONArray();
        for (VipTable v : mesas_vip) {
            a.put(v.toJs());
        }
        o.put("mesas_vip", a);

        return o;
    }

}
