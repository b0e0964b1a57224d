// Replacement for the outside USB-serial library com.felhr.usbserial, which no registry here serves: only the
// members the IDBio SDK calls, written from its calls.
package com.felhr.usbserial;

public interface UsbSerialInterface {
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 1;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    /** Receives each non-empty chunk read from the device, on the device's read thread. */
    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }
}
