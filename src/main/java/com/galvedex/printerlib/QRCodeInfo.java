package com.galvedex.printerlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvedex.printerlib.util.BmpUtils;

import java.io.ByteArrayOutputStream;

/**
 * Builds the command that stores images in the printer's memory (FS q), printed later by number
 * with FS p.
 */
public class QRCodeInfo {

    /**
     * The FS q command for the first count images of content, a ';'-separated list of image files;
     * null when one cannot be read or is too large (over 8184 x 2304 dots).
     */
    public byte[] SetNvbmp(int count, String content) {
        String[] files = content.split(";");
        // Count must fit in one byte, and files after the first count are ignored.
        if (count < 1 || count > 255 || files.length < count) {
            return null;
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        // FS q followed by the image count.
        command.write(0x1C);
        command.write(0x71);
        command.write(count);
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = BitmapFactory.decodeFile(files[i].trim());
            if (bitmap == null) {
                // A file that cannot be decoded drops the whole command, not just that image.
                return null;
            }
            // Sizes are in units of 8 dots, rounded up: a 100 x 50 image gives x = 13, y = 7.
            int x = (bitmap.getWidth() + 7) / 8;
            int y = (bitmap.getHeight() + 7) / 8;
            // 1023 * 8 = 8184 and 288 * 8 = 2304 dots are the largest sizes accepted.
            if (x > 1023 || y > 288) {
                return null;
            }
            command.write(x);
            // ByteArrayOutputStream.write keeps only the low byte, so this writes x low then x
            // high.
            command.write(x >> 8);
            command.write(y);
            command.write(y >> 8);
            // column by column, each column top to bottom, 8 dots a byte, the top dot in bit 7
            for (int column = 0; column < x * 8; column++) {
                for (int row = 0; row < y * 8; row += 8) {
                    int dots = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        // Dots in the padding beyond the bitmap's edge stay white.
                        if (column < bitmap.getWidth() && row + bit < bitmap.getHeight()
                                && BmpUtils.luminance(bitmap.getPixel(column, row + bit)) < 128) {
                            dots |= 0x80 >> bit;
                        }
                    }
                    // Each image adds x * 8 * y bytes, 728 for a 100 x 50 image.
                    command.write(dots);
                }
            }
        }
        return command.toByteArray();
    }
}
