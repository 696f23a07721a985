/*
 * Holds a category with its list of products and converts it to and from JSON. It uses the keys
 * category_id and category_name, plus an optional products array whose entries are parsed by
 * Product.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    public long id;
    public String name;
    public List<Product> products;

    public Category(long id, String name) {
        this.id = id;
        this.name = StringUtil.checkNull(name);
        // The list always starts empty, so the JSON constructor can append parsed products and
        // callers never see a null list.
        this.products = new ArrayList<>();
    }

    public Category(JSONObject o) throws JSONException {
        this(o.getLong("category_id"), o.getString("category_name"));

        // The products key is optional, and when it is absent the list stays empty.
        if (o.has("products")) {
            JSONArray a = o.getJSONArray("products");
            for (int i = 0; i < a.length(); i++) {
                Product p = new Product(a.getJSONObject(i));
                products.add(p);
            }
        }
    }

    public JSONObject toJs() throws JSONException {
        return toJs(true);
    }

    /**
     * With includeProducts false only the id and name are written. Product.toJs uses this for its
     * nested category, so the product list is not repeated inside each product.
     */
    public JSONObject toJs(boolean includeProducts) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("category_id", this.id);
        o.put("category_name", this.name);

        if (includeProducts) {
            JSONArray a = new JSONArray();
            for (Product p : this.products) {
                a.put(p.toJs());
            }
            o.put("products", a);
        }

        return o;
    }

}
