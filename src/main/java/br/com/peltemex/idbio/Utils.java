/*
 * Computes a 32-bit CRC over the ASCII bytes of a string and compares it with an expected value,
 * and joins or splits strings on the pipe character that separates command fields. The command
 * senders build their text with pipeJoin, and the firmware update command attaches the value from
 * calculateChecksum.
 */
package br.com.peltemex.idbio;

import java.nio.charset.StandardCharsets;

public class Utils {
    public static boolean validateChecksum(String formattedMessage, long calculatedChecksum) {
        return calculateChecksum(formattedMessage) == calculatedChecksum;
    }

    /**
     * Bitwise CRC, most significant bit first, polynomial 0x04C11DB7, starting at 0, with no final
     * XOR. A limit of 0 returns 0. The limit is read as unsigned, so a negative limit runs past
     * the array.
     */
    public static int calculateChecksum_U(byte[] array, int limit) {
        int i, j;
        int xbit, data = 0;
        int POLYNOMIAL = 0x04C11DB7;
        int crc32 = 0x00000000;
        for (i = 0; Integer.compareUnsigned(i, limit) < 0; i++) {
            data = Byte.toUnsignedInt(array[i]);
            data <<= 24;
            for (j = 0; j < 8; j++) {
                xbit = 0x80000000 & data;
                // Shifts in one message bit. When the CRC's top bit XOR the data's top bit is 1,
                // the shifted CRC is XORed with the polynomial. Example: byte 0x80 from crc 0
                // gives 0x04C11DB7 after the first bit.
                if ((crc32 ^ xbit) < 0) crc32 = (crc32 << 1) ^ POLYNOMIAL;
                else crc32 <<= 1;
                data <<= 1;
            }
        }
        return crc32;
    }

    /**
     * The int CRC is widened to long with its sign, so a CRC with the top bit set comes out
     * negative.
     */
    public static long calculateChecksum(String formattedMessage) {
        byte[] array = formattedMessage.getBytes(StandardCharsets.US_ASCII);
        return calculateChecksum_U(array, array.length);
    }

    /**
     * For example, {"GetTemplate","5"} becomes "GetTemplate|5". A null or empty array gives "".
     */
    public static String pipeJoin(String[] partes) {
        if (partes == null || partes.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder(partes[0]);
        for (int i = 1; i < partes.length; i++)
            stringBuilder.append("|").append(partes[i]);
        return stringBuilder.toString();
    }

    /**
     * Trailing empty fields are dropped by String.split, so "0|a||" gives ["0","a"].
     */
    public static String[] stringArray(String response) {
        return response.split("\\|");
    }
}
