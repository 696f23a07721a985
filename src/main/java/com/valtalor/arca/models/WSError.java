/*
 * Detects and parses error replies from the web service. A reply counts as an error when it is
 * JSON with an error_msg that is not "ok" in any letter case. check turns such a reply into an
 * error_msg and type pair.
 */
package com.valtalor.arca.models;

import org.json.JSONException;
import org.json.JSONObject;

public class WSError {

    public String error_msg;
    public String type;

    public WSError(String error_msg, String type) {
        this.error_msg = error_msg;
        this.type = type;
    }

    public WSError(JSONObject js) throws JSONException{
        this(js.getString("error_msg"), js.getString("type"));
    }


    /**
     * Returns null both for non-errors and when the error cannot be built, for example
     * {"error_msg":"expired"} with no type key.
     */
    public static WSError check(String rawMessage) {
        try {
            if(isError(rawMessage))
                return new WSError(new JSONObject(rawMessage));
            else
                return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text that is not a JSON object counts as no error.
     */
    public static boolean isError(String response){
        try {
            return isError(new JSONObject(response));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isError(JSONObject js){
        try {
            if (js.has("error_msg")) {
                if(!js.getString("error_msg").toLowerCase().equals("ok"))
                    return true;

                else
                    return false;
            }
            else
                return false;

        } catch (Exception e) {
            // An unreadable "error_msg" counts as an error
            return true;
        }
    }
}
