/*
 * Fetches VIP table drink categories and table prices for one local. Both requests post the user
 * id, token, language and local id, and the prices request adds the table id. Unlike the other
 * services here, the listeners get no WSError. Success passes the parsed result with a null
 * VolleyError. Failure passes null with the VolleyError, after BaseService.checkError and a
 * printed stack trace.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.VipTableDrinkCategory;
import com.valtalor.arca.models.VipTablePrices;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipTablesService extends BaseService {

    public static interface ResponseVipTableDrinksListener {
        void onResponse(List<VipTableDrinkCategory> vipTableDrinks, VolleyError volleyError);
    }

    /**
     * localId selects which local's drink categories are fetched.
     */
    public static void getVipTableDrinks(long userId, String userToken, long localId, final ResponseVipTableDrinksListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setUrl(Constants.urlVipTableDrinks())
                .setMethod(Request.Method.POST)
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("local_id", localId)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            // Server-side errors in the body are not reported separately; they
                            // show up only as an empty or short list.
                            listener.onResponse(parseVipTableDrinks(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * The list exists before the try, so this never returns null. A non-JSON body or a missing
     * "products" array gives an empty list, and a bad element keeps the categories parsed before
     * it. For example, if the third of five entries throws, the first two are returned.
     */
    private static List<VipTableDrinkCategory> parseVipTableDrinks(String response) {
        List<VipTableDrinkCategory> listDrinks = new ArrayList<VipTableDrinkCategory>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray productsArray = jsonObject.getJSONArray("products");
            for (int i = 0; i < productsArray.length(); i++) {
                listDrinks.add(new VipTableDrinkCategory(productsArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listDrinks;
    }

    public static interface ResponseVipTablePricesListener {
        void onResponse(VipTablePrices vipTablePrices, VolleyError volleyError);
    }

    /**
     * tableId selects which table's prices are requested within the given local.
     */
    public static void getVipTablePrices(long userId, String userToken, long localId, long tableId, final ResponseVipTablePricesListener listener) {
        new NetworkRequest
                .Builder(sContext)
                .setUrl(Constants.urlVipTablePrices())
                .setMethod(Request.Method.POST)
                .addParam("user_id", userId)
                .addParam("user_token", userToken)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("local_id", localId)
                .addParam("table_id", tableId)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onResponse(parseVipTablePrices(response), null);
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.checkError(error);
                        error.printStackTrace();
                        if (listener != null) {
                            listener.onResponse(null, error);
                        }
                    }
                })
                .build();
    }

    /**
     * Returns null when the body is not JSON or VipTablePrices rejects it, so callers must check
     * for null before use.
     */
    private static VipTablePrices parseVipTablePrices(String response) {
        VipTablePrices vipTablePrices = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            vipTablePrices = new VipTablePrices(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipTablePrices;
    }
}
