package com.ralveza.utils;

import android.util.Log;

/** The display SDK's log, on Android's. */
public class LogUtils {
    /**
     * Thin wrappers, so the display SDK logs through android.util.Log.
     */
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
