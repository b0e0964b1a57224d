/*
 * Holds one chunk read from a serial port: its own copy of the bytes, the source port tag and the
 * read time as hh:mm:ss, which is a 12-hour clock with no AM/PM.
 */
package com.galvedex.print.serial;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ResponseData {
    // 数据来源串口
    public String tag;
    // 原始数据
    public byte[] data = null;
    // 数据长度
    public int length;
    // 时间
    public String time = "";

    public ResponseData(String tag, byte[] buf, int len) {
        this.tag = tag;
        // Only the first len bytes are copied, so buf can be reused. A len above buf.length
        // throws.
        this.data = new byte[len];
        this.length = len;
        for (int i = 0; i < len; i++) {
            this.data[i] = buf[i];
        }
        System.out.println("--xxx---" + Arrays.toString(data));
        SimpleDateFormat format = new SimpleDateFormat( "hh:mm:ss" );
        this.time = format.format(new Date());
    }
}
