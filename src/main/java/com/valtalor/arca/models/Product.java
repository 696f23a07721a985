/*
 * Holds a product with its pricing, its stock, a list of sub-products parsed from atributos and an
 * optional owning category, and converts it to and from JSON. Parsing recurses through Product for
 * each sub-product and through Category for the category. toJs writes the category without its
 * products, so the nested output does not repeat them.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    public long id;
    public String name;
    public String subtitle;
    public String description;
    public double price;
    public double original_price;
    public double discount;
    public int stock;
    public int free;
    public List<Product> subitems;
    /**
     * Stays null unless the JSON carried a category object, and toJs skips it when null.
     */
    public Category category;

    public Product(long id, String name, String subtitle, String description, double price, double original_price, double discount, int stock, int free) {
        this.id = id;
        this.name = StringUtil.checkNull(name);
        this.subtitle = StringUtil.checkNull(subtitle);
        this.description = StringUtil.checkNull(description);
        this.price = price;
        this.original_price = original_price;
        this.discount = discount;
        this.stock = stock;
        this.free = free;
        this.subitems = new ArrayList<>();
    }

    public Product(JSONObject o) throws JSONException {
        // The id, name, subtitle and description are required. Stock comes from product_stock
        // whenever that key exists, and a null there gives 0. Only when the key is absent does
        // subproduct_stock apply, and isNull makes a missing subproduct_stock 0 as well. For
        // example, {"subproduct_stock":4} with no product_stock yields stock 4.
        this(o.getLong("product_id"), o.getString("product_name"), o.getString("product_subtitle"), o.getString("product_description"),
                o.isNull("product_price") ? 0 : o.getDouble("product_price"),
                (o.has("product_original_price") && !o.isNull("product_original_price")) ? o.getDouble("product_original_price") : 0,
                (o.has("product_discount") && !o.isNull("product_discount")) ? o.getDouble("product_discount") : 0,
                o.has("product_stock") ? (!o.isNull("product_stock") ? o.getInt("product_stock") : 0) : (!o.isNull("subproduct_stock") ? o.getInt("subproduct_stock") : 0),
                o.has("product_free") ? o.getInt("product_free") : 0);

        // Each atributos entry is parsed as a full Product. Sub-products therefore need the same
        // required keys and may nest further.
        if (o.has("atributos")) {
            JSONArray a = o.getJSONArray("atributos");
            for (int i = 0; i < a.length(); i++) {
                Product p = new Product(a.getJSONObject(i));
                subitems.add(p);
            }
        }

        if (o.has("category")) {
            this.category = new Category(o.getJSONObject("category"));
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("product_id", this.id);
        o.put("product_name", this.name);
        o.put("product_subtitle", this.subtitle);
        o.put("product_description", this.description);
        o.put("product_price", this.price);
        o.put("product_original_price", this.original_price);
        o.put("product_discount", this.discount);
        o.put("product_stock", this.stock);
        o.put("product_free", this.free);

        JSONArray a = new JSONArray();
        for (Product atributo : this.subitems) {
            a.put(atributo.toJs());
        }
        // atributos is always written, as an empty array when there are no sub-products.
        o.put("atributos", a);

        if (this.category != null) {
            // Passing false keeps the category's product list out of the output.
            o.put("category", this.category.toJs(false));
        }

        return o;
    }

}
