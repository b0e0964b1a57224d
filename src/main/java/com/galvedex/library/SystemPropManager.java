package com.galvedex.library;

import android.os.Build;

import com.galvedex.printerlib.util.Utils;

/** The device's brand, serial number and model, from its system properties. */
public class SystemPropManager {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSn() {
        // From the ro.serialno property; brand and model come from Build.
        return Utils.getSystemProperties("ro.serialno");
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
