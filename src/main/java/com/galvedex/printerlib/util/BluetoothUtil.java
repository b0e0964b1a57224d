/*
 * Opens an RFCOMM socket to a Bluetooth device and connects it.
 */
package com.galvedex.printerlib.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/** Connects a Bluetooth printer over RFCOMM (the serial port profile). */
public class BluetoothUtil {
    /**
     * The well-known Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BluetoothSocket connectDevice(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        // Blocks until connected; a failure throws IOException.
        socket.connect();
        return socket;
    }
}
