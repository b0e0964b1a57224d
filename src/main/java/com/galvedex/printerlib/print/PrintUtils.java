package com.galvedex.printerlib.print;

import com.galvedex.print.serial.SpiPrinter;
import com.galvedex.printerlib.util.LogUtils;

import java.io.IOException;

/**
 * Writes straight to the serial ("SPI") printer. PrintThread calls it while it drains the send
 * queue, so it writes to the port itself rather than queueing.
 */
public class PrintUtils {
    public static final String TAG = "IminPrintUtils_PrintUtils";
    private static final PrintUtils INSTANCE = new PrintUtils();
    private static volatile int printStatus = -1;

    public static PrintUtils getInstance() {
        return INSTANCE;
    }

    /** The last printer status the status thread reported. */
    public static void setPrintStatus(int status) {
        printStatus = status;
    }

    /** Writes the bytes to the open serial printer; nothing is written for no bytes or a closed port. */
    public void printSPISelfByte(byte[] data) {
        SpiPrinter printer = SpiPrinter.getInstance();
        // Returns silently for null, empty data or a closed port.
        if (data == null || data.length == 0 || !printer.isConnected()) {
            return;
        }
        try {
            printer.outputStream.write(data);
            printer.outputStream.flush();
        } catch (IOException e) {
            // A failed write is logged with the last status, not rethrown.
            LogUtils.e(TAG, "printSPISelfByte status=" + printStatus + ": " + e.getMessage());
        }
    }

    /** Print data, written the same way. */
    public void printSPISelfBytePrint(byte[] data) {
        printSPISelfByte(data);
    }
}
