package com.galvedex.print.serial;

/** Hex text to bytes and back, for the serial port's commands and replies. */
public class StringCodec {
    /** Upper-case hex, two digits a byte. */
    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF prints bytes 0x80..0xFF as two digits, e.g. -1 as FF.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** Bytes of hex text; spaces are skipped, and an odd last digit stands alone. */
    public static byte[] hexToBytes(String hex) {
        String digits = hex.replace(" ", "");
        // Rounds up, so "ABC" gives two bytes, 0xAB and 0x0C.
        byte[] data = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < data.length; i++) {
            // Non-hex characters throw NumberFormatException.
            data[i] = (byte) Integer.parseInt(digits.substring(2 * i, Math.min(2 * i + 2, digits.length())), 16);
        }
        return data;
    }
}
