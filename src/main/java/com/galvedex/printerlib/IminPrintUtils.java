package com.galvedex.printerlib;

import android.content.Context;
import android.graphics.Bitmap;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.command.PrintCommand;
import com.galvedex.printerlib.util.Utils;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The printer SDK's facade: it gives the SDK its context, starts the printer on USB or on the
 * serial ("SPI") port, and queues commands for PrinterThread, which prints them in order.
 */
public class IminPrintUtils {
    public enum PrintConnectType {
        /**
         * The numbers are the values getValue reports, not the ordinal positions.
         */
        USB(0), BLUETOOTH(2), SPI(3);

        private final int value;

        PrintConnectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Command types PrinterThread runs. */
    private static final int RAW_BYTES = 3;
    private static final int BITMAP = 21;
    private static final int COLOR_CHART_BITMAP = 27;

    public static volatile boolean commitTransPrint = false;
    public static volatile boolean exitTransPrint = false;
    public static volatile boolean exitTransPrintGetByte = false;
    /** 1 turns the SDK's logging on. */
    public static int isOpenLog = 0;
    /**
     * Concurrent collections, since callers and PrinterThread touch them from different threads.
     */
    public static Queue<PrintCommand> printQueueListNor = new ConcurrentLinkedQueue<>();
    public static List<Callback> callbackList = new CopyOnWriteArrayList<>();
    public static Map<String, List<PrintCommand>> transPrintMap = new ConcurrentHashMap<>();
    public static List<String> transIdList = new CopyOnWriteArrayList<>();
    public static String serialNumber = "";

    /**
     * Starts at -1, which getPrinterStatus reports as unknown or not connected.
     */
    private static volatile int printerStatus = -1;
    private static IminPrintUtils instance;

    private IminPrintUtils(Context context) {
        Utils.getInstance().setContext(context);
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static synchronized IminPrintUtils getInstance(Context context) {
        if (instance == null) {
            instance = new IminPrintUtils(context);
        }
        return instance;
    }

    /** Opens the printer on the given port and starts the SDK's workers. */
    public void initPrinter(PrintConnectType type) {
        PrintManager.getInstance().initPrinter(type);
    }

    /** The bytes that open a ticket printed as one transaction: the printer's initialise command. */
    public static byte[] startPrintTicket() {
        // ESC @, the initialise command; a new array each call, so callers may change it.
        return new byte[]{0x1b, 0x40};
    }

    public static void setPrinterStatus(int status) {
        printerStatus = status;
    }

    /** The printer's last status: 0 ready, -1 unknown or not connected, other values its errors. */
    public int getPrinterStatus(PrintConnectType type) {
        // The type is not consulted; one status is kept for every port.
        return printerStatus;
    }

    public void sendRAWData(byte[] data) {
        // Queued only; PrinterThread prints it later in queue order.
        printQueueListNor.offer(new PrintCommand(RAW_BYTES).setBytes(data));
    }

    /** Prints a picture, dithered to the printer's dots. */
    public void printSingleBitmapNoCache(Bitmap bitmap) {
        printQueueListNor.offer(new PrintCommand(BITMAP).setBitmap(bitmap));
    }

    /** Prints a picture at full detail, dithered without compression first. */
    public void printSingleColorChartBitmap(Bitmap bitmap) {
        printQueueListNor.offer(new PrintCommand(COLOR_CHART_BITMAP).setBitmap(bitmap));
    }
}
