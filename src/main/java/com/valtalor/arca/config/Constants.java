/*
 * Builds the web service addresses the app calls, each by appending a fixed path to the server
 * base read from the server_url string resource. No address is stored: the base is read again
 * through App.getInstance() on every call, so these methods depend on that call returning the
 * running application. All paths are relative and rely on the trailing slash of the base.
 */
package com.valtalor.arca.config;

import com.valtalor.arca.R;
import com.valtalor.arca.app.App;

public class Constants {

    public static final String STRIPE_KEY = "YOUR_STRIPE_KEY";

    // The server base comes from the server_url setting and ends with "/".
    private static String url(String path) {
        // The base and path are simply concatenated. With a base "X/" and the path "ws/version"
        // the result is "X/ws/version"; a base without the trailing slash would run the two
        // together.
        return App.getInstance().getString(R.string.server_url) + path;
    }

    /**
     * The paths have no leading slash, so they fit the trailing slash of the base without doubling
     * it.
     */
    public static String urlAuthSignup() { return url("ws/auth/signup"); }
    public static String urlAuthGetEmail() { return url("ws/auth/get_email"); }
    public static String urlAuthValidate() { return url("ws/auth/validate"); }
    public static String urlAuthSetUserPin() { return url("ws/auth/set_pin"); }
    public static String urlAuthValidatePhone() { return url("ws/auth/validate_phone"); }
    public static String urlAuthUpdateEmail() { return url("ws/auth/update_email"); }
    public static String urlAuthDevice() { return url("ws/auth/device"); }

    public static String urlCreditCardCheck() { return url("ws/card/check"); }
    public static String urlCreditCardSave() { return url("ws/card/save"); }
    public static String urlCreditCardDelete() { return url("ws/card/delete"); }

    public static String urlHomeSections() { return url("ws/home/sections"); }
    public static String urlHomeLocals() { return url("ws/home/locals"); }
    public static String urlHomeLocalsFilters() { return url("ws/home/locals_filters"); }
    public static String urlHomeEvents() { return url("ws/home/events"); }
    public static String urlHomePromotions() { return url("ws/home/promotions"); }
    public static String urlHomeSearchItems() { return url("ws/home/search_items"); }

    public static String urlEventTickets() { return url("ws/events/tickets"); }
    public static String urlEventTicketsStock() { return url("ws/events/tickets_stock"); }

    public static String urlCreateOrder() { return url("ws/orders/create"); }

    public static String urlPolicy() { return url("ws/policy/text"); }
    public static String urlPolicySettings() { return url("ws/policy/settings"); }
    public static String urlPolicyAge() { return url("ws/policy/age"); }
    public static String urlPolicyUserSettings() { return url("ws/policy/user_settings"); }
    public static String urlPolicyUserSettingsSave() { return url("ws/policy/user_settings_save"); }

    public static String urlTicketsLocals() { return url("ws/tickets/locals"); }
    public static String urlTicketsHistorical() { return url("ws/tickets/historical"); }
    public static String urlTicketsCheck() { return url("ws/tickets/check"); }
    public static String urlTicketsSecondCheck() { return url("ws/tickets/second_check"); }
    public static String urlTicketsAlertText() { return url("ws/tickets/alert_text"); }
    public static String urlTicketsShareUrl() { return url("ws/tickets/share_url"); }
    public static String urlTicketReceived() { return url("ws/tickets/received"); }

    public static String urlVersion() { return url("ws/version"); }

    public static String urlVipTablePrices() { return url("ws/vip/prices"); }
    public static String urlVipTableDrinks() { return url("ws/vip/drinks"); }

    /**
     * The image name is appended under images/ exactly as given, with no URL encoding, so a name
     * such as "a b.png" keeps its space.
     */
    public static String urlLocalImage(String image) { return url("images/" + image); }
}
