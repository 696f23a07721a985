/*
 * Sends orders to the create-order URL for four kinds of purchase: a plain cart, a VIP table with
 * drinks, an event with tickets, and a free order. Each method flattens the cart into a "products"
 * string through appendProductLine, sums price times amount into "precio", adds the fields for its
 * kind, and calls build() on the NetworkRequest builder last. The static PTPV fields are shared
 * state: setPTPVInfo arms them, and the next call to pay, payVipTable or payEvent sends the id and
 * token once and then clears the flag. Results come back either as parsed ProductTransactions with
 * a WSError, or as a single success flag.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.ProductTransaction;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.VipTableProduct;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentsService extends BaseService {

    /**
     * The flag alone decides whether the PTPV id and token are sent. After clearing, the values
     * stay in place but are not sent again until setPTPVInfo is called.
     */
    private static boolean sPTPVActive;
    private static String sPTPVId, sPTPVToken;

    /**
     * Arms the next paid request. A second call before that request replaces the id and token.
     */
    public static void setPTPVInfo(String ptpvId, String ptpvToken) {
        sPTPVActive = true;
        sPTPVId = ptpvId;
        sPTPVToken = ptpvToken;
    }

    /**
     * Resets only the flag. The paying methods call it right after attaching the values, so one
     * setPTPVInfo covers one request.
     */
    public static void clearPTPVInfo() {
        sPTPVActive = false;
    }

    public interface ResponsePaymentListener {
        void onResponse(List<ProductTransaction> productsList, WSError wsError, VolleyError error);
    }

    /**
     * items and each item's product must be non-null. "products" lists each item as
     * id,name,amount,price,type,date, with ";" between items. A comma or semicolon inside a name
     * is sent as a space, so the fields that follow it keep their places.
     */
    public static void pay(
            long userId,
            String userToken,
            String username,
            String stripeToken,
            List<ShoppingCartItem> items,
            boolean isPV,
            final ResponsePaymentListener listener) {

        StringBuilder productLines = new StringBuilder();
        double total = 0.0;

        for (ShoppingCartItem item : items) {
            appendProductLine(productLines, item);
            // The total is the sum of unit price times amount in double arithmetic: 2 units at 2.5
            // plus 1 at 3.0 give 8.0.
            total += item.product.price * item.amount;
        }

        // An empty or null stripeToken is passed to addParam as null, so both cases are treated
        // the same.
        NetworkRequest.Builder customRequestBuilder = new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreateOrder())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("products", productLines.toString())
                .addParam("precio", total)
                .addParam("username", username)
                .addParam("stripeToken", (stripeToken == null || stripeToken.length() == 0) ? null : stripeToken)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePaymentResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                });

        // PaymentValue is added only for PV orders, always as the literal 1.
        if (isPV) {
            customRequestBuilder.addParam("PaymentValue", 1);
        }

        // The PTPV values are used up here: they are added once and then cleared, so repeating
        // this call does not send them again unless setPTPVInfo is called first.
        if (sPTPVActive) {
            customRequestBuilder.addParam("paytpvToken", sPTPVToken);
            customRequestBuilder.addParam("paytpvID", sPTPVId);
            clearPTPVInfo();
        }

        customRequestBuilder.build();
    }

    /**
     * The listener learns only success or failure: true when WSError.isError finds no error in the
     * body, false on a network error. The table goes out as table_id and table_price, and its
     * price is not added to "precio", which covers only the non-drink items.
     */
    public static void payVipTable(
            long userId,
            String userToken,
            String username,
            String stripeToken,
            long localID,
            VipTableProduct table,
            List<ShoppingCartItem> items,
            final SimpleResponseListener listener) {

        StringBuilder productLines = new StringBuilder();
        StringBuilder drinkIds = new StringBuilder();
        double total = 0.0;

        for (ShoppingCartItem item : items) {
            // Items of type 5 are sent as drink tokens, one id per unit
            if (item.type == ShoppingCartItem.TYPE_VIP_DRINK) {
                // Each unit repeats the product id, so 3 units of id 7 followed by 1 unit of id 9
                // give "7,7,7,9". An amount of 0 adds nothing.
                for (int i = 0; i < item.amount; i++) {
                    drinkIds.append(drinkIds.length() > 0 ? "," : "");
                    drinkIds.append(item.product.id);
                }
            } else {
                appendProductLine(productLines, item);
                total += item.product.price * item.amount;
            }
        }

        NetworkRequest.Builder customRequestBuilder = new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreateOrder())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("products", productLines.toString())
                .addParam("precio", total)
                .addParam("username", username)
                .addParam("stripeToken", (stripeToken == null || stripeToken.length() == 0) ? null : stripeToken)
                .addParam("local_id", localID)
                .addParam("table_id", table.id)
                .addParam("table_price", table.price)
                .addParam("drink", drinkIds.toString())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(!WSError.isError(response));
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null) {
                            listener.onResponse(false);
                        }
                    }
                });

        if (sPTPVActive) {
            customRequestBuilder.addParam("paytpvToken", sPTPVToken);
            customRequestBuilder.addParam("paytpvID", sPTPVId);
            clearPTPVInfo();
        }

        customRequestBuilder.build();
    }

    /**
     * Cart items go into "products" and "precio" as in pay, while tickets go only into
     * "event_ticket" and are not counted in the total. Success is reported as a boolean, as in
     * payVipTable.
     */
    public static void payEvent(
            long userId,
            String userToken,
            String username,
            String stripeToken,
            List<ShoppingCartItem> items,
            List<ShoppingCartItem> tickets,
            final SimpleResponseListener listener) {

        StringBuilder productLines = new StringBuilder();
        StringBuilder ticketPairs = new StringBuilder();
        double total = 0.0;

        for (ShoppingCartItem item : items) {
            appendProductLine(productLines, item);
            total += item.product.price * item.amount;
        }

        // Each ticket becomes id,amount with ";" between tickets: 2 of id 12 and 1 of id 15 give
        // "12,2;15,1".
        for (ShoppingCartItem ticket : tickets) {
            ticketPairs.append(ticketPairs.length() > 0 ? ";" : "")
                    .append(ticket.product.id)
                    .append(",").append(ticket.amount);
        }

        NetworkRequest.Builder customRequestBuilder = new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreateOrder())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("products", productLines.toString())
                .addParam("precio", total)
                .addParam("username", username)
                .addParam("stripeToken", (stripeToken == null || stripeToken.length() == 0) ? null : stripeToken)
                .addParam("event_ticket", ticketPairs.toString())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(!WSError.isError(response));
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null) {
                            listener.onResponse(false);
                        }
                    }
                });

        if (sPTPVActive) {
            customRequestBuilder.addParam("paytpvToken", sPTPVToken);
            customRequestBuilder.addParam("paytpvID", sPTPVId);
            clearPTPVInfo();
        }

        customRequestBuilder.build();
    }

    /**
     * Sends the same body as pay, minus stripeToken, PaymentValue and the PTPV fields. The PTPV
     * flag is left as it is, so values armed before a free order are still sent with the next paid
     * one.
     */
    public static void payFree(
            long userId,
            String userToken,
            String username,
            List<ShoppingCartItem> items,
            final ResponsePaymentListener listener) {

        StringBuilder productLines = new StringBuilder();
        double total = 0.0;

        for (ShoppingCartItem item : items) {
            appendProductLine(productLines, item);
            total += item.product.price * item.amount;
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreateOrder())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("products", productLines.toString())
                .addParam("precio", total)
                .addParam("username", username)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePaymentResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                });

        builder.build();
    }

    /**
     * Adds the item to "products" as id,name,amount,price,type,date, after a ";" when lines are
     * already there. A comma or semicolon in the name is sent as a space.
     */
    private static void appendProductLine(StringBuilder productLines, ShoppingCartItem item) {
        // The separator is chosen by the builder's length, so only the first line has no leading
        // ";". A null product name throws NullPointerException here, before any request is built.
        // For id 4, name "Gin, tonic", amount 2 and price 6.5, the line starts "4,Gin
        // tonic,2,6.5," followed by the type and date.
        productLines.append(productLines.length() == 0 ? "" : ";")
                .append(item.product.id).append(",")
                .append(item.product.name.replaceAll("[,;]", " ")).append(",")
                .append(item.amount).append(",")
                .append(item.product.price).append(",")
                .append(item.type).append(",")
                .append(item.date);
    }

    /**
     * Unlike the list parsers in HomeService, a failure here yields null rather than an empty
     * list, so the listener can receive a null list together with a null VolleyError. An empty
     * "products" array gives an empty list.
     */
    private static List<ProductTransaction> parsePaymentResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            List<ProductTransaction> transactions = new ArrayList<>();

            JSONArray productsArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < productsArray.length(); i++) {
                transactions.add(new ProductTransaction(productsArray.getJSONObject(i)));
            }

            return transactions;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
