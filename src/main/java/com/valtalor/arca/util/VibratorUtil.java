package com.valtalor.arca.util;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    /**
     * One short vibration, shorter than the 500 ms the PIN screen waits before clearing.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }
}
