/*
 * Computes 16-bit CRCs over byte frames and uses them to build and check frames. Most use the
 * 0x1021 polynomial: XModem starts from zero and the CCITT variants from 0xFFFF; Modbus uses a
 * reflected form. getData parses hex byte strings or takes raw bytes and appends the XModem CRC,
 * high byte first, while isPassCRC recomputes the CCITT CRC over all but the trailing bytes and
 * compares. The byteTo16String pair renders bytes as space-separated lowercase hex.
 */
package com.ralveza.utils;

import java.util.Arrays;

public class CRC16X {
    public static boolean isPassCRC(byte[] data, int len) {
        // The last len bytes are treated as the stored CRC and the rest is checked; since
        // CRC_CCITT always returns two bytes, only a len of 2 can pass.
        return Arrays.equals(CRC_CCITT(data, data.length - len), getBytesByindex(data, data.length - len, data.length - 1));
    }

    public static byte[] getBytesByindex(byte[] data, int i, int length) {
        // Both ends are inclusive: i = 3 and length = 5 copy three bytes.
        int size = length - i + 1;
        byte[] datas = new byte[size];
        for (int j = 0; j < size; j++) {
            datas[j] = data[i];
            i++;
        }
        return datas;
    }

    public static byte[] getData(String... strs) {
        byte[] src = new byte[0];
        for (int i = 0; i < strs.length; i++) {
            // Each string is parsed as hex and cast to a byte, so "FF" becomes -1 and only the low
            // 8 bits of larger values survive.
            byte num = (byte) Integer.parseInt(strs[i], 16);
            // The array grows by one byte per string, copying the earlier contents each time.
            byte[] data2 = new byte[src.length + 1];
            byte[] num1 = new byte[1];
            num1[0] = num;
            System.arraycopy(src, 0, data2, 0, src.length);
            System.arraycopy(num1, 0, data2, src.length, num1.length);
            src = data2;
        }

        //校验和
        byte[] datas = getData(src);
        return datas;
    }


    /**
     * The two XModem check bytes follow the payload, so a 5-byte src yields 7 bytes.
     */
    public static byte[] getData(byte[] src) {

        //校验数据
        byte[] check = CRC_XModem(src);
        //合并校验数据
        byte[] data = new byte[src.length + check.length];
        System.arraycopy(src, 0, data, 0, src.length);
        System.arraycopy(check, 0, data, src.length, check.length);
        //校验和
        return data;
    }

