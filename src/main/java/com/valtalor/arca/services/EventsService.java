/*
 * Fetches the tickets for an event date and checks stock for the tickets in a shopping cart. Both
 * calls post through NetworkRequest.Builder using the shared sContext. They pass their listener
 * either a parsed list with a null error or a null list with the VolleyError. Replies are never
 * run through WSError; the parsers return whatever entries they managed to read, which can be an
 * empty list.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.EventTicket;
import com.valtalor.arca.models.EventTicketStock;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsService extends BaseService {

    /**
     * tickets is null only on a transport failure, where error is set. On a reply, the parser
     * always returns a list, possibly empty.
     */
    public interface ResponseEventTicketsListener {
        void onResponse(List<EventTicket> tickets, VolleyError error);
    }

    public interface ResponseEventTicketsStockListener {
        void onResponse(List<EventTicketStock> stocks, VolleyError error);
    }

    /**
     * The date is sent exactly as passed, since this method does no formatting of it.
     */
    public static void getEventTickets(long userId, String userToken, long eventId, String date, final ResponseEventTicketsListener listener) {

        new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlEventTickets())
                .setMethod(Request.Method.POST)
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("event_id", eventId)
                .addParam("date", date)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseEventTicketsResponse(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(null, error);
                    }
                })
                .build();
    }

    /**
     * Adds entries in order until the first failure. If the third of three array items is
     * malformed, the first two are returned. Invalid JSON or a missing "tickets" array gives an
     * empty list.
     */
    private static List<EventTicket> parseEventTicketsResponse(String response) {
        List<EventTicket> tickets = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("tickets");
            for (int i = 0; i < jsonArray.length(); i++) {
                tickets.add(new EventTicket(jsonArray.getJSONObject(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tickets;
    }

    /**
     * The cart is encoded into one "tickets" string before the builder is created, so a null items
     * list throws here and no request is built.
     */
    public static void checkEventTicketsStock(long userId, String userToken, List<ShoppingCartItem> items,
                                              final ResponseEventTicketsStockListener listener) {

        // Format: "productId,amount;productId,amount;..."
        StringBuilder stringBuilder = new StringBuilder();
        for (ShoppingCartItem shoppingCartItem : items) {
            // A ';' is added only when the builder already holds text. Items (product 10, amount
            // 2) and (product 11, amount 1) give "10,2;11,1", and an empty cart sends an empty
            // string.
            stringBuilder.append(stringBuilder.length() > 0 ? ";" : "");
            stringBuilder.append(shoppingCartItem.product.id);
            stringBuilder.append(",");
            stringBuilder.append(shoppingCartItem.amount);
        }

        new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlEventTicketsStock())
                .setMethod(Request.Method.POST)
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("tickets", stringBuilder.toString())
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseEventTicketsStockResponse(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null)
                            listener.onResponse(null, error);
                    }
                })
                .build();
    }

    /**
     * Reads the "stock_entradas" array with the same partial-result rule as
     * parseEventTicketsResponse: entries parsed before a failure are kept, and any failure before
     * the loop gives an empty list.
     */
    private static List<EventTicketStock> parseEventTicketsStockResponse(String response) {
        List<EventTicketStock> tickets = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("stock_entradas");
            for (int i = 0; i < jsonArray.length(); i++) {
                tickets.add(new EventTicketStock(jsonArray.getJSONObject(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return tickets;
    }
}
