/*
 * Holds a stored payment card and maps it to and from JSON. The number and type travel through
 * StringUtil's base64 helpers, so in memory those fields hold the decoded text. getIcon picks a
 * card-brand drawable from the leading digits of type.
 */
package com.valtalor.arca.models;

import com.valtalor.arca.R;
import com.valtalor.arca.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCard {

    public long id;
    public String name;
    public String number;
    public String expiration;
    public String caducidad;
    public String cvc;
    public String token;
    public String paytpv;
    public String type;

    /**
     * The no-argument form fills most text fields with empty strings but leaves paytpv unset.
     */
    public CreditCard() {
        this.id = 0;
        this.name = "";
        this.number = "";
        this.expiration = "";
        this.cvc = "";
        this.token = "";
        this.type = "";
    }

    public CreditCard(long id, String name, String number, String expiration, String cvc, String token, String paytpv, String type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.expiration = expiration;
        this.cvc = cvc;
        this.token = token;
        this.paytpv = paytpv;
        this.type = type;
    }

    public CreditCard(JSONObject o) throws JSONException {
        // Every key is required, and a missing one makes getString or getLong throw JSONException.
        this(o.getLong("id"), o.getString("name"), StringUtil.base64Decode(o.getString("number")),
                o.getString("expiration"), o.getString("cvc"), o.getString("token"), o.getString("paytpv"), StringUtil.base64Decode(o.getString("type")));
    }

    public JSONObject toJs() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", this.id);
        o.put("name", this.name);
        o.put("number", StringUtil.base64Encode(this.number));
        o.put("expiration", this.expiration);
        o.put("cvc", this.cvc);
        o.put("token", this.token);
        o.put("paytpv", this.paytpv);
        o.put("type", StringUtil.base64Encode(this.type));
        return o;
    }

    /**
     * Tests the prefixes in order and returns the first match. For example, "4..." gives the Visa
     * icon, "37..." gives the Amex icon, and "6011..." falls through to the generic card icon.
     */
    public int getIcon() {

        // A null or empty type returns the generic icon before any startsWith call, which would
        // otherwise fail on null.
        if (type == null || type.length() == 0)
            return R.drawable.ic_credit_card_dark;

        if (type.startsWith("4"))
            return R.drawable.ic_card_visa;
        if (type.startsWith("5"))
            return R.drawable.ic_card_mastercard;
        if (type.startsWith("34") || type.startsWith("37"))
            return R.drawable.ic_card_amex;
        if (type.startsWith("36") || type.startsWith("38") || type.startsWith("301") || type.startsWith("302") || type.startsWith("303") || type.startsWith("304"))
            return R.drawable.ic_card_diners;
        if (type.startsWith("35") || type.startsWith("2131") || type.startsWith("1800"))
            return R.drawable.ic_card_jcb;

        return R.drawable.ic_credit_card_dark;
    }

}
