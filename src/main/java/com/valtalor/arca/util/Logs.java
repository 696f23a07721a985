package com.valtalor.arca.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valtalor.arca.R;

/**
 * Messages shown to the user: a Snackbar on the screen's view, or an alert dialog.
 */
public class Logs {

    public static void show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showDefaultError(View view) {
        show(view, view.getContext().getString(R.string.common_error_default));
    }

    /**
     * An empty title shows the message alone.
     */
    public static void alert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_accept, null);
        if (title.length() > 0) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void alert(Context context, int title, int message) {
        alert(context, context.getString(title), context.getString(message));
    }
}
