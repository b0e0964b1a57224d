package com.ralveza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** The display SDK's byte and CRC helpers, on text and frames the display SDK sends. */
public class ByteUtilsTest {
    @Test
    public void textCodingKeepsOnlyTheCodedBytesAndCrcsTakeTheirLength() {
        String text = "Total a pagar: R$ 12,50";
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), ByteUtils.getBytes(text.toCharArray()));
        assertArrayEquals("Promoção".toCharArray(), ByteUtils.getChars("Promoção".getBytes(StandardCharsets.UTF_8)));
        // The first byte becomes the highest, and the result stays positive as a long.
        assertEquals(0x80000001L, ByteUtils.bytesToLongLittle((byte) 0x80, (byte) 0, (byte) 0, (byte) 1));

        byte[] frame = "123456789".getBytes(StandardCharsets.US_ASCII);
        byte[] withTail = Arrays.copyOf(frame, frame.length + 2); // the frame, then two CRC bytes
        // Only the first frame.length bytes enter the CRC, not the two tail bytes; 0x29B1 is the
        // published check value for "123456789".
        assertEquals(0x29B1, CRC16X.crc_16_CCITT_False(withTail, frame.length)); // CRC-16/CCITT-FALSE check value
    }
}
