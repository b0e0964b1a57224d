// Replacement for the outside USB-serial library com.felhr.usbserial, which no registry here serves: only the
// members the IDBio SDK calls, written from its calls.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

/** A serial line over a USB device's bulk endpoints; the line settings belong to the subclass's protocol. */
public abstract class UsbSerialDevice implements UsbSerialInterface {
    private static final int READ_TIMEOUT_MS = 100;

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;
    protected UsbEndpoint inEndpoint;
    protected UsbEndpoint outEndpoint;
    private volatile Thread readThread;

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** A CDC-ACM driver for a device that has a CDC data interface (or any bulk IN/OUT pair); else null. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        if (device == null || connection == null) {
            return null;
        }
        // Only CDC-ACM is offered here. The real library also picks FTDI, CP210x, CH34x and PL2303
        // drivers by vendor and product ID.
        return CDCSerialDevice.findDataInterface(device) != null ? new CDCSerialDevice(device, connection) : null;
    }

    public abstract boolean open();

    public abstract void setBaudRate(int baudRate);

    public abstract void setDataBits(int dataBits);

    public abstract void setStopBits(int stopBits);

    public abstract void setParity(int parity);

    public abstract void setFlowControl(int flowControl);

    public abstract void close();

    /** Takes the bulk endpoints of an interface; false when it lacks one. */
    protected boolean takeEndpoints(UsbInterface intf) {
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint endpoint = intf.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = endpoint;
                } else {
                    outEndpoint = endpoint;
                }
            }
        }
        return inEndpoint != null && outEndpoint != null;
    }

    /** Starts a read thread that hands each non-empty chunk to callback; false when one already runs. */
    public boolean read(UsbReadCallback callback) {
        if (readThread != null) {
            return false;
        }
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[16 * 1024];
            while (readThread == Thread.currentThread()) {
                int n = connection.bulkTransfer(inEndpoint, buffer, buffer.length, READ_TIMEOUT_MS);
                if (n > 0 && readThread == Thread.currentThread()) {
                    callback.onReceivedData(Arrays.copyOf(buffer, n));
                }
            }
        }, "usbserial-read");
        thread.setDaemon(true);
        readThread = thread;
        thread.start();
        return true;
    }

    public void write(byte[] data) {
        // Writes at once with no time limit. The real library queues the bytes for its own write
        // thread.
        syncWrite(data, 0);
    }

    protected void stopReading() {
        readThread = null;
    }

    public boolean syncOpen() {
        return open();
    }

    /** Writes data; returns the bytes written, or -1. A timeout of 0 waits without limit. */
    public int syncWrite(byte[] data, int timeout) {
        return connection.bulkTransfer(outEndpoint, data, data.length, timeout);
    }

    /** Reads what the device has into buffer; returns the count, or -1 on timeout. */
    public int syncRead(byte[] buffer, int timeout) {
        return connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
    }

    public void syncClose() {
        close();
    }
}
