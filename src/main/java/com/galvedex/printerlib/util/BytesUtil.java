package com.galvedex.printerlib.util;

/** Byte-array helpers for the printer commands and replies. */
public class BytesUtil {

    public static byte[] mergeBytes(byte[] first, byte[] second) {
        // Null arrays throw NullPointerException.
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        return mergeBytes(first, second);
    }

    public static byte[] combineArrays(byte[] first, byte[] second, byte[] third) {
        return mergeBytes(mergeBytes(first, second), third);
    }

    /** The index of the first value in data, or -1. */
    public static int bytesToIndex(byte[] data, byte value) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The index of the first value in data, or -1 when it is absent. */
    public static int bytesContains(byte[] data, byte value) {
        return bytesToIndex(data, value);
    }

    /** Whether data holds nothing but the bytes of pattern, repeated (e.g. only 0xFF replies). */
    public static boolean bytesEquals1(byte[] data, byte[] pattern) {
        // Null or empty input is never a match.
        if (data == null || pattern == null || pattern.length == 0 || data.length == 0) {
            return false;
        }
        for (int i = 0; i < data.length; i++) {
            // The data need not be a whole number of repeats: pattern {1, 2} matches {1, 2, 1}.
            if (data[i] != pattern[i % pattern.length]) {
                return false;
            }
        }
        return true;
    }

    /** An empty array for null, the array itself otherwise. */
    public static byte[] byteNotNull(byte[] data) {
        return data == null ? new byte[0] : data;
    }

    /** Upper-case hex, two digits a byte, no separator. */
    public static String bytes2HexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : byteNotNull(data)) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static String getHexStringFromBytes(byte[] data) {
        return bytes2HexString(data);
    }

    /** Hex with a space after each byte, for the logs. */
    public static String byte2Hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : byteNotNull(data)) {
            hex.append(String.format("%02X ", b & 0xFF));
        }
        return hex.toString();
    }

    public static String bytesToHex(byte[] data) {
        return byte2Hex(data);
    }

    public static String bytesToHex1(byte[] data) {
        return bytes2HexString(data);
    }

    /** The value of a hex string (big-endian), 0 for an empty one. */
    public static int HexToInt(String hex) {
        // "0100" gives 256; more than 8 digits keeps only the low 32 bits, and non-hex throws
        // NumberFormatException.
        return hex == null || hex.isEmpty() ? 0 : (int) Long.parseLong(hex, 16);
    }

    /**
     * A query's reply as text: responseType 1 reads it as a big-endian number (counters and
     * distances), any other type as the text it holds.
     */
    public static String readBufferBytesAnalysis(int responseType, byte[] data) {
        if (responseType == 1) {
            // An empty or null reply reads as "0".
            return String.valueOf(HexToInt(bytes2HexString(data)));
        }
        // Decoded with the platform's default charset, then trimmed of surrounding whitespace and
        // control characters.
        return new String(byteNotNull(data)).trim();
    }
}
