/*
 * Calls the credit card endpoints to look up, save and delete a user's stored card. Each method
 * posts form parameters through NetworkRequest.Builder using the shared sContext. Lookup and save
 * parse the reply into a CreditCard and pass it, with WSError.check(response), to a
 * ResponseCreditCardListener. Delete reports only a boolean through SimpleResponseListener.
 * Transport failures pass through checkError first and then reach the listener as null results or
 * false.
 */
package com.valtalor.arca.services;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valtalor.arca.config.Constants;
import com.valtalor.arca.models.CreditCard;
import com.valtalor.arca.models.WSError;
import com.valtalor.arca.network.NetworkRequest;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONObject;

public class CreditCardService extends BaseService {

    /**
     * card holds the parsed card, or null if parsing failed, and error is WSError.check on the
     * reply. volleyError is set only when the request itself failed, and then the other two are
     * null.
     */
    public interface ResponseCreditCardListener {
        void onResponse(CreditCard card, WSError error, VolleyError volleyError);
    }

    /**
     * Fetches the user's saved card. The user id goes under "uid", a different key from the
     * "userid" and "user_id" that save and delete use, so each endpoint keeps its own key.
     */
    public static void checkCreditCard(long userId, String phone, final ResponseCreditCardListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreditCardCheck())
                .addParam("uid", userId)
                .addParam("telf", phone)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseCheckedCreditCard(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * All six keys must be present, because getLong and getString throw on a missing key and the
     * catch then returns null. A reply lacking even "paytpvid" gives no card at all. The "card"
     * and "tipo" values pass through StringUtil.base64Decode before they are stored.
     */
    private static CreditCard parseCheckedCreditCard(String response) {
        try {
            CreditCard creditCard = new CreditCard();
            JSONObject json = new JSONObject(response);
            creditCard.id = json.getLong("card_id");
            creditCard.number = StringUtil.base64Decode(json.getString("card"));
            creditCard.type = StringUtil.base64Decode(json.getString("tipo"));
            creditCard.name = json.getString("titular");
            creditCard.token = json.getString("token");
            creditCard.paytpv = json.getString("paytpvid");
            return creditCard;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * This overload takes the card type as an int and has no paytpvid. Java chooses between the
     * two overloads by the fifth argument's type. A cardId of 0 is sent as null: 0 becomes null,
     * while 17 is sent as 17.
     */
    public static void saveCreditCard(long userId, String phone, String username, String card, int cardType, String cardTitular,
                                      String cardToken, long cardId, final ResponseCreditCardListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreditCardSave())
                .addParam("userid", userId)
                .addParam("telf", phone)
                .addParam("username", username)
                .addParam("card", card)
                .addParam("type", cardType)
                .addParam("titular", cardTitular)
                .addParam("token", cardToken)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("cardid", cardId != 0 ? cardId : null)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseAddCreditCardResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * This overload takes the card type as a String and adds paytpvid. Here cardTitular comes
     * after the token and paytpvid, unlike in the int overload. All of these are Strings, so
     * swapped arguments still compile.
     */
    public static void saveCreditCard(long userId, String phone, String username, String card, String cardType,
                                      String cardToken, String cardPayTPV, String cardTitular, long cardId,
                                      final ResponseCreditCardListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreditCardSave())
                .addParam("userid", userId)
                .addParam("telf", phone)
                .addParam("username", username)
                .addParam("card", card)
                .addParam("type", cardType)
                .addParam("token", cardToken)
                .addParam("lan", StringUtil.getLanguage())
                .addParam("paytpvid", cardPayTPV)
                .addParam("titular", cardTitular)
                .addParam("cardid", cardId != 0 ? cardId : null)
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(parseAddCreditCardResponse(response), WSError.check(response), null);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(null, null, error);
                    }
                })
                .build();
    }

    /**
     * Only the id is filled in. "card_usr_id" is read when present, otherwise "card_user_id". So
     * {"card_usr_id":5} gives 5 and {"card_user_id":7} gives 7. A reply with neither key makes
     * getLong throw, and the result is null.
     */
    private static CreditCard parseAddCreditCardResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            CreditCard creditCard = new CreditCard();
            creditCard.id = json.has("card_usr_id") ? json.getLong("card_usr_id") : json.getLong("card_user_id");
            return creditCard;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the user id, phone and language. Success is the negation of WSError.isError on the
     * reply, and a transport failure gives false.
     */
    public static void deleteCreditCard(long userId, String phone, long cardId, final SimpleResponseListener listener) {

        new NetworkRequest.Builder(sContext)
                .setMethod(Request.Method.POST)
                .setUrl(Constants.urlCreditCardDelete())
                .addParam("user_id", userId)
                .addParam("telf", phone)
                .addParam("lan", StringUtil.getLanguage())
                .setListener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null)
                            listener.onResponse(!WSError.isError(response));
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        checkError(error);
                        if (listener != null)
                            listener.onResponse(false);
                    }
                })
                .build();
    }
}
