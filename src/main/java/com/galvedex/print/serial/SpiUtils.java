package com.galvedex.print.serial;

import com.galvedex.printerlib.util.LogUtils;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Opens and closes the serial ("SPI") printer ports, each with the reader that takes its replies. */
public class SpiUtils {
    public static final String TAG = "IminPrintUtils_SpiUtils";
    private static final List<SpiConfig> OPEN_PORTS = new CopyOnWriteArrayList<>();

    /** Closes every port opened here, so that a new start does not open one twice. */
    public static void reset() {
        close();
    }

    /** Forgets ports that were closed behind our back. */
    public static void loadPorts() {
        // The list iterates over a snapshot, so removing entries inside the loop is allowed.
        for (SpiConfig config : OPEN_PORTS) {
            if (!config.isOpen()) {
                OPEN_PORTS.remove(config);
            }
        }
    }

    /** Opens the port and starts its reader, which also marks the printer ready when it answers. */
    public static void openPort(SpiConfig config) {
        if (config.isOpen()) {
            return;
        }
        try {
            // The port is recorded and its reader started only when open succeeds; on failure it
            // is only logged.
            config.open();
            OPEN_PORTS.add(config);
            // ReadThread is an inner class, so each reader is bound to its own config.
            config.new ReadThread().start();
        } catch (SecurityException | IOException | InvalidParameterException e) {
            LogUtils.e(TAG, "openPort " + config.getPortName() + ": " + e.getMessage());
        }
    }

    public static void closePort(SpiConfig config) {
        config.close();
        // Removed even if it was not in the list, which is harmless.
        OPEN_PORTS.remove(config);
    }

    public static void close() {
        // Iterates a snapshot while closePort removes entries.
        for (SpiConfig config : OPEN_PORTS) {
            closePort(config);
        }
    }
}
