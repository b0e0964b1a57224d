package com.ralveza.commands;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ralveza.utils.LogUtils;

/**
 * The link to the display. Port "USB" is the display's USB-serial bridge (a Silicon Labs CP210x), reached through
 * Android's USB host API: the bridge is enabled and set to the baud rate, then write sends on its bulk OUT endpoint
 * and read takes from its bulk IN endpoint.
 */
public class LedAPI {
    private static final String TAG = "LedAPI";
    private static final String ACTION_USB_PERMISSION = "com.ralveza.USB_PERMISSION";
    /**
     * Only devices with this vendor id are tried as the display.
     */
    private static final int VENDOR_SILABS = 0x10C4;
    /** CP210x vendor requests to the interface: enable the UART, set the baud rate. */
    private static final int REQUEST_TYPE_OUT = 0x41;
    private static final int IFC_ENABLE = 0x00;
    private static final int SET_BAUDRATE = 0x1E;
    private static final int TIMEOUT = 1000;

    /** The port the link was opened on, as connect was given it. */
    protected String serialPort = "";
    private final Context context;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    public LedAPI(Context context) {
        this.context = context;
    }

    /** Opens the display on port "USB" at the baud rate; 0, or -1 when there is no display it may use. */
    public int connect(String port, int baudrate, int flag) {
        // Kept even when the port is refused, so it names the last request, not an open link.
        serialPort = port;
        if (!"USB".equalsIgnoreCase(port)) {
            return -1;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() != VENDOR_SILABS || device.getInterfaceCount() == 0) {
                continue;
            }
            if (!manager.hasPermission(device)) {
                // The device is skipped for now; the grant arrives later by broadcast, so connect
                // must be called again after it.
                manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
                LogUtils.e(TAG, "USB permission requested for " + device.getDeviceName());
                continue;
            }
            // Only the first interface is used; it needs both a bulk IN and a bulk OUT endpoint,
            // else the device is skipped.
            UsbInterface intf = device.getInterface(0);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint endpoint = intf.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                    else out = endpoint;
                }
            }
            UsbDeviceConnection opened = in == null || out == null ? null : manager.openDevice(device);
            // Claiming with force detaches any kernel driver bound to the interface.
            if (opened == null || !opened.claimInterface(intf, true)) {
                continue;
            }
            // Little-endian, lowest byte first: 9600 (0x2580) goes out as 80 25 00 00.
            byte[] baud = {(byte) baudrate, (byte) (baudrate >> 8), (byte) (baudrate >> 16), (byte) (baudrate >> 24)};
            // The UART is enabled (value 1) before the baud rate is set; either request failing
            // closes this device and tries the next.
            if (opened.controlTransfer(REQUEST_TYPE_OUT, IFC_ENABLE, 1, intf.getId(), null, 0, TIMEOUT) < 0
                    || opened.controlTransfer(REQUEST_TYPE_OUT, SET_BAUDRATE, 0, intf.getId(), baud, 4, TIMEOUT) < 0) {
                opened.close();
                continue;
            }
            // The fields are set only after both setup requests succeed, so isConnect is true only
            // for a configured bridge.
            connection = opened;
            usbInterface = intf;
            endpointIn = in;
            endpointOut = out;
            LogUtils.i(TAG, "Display connected on " + device.getDeviceName());
            return 0;
        }
        return -1;
    }

    /** Closes the link; 0 (also when nothing was open). */
    public int disconnect() {
        if (connection != null) {
            // The interface is released before its connection is closed.
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
        return 0;
    }

    public boolean isConnect() {
        return connection != null;
    }

    /**
     * Sends len bytes of data from off; a length beyond the array sends what the array holds. 0, or -1 when not
     * connected or the display did not take them.
     */
    public int write(byte[] data, int off, int len, int timeout) {
        if (connection == null) {
            return -1;
        }
        // Clamped to what remains after off: a 10-byte array, off 4, len 20 sends 6. A zero or
        // negative count sends nothing and reports success.
        int count = Math.min(len, data.length - off);
        if (count <= 0) {
            return 0;
        }
        // A short transfer counts as failure; nothing is retried.
        return connection.bulkTransfer(endpointOut, data, off, count, timeout) == count ? 0 : -1;
    }

    /**
     * Reads up to len bytes into buf from off, waiting up to timeout ms; with stopAtEnd, it stops after the end
     * byte. The count read (the end byte included), or -1 when not connected.
     */
    public int read(byte[] buf, int off, int len, int timeout, boolean stopAtEnd, byte end) {
        if (connection == null) {
            return -1;
        }
        int count = 0;
        // One deadline covers the whole read, not each byte.
        long deadline = System.currentTimeMillis() + timeout;
        while (count < len) {
            int left = (int) (deadline - System.currentTimeMillis());
            if (left <= 0) {
                break;
            }
            // One byte per transfer, so the loop can stop right at the end byte without taking
            // what follows it.
            byte[] one = new byte[1];
            if (connection.bulkTransfer(endpointIn, one, 1, left) != 1) {
                // A timeout or error ends the read with what was gathered so far.
                break;
            }
            buf[off + count++] = one[0];
            if (stopAtEnd && one[0] == end) {
                break;
            }
        }
        return count;
    }

    /** Drops what the display sent and nobody read. */
    public void clearbuffer() {
        if (connection != null) {
            byte[] buffer = new byte[64];
            // Drains until a 10 ms read returns nothing; a display that keeps sending keeps this
            // looping.
            while (connection.bulkTransfer(endpointIn, buffer, buffer.length, 10) > 0) {
                // dropped
            }
        }
    }
}
