/*
 * Models a consumed ticket transaction, with a transaction number, a local_name string, a date and
 * a list of line items, and maps it to and from JSON. The nested Product class holds each line
 * item's transaction, client, product, category, precio and timestamp fields and has its own JSON
 * constructor and toJs, which the outer class calls once per array element. Inside this file the
 * name Product refers to this nested class, not to the Product type in the same package.
 */
package com.valtalor.arca.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketConsumed {
    public long transaction_ticket;
    public String local_name;
    public String date;
    public List<Product> products;

    public TicketConsumed(long transaction_ticket, String local_name, String date, List<Product> products) {
        this.transaction_ticket = transaction_ticket;
        this.local_name = local_name;
        this.date = date;
        this.products = products;
    }

    /**
     * The three scalar keys are required and throw JSONException when absent; products starts as
     * an empty ArrayList that the loop below fills.
     */
    public TicketConsumed(JSONObject json_object) throws JSONException {
        this(
                json_object.getLong("transaction_ticket"),
                json_object.getString("local_name"),
                json_object.getString("date"),
                new ArrayList<Product>()
        );
        // products is optional on input: with the key absent the list stays empty, yet toJs always
        // writes a products array, so a round trip turns a missing key into an empty array.
        if (json_object.has("products")) {
            JSONArray json_array_products = json_object.getJSONArray("products");
            for (int i = 0; i < json_array_products.length(); i++) {
                products.add(new Product(json_array_products.getJSONObject(i)));
            }
        }
    }

    public JSONObject toJs() throws JSONException {
        JSONObject json_object = new JSONObject();
        json_object.put("transaction_ticket", transaction_ticket);
        json_object.put("local_name", local_name);
        json_object.put("date", date);
        JSONArray json_array_products = new JSONArray();
        // Each line item is written through the nested Product.toJs, giving the same thirteen keys
        // its JSON constructor reads.
        for (Product product : products) {
            json_array_products.put(product.toJs());
        }
        json_object.put("products", json_array_products);
        return json_object;
    }

    /**
     * Line item of a consumed ticket; every field is read from a JSON key of the same name, so an
     * object missing any one of the thirteen keys makes the JSON constructor throw JSONException.
     */
    public static class Product {
        public long transaction_id;
        public String client_username;
        public String client_name;
        public int product_type;
        public long product_id;
        public String product_name;
        public int product_group;
        public long product_category_id;
        public String category_name;
        public String product_date;
        public double precio;
        public String transaction_created_datetime;
        public String transaction_consumed_datetime;

        public Product(long transaction_id, String client_username, String client_name, int product_type, long product_id, String product_name, int product_group, long product_category_id, String category_name, String product_date, double precio, String transaction_created_datetime, String transaction_consumed_datetime) {
            this.transaction_id = transaction_id;
            this.client_username = client_username;
            this.client_name = client_name;
            this.product_type = product_type;
            this.product_id = product_id;
            this.product_name = product_name;
            this.product_group = product_group;
            this.product_category_id = product_category_id;
            this.category_name = category_name;
            this.product_date = product_date;
            this.precio = precio;
            this.transaction_created_datetime = transaction_created_datetime;
            this.transaction_consumed_datetime = transaction_consumed_datetime;
        }

        public Product(JSONObject json_object) throws JSONException {
            this(
                    json_object.getLong("transaction_id"),
                    json_object.getString("client_username"),
                    json_object.getString("client_name"),
                    json_object.getInt("product_type"),
                    json_object.getLong("product_id"),
                    json_object.getString("product_name"),
                    json_object.getInt("product_group"),
                    json_object.getLong("product_category_id"),
                    json_object.getString("category_name"),
                    json_object.getString("product_date"),
                    json_object.getDouble("precio"),
                    json_object.getString("transaction_created_datetime"),
                    json_object.getString("transaction_consumed_datetime")
            );
        }

        /**
         * Writes exactly the keys the JSON constructor reads, so an object produced here can be
         * parsed back into an equal set of field values.
         */
        public JSONObject toJs() throws JSONException {
            JSONObject json_object = new JSONObject();
            json_object.put("transaction_id", transaction_id);
            json_object.put("client_username", client_username);
            json_object.put("client_name", client_name);
            json_object.put("product_type", product_type);
            json_object.put("product_id", product_id);
            json_object.put("product_name", product_name);
            json_object.put("product_group", product_group);
            json_object.put("product_category_id", product_category_id);
            json_object.put("category_name", category_name);
            json_object.put("product_date", product_date);
            json_object.put("precio", precio);
            json_object.put("transaction_created_datetime", transaction_created_datetime);
            json_object.put("transaction_consumed_datetime", transaction_consumed_datetime);
            return json_object;
        }
    }
}
