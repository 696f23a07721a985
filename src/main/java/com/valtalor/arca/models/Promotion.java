/*
 * Holds a promotion offered by a venue, with its product count, discount, price, dates and
 * distance. It converts to and from JSON under promotion_-prefixed keys plus local_name and
 * distancia. Only promotion_id and promotion_name are required when reading.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion {

    public long id;
    public String local_name;
    public String name;
    public String description;
    public String image;
    public int num_products;
    public double discount;
    public double price;
    public String creation_date;
    public String expiration_date;
    public double distancia;

    public Promotion(long id, String local_name, String name, String description, String image, int num_products, double discount, double price, String creation_date, String expiration_date, double distancia) {
        this.id = id;
        // local_name, the dates and distancia are stored as passed, while the name, description
        // and image pass through StringUtil.checkNull.
        this.local_name = local_name;
        this.name = StringUtil.checkNull(name);
        this.description = StringUtil.checkNull(description);
        this.image = StringUtil.checkNull(image);
        this.num_products = num_products;
        this.discount = discount;
        this.price = price;
        this.creation_date = creation_date;
        this.expiration_date = expiration_date;
        this.distancia = distancia;
    }

    public Promotion(JSONObject o) throws JSONException {
        // The text keys fall back to an empty string only when missing. The count, amounts and
        // dates also fall back when the value is JSON null, because isNull covers both cases. For
        // example, a record with only promotion_id and promotion_name gives num_products 0,
        // discount 0.0, price 0.0 and empty dates.
        this(o.getLong("promotion_id"), o.has("local_name") ? o.getString("local_name") : "", o.getString("promotion_name"),
                o.has("promotion_description") ? o.getString("promotion_description") : "", o.has("promotion_image") ? o.getString("promotion_image") : "",
                o.isNull("promotion_num_products") ? 0 : o.getInt("promotion_num_products"), o.isNull("promotion_discount") ? 0.0 : o.getDouble("promotion_discount"),
                o.isNull("promotion_price") ? 0.0 : o.getDouble("promotion_price"), o.isNull("promotion_creation_date") ? "" : o.getString("promotion_creation_date"),
                o.isNull("promotion_expiration_date") ? "" : o.getString("promotion_expiration_date"), o.has("distancia") && !o.isNull("distancia") ? o.getDouble("distancia") : 0);
    }

    /**
     * Writes all eleven keys, so the defaults filled in while parsing appear in the output.
     */
    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("promotion_id", this.id);
        o.put("local_name", this.local_name);
        o.put("promotion_name", this.name);
        o.put("promotion_description", this.description);
        o.put("promotion_image", this.image);
        o.put("promotion_num_products", this.num_products);
        o.put("promotion_discount", this.discount);
        o.put("promotion_price", this.price);
        o.put("promotion_creation_date", this.creation_date);
        o.put("promotion_expiration_date", this.expiration_date);
        o.put("distancia", this.distancia);

        return o;
    }

}
