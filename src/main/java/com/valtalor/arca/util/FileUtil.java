package com.valtalor.arca.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * An empty image file in the cache folder (shared through the app's FileProvider), or null.
     */
    public static File createTempFile(Context context) {
        try {
            return File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
