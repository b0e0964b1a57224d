package com.ralveza.utils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** The characters of code page 866 (the display's character set) above ASCII, each with its byte. */
public class CharsetMap {
    public static final Map<String, Byte> cp866Map = new HashMap<>();

    static {
        Charset cp866 = Charset.forName("IBM866");
        // Only the upper half; keyed by the decoded character, so lookups go from character to
        // byte.
        for (int b = 0x80; b <= 0xFF; b++) {
            cp866Map.put(new String(new byte[]{(byte) b}, cp866), (byte) b);
        }
    }
}
