/*
 * Image helpers used by the screens: a background download that delivers a bitmap on the UI
 * thread, a circular crop, barcode rendering, saving a bitmap to a temporary JPEG, and EXIF-based
 * rotation. Only the download keeps shared state, in the static client and main-thread handler.
 * The other methods are synchronous and return new bitmaps or paths.
 */
package com.valtalor.arca.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageUtil {

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * A single client is shared by all downloads, so their connections and threads are reused.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    /**
     * This handler is bound to the main looper, so the listener always runs on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads the image in the background and hands it over on the UI thread. A failed request
     * or an HTTP error never calls back; a body that is not an image calls back with null.
     */
    public static void loadBitmap(Context context, String url, final OnBitmapLoadedListener listener) {
        // enqueue runs the request on OkHttp's background threads. The callbacks below do not run
        // on the UI thread.
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response returns without calling the listener. The finally block
                    // still closes the response.
                    if (!response.isSuccessful()) return;
                    // decodeStream yields null when the body cannot be decoded as an image, and
                    // that null is passed on to the listener.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapLoaded(bitmap);
                        }
                    });
                } finally {
                    // Closing releases the connection on every path, including the early return.
                    response.close();
                }
            }
        });
    }

    /**
     * The centred circle of the bitmap, transparent outside it.
     */
    public static Bitmap round(Bitmap bitmap) {
        // The side is the shorter dimension: a 400x300 bitmap gives 300.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shift puts the centred square at the origin. For 400x300 it moves the image by (-50,
        // 0).
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        // ARGB_8888 keeps an alpha channel, so the area outside the circle stays transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The circle has radius size/2 and is centred in the square, so it touches all four edges.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The barcode drawn black on white.
     */
    public static Bitmap encodeStringAsPDF417(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The format argument decides the symbology. Encoding throws WriterException when the
        // contents cannot be encoded.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        // The bitmap takes the matrix's own size, read back here, not the width and height
        // requested.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixels are in row-major order: with w = 200, the cell at (5, 2) goes to
                // index 405.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride equals w, because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG in the cache folder and returns the file's path.
     */
    public static String saveTemporal(Context context, Bitmap bitmap) throws IOException {
        File file = File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Turns the bitmap upright following the EXIF orientation of the image file at uri.
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap bitmap, Uri uri) throws IOException {
        // The uri's path must name a readable file on disk. A missing tag counts as normal and
        // leaves the bitmap unchanged.
        int orientation = new ExifInterface(uri.getPath())
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            // Flipped and transposed orientations also fall here and are returned as they are.
            default:
                return bitmap;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the resampling. A 90 or 270 degree turn swaps the sides: 400x300
        // becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
