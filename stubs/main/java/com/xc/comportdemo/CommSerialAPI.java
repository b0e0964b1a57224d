// Replacement for the outside native serial library the scale's CommSerial calls (com.xc.comportdemo), which no
// registry serves: it opens the device node it is given read/write at the baud rate (through the android.serialport
// replacement, so the system property "android.serialport.<node>" points the node at a pseudo-terminal of this
// machine), keyed by a descriptor number. It answers only while CommSerial.isAuthAPI() is true, as CommSerial's calls
// set it; otherwise it refuses (-1, false, null).
package com.xc.comportdemo;

import android.serialport.SerialPort;

import com.altania.e1.Balanca.CommSerial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommSerialAPI {
    /** How long a read waits for the first byte, and the pause that ends what it takes. */
    private static final int FIRST_BYTE_MS = 500;
    private static final int GAP_MS = 50;
    private static final Map<Integer, SerialPort> PORTS = new ConcurrentHashMap<>();
    private static int nextDescriptor = 3;

    private CommSerialAPI() {
    }

    /** The descriptor of the opened port, or -1. Data bits, parity and stop bits are set as 8N1. */
    public static synchronized int comPortOpen(String device, int baudRate, int dataBits, char parity, int stopBits) {
        if (!CommSerial.isAuthAPI()) {
            return -1;
        }
        try {
            PORTS.put(nextDescriptor, new SerialPort(new File(device), baudRate, 0));
            return nextDescriptor++;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }

    public static boolean comPortWrite(String data, int fd) {
        SerialPort port = PORTS.get(fd);
        if (!CommSerial.isAuthAPI() || port == null) {
            return false;
        }
        try {
            port.getOutputStream().write(data.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** What the line delivers: waits a moment for the first byte, then takes bytes until it pauses; "" for none. */
    public static String comPortRead(int fd) {
        SerialPort port = PORTS.get(fd);
        if (!CommSerial.isAuthAPI() || port == null) {
            return null;
        }
        InputStream in = port.getInputStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try {
            long end = System.currentTimeMillis() + FIRST_BYTE_MS;
            while (System.currentTimeMillis() < end) {
                int available = in.available();
                if (available > 0) {
                    byte[] chunk = new byte[available];
                    read.write(chunk, 0, in.read(chunk));
                    end = System.currentTimeMillis() + GAP_MS;
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (IOException e) {
            return read.size() > 0 ? read.toString() : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return read.toString();
    }

    public static int comPortClose(int fd) {
        SerialPort port = PORTS.get(fd);
        if (!CommSerial.isAuthAPI() || port == null) {
            return -1;
        }
        port.close();
        PORTS.remove(fd);
        return 0;
    }
}
