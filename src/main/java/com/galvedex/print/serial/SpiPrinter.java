package com.galvedex.print.serial;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.LogUtils;

import java.io.ByteArrayOutputStream;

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
        synchronized (received) {
            received.write(data.data, 0, data.length);
        }
    }

    /** Replies the port's reader took and readPacket has not handed on yet. */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Moves the replies received so far into buf; returns their count, or -1 when there are none. */
    public int readPacket(byte[] buf) {
        synchronized (received) {
            byte[] data = received.toByteArray();
            if (data.length == 0) {
                return -1;
            }
            int count = Math.min(buf.length, data.length);
            System.arraycopy(data, 0, buf, 0, count);
            received.reset();
            received.write(data, count, data.length - count);
            return count;
        }
    }

    public boolean isConnected() {
        return isOpen();
    }

    /** Drops the replies received so far; print data waits until the printer reports ready again. */
    public void reset() {
        SpiConfig.ready = false;
        synchronized (received) {
            received.reset();
        }
    }

    /** Asks the printer for its status: its answer (0x12 when ready) tells the reader it is ready. */
    public void initialize() {
        PrintUtils.getInstance().printSPISelfByte(selfTestCommand);
    }

    public void sendData(byte[] data) {
        writeBytes(data);
    }

    public void sendCommand(byte[] command) {
        writeBytes(command);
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
