/*
 * Loads a user's local tickets and consumed-ticket history, checks ticket transactions, fetches
 * share alert text, share URLs and received shared tickets, and draws a ticket code as a PDF417
 * barcode. Most calls follow one pattern: they post parameters through NetworkRequest.Builder on
 * sContext and parse the reply in a helper that gives null on any failure. The listener then gets
 * that result with WSError.check(response), or only the VolleyError after BaseService.checkError.
 * The two check methods instead block on a RequestFuture and return a boolean. parseLocalsResponse
 * also stores its list in Preferences, which makes that list state shared beyond the callback.
 */
package com.valtalor.arca.services;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Preferences;
import com.valtalor.arca.models.TicketConsumed;
import com.valtalor.arca.models.TicketLocal;
import com.valtalor.arca.models.TicketReceived;
import com.valtalor.arca.models.TicketShareAlert;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.ImageUtil;
import com.valtalor.arca.util.StringUtil;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketsService extends BaseService {

    public static interface ResponseLocalsListener {
        void onResponse(List<TicketLocal> tickets, WSError error, VolleyError volleyError);
    }

    /**
     * Sends the user id and token; no language parameter is posted.
     */
    public static void getLocals(long userId, String userToken, final ResponseLocalsListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlTicketsLocals())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            // The parsed list may be null while WSError.check still reports on the
                            // same body, so listeners should check both.
                            listener.onResponse(parseLocalsResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Each element of the "products" array becomes a TicketLocal. The list is written to
     * Preferences only after every element has parsed, so a failure midway leaves the saved list
     * as it was.
     */
    public static List<TicketLocal> parseLocalsResponse(String response) {
        List<TicketLocal> tickets = null;
        try {
            tickets = new ArrayList<TicketLocal>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray localsArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < localsArray.length(); i++) {
                tickets.add(new TicketLocal(localsArray.getJSONObject(i)));
            }
            // A valid reply with an empty array still overwrites the saved list with an empty one.
            Preferences.setLocalTickets(tickets);
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that a partly filled list is never returned. Any bad body yields null,
            // while an empty array yields an empty list.
            tickets = null;
        }
        return tickets;
    }

    public static interface ResponseHistoricListener {
        void onResponse(List<TicketConsumed> ticketsConsumed, WSError error, VolleyError volleyError);
    }

    /**
     * Same authentication parameters as getLocals. The reply goes through parseHistoricResponse.
     */
    public static void getHistorical(long userId, String userToken, final ResponseHistoricListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlTicketsHistorical())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseHistoricResponse(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Same shape as parseLocalsResponse, but reads the "tickets" array into TicketConsumed objects
     * and stores nothing.
     */
    public static List<TicketConsumed> parseHistoricResponse(String response) {
        List<TicketConsumed> ticketConsumedList = null;
        try {
            ticketConsumedList = new ArrayList<TicketConsumed>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray ticketsArray = jsonObject.getJSONArray("tickets");
            for (int i = 0; i < ticketsArray.length(); i++) {
                ticketConsumedList.add(new TicketConsumed(ticketsArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discards any entries already added, so callers get either the full history or null.
            ticketConsumedList = null;
        }
        return ticketConsumedList;
    }

    /**
     * Runs synchronously: setSynchronous hands the reply to the future, and future.get() with no
     * timeout blocks the calling thread until it completes. Callers should therefore invoke it
     * from a background thread.
     */
    public static boolean checkTicketTransaction(long userId, String userToken, String tickets) {
        boolean success = false;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            new NetworkRequest
                    .Builder(sContext)
                    .setMethod(Request.Method.POST)
                    .setUrl(Constants.urlTicketsCheck())
                    .addParam("user_id", userId)
                    .addParam("user_token", userToken)
                    .addParam("tickets", tickets)
                    .setSynchronous(future)
                    .build();
            JSONObject jsonObject = new JSONObject(future.get());
            // Success requires an "error_msg" field equal to "ok", ignoring case. A missing field,
            // a non-JSON body, a failed request or an interrupted wait all end in the catch and
            // return false.
            success = jsonObject.getString("error_msg").equalsIgnoreCase("ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Identical to checkTicketTransaction except for the endpoint: it blocks the same way and
     * gives the same true-only-on-"ok" result.
     */
    public static boolean checkSecondTicketTransaction(long userId, String userToken, String tickets) {
        boolean success = false;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            new NetworkRequest
                    .Builder(sContext)
                    .setMethod(Request.Method.POST)
                    .setUrl(Constants.urlTicketsSecondCheck())
                    .addParam("user_id", userId)
                    .addParam("user_token", userToken)
                    .addParam("tickets", tickets)
                    .setSynchronous(future)
                    .build();
            JSONObject jsonObject = new JSONObject(future.get());
            success = jsonObject.getString("error_msg").equalsIgnoreCase("ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static interface ResponseTicketShareAlertListener {
        void onResponse(TicketShareAlert ticketShareAlert, WSError wsError, VolleyError volleyError);
    }

    /**
     * Needs only the language; the whole reply becomes a TicketShareAlert.
     */
    public static void getShareTicketAlert(final ResponseTicketShareAlertListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlTicketsAlertText())
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseTicketShareAlert(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Any exception is printed and the result stays null.
     */
    private static TicketShareAlert parseTicketShareAlert(String response) {
        TicketShareAlert alert = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            alert = new TicketShareAlert(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alert;
    }

    public static interface ResponseTicketShareUrlListener {
        void onResponse(String url, WSError wsError, VolleyError volleyError);
    }

    /**
     * ticketCodes is sent unchanged as "tickets", along with the user credentials and language.
     */
    public static void getTicketShareUrl(long userId, String userToken, String ticketCodes, final ResponseTicketShareUrlListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlTicketsShareUrl())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("tickets", ticketCodes)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseTicketShareUrl(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Returns the "url" string from the reply, or null if the body is not JSON or the key is
     * absent.
     */
    private static String parseTicketShareUrl(String response) {
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            url = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static interface ResponseTicketReceivedListener {
        void onResponse(TicketReceived ticketReceived, WSError wsError, VolleyError volleyError);
    }

    /**
     * shareToken is sent as "share_token" together with the user credentials, and the language
     * parameter is a fixed value.
     */
    public static void getTicketReceived(long userId, String userToken, String shareToken, final ResponseTicketReceivedListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlTicketReceived())
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("share_token", shareToken)
                .addParam("lan", "ES")
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseTicketReceived(response), WSError.check(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        if (listener != null) {
                            listener.onResponse(null, null, error);
                        }
                    }
                })
                .build();
    }

    private static TicketReceived parseTicketReceived(String response) {
        TicketReceived ticketReceived = null;
        try {
            // The ticket sits in a nested "ticket" object. If that key is missing, getJSONObject
            // throws and the result stays null.
            JSONObject jsonObject = new JSONObject(response).getJSONObject("ticket");
            ticketReceived = new TicketReceived(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketReceived;
    }

    /**
     * Draws directly into the given ImageView. Any encoding failure is printed, and the view keeps
     * its previous image.
     */
    public static void generateBarcode(String ticketCode, int guestsQuantity, ImageView barCode) {
        try {
            float width = 800;
            // Groups of 12 or more guests get a wider canvas: 11 guests give 800 by 600 pixels,
            // and 12 give 1024 by 600. The float sizes are cast to int for the encoder.
            if (guestsQuantity >= 12) {
                width = 1024;
            }
            float height = 600;

            Bitmap bitmap = ImageUtil.encodeStringAsPDF417(ticketCode, BarcodeFormat.PDF_417, (int)width, (int)height);
            barCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
