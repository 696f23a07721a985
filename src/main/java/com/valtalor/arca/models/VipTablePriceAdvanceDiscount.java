/*
 * Pairs an int dias_antelacion with a double descuento, read from and written to JSON keys of the
 * same names; both keys are required, so a missing one throws JSONException.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class VipTablePriceAdvanceDiscount {
    public int dias_antelacion;
    /**
     * Stored as read; no range check is applied to either value.
     */
    public double descuento;

    public VipTablePriceAdvanceDiscount(int dias_antelacion, double descuento) {
        this.dias_antelacion = dias_antelacion;
        this.descuento = descuento;
    }

    public VipTablePriceAdvanceDiscount(JSONObject json_object) throws JSONException {
        this(
                json_object.getInt("dias_antelacion"),
                json_object.getDouble("descuento")
        );
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("dias_antelacion", dias_antelacion);
        json_object.put("descuento", descuento);
        return json_object;
    }
}
