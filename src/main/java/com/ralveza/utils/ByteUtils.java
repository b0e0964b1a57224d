/*
 * Converts between hex text, byte arrays, multi-byte integers and character data, and computes
 * simple additive checksums, all as stateless static helpers. Hex strings map to bytes at two
 * digits per byte. Integers split into or are rebuilt from 2 or 4 bytes, in the byte order each
 * method fixes. Text passes through UTF-8 or ISO-8859-1. Some methods build on others: bytesToLong
 * feeds bytesToLongBig, stringToBytes relies on getBytes, and GetSumData appends through
 * byteMerger.
 */
package com.ralveza.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class ByteUtils {
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Returns the digit's index in the uppercase table, so 'B' gives 11; lowercase letters and any
     * other character are not found and give -1.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input yields null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits resolve in charToByte.
        hexString = hexString.toUpperCase();
        // An odd length drops the final character, so "ABC" gives the single byte 0xAB.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first digit of each pair is the high nibble: "3F" gives 3 << 4 | 15 = 0x3F.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 将指定byte数组转换成字符串(比如E成0E)
     *
     * @param b
     * @return
     */
    public static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder(b.length);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, so -2 becomes "fe" rather than
            // "fffffffe"; a single-digit result gets a leading zero.
            String hv = Integer.toHexString(b[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * 将指定byte数组转换成字符串
     *
     * @param b
     * @return
     */
    public static String[] bytesToHexStringLlist(byte[] b) {
        // Uses the same digits as bytesToHexString but gives one two-character uppercase entry per
        // byte, e.g. {0x0A, 0xFF} gives {"0A", "FF"}.
        String[] stringBuilder = new String[b.length];
        for (int i = 0; i < b.length; i++) {
            String hv = Integer.toHexString(b[i] & 0xFF);
            if (hv.length() < 2) {
                stringBuilder[i] = "0" + hv.toUpperCase();
            } else {
                stringBuilder[i] = hv.toUpperCase();
            }
        }
        return stringBuilder;
    }


    /**
     * 16 进制字符串转int
     *
     * @param s
     * @return
     * @throws Exception
     */
    public static int OxStringtoInt(String s) throws Exception {
        int i, j, k;
        char c;
        String ss;
        // A leading "0x" or "0X" is removed after lowercasing.
        ss = s.toLowerCase();
        if (ss.startsWith("0x"))
            ss = ss.substring(2, ss.length());
        k = ss.length();
        // At most eight digits fit in 32 bits and longer input throws; an empty string returns 0
        // because the loop never runs.
        if (k <= 8)
            for (j = i = 0; i < k; i++) {
                c = ss.charAt(i);
                // Each digit is shifted left by 4 bits per position after it: "1a" gives 1 << 4 |
                // 0xA = 26, and eight digits starting with 8 or above give a negative int.
                if ('0' <= c && c <= '9')
                    j |= (c - '0') << ((k - i - 1) << 2);
                else if ('a' <= c && c <= 'f')
                    j |= (c - 'a' + 0xA) << ((k - i - 1) << 2);
                else if ('A' <= c && c <= 'F')
                    j |= (c - 'A' + 0xA) << ((k - i - 1) << 2);
                else
                    throw new Exception("not a integer ");
            }
        else
            throw new Exception("too lang");
        return j;
    }

    public static int hexToNum(String value) {
        // Throws NumberFormatException on non-hex input or values beyond int range; a leading
        // minus sign is accepted.
        return Integer.parseInt(value, 16);
    }

    public static String numTo2Hex(int num) {
        // Lowercase, zero-padded to at least two digits, e.g. 10 gives "0a"; wider values are not
        // truncated.
        return String.format("%02x", num);
    }

    public static String numTo4Hex(int num) {
        // Lowercase, zero-padded to at least four digits, e.g. 10 gives "000a".
        return String.format("%04x", num);
    }


    /**
     * bytes[]转long
     *
     * @param bytes
     * @return
     */
    public static long bytesToLong(byte[] bytes) {
        // Only exactly four bytes are converted; any other length returns -1.
        if (bytes.length != 4) {
            return -1L;
        }
        // The first byte ends up least significant, as bytesToLongBig places b1 lowest.
        return bytesToLongBig(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    /**
     * long转byte[]（大端模式）
     *
     * @param value
     * @return byte[]
     */
    public static byte[] longToBytesBig(long value) {
        // Only the low 32 bits are emitted, least significant byte first: 0x01020304 gives {04,
        // 03, 02, 01}.
        return new byte[]{
                (byte) ((value) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF)
        };
    }

    /**
     * long转byte[]（小端模式）
     *
     * @param value
     * @return byte[]
     */
    public static byte[] longToBytesLittle(long value) {
        // Only the low 32 bits are emitted, most significant byte first: 0x01020304 gives {01, 02,
        // 03, 04}.
        return new byte[]{
                (byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) ((value) & 0xFF),
        };
    }

    /**
     * 把int值转(大端模式)
     *
     * @param value
     */
    public static byte[] intToBytes4(int value) {
        // Most significant byte first: 258 gives {00, 00, 01, 02}.
        byte[] src = new byte[4];

        src[0] = (byte) ((value >> 24) & 0xFF);
        src[1] = (byte) ((value >> 16) & 0xFF);
        src[2] = (byte) ((value >> 8) & 0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }


    public static byte[] intToBytes2(int value) {
        // Only the low 16 bits are kept, high byte first: 0x12345 gives {0x23, 0x45}.
        byte[] src = new byte[2];
        src[0] = (byte) ((value >> 8) & 0xFF);
        src[1] = (byte) (value & 0xFF);
        return src;
    }

    public static byte[] getBytes(char[] chars) {
        // The chars are UTF-8 encoded, so a character outside ASCII takes more than one byte.
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(chars.length);
        cb.put(chars);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        // The backing array may be longer than the encoded bytes, because the encoder sizes its
        // buffer by an estimate, so only the encoded bytes are returned.
        return java.util.Arrays.copyOf(bb.array(), bb.limit());
    }

    public static byte getByte(char chars) {
        Charset cs = Charset.forName("UTF-8");
        CharBuffer cb = CharBuffer.allocate(1);
        cb.put(chars);
        cb.flip();
        ByteBuffer bb = cs.encode(cb);

        // Only the first encoded byte is returned, so for a character outside ASCII this is the
        // lead byte of its UTF-8 sequence.
        return bb.array()[0];
    }

    public static char[] getChars(byte[] bytes) {
        // Charset.decode replaces malformed input with U+FFFD instead of throwing.
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        // As with getBytes, the backing array can be larger than the decoded text, which alone is
        // returned.
        return java.util.Arrays.copyOf(cb.array(), cb.limit());
    }
    public static char getChar(byte b) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.put(b);
        bb.flip();
        CharBuffer cb = cs.decode(bb);

        // One byte decodes to one char: an ASCII byte to itself, and any byte of 0x80 or above to
        // U+FFFD.
        return cb.array()[0];
    }

    public static byte[] stringToBytes(String str) {
        return stringToBytes(str, 0);
    }

    /**
     * Encodes as UTF-8 into a buffer of at least length bytes; a shorter result is zero-padded and
     * a longer one is kept whole, e.g. "AB" with length 4 gives {41, 42, 00, 00} and with length 1
     * gives {41, 42}. Null or empty text gives length zero bytes.
     */
    public static byte[] stringToBytes(String str, int length) {
        char[] cstr = null;
        if (str == null || str.length() == 0) cstr = new char[0];
        else cstr = str.toCharArray();
        byte[] result = getBytes(cstr);
        byte[] b = null;
        if (length < result.length) b = new byte[result.length];
        else b = new byte[length];//不足的字节长度自动填充00字节

        for (int i = 0; i < result.length; i++) {
            b[i] = result[i];
        }
        return b;
    }

    /**
     * 数组复制
     *
     * @param src
     * @param start
     * @param length
     * @return
     */
    public static byte[] copy(byte[] src, int start, int length) {
        // Throws if start plus length runs past src, as System.arraycopy checks bounds.
        byte[] res = new byte[length];
        System.arraycopy(src, start, res, 0, length);
        return res;
    }

    /**
     * Reverses in place and returns the same array; with an odd length the middle byte stays put.
     */
    public static byte[] reverse(byte[] datas) {
        for (int i = 0; i <= datas.length / 2 - 1; i++) {
            byte b = datas[i];
            datas[i] = datas[datas.length - i - 1];
            datas[datas.length - i - 1] = b;
        }
        return datas;
    }

    /**
     * 截取bytesToAscii
     *
     * @param bytes
     * @param beginIndex
     * @param len
     * @return
     */
    public static String bytesToAscii(byte[] bytes, int beginIndex, int len) {
        String str = null;

        // Returns null instead of throwing for a null or empty array, a negative start, a
        // non-positive len, or a range running past the end.
        if (bytes == null || bytes.length == 0 || beginIndex < 0 || len <= 0 || beginIndex >= bytes.length ||
                (bytes.length - beginIndex) < len)
            return str;

        byte[] b = new byte[len];
        System.arraycopy(bytes, beginIndex, b, 0, len);
        try {
            // ISO-8859-1 maps each byte to the char of the same unsigned value, so the string has
            // exactly len chars.
            str = new String(b, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
        }

        return str;
    }

    /**
     * byte转换为String
     *
     * @param bytes
     * @param len
     * @return
     */
    public static String bytesToAscii(byte[] bytes, int len) {
        return bytesToAscii(bytes, 0, len);
    }

    /**
     * byte转成String
     *
     * @param bytes
     * @return
     */
    public static String bytesToAscii(byte[] bytes) {
        // A null array throws here before the range check; an empty array returns null.
        return bytesToAscii(bytes, 0, bytes.length);
    }

    /**
     * String转换为byte
     *
     * @param str
     * @return
     */
    public static byte[] stringToAsciiBytes(String str) {
        try {
            // Chars up to U+00FF become one byte each; others cannot be encoded and are replaced
            // by '?'.
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 设置校验和
     *
     * @param hexStr 返回帧数据
     * @return
     */
    public static String makeChecksum(String hexStr) {
        // Null or empty input gives an empty string.
        if (TextUtils.isEmpty(hexStr))
            return "";
        int total = 0;
        int len = hexStr.length();
        int num;
        // Input must have an even length, since each step reads two hex digits and an odd count
        // makes the last substring run past the end.
        for (int i = 0; i < len; ) {
            num = Integer.parseInt(hexStr.substring(i, i + 2), 16);
            total = total + num;
            i = i + 2;
        }
        // The byte sum is reduced mod 256 and written as lowercase hex: "0102FF" sums 1 + 2 + 255
        // = 258, giving "02".
        int mod = total % 256;
        String hex = Integer.toHexString(mod);
        len = hex.length();
        if (len < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    //累加和
    public static int GetSum(byte[] b) {
        int iSum = 0;

        for (int k = 0; k < b.length; k++) {
            // Bytes are added as unsigned values and the result keeps the low 16 bits, so {0xFF,
            // 0x02} gives 257.
            iSum += b[k] & 0xFF;
        }

        return (iSum & 0x0FFFF);
    }

    public static byte[] GetSumData(byte[] b) {
        int iSum = 0;

        for (int k = 0; k < b.length; k++) {
            iSum += b[k] & 0xFF;
        }
        byte[] num1 = new byte[1];
        // The byte cast keeps only the low 8 bits of the sum, so {0xFF, 0x02}, summing to 257,
        // appends 0x01.
        num1[0] = (byte) (iSum & 0x0FFFF);
        return byteMerger(b, num1);
    }


    /**
     * 字节数组的合并
     *
     * @param data1
     * @param data2
     * @return
     */
    public static byte[] byteMerger(byte[] data1, byte[] data2) {
        // The result is data1 followed by data2; neither input is modified.
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2
                .length);
        return data3;
    }

    /**
     * 格式化时间
     *
     * @param millisecond
     * @return
     */
    public static String formatTime(long millisecond) {
        long day = millisecond / (24 * 60 * 60 * 1000);
        millisecond = millisecond - day * 24 * 60 * 60 * 1000;

        long hour = millisecond / (60 * 60 * 1000);
        millisecond = millisecond - hour * 60 * 60 * 1000;

        long minute = millisecond / (60 * 1000);
        millisecond = millisecond - minute * 60 * 1000;

        long second = millisecond / (1000);
        millisecond = millisecond - second * 1000;

        // Days and hours are computed, but only minutes, seconds and milliseconds reach the
        // returned string, so minutes count only within the hour.
        String str_day = (day < 10) ? ("0" + day).toString() : ("" + day).toString();
        String str_hour = (hour < 10) ? ("0" + hour).toString() : ("" + hour).toString();
        String str_minute = (minute < 10) ? ("0" + minute).toString() : ("" + minute).toString();
        String str_second = (second < 10) ? ("0" + second).toString() : ("" + second).toString();
        String str_millisecond = (millisecond < 10) ? ("0" + millisecond).toString() : ("" + millisecond).toString();

        // The two padding steps give milliseconds three digits: 5 becomes "05" then "005", and 50
        // becomes "050"; 61005 ms gives "01:01:005".
        String millisecondStr = (millisecond < 100) ? ("0" + str_millisecond).toString() : ("" + str_millisecond).toString();
        String timeStr = str_minute + ":" + str_second + ":" + millisecondStr;
        return timeStr;
    }

    /**
     * 将两个byte转换成int (低位在前)
     *
     * @param low  低位
     * @param high 高位
     * @return
     */
    public static int bytesToInt(byte low, byte high) {
        // Unsigned 16-bit value with the low byte first: low 0x34 and high 0x12 give 0x1234 =
        // 4660.
        return (((high & 0xff) << 8) | (low & 0xff));
    }

    /**
     * 从4个byte获取一个long值(大端)
     *
     * @return
     */
    public static long bytesToLongBig(byte b1, byte b2, byte b3, byte b4) {
        long value;
        // b1 is the least significant byte: (01, 02, 03, 04) gives 0x04030201. The masks and
        // shifts are int arithmetic, widened to long on assignment.
        value = (0x00000000000000FF & (b1)
                | (0x00000000000000FF & (b2)) << 8
                | (0x00000000000000FF & (b3)) << 16
                | (0x00000000000000FF & (b4)) << 24);
        return value;
    }

    /**
     * 从4个byte获取一个long值(小端)
     *
     * @return
     */
    public static long bytesToLongLittle(byte b1, byte b2, byte b3, byte b4) {
        // b1 is the most significant byte: (01, 02, 03, 04) gives 0x01020304.
        long value;
        // The top mask is a long, so a b1 of 0x80 or more gives the unsigned 32-bit value.
        value = (0xFF000000L & ((b1 & 0xFF) << 24)
                | 0x00FF0000 & ((b2 & 0xFF) << 16)
                | 0x0000FF00 & ((b3 & 0xFF) << 8)
                | 0x000000FF & (b4 & 0xFF));
        return value;
    }
}
