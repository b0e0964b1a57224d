// Replacement for the outside USB-serial library com.felhr.usbserial, which no registry here serves: only the
// members the IDBio SDK calls, written from its calls.
package com.felhr.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/** CDC-ACM: bulk data on the CDC data interface, line settings by class requests to the control interface. */
public class CDCSerialDevice extends UsbSerialDevice {
    private static final int REQUEST_TYPE_CLASS_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int DTR_AND_RTS = 0x03;
    private static final int TIMEOUT_MS = 1000;

    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private int baudRate = 9600;
    private int dataBits = DATA_BITS_8;
    private int stopBits = STOP_BITS_1;
    private int parity = PARITY_NONE;

    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    /** The CDC data interface, or else the last interface with bulk endpoints. */
    static UsbInterface findDataInterface(UsbDevice device) {
        UsbInterface found = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return intf;
            }
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                if (intf.getEndpoint(e).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    found = intf;
                }
            }
        }
        return found;
    }

    @Override
    public boolean open() {
        dataInterface = findDataInterface(device);
        if (dataInterface == null || !takeEndpoints(dataInterface)
                || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        controlInterface = dataInterface;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = device.getInterface(i);
                connection.claimInterface(controlInterface, true);
                break;
            }
        }
        return sendLineCoding()
                && control(SET_CONTROL_LINE_STATE, DTR_AND_RTS, null) >= 0;
    }

    @Override
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        sendLineCoding();
    }

    @Override
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        sendLineCoding();
    }

    @Override
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        sendLineCoding();
    }

    @Override
    public void setParity(int parity) {
        this.parity = parity;
        sendLineCoding();
    }

    @Override
    public void setFlowControl(int flowControl) {
        // CDC-ACM has no flow-control request; the line runs without it
    }

    /** SET_LINE_CODING: baud rate (little-endian), stop bits (0 = 1 bit), parity, data bits. */
    private boolean sendLineCoding() {
        // Any stop-bit setting other than STOP_BITS_1 is sent as CDC code 2 (two stop bits) in
        // this stub; the felhr library sends code 1 for one and a half stop bits and code 2 only
        // for two.
        byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == STOP_BITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
        return control(SET_LINE_CODING, 0, coding) >= 0;
    }

    private int control(int request, int value, byte[] data) {
        return connection.controlTransfer(REQUEST_TYPE_CLASS_OUT, request, value, controlInterface.getId(), data,
                data == null ? 0 : data.length, TIMEOUT_MS);
    }

    @Override
    public void close() {
        stopReading();
        if (controlInterface != null) {
            control(SET_CONTROL_LINE_STATE, 0, null);
            connection.releaseInterface(controlInterface);
        }
        if (dataInterface != null && dataInterface != controlInterface) {
            connection.releaseInterface(dataInterface);
        }
        connection.close();
    }
}