    public static byte[] CRC_CCITT(byte[] buffer, int len) {
        int crc = 0xFFFF;
        int i, c;
        // Bits are processed most significant first; crc is not masked inside the loop, but only
        // bit 15 is tested and the higher bits never reach the low 16.
        for (i = 0; i < len; i++) {
            c = (0x00FF & buffer[i]);
            c <<= 8;
            crc ^= c;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ 0x1021;
                } else {
                    crc = crc << 1;
                }
            }
        }
        // Swapping the bytes before intToBytes, which writes the low byte first, puts the high CRC
        // byte first: 0xABCD gives {AB, CD}.
        return intToBytes(((crc << 8) & 0xFF00) + ((crc >> 8) & 0x00FF));
    }

    /*
     * CRC算法之一
     */
    public static int crc_16_CCITT_False(byte[] ptr, int length) {
        int crc;
        int i;
        crc = 0xffff;
        // Only the first length bytes are processed.
        for (int j = 0; j < length; j++) {
            byte b = ptr[j];
            for (i = 0; i < 8; i++) {
                // Each data bit, most significant first, is compared with the CRC's top bit, and
                // the polynomial is applied after the shift when they differ.
                boolean xorPolynomial = ((((b >> (7 - i) & 1) == 1 ? true : false) ^ ((crc >> 15 & 1) == 1 ? true : false)));
                crc = crc << 1;
                if (xorPolynomial) {
                    crc = crc ^ 0x1021;
                }
            }
        }
        crc = crc & 0xFFFF;
        // The hex string is only printed to standard output; the returned value is the unswapped
        // 16-bit CRC.
        String c = Integer.toHexString(crc).toUpperCase(); // 如果不加upperCase就是小写

        System.out.println(c);
        return crc;
    }


    private static byte[] CRC_Modbus(byte[] data) {
        int crc = 0xFFFF;
        for (byte val : data) {
            // Replaces the low byte with itself XORed with the data byte and leaves the high byte
            // unchanged.
            crc = (crc & 0xFF00) | (val & 0xFF ^ crc & 0xFF);
            for (int i = 0; i < 8; i++) {
                // Reflected form: bits leave from the least significant end, and 0xA001 is applied
                // when a 1 is shifted out; the result goes out low byte first.
                if ((crc & 0x0001) > 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = (crc >> 1);
                }
            }
        }
        return intToBytes(crc);
    }

    /*
     * CRC算法之一（XModem，结果高低字节交换）
     */
    public static byte[] CRC_XModem(byte[] data) {
        // Starts from zero and uses the same bit-by-bit loop as crc_16_CCITT_False.
        int crc = 0x00;          // initial value
        int polynomial = 0x1021;   // poly value
        for (int index = 0; index < data.length; index++) {
            byte b = data[index];
            for (int i = 0; i < 8; i++) {
                boolean xorPolynomial = ((((b >> (7 - i) & 1) == 1 ? true : false) ^ ((crc >> 15 & 1) == 1 ? true : false)));
                crc = crc << 1;
                if (xorPolynomial) {
                    crc = crc ^ polynomial;
                }
            }
        }

        crc &= 0xffff;
        // As in CRC_CCITT, the swap plus the low-first intToBytes yields the high byte first.
        return intToBytes(((crc << 8) & 0xFF00) + ((crc >> 8) & 0x00FF));
    }

    public static int CRC_XModem_int(byte[] data) {
        int crc = 0x00;          // initial value
        int polynomial = 0x1021;   // poly value
        for (int index = 0; index < data.length; index++) {
            byte b = data[index];
            for (int i = 0; i < 8; i++) {
                boolean xorPolynomial = ((((b >> (7 - i) & 1) == 1 ? true : false) ^ ((crc >> 15 & 1) == 1 ? true : false)));
                crc = crc << 1;
                if (xorPolynomial) {
                    crc = crc ^ polynomial;
                }
            }
        }

        crc &= 0xffff;
        // Returns the byte-swapped value, so a CRC of 0x31C3 comes back as 0xC331.
        return (((crc << 8) & 0xFF00) + ((crc >> 8) & 0x00FF));
    }

    /**
     * int类型转两个byte，小端字节序。
     * int[15] = byte[0F,00]
     *
     * @param b
     * @return
     */
    private static byte[] intToBytes(int b) {
        // Bits above the low 16 are dropped.
        return new byte[]{(byte) (b & 0xFF), (byte) ((b >> 8) & 0xFF)};
    }

    //将byte转换为16进制 例如 byte[1,2,3,4,5,....]
    public static String byteTo16String(byte bytes[]) {
        // Each byte's text ends in a space, so the result has a trailing space, e.g. {1, -1} gives
        // "01 ff ".
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            sb.append(byteTo16String(b));
        }
        return sb.toString();
    }

    public static String byteTo16String(byte b) {
        StringBuffer sb = new StringBuffer();
        // Negative bytes add 256 to get the unsigned value, e.g. -1 gives "ff "; values from 1 to
        // 15 get a leading zero.
        if (b < 0) {
            sb.append(Integer.toString((b + 256), 16) + " ");
        } else if (b == 0) {
            sb.append("00 ");
        } else if (b > 0 && b <= 15) {
            sb.append("0" + Integer.toString(b, 16) + " ");
        } else if (b > 15) {
            sb.append(Integer.toString(b, 16) + " ");
        }
        return sb.toString();
    }

}
