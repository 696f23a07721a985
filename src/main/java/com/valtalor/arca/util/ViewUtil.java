package com.valtalor.arca.util;

import android.view.View;

public class ViewUtil {

    /**
     * Switches the view between VISIBLE and GONE and returns true if it is now visible.
     */
    public static boolean toggleVisibility(View view) {
        boolean visible = view.getVisibility() != View.VISIBLE;
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }
}
