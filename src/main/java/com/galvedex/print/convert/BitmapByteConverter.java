package com.galvedex.print.convert;

import android.graphics.Bitmap;

import com.galvedex.printerlib.util.BmpUtils;

import java.util.Arrays;

/**
 * A black and white bitmap as the printer's GS v 0 raster command. Mode 'v' sends the image at
 * its own width; mode 'b' lays it on a line of the printer's width first, at the alignment given
 * (0 left, 1 centre, 2 right), or centred when center is set and no alignment is given.
 */
public class BitmapByteConverter {

    public static byte[] toRasterBytes(Bitmap bitmap, int width, char mode) {
        return toAlignedBytes(bitmap, width, mode, false, 0);
    }

    public static byte[] toBytes(Bitmap bitmap, int width, char mode, boolean center) {
        return toAlignedBytes(bitmap, width, mode, center, 0);
    }

    public static byte[] toBytesWithOffset(Bitmap bitmap, int width, char mode, boolean center, int align) {
        return toAlignedBytes(bitmap, width, mode, center, align);
    }

    public static byte[] toAlignedBytes(Bitmap bitmap, int width, char mode, boolean center, int align) {
        // pixels hold w*h values row by row, as the copy below reads row y at y*w.
        int[] pixels = BmpUtils.getPixelsByBitmap(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Images as wide as the line or wider go out at their own width, uncropped.
        if (mode == 'v' || w >= width) {
            return BmpUtils.printDiskImagefile(pixels, w, h);
        }
        // align 2 wins over center. Width 384, image 200: right 184, centre 92; odd gaps round
        // down, so image 201 centres at 91.
        int offset = align == 2 ? width - w : align == 1 || center ? (width - w) / 2 : 0;
        int[] line = new int[width * h];
        // -1 is opaque white as ARGB, so the padding prints as blank paper.
        Arrays.fill(line, -1); // white
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, line, y * width + offset, w);
        }
        return BmpUtils.printDiskImagefile(line, width, h);
    }
}
