/*
 * Describes a VIP table offer with id, name, title, subtitle, information and two image
 * references, plus its list of categories. The JSON constructor reads the seven keys prefixed with
 * vip_ as required, then fills categorias from the optional mesas_vip_disponibles array through
 * VipTableCategory. toJs writes the same keys back and always includes that array.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipTable {
    public long id;
    public String name;
    public String title;
    public String subtitle;
    public String information;
    public String image_list;
    public String image_detail;
    public List<VipTableCategory> categorias;

    public VipTable(long id, String name, String title, String subtitle, String information, String image_list, String image_detail) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.information = information;
        this.image_list = image_list;
        this.image_detail = image_detail;
        // Always starts with an empty mutable list, so the JSON constructor can add to it and toJs
        // finds a list to iterate unless the public field is reassigned.
        this.categorias = new ArrayList<>();
    }

    public VipTable(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("vip_id"),
                json_object.getString("vip_name"),
                json_object.getString("vip_title"),
                json_object.getString("vip_subtitle"),
                json_object.getString("vip_information"),
                json_object.getString("vip_image_list"),
                json_object.getString("vip_image_detail")
        );
        // With the key absent the list stays empty; toJs then writes an empty
        // mesas_vip_disponibles array, so the output gains a key the input lacked.
        if(json_object.has("mesas_vip_disponibles")) {
            JSONArray json_array_categorias = json_object.getJSONArray("mesas_vip_disponibles");
            for (int i = 0; i < json_array_categorias.length(); i++) {
                categorias.add(new VipTableCategory(
                        json_array_categorias.getJSONObject(i)
                ));
            }
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("vip_id", id);
        json_object.put("vip_name", name);
        json_object.put("vip_title", title);
        json_object.put("vip_subtitle", subtitle);
        json_object.put("vip_information", information);
        json_object.put("vip_image_list", image_list);
        json_object.put("vip_image_detail", image_detail);

        JSONArray json_array_categorias = new JSONArray();
        for (VipTableCategory categoria : categorias) {
            json_array_categorias.put(categoria.toJs());
        }
        json_object.put("mesas_vip_disponibles", json_array_categorias);
        return json_object;
    }
}
