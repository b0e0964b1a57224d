/*
 * Writes byte arrays to a Bluetooth printer's output stream and flushes after each write; a failed
 * write is logged under the printer's name instead of being thrown.
 */
package com.galvedex.print.buffer;

import com.galvedex.printerlib.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

/** Writes printer bytes to a Bluetooth printer's socket stream. */
public class BluetoothWriter {
    public static final String TAG = "IminPrintUtils_BluetoothWriter";
    private final OutputStream outputStream;
    private final String name;

    public BluetoothWriter(OutputStream outputStream, String name) {
        this.outputStream = outputStream;
        this.name = name;
    }

    public void write(byte[] data) {
        // Null or empty data is skipped without touching the stream.
        if (data == null || data.length == 0) {
            return;
        }
        try {
            outputStream.write(data);
            // Flushing right away sends the bytes now instead of leaving them in a buffer.
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.e(TAG, name + " write failed: " + e.getMessage());
        }
    }
}
