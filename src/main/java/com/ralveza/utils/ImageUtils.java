package com.ralveza.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Pictures for the display: scaled to its size, and the JPEG file the display stores them as. */
public class ImageUtils {
    public static Bitmap scaleImageTo(Bitmap bitmap, int width, int height) {
        // Stretched to exactly width by height, without keeping the aspect ratio; filtering
        // smooths the result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any alpha; quality 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
