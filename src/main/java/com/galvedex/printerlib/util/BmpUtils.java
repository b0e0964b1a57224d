/*
 * Prepares bitmaps for the printer: it slices tall images into bands and reads their ARGB pixels.
 * It can threshold an image or compress it to JPEG, and write it as a 24-bit BMP.
 * printDiskImagefile packs the pixels eight to a byte into a GS v 0 raster command.
 */
package com.galvedex.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Bitmap helpers for the printer: slicing, black and white, and the GS v 0 raster command. */
public class BmpUtils {

    /** The bitmap cut into slices of at most rows lines, top to bottom. */
    public static ArrayList<Bitmap> cutBitmap(int rows, Bitmap bitmap) {
        ArrayList<Bitmap> parts = new ArrayList<>();
        // rows must be above zero for the loop to advance. Example: rows 200 and height 450 give
        // slices of 200, 200 and 50 lines, the last one clipped by Math.min.
        for (int top = 0; top < bitmap.getHeight(); top += rows) {
            parts.add(Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), Math.min(rows, bitmap.getHeight() - top)));
        }
        return parts;
    }

    /** The pixels, row by row, as ARGB colours: a dot prints where the value is below -1 (not white). */
    public static int[] getPixelsByBitmap(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /** Each pixel black or white by its luminance (transparent counts as white), as barcodes and text need. */
    public static Bitmap getBlackWhiteBitmap(Bitmap bitmap) {
        int[] pixels = getPixelsByBitmap(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            // The output is opaque, so the raster encoder reads white as exactly -1 and black as
            // below it.
            pixels[i] = luminance(pixels[i]) < 128 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Luminance 0..255 of a colour laid on white. */
    public static int luminance(int color) {
        int alpha = Color.alpha(color);
        // The Rec. 601 luma weights, scaled by 1000 to stay in integers.
        int grey = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        // Blends the grey with white by alpha. Example: opaque black gives 0, black at alpha 128
        // gives 255 * 127 / 255 = 127, and a fully transparent pixel gives 255.
        return (grey * alpha + 255 * (255 - alpha)) / 255;
    }

    /**
     * The bitmap as JPEG no larger than maxKb kilobytes, lowering the quality as needed; a bitmap
     * that fits at full quality is returned as it is.
     */
    public static Bitmap compressImage(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        if (out.size() <= maxKb * 1024) {
            return bitmap;
        }
        // Quality drops by 10 each pass and stops at 10, so the result can still exceed maxKb.
        // Example: 100 is too big, then 90, 80 and so on until the output fits.
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }

    /** The bitmap as a 24-bit BMP file. */
    public static byte[] getBMPByte(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // BMP rows are padded to a multiple of 4 bytes. Example: width 10 needs 30 bytes, rounded
        // up to 32.
        int rowSize = (width * 3 + 3) / 4 * 4;
        ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
        // A 14-byte file header plus a 40-byte info header give the 54-byte pixel offset. The
        // image uses 24 bits a pixel, no compression and 2835 dots a metre.
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] pixels = getPixelsByBitmap(bitmap);
        // A positive height means rows are stored bottom up, each pixel in blue, green, red order.
        // The zero-filled padding is skipped.
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                bmp.put((byte) Color.blue(color)).put((byte) Color.green(color)).put((byte) Color.red(color));
            }
            bmp.position(bmp.position() + rowSize - width * 3);
        }
        return bmp.array();
    }

    // 生成 GS v 0 光栅位图命令
    private static byte[] encodeRasterBytes(int[] pixels, int width, int height) {
        // Bytes per raster row, rounded up. Example: width 10 gives rowStep 2 with remainder 2,
        // and height 100 gives 208 bytes.
        int rowStep = width / 8;
        int remainder = width % 8;
        if (remainder > 0) {
            rowStep++;
        }
        int expectedSize = rowStep * height + 8;
        byte[] data = new byte[expectedSize];

        // Header GS v 0 with mode 0, then width in bytes and height in dots, each low byte first.
        data[0] = 29;
        data[1] = 118;
        data[2] = 48;
        data[3] = 0;
        data[4] = (byte) rowStep;
        data[5] = (byte) (rowStep >> 8);
        data[6] = (byte) height;
        data[7] = (byte) (height >> 8);
        int offset = 8;
        int pixelIndex = 0;

        for (int idx = 0; idx < height; idx++) {
            for (int i = 0; i < rowStep - 1; i++) {
                int outPixel = 0;
                // A pixel prints when its int is below -1. Opaque white is exactly -1, and colours
                // with alpha under 128 are non-negative; both stay blank. The leftmost pixel takes
                // bit 7.
                if (pixels[pixelIndex] < -1) {
                    outPixel = 128;
                }
                if (pixels[pixelIndex + 1] < -1) {
                    outPixel += 64;
                }
                if (pixels[pixelIndex + 2] < -1) {
                    outPixel += 32;
                }
                if (pixels[pixelIndex + 3] < -1) {
                    outPixel += 16;
                }
                if (pixels[pixelIndex + 4] < -1) {
                    outPixel += 8;
                }
                if (pixels[pixelIndex + 5] < -1) {
                    outPixel += 4;
                }
                if (pixels[pixelIndex + 6] < -1) {
                    outPixel += 2;
                }
                if (pixels[pixelIndex + 7] < -1) {
                    outPixel++;
                }
                pixelIndex += 8;
                data[offset++] = (byte) outPixel;
            }

            int lastPixel = 0;
            // A width that is a multiple of 8 fills all 8 bits of the last byte. Otherwise only
            // the remainder pixels fill it from bit 7 down. Example: remainder 2 sets at most bits
            // 7 and 6.
            if (remainder == 0) {
                for (int repairPixel = 8; repairPixel > remainder; repairPixel--) {
                    if (pixels[pixelIndex++] < -1) {
                        lastPixel += 1 << repairPixel - 1;
                    }
                }
            } else {
                for (int repairPixel = 0; repairPixel < remainder; repairPixel++) {
                    if (pixels[pixelIndex++] < -1) {
                        lastPixel += 1 << 7 - repairPixel;
                    }
                }
            }

            data[offset++] = (byte) lastPixel;
        }
        return data;
    }
    public static byte[] printDiskImagefile(final int[] pixels, final int width, final int height) {
        byte[] rasterBytes = encodeRasterBytes(pixels, width, height);

        int length = rasterBytes.length;

        if (length == 0) {
            return null;
        } else {

            byte[] rasterData = new byte[length];
            for (int i = 0; i < length; i++) {
                rasterData[i] = rasterBytes[i];
            }

            return rasterData;
        }
    }

}
