package com.valtalor.arca.config;

import com.valtalor.arca.models.Event;
import com.valtalor.arca.models.Local;
import com.valtalor.arca.models.Promotion;
import com.valtalor.arca.models.ShoppingCartItem;
import com.valtalor.arca.models.Version;

import java.util.ArrayList;
import java.util.List;

public class Variables {

    // Opened from a share link: the link's sid is the share token.
    public static boolean contentReceivedFromLink = false;
    public static String contentIdFromLink;

    // Pending push redirect; 0 = none.
    public static int fromFCM_local_id = 0;
    public static int fromFCM_promo_id = 0;
    public static int fromFCM_event_id = 0;

    // Search index, empty until HomeService.getSearchItems answers.
    public static List<Local> sSearchLocals = new ArrayList<>();
    public static List<Promotion> sSearchPromotions = new ArrayList<>();
    public static List<Event> sSearchEvents = new ArrayList<>();

    public static List<ShoppingCartItem> sShoppingCartItems = new ArrayList<>();

    public static Version sVersion;
}
