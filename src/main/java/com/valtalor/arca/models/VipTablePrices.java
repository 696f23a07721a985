/*
 * Holds VIP table pricing as three lists: weekday prices, per-date special prices, and per-table
 * advance-purchase entries. It converts that data to and from org.json objects. The JSON
 * constructor starts from empty lists through the list constructor, then fills each list only when
 * its key is present, building every element with that element type's own JSONObject constructor.
 * Specials and Advanceds nest one more level in the same way. toJs walks the same lists back out,
 * so a parsed object that lacked a key serialises with an empty array under that key.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipTablePrices {
    public List<VipTablePriceDiscount> precio_mesas_dia_semana;
    public List<Specials> precio_mesas_dias_especiales;
    public List<Advanceds> precio_compra_anticipada;

    /**
     * Stores the three lists as given, without copying; toJs iterates each one, so none may be
     * null when serialising.
     */
    public VipTablePrices(List<VipTablePriceDiscount> precio_mesas_dia_semana, List<Specials> precio_mesas_dias_especiales, List<Advanceds> precio_compra_anticipada) {
        this.precio_mesas_dia_semana = precio_mesas_dia_semana;
        this.precio_mesas_dias_especiales = precio_mesas_dias_especiales;
        this.precio_compra_anticipada = precio_compra_anticipada;
    }

    public VipTablePrices(JSONObject js) throws JSONException {
        // Delegating with fresh empty lists means a missing key leaves that list empty rather than
        // null, which the add calls below and toJs depend on.
        this(new ArrayList<VipTablePriceDiscount>(), new ArrayList<Specials>(), new ArrayList<Advanceds>());

        if(js.has("precio_mesas_dia_semana")) {
            JSONArray jsonArray = js.getJSONArray("precio_mesas_dia_semana");
            // Each element must be a JSON object; otherwise getJSONObject throws JSONException and
            // the whole parse fails.
            for(int i = 0; i < jsonArray.length(); i++)
                this.precio_mesas_dia_semana.add(new VipTablePriceDiscount(jsonArray.getJSONObject(i)));
        }

        if(js.has("precio_mesas_dias_especiales")) {
            JSONArray jsonArray = js.getJSONArray("precio_mesas_dias_especiales");
            for(int i = 0; i < jsonArray.length(); i++)
                this.precio_mesas_dias_especiales.add(new Specials(jsonArray.getJSONObject(i)));
        }

        if(js.has("precio_compra_anticipada")) {
            JSONArray jsonArray = js.getJSONArray("precio_compra_anticipada");
            for(int i = 0; i < jsonArray.length(); i++)
                this.precio_compra_anticipada.add(new Advanceds(jsonArray.getJSONObject(i)));
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject js = new JSONObject();

        JSONArray jsonArray = new JSONArray();
        for(VipTablePriceDiscount item: this.precio_mesas_dia_semana)
            jsonArray.put(item.toJs());
        // Every key is written even when its list is empty, so the output carries all three
        // arrays.
        js.put("precio_mesas_dia_semana", jsonArray);

        jsonArray = new JSONArray();
        for(Specials item: this.precio_mesas_dias_especiales)
            jsonArray.put(item.toJs());
        js.put("precio_mesas_dias_especiales", jsonArray);

        jsonArray = new JSONArray();
        for(Advanceds item: this.precio_compra_anticipada)
            jsonArray.put(item.toJs());
        js.put("precio_compra_anticipada", jsonArray);

        return js;
    }

    /**
     * One special date, paired with the table prices that apply on it.
     */
    public static class Specials {
        public String date;
        public List<VipTablePriceSpecial> precio_mesas;

        public Specials(String date, List<VipTablePriceSpecial> precio_mesas) {
            this.date = date;
            this.precio_mesas = precio_mesas;
        }

        public Specials(JSONObject js) throws JSONException {
            // date is required, since getString throws JSONException when it is absent;
            // precio_mesas is optional and defaults to an empty list.
            this(js.getString("date"), new ArrayList<VipTablePriceSpecial>());

            if (js.has("precio_mesas")){
                JSONArray jsonArray = js.getJSONArray("precio_mesas");
                for(int i = 0; i < jsonArray.length(); i++)
                    this.precio_mesas.add(new VipTablePriceSpecial(jsonArray.getJSONObject(i)));
            }
        }

        public JSONObject toJs() throws JSONException {
            JSONObject js = new JSONObject();

            js.put("date", this.date);

            JSONArray jsonArray = new JSONArray();
            for(VipTablePriceSpecial precio_dia: this.precio_mesas)
                jsonArray.put(precio_dia.toJs());
            js.put("precio_mesas", jsonArray);

            return js;
        }
    }

    public static class Advanceds {
        public long table_id;
        public List<VipTablePriceAdvanceDiscount> compra_anticipada;

        public Advanceds(long table_id, List<VipTablePriceAdvanceDiscount> compra_anticipada) {
            this.table_id = table_id;
            this.compra_anticipada = compra_anticipada;
        }

        public Advanceds(JSONObject js) throws JSONException {
            // table_id is required and read as a long; compra_anticipada defaults to an empty list
            // when the key is absent.
            this(js.getLong("table_id"), new ArrayList<VipTablePriceAdvanceDiscount>());

            if (js.has("compra_anticipada")){
                JSONArray jsonArray = js.getJSONArray("compra_anticipada");
                for(int i = 0; i < jsonArray.length(); i++)
                    this.compra_anticipada.add(new VipTablePriceAdvanceDiscount(jsonArray.getJSONObject(i)));
            }
        }

        public JSONObject toJs() throws JSONException {
            JSONObject js = new JSONObject();

            js.put("table_id", this.table_id);

            JSONArray jsonArray = new JSONArray();
            for(VipTablePriceAdvanceDiscount item: this.compra_anticipada)
                jsonArray.put(item.toJs());
            js.put("compra_anticipada", jsonArray);

            return js;
        }
    }
}
