/*
 * Turns a picture into opaque black and white pixels by error diffusion. Grey levels come from
 * BmpUtils.luminance, each pixel snaps to black or white, and its rounding error is passed on to
 * neighbours not yet visited, so shading survives as dot density.
 */
package com.galvedex.print.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvedex.printerlib.util.BmpUtils;

/** Turns a picture into the black and white dots a thermal printer prints. */
public class BitmapHelper {

    /** Floyd-Steinberg dithering of the picture's grey levels (transparency counts as white). */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = BmpUtils.getPixelsByBitmap(bitmap);
        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            grey[i] = BmpUtils.luminance(pixels[i]);
        }
        // Rows run top to bottom and pixels left to right, so error only reaches pixels still
        // ahead. Example: grey 100 turns black with error 100, and the right neighbour gains 100 *
        // 7 / 16 = 43; integer division truncates, and grey values may drift outside 0..255
        // without harm.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int dot = grey[i] < 128 ? 0 : 255;
                int error = grey[i] - dot;
                pixels[i] = dot == 0 ? Color.BLACK : Color.WHITE;
                if (x + 1 < width) grey[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) grey[i + width - 1] += error * 3 / 16;
                    grey[i + width] += error * 5 / 16;
                    if (x + 1 < width) grey[i + width + 1] += error / 16;
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
