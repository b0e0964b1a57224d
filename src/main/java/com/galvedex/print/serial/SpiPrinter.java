package com.galvedex.print.serial;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galvedex.printerlib.util.LogUtils;

public class SpiPrinter extends SpiConfig {
    public static final String TAG = "IminPrintUtils_SerialControl";
    public static SpiPrinter instance;

    /**
     * Lazily creates the one shared instance; the lock covers creation only.
     */
    public static SpiPrinter getInstance() {
        synchronized (SpiPrinter.class) {
            if (instance == null) {
                instance = new SpiPrinter();
            }
        }
        return instance;
    }

    @Override
    public void onDataReceived(ResponseData data) {
        if (data == null) {
            return;
        }
        LogUtils.d(TAG, "SerialControl   serialInit:======");
    }

    public void serialInit() {
        Log.d(TAG, "  serialInit:======");
        String sModel = Build.MODEL;
        Log.i(TAG, "  initPort sModel= " + sModel);
        SpiUtils.reset();
        SpiUtils.loadPorts();
        // setPortName and setBaudRateText return false and change nothing while the port is open,
        // so they must come before openPort. Only model "M2-Pro" uses ttyS0.
        if (TextUtils.equals("M2-Pro", sModel)) {
            setPortName("/dev/ttyS0");
        } else {
            setPortName("/dev/ttyMT1");
        }
        setBaudRateText("115200");
        SpiUtils.openPort(this);
        Log.d(TAG, "  initPort:" + isOpen());
    }

    public void serialClose() {
        SpiUtils.reset();
        SpiUtils.closePort(this);
    }
}
