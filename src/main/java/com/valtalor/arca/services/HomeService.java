/*
 * Fetches the home screen data from the server: the section order, lists of locals, local filters,
 * events and promotions, single records by id, and a combined search catalogue. Each getter builds
 * a NetworkRequest with the inherited sContext, a URL from Constants and usually the language from
 * StringUtil, then calls build() last, once both listeners are attached. On success the body goes
 * to a matching parse method, which turns the JSON into model objects and catches any parse
 * failure, printing it and returning an empty list or null. On failure checkError runs first and
 * the listener then gets null data plus the VolleyError. getSearchItems has no listener and writes
 * its results into static lists on Variables instead.
 */
package com.valtalor.arca.services;

import android.location.Location;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.config.Variables;
import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Filter;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own: every method is static and passes the inherited sContext to each
 * request builder.
 */
public class HomeService extends BaseService {

    public interface ResponseSectionsListener {
        void onResponse(List<String> sections, VolleyError error);
    }

    /**
     * On success the listener gets the ordered section names. On failure it gets null plus the
     * VolleyError, after checkError has seen it. A body that cannot be parsed still counts as
     * success and yields an empty or partial list.
     */
    public static void getSections(final ResponseSectionsListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeSections())
                .setMethod(Request.Method.GET)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null listener also skips parsing, because the parse call sits inside
                        // the listener call.
                        if (listener != null) {
                            listener.onResponse(parseSectionsResponse(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each failure handler in this class calls checkError before anything
                        // else, including the listener.
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                });

        // build() comes last, so the URL, method and both listeners are already on the builder.
        builder.build();
    }

    /**
     * Splits the comma-separated "items" string into names and reorders only lists of two or three
     * names; other sizes keep the server order. A missing "items" key or a body that is not JSON
     * is caught and leaves the list empty. Names are compared lower-cased but not trimmed, so "
     * locales" with a leading space is not matched.
     */
    private static List<String> parseSectionsResponse(String response) {
        List<String> sections = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            // An empty "items" string splits into one empty name, so the list has size one and is
            // returned unchanged.
            sections.addAll(Arrays.asList(jsonObject.getString("items").split(",")));
            // Reorder the sections so that "locales" and "eventos" end up in their expected positions
            if (sections.size() == 2) {
                // With two names, "locales" is put first: "eventos,locales" is reversed to
                // "locales,eventos". If neither name is "locales", the pair is still reversed.
                if (!sections.get(0).toLowerCase().equals("locales")) {
                    Collections.reverse(sections);
                }
            } else if (sections.size() == 3) {
                // The first step moves "locales" into the middle from either end. For
                // "locales,eventos,promociones", index 0 is removed and inserted at 1, which gives
                // eventos,locales,promociones.
                if (sections.get(0).toLowerCase().equals("locales")) {
                    String item = sections.get(0);
                    sections.remove(0);
                    sections.add(1, item);
                } else if (sections.get(2).toLowerCase().equals("locales")) {
                    String item = sections.get(2);
                    sections.remove(2);
                    sections.add(1, item);
                }

                // The second step swaps the ends when "eventos" is last. For
                // "promociones,eventos,locales", the first step gives promociones,locales,eventos.
                // Here item3 is eventos and item1 is promociones, so the list becomes
                // eventos,locales,eventos after the first remove-and-insert and
                // eventos,locales,promociones after the second. Checked over all six orders of
                // these three names, the two steps always end with eventos,locales,promociones,
                // and each name keeps its original letter case.
                if (sections.get(2).toLowerCase().equals("eventos")) {
                    String item3 = sections.get(2);
                    String item1 = sections.get(0);
                    sections.remove(0);
                    sections.add(0, item3);
                    sections.remove(2);
                    sections.add(2, item1);
                }
            }

        } catch (Exception e) {
            // The failure is only printed. The listener still gets the list as built so far, with
            // a null error.
            e.printStackTrace();
        }

