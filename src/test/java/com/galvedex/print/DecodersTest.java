/*
 * Checks two of the print SDK's decoders on input the test builds. QrCodeDetector.detect is run on
 * a PDF417 symbol drawn by ZXing and on a blank bitmap. ReedSolomonDecoder.decode is run on code
 * words over the integers modulo 929 with damage at known positions. image() paints set modules
 * black and the rest white, and codeword() builds a valid word to damage.
 */
package com.galvedex.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galvedex.print.detect.QrCodeDetector;
import com.galvedex.print.exception.DecodeException;
import com.galvedex.print.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import org.junit.Test;

/** The SDK's public decoders on input the test makes. */
public class DecodersTest {

    private static BinaryBitmap image(BitMatrix matrix) {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new GlobalHistogramBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
    }

    @Test
    public void findsAPdf417Symbol() throws Exception {
        BitMatrix drawn = new PDF417Writer().encode("NFC-e 35261212345678000190650010000000011000000015",
                BarcodeFormat.PDF_417, 400, 120);
        // One symbol is found, with eight points, and a blank 200 by 80 image gives an empty list
        // rather than an exception.
        PDF417DetectorResult found = QrCodeDetector.detect(image(drawn), null, false);
        assertEquals(1, found.getPoints().size());
        assertEquals(8, found.getPoints().get(0).length);

        assertEquals(0, QrCodeDetector.detect(image(new BitMatrix(200, 80)), null, false).getPoints().size());
    }

    /** Codewords of GF(929) that form a valid code word with 2s check words: a multiple of prod(x - 3^i). */
    private static int[] codeword(int[] message, int twoS) {
        // Multiplies by (x - 3^i) for i from 1 to 2s, highest power first, adding 929 so
        // subtraction stays non-negative; for twoS 2 this gives (x - 3)(x - 9) = x^2 - 12x + 27,
        // stored as {1, 917, 27}.
        int[] generator = {1};
        int root = 1;
        for (int i = 1; i <= twoS; i++) {
            root = root * 3 % 929;
            int[] next = new int[generator.length + 1];
            for (int j = 0; j < generator.length; j++) {
                next[j] = (next[j] + generator[j]) % 929;
                next[j + 1] = (next[j + 1] + 929 - generator[j] * root % 929) % 929;
            }
            generator = next;
        }
        // Eight message words times a generator of degree 8 give 8 + 9 - 1 = 16 entries.
        int[] product = new int[message.length + generator.length - 1];
        for (int i = 0; i < message.length; i++) {
            for (int j = 0; j < generator.length; j++) {
                product[i + j] = (product[i + j] + message[i] * generator[j]) % 929;
            }
        }
        return product;
    }

    @Test
    public void correctsDamagedCodewordsUpToItsLimit() throws Exception {
        int[] sent = codeword(new int[]{12, 900, 345, 7, 628, 1, 44, 810}, 8);
        int[] received = sent.clone();
        received[2] = (received[2] + 100) % 929;
        received[9] = 0;
        received[13] = 928 - received[13];
        // Three damaged entries are within the four that 8 check words can correct, so decode
        // repairs the array in place and returns 3; decoding the repaired word again returns 0.
        assertEquals(3, new ReedSolomonDecoder().decode(received, 8, null));
        assertArrayEquals(sent, received);
        assertEquals(0, new ReedSolomonDecoder().decode(received, 8, null));

        int[] ruined = sent.clone();
        // Adding 1 through 8 to the first eight entries damages eight positions, twice what 8
        // check words can correct, so decode throws.
        for (int i = 0; i < 8; i++) {
            ruined[i] = (ruined[i] + 1 + i) % 929;
        }
        assertThrows(DecodeException.class, () -> new ReedSolomonDecoder().decode(ruined, 8, null));
    }
}