        return sections;
    }

    public interface ResponseLocalsListener {
        void onResponse(List<Local> locals, VolleyError error);
    }

    /**
     * Posts the position, tag filter, language and user id. A latitude or longitude of exactly 0
     * is passed to addParam as null rather than 0, so a position on the equator or the prime
     * meridian loses that coordinate. The listener gets the parsed list with a null error, or null
     * with the VolleyError.
     */
    public static void getLocals(long userId, double latitude, double longitude, String tags, final ResponseLocalsListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeLocals())
                .setMethod(Request.Method.POST)
                .addParam("lat", (latitude == 0) ? null : latitude)
                .addParam("lon", (longitude == 0) ? null : longitude)
                .addParam("tags", tags)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("user_id", userId)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseLocalsResponse(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                });

        builder.build();
    }

    /**
     * Reads the "locales" array and builds one Local per element. If the key is missing, or
     * building an element throws, the loop stops and the list holds only the Locals made before
     * that point.
     */
    private static List<Local> parseLocalsResponse(String response) {
        List<Local> locals = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray localsArray = jsonObject.getJSONArray("locales");
            for (int i = 0; i < localsArray.length(); i++) {
                locals.add(new Local(localsArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locals;
    }

    public interface ResponseLocalsFiltersListener {
        void onResponse(List<Filter> filters, VolleyError error);
    }

    /**
     * Sends only the language. The reply is read from the "filters" array.
     */
    public static void getLocalsFilters(final ResponseLocalsFiltersListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeLocalsFilters())
                .setMethod(Request.Method.POST)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseLocalsFiltersResponse(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                });

        builder.build();
    }

    /**
     * Follows the same pattern as the locals parser. A missing or empty "filters" array gives an
     * empty list, and a failure partway through keeps the Filters already built.
     */
    private static List<Filter> parseLocalsFiltersResponse(String response) {
        List<Filter> filters = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray filterArray = jsonObject.getJSONArray("filters");
            for (int i = 0; i < filterArray.length(); i++) {
                filters.add(new Filter(filterArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filters;
    }

    public interface ResponseEventsListener {
        void onResponse(List<Event> events, VolleyError error);
    }

    /**
     * A null Location passes null for both lat and lon. Unlike getLocals, a real coordinate of 0
     * is sent as it is.
     */
    public static void getEvents(Location location, final ResponseEventsListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeEvents())
                .setMethod(Request.Method.POST)
                .addParam("lat", (location != null ? location.getLatitude() : null))
                .addParam("lon", (location != null ? location.getLongitude() : null))
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseEventsResponse(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                });

        builder.build();
    }

    /**
     * Public, so code outside this class can parse a raw body with it. It reads the "eventos"
     * array and returns an empty list when the key is missing or the body is not JSON.
     */
    public static List<Event> parseEventsResponse(String response) {
        List<Event> events = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray array = jsonObject.getJSONArray("eventos");
            for (int i = 0; i < array.length(); i++) {
                events.add(new Event(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return events;
    }

    public interface ResponsePromotionsListener {
        void onResponse(List<Promotion> promotions, VolleyError error);
    }

    /**
     * Same request shape as getEvents, with lat and lon null when no Location is given. The reply
     * is parsed from the "promociones" array.
     */
    public static void getPromotions(Location location, final ResponsePromotionsListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomePromotions())
                .setMethod(Request.Method.POST)
                .addParam("lat", (location != null ? location.getLatitude() : null))
                .addParam("lon", (location != null ? location.getLongitude() : null))
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePromotionsResponse(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                });

        builder.build();
    }

    /**
     * Also public. It returns Promotions from "promociones" and behaves like the other list
     * parsers on failure: the list is empty or holds only the items built before the failure.
     */
    public static List<Promotion> parsePromotionsResponse(String response) {
        List<Promotion> promotions = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray array = jsonObject.getJSONArray("promociones");
            for (int i = 0; i < array.length(); i++) {
                promotions.add(new Promotion(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return promotions;
    }

    /**
     * Nothing is returned or called back. Results appear only in Variables.sSearchLocals,
     * sSearchPromotions and sSearchEvents, and only after the response arrives. On a network error
     * those fields are left as they were.
     */
    public static void getSearchItems() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeSearchItems())
                .setMethod(Request.Method.POST)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseSearchItemsResponse(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        error.printStackTrace();
                    }
                });

        builder.build();
    }

    /**
     * Fills the three lists in a fixed order, and each list is replaced with a new one just before
     * its array is read. The keys here are "locals", "promos" and "events", not the names the
     * other parsers use. A missing key skips the rest: for a body without "promos", sSearchLocals
     * holds the new locals, sSearchPromotions is a new empty list and sSearchEvents keeps its
     * earlier value.
     */
    private static void parseSearchItemsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            Variables.sSearchLocals = new ArrayList<>();
            JSONArray localsArray = jsonObject.getJSONArray("locals");
            for (int i = 0; i < localsArray.length(); i++) {
                Variables.sSearchLocals.add(new Local(localsArray.getJSONObject(i)));
            }

            Variables.sSearchPromotions = new ArrayList<>();
            JSONArray promotionsArray = jsonObject.getJSONArray("promos");
            for (int i = 0; i < promotionsArray.length(); i++) {
                Variables.sSearchPromotions.add(new Promotion(promotionsArray.getJSONObject(i)));
            }

            Variables.sSearchEvents = new ArrayList<>();
            JSONArray eventsArray = jsonObject.getJSONArray("events");
            for (int i = 0; i < eventsArray.length(); i++) {
                Variables.sSearchEvents.add(new Event(eventsArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ResponseLocalListener {
        void onResponse(Local local, WSError wsError, VolleyError error);
    }

    /**
     * Reuses the locals URL but asks for one record by id, with offset 0 and limit 1. On success
     * the listener gets the parsed Local together with WSError.check of the same body, so a null
     * Local can arrive alongside a WSError value. On a network failure both are null and only the
     * VolleyError is set.
     */
    public static void getLocal(long localId, final ResponseLocalListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeLocals())
                .setMethod(Request.Method.POST)
                .addParam("offset", 0)
                .addParam("limit", 1)
                .addParam("id", localId)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseLocalResponse(response), WSError.check(response), null);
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
     * Takes element 0 of "locales". With an empty array, getJSONObject throws; the exception is
     * caught and the result is null.
     */
    private static Local parseLocalResponse(String response) {
        Local local = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray localsArray = jsonObject.getJSONArray("locales");
            local = new Local(localsArray.getJSONObject(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return local;
    }

    public interface ResponseEventListener {
        void onResponse(Event event, WSError wsError, VolleyError error);
    }

    /**
     * Looks up a single event on the events URL using offset 0, limit 1 and the id. The callback
     * works the same way as in getLocal.
     */
    public static void getEvent(long eventID, final ResponseEventListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomeEvents())
                .setMethod(Request.Method.POST)
                .addParam("offset", 0)
                .addParam("limit", 1)
                .addParam("id", eventID)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseEventResponse(response), WSError.check(response), null);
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
     * Returns null when "eventos" is missing or empty, or when the body is not JSON.
     */
    private static Event parseEventResponse(String response) {
        Event event = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray eventsArray = jsonObject.getJSONArray("eventos");
            event = new Event(eventsArray.getJSONObject(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return event;
    }

    public interface ResponsePromotionListener {
        void onResponse(Promotion promotion, WSError wsError, VolleyError error);
    }

    /**
     * Looks up one promotion by id on the promotions URL, with the same three-argument callback as
     * getLocal and getEvent.
     */
    public static void getPromotion(long promotionID, final ResponsePromotionListener listener) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder(sContext)
                .setUrl(Constants.urlHomePromotions())
                .setMethod(Request.Method.POST)
                .addParam("offset", 0)
                .addParam("limit", 1)
                .addParam("id", promotionID)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parsePromotionResponse(response), WSError.check(response), null);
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
     * Returns null on any parse failure, including an empty "promociones" array.
     */
    private static Promotion parsePromotionResponse(String response) {
        Promotion promotion = null;

        try {
            JSONObject jsonObject = new JSONObject(response);
            // As in the local and event lookups, the first element of the array is the promotion.
            promotion = new Promotion(jsonObject.getJSONArray("promociones").getJSONObject(0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return promotion;
    }
}
