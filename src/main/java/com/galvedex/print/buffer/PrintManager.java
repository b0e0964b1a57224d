/*
 * Drives a printer over USB, Bluetooth or SPI from one process-wide manager, most of whose state
 * is static and shared: the chosen transport in connectType, the print widths, the job queues, the
 * Bluetooth writer and the USB printer. startPrinting, initPrinter and initBluetoothPrinter pick
 * the transport, open it and start the worker threads, and resetPrinter stops them and clears the
 * queues. Text, barcodes and multi-column rows are drawn into bitmaps through a shared TextPaint
 * whose settings persist between calls. Bitmaps are scaled to bitmapWidth, split into parts and
 * turned into image bytes, which each print method sends over whichever transport connectType
 * selects. Raw bytes and queries can instead be wrapped in PrintJob objects and offered to
 * sendQueue.
 */
package com.galvedex.print.buffer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.galvedex.printerlib.Callback;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.QRCodeInfo;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.BarcodeEncoder;
import com.galvedex.printerlib.util.BluetoothUtil;
import com.galvedex.printerlib.util.BmpUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.ThreadPoolManager;
import com.galvedex.printerlib.util.Utils;

import com.galvedex.print.callback.PrintCallback;
import com.galvedex.print.model.PrintCommand;
import com.galvedex.print.model.PrintItem;
import com.galvedex.print.job.PrintJob;
import com.galvedex.print.serial.SpiConfig;
import com.galvedex.print.serial.SpiPrinter;
import com.galvedex.print.serial.SpiUtils;
import com.galvedex.print.status.PrinterStatusThread;
import com.galvedex.print.status.ReadThread;
import com.galvedex.print.printer.UsbPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Normally used through getInstance as a singleton; the static fields below are shared by every
 * instance, so a second instance changes the same connection and widths.
 */
public class PrintManager {
    /**
     * Upper bound for image width in the bitmap print methods: wider bitmaps are scaled down to
     * it. applyWidthForMode and resetParams set it to 576 or 384, and setBitmapWidth can set any
     * value.
     */
    public static int bitmapWidth = 576;

    /**
     * Width of every text layout and text bitmap, and the default width for barcodes when the
     * caller passes 0.
     */
    public static int textWidth = 384;

    public static final String TAG = "IminPrintUtilsTH";

    /**
     * Keeps only the low 8 bits of each value by a narrowing cast, so 255 becomes -1 and 256
     * becomes 0; no range check is done here (checkByteRange does that separately).
     */
    public static byte[] intsToBytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
    public boolean bold = false;
    public BluetoothSocket socket;
    public BluetoothDevice device;
    /**
     * Null until a Bluetooth connection succeeds and set back to null when connecting throws; the
     * bitmap and feed methods check it before writing.
     */
    public static BluetoothWriter writer;

    /**
     * Created lazily by each setter and render method; its size, typeface, bold and underline
     * settings persist from one call to the next.
     */
    public TextPaint textPaint;
    /**
     * Size actually applied to the paint: baseTextSize plus the sizeLevel offset computed in
     * setTextSize.
     */
    public int textSize = 28;
    public int baseTextSize = 28;
    public boolean underlined = false;

    /**
     * Written through setLastStatus and read through getPrinterStatus, both synchronized on the
     * class; -1 means no status has been recorded yet, which initPrinter uses to decide whether to
     * start the SPI printer.
     */
    public static volatile int lastStatus = -1;
    public List<PrintItem> printItems = new ArrayList<>();

    public int sizeLevel = 0; // 0正常, 1中, 2大

    public int underlineMode = 0; // 0不加下划线, 1加下划线

    /**
     * Stored only; the StaticLayout calls below take their spacing multiplier from scale, not from
     * this field.
     */
    public float lineSpacing;

    public boolean spiReady = false;

    public boolean enabled = true;
    /**
     * Passed to StaticLayout as the line spacing multiplier; setScale turns zero or negative
     * values into 1.
     */
    public float scale = 1.0F;
    /**
     * Cached model name, filled by startPrinting; while empty, getModel falls back to
     * Utils.getModel().
     */
    public String model = "";
    public Typeface typeface = Typeface.DEFAULT;
    public int textStyle = 0;

    /**
     * Percent offset for line spacing: the spacing becomes (spacingOffset + 100) / 100, so 0 gives
     * 1.0 and 50 gives 1.5.
     */
    public int spacingOffset;

    /**
     * Separate from lastStatus: set through setStatus and returned by getStatus and
     * checkPrintResult.
     */
    public static volatile int status = 0;

    public static boolean initialized = false;

    public static void setStatus(int status) {
        PrintManager.status = status;
    }
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    /**
     * One alignment per column, rebuilt by getBitmap on each multi-column call and cleared by
     * resetParams.
     */
    public List<Layout.Alignment> alignments = new ArrayList<>();

    /**
     * Static, so each new PrintManager overwrites the context seen by all instances.
     */
    public static Context context;

    /**
     * Both are static thread-safe deques; sendQueue receives every PrintJob built below and is
     * emptied by resetPrinter, while printQueue is not touched in this class.
     */
    public static volatile Queue<PrintJob> sendQueue = new LinkedBlockingDeque<>();
    public static volatile Queue<PrintJob> printQueue = new LinkedBlockingDeque<>();
    /**
     * Static USB printer handle; getPrinter reassigns it on every call, and resetPrinter closes it
     * and sets it back to null.
     */
    public static UsbPrinter printer;
    public PrintThread printThread;
    public ReadThread readThread;

    public PrinterStatusThread statusThread;
    public PrinterThread printerThread;


    public static void setLastStatus(int value) {
        synchronized (PrintManager.class) {
            lastStatus = value;
        }
    }

    /**
     * Each call stores UsbPrinter.getInstance() in the static printer field, so calling it
     * (directly or through getDeviceName and similar) after resetPrinter makes printer non-null
     * again.
     */
    public static UsbPrinter getPrinter() {
        return printer = UsbPrinter.getInstance();

    }

    public void closeSpi() {
        SpiUtils.close();
    }

    /**
     * Sends the same five-byte query over the transport that connectType names; when connectType
     * matches none of the three types, nothing is sent.
     */
    public void queryPrinterStatus() {
        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.sendCommonCmd(printer, 16, 20, 2, 1, 8);

        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            byte[] bytes = intsToBytes(16, 20, 2, 1, 8);

            writer.write(bytes);

        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            byte[] bytes = intsToBytes(16, 20, 2, 1, 8);

            PrintUtils.getInstance().printSPISelfByte(bytes);

        }

    }

    public volatile boolean running;

    public static int printerIndex = 0;
    /**
     * Starts at -1, which matches no transport branch, so the direct send methods send nothing
     * until one of the init methods sets it. startPrinting sets 3 for SPI devices and 0 otherwise.
     */
    public static int connectType = -1;

    /** 1 writes the logged commands to files as well. */
    public static int saveLogFlag = 0;

    /**
     * Return value of the most recent USB writeData call in printBitmapsWithMode; calls that write
     * nothing over USB return the previous value.
     */
    public int lastResult = -1;

    /**
     * Only stores the context; no transport is opened until an init method runs.
     */
    public PrintManager(Context context) {
        PrintManager.context = context;
    }

    /**
     * Masks each byte to 0..255 and pads it to two upper-case hex digits, so {0x0A, -1} gives
     * "0AFF".
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Reads the model from Utils.getModel() on each call, not the cached model field, and picks
     * mode 1 (both widths 384) when the name test matches, otherwise mode 0 (both widths 576).
     */
    private void applyModelWidth() {
        String sModel = Utils.getModel();
        LogUtils.e("sModel","sModel == >"+sModel);
        if (sModel.contains("") || sModel.equals("") ||
                Utils.getModel().equals("") || sModel.contains("Swift") || sModel.contains("")) {
            applyWidthForMode(1);
        } else {
            applyWidthForMode(0);
        }
    }

    /**
     * Mode 0 gives 576 for both static widths and any other mode gives 384; returns this so calls
     * can be chained.
     */
    public PrintManager applyWidthForMode(int mode) {
        if (mode == 0) {
            textWidth = 576;
            bitmapWidth = 576;
        } else {
            textWidth = 384;
            bitmapWidth = 384;
        }
        LogUtils.e("IminPrintUtils", "textWidth==   " + textWidth + "  bitmapWidth==》 " + bitmapWidth);
        return this;
    }

    public static int getBitmapWidth() {
        return bitmapWidth;
    }

    /**
     * The bitmap produced by the most recent getTextBitmap call, or null if none has been made.
     */
    public Bitmap getLastBitmap() {
        return lastBitmap;
    }
    public String getDeviceName() {
        return getPrinter().getProductInfo();
    }
    public byte[] getEmptyBytes() {
        return new byte[0];
    }
    public byte[] getEmptyBytesAlt() {
        return new byte[0];
    }
    public byte[] getEmptyBytesSpare() {
        return new byte[0];
    }

    /**
     * Returns the USB printer's getPaperDistance() value, going through getPrinter so the static
     * printer field is reassigned.
     */
    public String getFirmwareVersion() {
        return getPrinter().getPaperDistance();
    }
    /**
     * Prefers the cached model field and falls back to the system model when the field is null or
     * empty.
     */
    public String getModel() {

        if (model != null && model.length() > 0) {
            return model;
        } else {
            return Utils.getModel();
        }
    }

    /**
     * Synchronized on the class, like setLastStatus, so a reader sees a complete update made by a
     * status thread.
     */
    public int getPrinterStatus() {
        synchronized (PrintManager.class) {
            return lastStatus;
        }
    }

    public int getPrinterType() {
        return 1;
    }

    /**
     * Truncates the float scale, so 1.5 reads back as 1.
     */
    public int getScale() {

        return (int) scale;
    }
    /**
     * Returns a new array on each call, so callers may change it without affecting later calls.
     */
    public byte[] getStatusQueryBytes() {
        return new byte[]{0x10,0x12};
    }

    public byte[] getClearBytes() {
        LogUtils.e(TAG, "getClearPrint  ");
        return new byte[]{0x1b, 0x40};
    }

    /**
     * Returns the USB printer's getCutterCount() value.
     */
    public String getVersion() {
        return getPrinter().getCutterCount();
    }

    public static BluetoothWriter getWriter() {
        return writer;
    }
    public static PrintManager defaultInstance;
    public static PrintManager instance;

    /**
     * Creates the shared instance lazily with the context from Utils, checking null once outside
     * and once inside the class lock so only one instance is built when threads race.
     */
    public static PrintManager getInstance() {
        if (instance == null) {
            synchronized (PrintManager.class) {
                if (instance == null) {

                    instance = new PrintManager(Utils.getInstance().getContext());
                }
            }
        }
        return instance;
    }


    public static int getStatus() {
        return status;
    }

    public static void setPrinterIndex(int index) {
        printerIndex = index;
    }

    /**
     * Clamps mode into 48..51 (10 becomes 48, 60 becomes 51, 50 stays 50); index is not clamped
     * and loses its high bits in intsToBytes, so 300 is sent as 44.
     */
    public static byte[] getPaperCommand(int index, int mode) {
        int clampedMode = 48;

        if (mode > 51) {
            clampedMode = 51;
        } else if (mode >= 48) {
            clampedMode = mode;
        }

        return intsToBytes(28, 112, index, clampedMode);
    }

    /**
     * Static and dispatched on connectType, so it must run after the transport has been chosen;
     * with connectType -1 it sends nothing. Over USB the bytes go to Utils.addPrintList rather
     * than being written at once.
     */
    public static void initializePrinter() {
        LogUtils.d(TAG, "initializePrinter connectType=" + connectType);
        byte[] printerByte = intsToBytes(0x1b, 0x40);
        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.addPrintList(printerByte);

            // Devices whose Build.MODEL contains "Swift" get two further entries added to the USB
            // print list after the first command.
            if (android.os.Build.MODEL.contains("Swift")) {
                Utils.addPrintList(new byte[]{});
                Utils.addPrintList(new byte[]{});
            }
        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            writer.write(printerByte);
        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            // The SPI path writes the same command twice, with two further writes between them,
            // all through printSPISelfBytePrint.
            PrintUtils.getInstance().printSPISelfBytePrint(printerByte);
            PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
            PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
            PrintUtils.getInstance().printSPISelfBytePrint(printerByte);
        }

    }

    /**
     * Writes through the SPI self-print path whatever connectType currently holds.
     */
    public static void flushSpi(){
        PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
    }

    public boolean isBold() {
        return bold;
    }
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Tests the singleton's model name, not this instance's, together with Utils.getModelId();
     * "Falcon" and "M2-Max" are the readable names in the list.
     */
    public boolean isFalconModel() {
        return (
                getInstance().getModel().contains("Falcon") ||
                        getInstance().getModel().contains("") ||
                        getInstance().getModel().contains("") ||
                        getInstance().getModel().contains("") ||
                        getInstance().getModel().contains("M2-Max") ||
                        getInstance().getModel().equals("") ||
                        getInstance().getModel().equals("") ||
                        getInstance().getModel().equals("") ||
                        Utils.getModelId().contains("")
        );
    }
    /**
     * Same test as isFalconModel but with a shorter list of names.
     */
    public boolean isFalconFamily() {
        return (
                getInstance().getModel().contains("Falcon") ||
                        getInstance().getModel().contains("") ||
                        getInstance().getModel().contains("") ||
                        getInstance().getModel().contains("") ||
                        Utils.getModelId().contains("")
        );
    }

    /**
     * True only when the system property reads exactly "1".
     */
    public boolean isPrintPowerOn() {
        return Utils.getSystemProperties("persist.sys.imin.printPower").equals("1");
    }
    /**
     * True for SPI devices or when the singleton's model contains "Swift".
     */
    public boolean isSpecialModel() {

        return (getInstance().isSpiDevice() || getInstance().getModel().contains("Swift"));

    }
    /**
     * Matches the exact model string returned by getModel against the list from
     * Utils.spiDevicesList().
     */
    public boolean isSpiDevice() {
        return Utils.spiDevicesList().contains(getModel());
    }
    public boolean isUnderlined() {
        return underlined;
    }
    public byte[] mergedBytes;
    public byte[] textBytes;

    /**
     * Returns every style field to its default and then pushes size, bold and underline into the
     * paint, so the paint matches the fields after the call. sizeLevel is zeroed before
     * setTextSize runs, so textSize ends up as 28.
     */
    public void resetParams(){
        LogUtils.d(TAG, "");
        textSize = 28;
        baseTextSize = 28;
        underlined = false;
        bold = false;
        lineSpacing = 0.0F;
        sizeLevel = 0;
        underlineMode = 0;
        spacingOffset = 0;
        scale = 1.0F;
        LogUtils.e("Build.MODEL", " Build.MODEL==   " + Build.MODEL);
        // Uses the cached model field, which startPrinting fills just before calling this, and
        // picks 384 or 576 for both widths.
        if (model.contains("") || model.equals("") ||
                Utils.getModel().equals("") || model.contains("Swift") || model.contains("")) {
            textWidth = 384;
            bitmapWidth = 384;
        } else {
            textWidth = 576;
            bitmapWidth = 576;
        }
        typeface = Typeface.DEFAULT;
        textStyle = 0;
        alignment = Layout.Alignment.ALIGN_NORMAL;
        alignments.clear();
        // spacingOffset was just set to 0, so this gives 1.0.
        lineSpacing = (float)(spacingOffset + 100) / 100.0F;
        setTextSize(baseTextSize);
        setBold(bold);
        setUnderline(underlined);
        setLineSpacing(lineSpacing);
    }
    /**
     * Marks SPI as not ready, then runs serialInit, reset and initialize on the SPI printer in
     * that order before sendReset.
     */
    public void initSpiPrinter() {
        LogUtils.d(TAG, "  initSpiPrinter:");
        spiReady = false;
        SpiPrinter.getInstance().serialInit();
        SpiPrinter.getInstance().reset();
        SpiPrinter.getInstance().initialize();
        sendReset();
    }

    /**
     * Dispatches on connectType, so from initSpiPrinter the command only reaches the printer when
     * connectType already names SPI.
     */
    public void sendReset() {
        LogUtils.e(TAG, "printerByte  ");
        byte[] printerByte = new byte[]{0x1b, 0x40};

        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.addPrintList(printerByte);
        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            writer.write(printerByte);
        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            PrintUtils.getInstance().printSPISelfBytePrint(printerByte);
        }
    }

    /**
     * Runs resetPrinter first, which clears the queue and callbacks and stops the worker threads
     * before the printer and thread references are dropped here.
     */
    public void release() {
        resetPrinter();
        if (printer != null) {
            if (printer.isConnected()) {
                printer.close();
            }
            printer = null;
        }

        if (printThread != null) {
            printThread = null;
        }

    }

    /**
     * Stops each worker thread by clearing its running flag and dropping the reference, so the
     * next init call sees null and starts a fresh thread. Jobs still in sendQueue and registered
     * status callbacks are discarded.
     */
    public void resetPrinter() {

        if (sendQueue != null && sendQueue.size() > 0) {
            sendQueue.clear();
        }

        if ( PrinterStatusThread.callbacks != null && PrinterStatusThread.callbacks.size() > 0) {
            PrinterStatusThread.callbacks.clear();
        }
        // The USB receiver is unregistered only when the printer was connected; the printer
        // reference is dropped in either case.
        if (printer != null) {

            if (printer.isConnected()) {
                printer.close();
                printer.unregisterUsbReceiver();
                UsbPrinter.instance = null; // the next one registers its receiver again
            }
            printer = null;
        }

        if (printerThread != null) {
            printerThread.running = false;
            printerThread = null;
        }

        if (statusThread != null) {
            statusThread.running = false;
            statusThread = null;
        }

        // The SPI printer is reset only while connectType names SPI.
        if (connectType == IminPrintUtils.PrintConnectType.SPI.getValue()) {
            SpiPrinter.getInstance().reset();
        }

        if (printThread != null) {
            printThread.running = false;
            printThread = null;
        }
        if (readThread != null) {
            readThread.running = false;
            readThread = null;
        }
    }
    /**
     * Returns at once unless connectType is 3, and in that case hands an empty payload to
     * PrintUtils.printSPISelfByte.
     */
    public void flushPrintBuffer() {
        if (3 != connectType) return;
        byte[] printerByte = {};
        if (0 == connectType) {
            Utils.addPrintList(printerByte);
        } else if (1 == connectType && SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
            SpiPrinter.getInstance().sendData(printerByte);
        } else if (2 == connectType && writer != null) {
            writer.write(printerByte);
        } else if (3 == connectType) {
            PrintUtils.getInstance().printSPISelfByte(printerByte);
        }
    }
    /**
     * Accepts 0..255 inclusive; -1 or 256 throw IllegalArgumentException with the value in the
     * message.
     */
    public static void checkByteRange(int value) throws IllegalArgumentException {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("Parameter invalid " + value);
        }
    }

    /**
     * Full restart: clears both ready flags, caches the model, tears everything down with
     * resetPrinter and restores default styles before choosing a transport. The order matters
     * because resetParams reads the cached model and resetPrinter clears the thread references
     * that the null checks below rely on.
     */
    public void startPrinting() {
        spiReady = false;
        initialized = false;
        model = Utils.getModel();
        resetPrinter();
        resetParams();
        // SPI devices are set up through SpiPrinter and get connectType 3; every other device
        // opens the USB printer and gets connectType 0.
        if (isSpiDevice()) {
            SpiPrinter.getInstance().serialInit();
            SpiPrinter.getInstance().reset();
            SpiPrinter.getInstance().initialize();
            connectType = 3;
        } else {
            printer = getPrinter();
            printer.openPrinter();
            connectType = 0;
        }
        if (readThread == null) {
            readThread = new ReadThread();
            ThreadPoolManager.getInstance().execute(readThread, "ReadThread");
        }
        // Must follow the connectType assignment above, because initializePrinter picks its
        // transport from that value.
        initializePrinter();
        if (printerThread == null) {
            printerThread = new PrinterThread();
            ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
        }

        if (printThread == null) {
            printThread = new PrintThread();
            ThreadPoolManager.getInstance().execute(printThread, "PrintThread");
        }


        if (statusThread == null) {
            statusThread = new PrinterStatusThread();
            ThreadPoolManager.getInstance().execute(statusThread, "PrinterStatusThread");
        }

    }

    /**
     * Sets connectType from the given type before anything else, since the later sends depend on
     * it. Unlike startPrinting it does not tear down first, and it only starts threads whose
     * references are null.
     */
    public void initPrinter(IminPrintUtils.PrintConnectType type) {
        LogUtils.i(TAG, " SDK initPrinter:111  " + type + "     " + getPrinterStatus());
        device = null;
        connectType = type.getValue();
        if (isSpiDevice()) {
            // The SPI printer is only initialized while no status has been recorded, so repeated
            // calls on a working printer leave it alone.
            if (getPrinterStatus() == -1) {
                PrinterStatusThread.callbacks.clear();
                initSpiPrinter();
                applyModelWidth();
            }
        } else if (type == IminPrintUtils.PrintConnectType.USB) {
            printer = UsbPrinter.getInstance();
            // USB is opened, sized and sent the clear bytes only when not already connected; the
            // clear bytes go through sendRawData, so they are queued on sendQueue rather than
            // written directly.
            if (!UsbPrinter.getInstance().connected) {
                PrinterStatusThread.callbacks.clear();
                printer.openPrinter();
                applyModelWidth();
                getInstance().sendRawData(getClearBytes());
            }
        }
        if (readThread == null) {
            readThread = new ReadThread();
            ThreadPoolManager.getInstance().execute(readThread, "USBReadThread");
        }
        if (printerThread == null) {
            printerThread = new PrinterThread();
            ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
        }
        if (printThread == null) {
            printThread = new PrintThread();
            ThreadPoolManager.getInstance().execute(printThread, "PrintThread");
        }
        if (statusThread == null) {
            statusThread = new PrinterStatusThread();
            ThreadPoolManager.getInstance().execute(statusThread, "PrinterStatusThread");
        }
    }

    /**
     * Switches the manager to Bluetooth: drops USB, resets both status values to -1, stops the
     * read and status threads without restarting them, and makes sure the other two threads run.
     * Any exception, including a failed connect, is caught below.
     */
    public void initBluetoothPrinter(IminPrintUtils.PrintConnectType type, BluetoothDevice device) {
        try {
            if (type == IminPrintUtils.PrintConnectType.BLUETOOTH) {
                connectType = IminPrintUtils.PrintConnectType.BLUETOOTH.getValue();
                PrinterStatusThread.callbacks.clear();
                if (printer != null) {
                    printer.close();
                }
                // Both the status thread's value and the IminPrintUtils value are set to -1 so no
                // status from the previous transport remains.
                PrinterStatusThread.printerStatus = -1;
                IminPrintUtils.setPrinterStatus(-1);
                if (statusThread != null) {
                    statusThread.running = false;
                    statusThread = null;
                }
                if (readThread != null) {
                    readThread.running = false;
                    readThread = null;
                }
                if (printerThread == null) {
                    printerThread = new PrinterThread();
                    ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
                }
                if (printThread == null) {
                    printThread = new PrintThread();
                    ThreadPoolManager.getInstance().execute(printThread, "PrintThread");
                }
                LogUtils.d(TAG, "  initSpiPrinter:    " + (device != null) + "   "
                        + (device != null ? device.getAddress() : null) + "    " + (this.device == null));
                if (device != null) {
                    // Addresses are compared case-insensitively. For the stored device a new
                    // socket is opened only when there is none or it is not connected, so a live
                    // connection is reused.
                    if (this.device != null && this.device.getAddress().toLowerCase().equals(device.getAddress().toLowerCase())) {
                        LogUtils.d(TAG, "  initSpiPrinter: 111   " + (socket != null));
                        if (socket == null || !socket.isConnected()) {
                            LogUtils.d(TAG, "  initSpiPrinter: 1112   " + (socket != null)
                                    + "  ,mSocket.isConnected() " + (socket != null && socket.isConnected()));
                            if (socket != null) {
                                socket.close();
                            }
                            socket = BluetoothUtil.connectDevice(device);
                            writer = new BluetoothWriter(socket.getOutputStream(), "");
                            applyModelWidth();
                            getInstance().sendRawData(getClearBytes());
                        }
                    } else {
                        // this.device is only assigned when nothing is stored yet, so a device
                        // with a different address than the stored one goes through this branch
                        // and reconnects on every call.
                        if (this.device == null) {
                            this.device = device;
                        }
                        LogUtils.d(TAG, "  initSpiPrinter:333    " + (device != null));
                        if (socket != null && socket.isConnected()) {
                            socket.close();
                        }
                        socket = BluetoothUtil.connectDevice(device);
                        writer = new BluetoothWriter(socket.getOutputStream(), "");
                        applyModelWidth();
                        getInstance().sendRawData(getClearBytes());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            writer = null; // no connection: the jobs that follow report that they were not printed
        }
    }

    /**
     * Accepts any width without checks and affects all instances, since bitmapWidth is static.
     */
    public PrintManager setBitmapWidth(int width) {
        bitmapWidth = width;
        return this;
    }

    /**
     * Stores the flag and applies it to the paint as fake bold at once.
     */
    public PrintManager setBold(boolean bold) {
        this.bold = bold;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setFakeBoldText(bold);
        return this;
    }

    /**
     * Null falls back to Typeface.DEFAULT. The paint gets the plain typeface, replacing any style
     * set earlier by setTextStyle.
     */
    public PrintManager setTypeface(Typeface typeface) {
        this.typeface = (typeface == null) ? Typeface.DEFAULT : typeface;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setTypeface(this.typeface);
        return this;
    }

    /**
     * Acts only when the value changes: the callbacks are cleared and the current transport is
     * opened and sized again, whether enabling or disabling. A Bluetooth connection is not
     * touched.
     */
    public PrintManager setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (connectType == IminPrintUtils.PrintConnectType.SPI.getValue()) {
                PrinterStatusThread.callbacks.clear();
                initSpiPrinter();
                applyModelWidth();
            } else if (connectType == IminPrintUtils.PrintConnectType.USB.getValue()) {
                printer = UsbPrinter.getInstance();
                PrinterStatusThread.callbacks.clear();
                printer.openPrinter();
                applyModelWidth();
            }
        }
        return this;
    }

    /**
     * Zero or negative values become 1, so 0 and -2 both store 1.0.
     */
    public PrintManager setLineSpacing(float lineSpacing) {
        if (lineSpacing < 0 || lineSpacing == 0) {
            lineSpacing = 1;
        }
        this.lineSpacing = lineSpacing;
        LogUtils.d(TAG, "textLineSpacing:" + lineSpacing);
        return this;
    }

    /**
     * Zero or negative values become 1, as in setLineSpacing.
     */
    public PrintManager setScale(float scale) {
        if (scale < 0 || scale == 0) {
            scale = 1;
        }
        this.scale = scale;
        return this;
    }

    /**
     * The applied size is the base plus an offset from sizeLevel: base 28 gives 28, 38 or 48 for
     * levels 0, 1 and 2. Any other level leaves textSize unchanged while the base is still
     * updated.
     */
    public PrintManager setTextSize(int textSize) {
        baseTextSize = textSize;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        if (sizeLevel == 0) {
            this.textSize = baseTextSize; // 默认
        } else if (sizeLevel == 1) {
            this.textSize = baseTextSize + 10; // 中字体
        } else if (sizeLevel == 2) {
            this.textSize = baseTextSize + 20; // 大字体
        }

        textPaint.setTextSize(this.textSize);

        return this;
    }

    /**
     * Builds a styled typeface from the current typeface field and applies it to the paint only;
     * the text render methods later set the paint back to the plain typeface field.
     */
    public PrintManager setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        Typeface typeface = Typeface.create(this.typeface, this.textStyle);
        textPaint.setTypeface(typeface);
        return this;
    }
    public PrintManager setTextWidth(int width) {
        textWidth = width;
        return this;
    }

    /**
     * 0 selects ALIGN_NORMAL, 1 ALIGN_CENTER and 2 ALIGN_OPPOSITE; any other value keeps the
     * current alignment.
     */
    public PrintManager setAlignment(int align) {
        LogUtils.d("test_1_22", "setAlignment   " + align);
        if(align != 0){
            if(align != 1){
                if(align == 2){
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                }
            }else{
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
        }else{
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }

        return this;

    }

    /**
     * With underlineMode 1 the paint is always underlined whatever the argument, while the field
     * still stores the argument.
     */
    public PrintManager setUnderline(boolean underlined) {
        this.underlined = underlined;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        if (underlineMode == 1) {
            textPaint.setUnderlineText(true);//加下划线
        } else {
            textPaint.setUnderlineText(underlined);
        }

        return this;
    }

    /**
     * Sends an empty payload over the current transport (nothing for connectType 0) and returns
     * the static status as it stands, without waiting for the printer.
     */
    public int checkPrintResult(Callback callback) {
        byte[] printerByte = {};
        LogUtils.d(TAG, "checkPrintResult connectType= " + connectType);
        if (0 != connectType) {
            if (1 == connectType && SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                SpiPrinter.getInstance().sendData(printerByte);
            } else if (2 == connectType && writer != null) {
                writer.write(printerByte);
            } else if (3 == connectType) {
                PrintUtils.getInstance().printSPISelfBytePrint(printerByte);
            }
        }

        return getStatus();
    }

    /**
     * Null, empty and the literal "null" return null. Otherwise renders white text on a black
     * background through getTextBitmap, which also stores it as lastBitmap.
     */
    public Bitmap printText(String text) {
        if (text == null || text.length() == 0 || text.equals("") || text.equals("null")) {
            return null;
        }

        // Removes one trailing newline: "abc\n" becomes "abc" and "a\n\n" becomes "a\n", while a
        // lone "\n" stays as it is.
        if (text.contains("\n") && text.endsWith("\n")) {
            text = text.length() > 1 ? text.substring(0, text.length() - 1) : text;
            LogUtils.e(TAG, "printText2222  " + text);
        }

        return getTextBitmap(text,true);
    }

    /**
     * Same input checks and newline trimming as printText, but renders black text on white.
     */
    public Bitmap createTextBitmap(String text) {
        if (text == null || text.length() == 0 || text.equals("") || text.equals("null")) {
            return null;
        }

        // 去掉末尾的换行符
        if (text.contains("\n") && text.endsWith("\n")) {
            text = text.length() > 1 ? text.substring(0, text.length() - 1) : text;
        }

        return getTextBitmap(text,false);
    }


    /**
     * Mode 0 goes through createTextBitmap and its newline trimming; any other mode renders black
     * on white with the text unchanged.
     */
    public Bitmap createTextBitmapByMode(String text,int mode) {
        if (text == null || text.length() == 0 || text.equals("") || text.equals("null")) {
            return null;
        }
        if(mode == 0){
            return createTextBitmap(text);
        }else{
            return getTextBitmap(text,false);
        }
    }

    /**
     * Mode 0 goes through printText; any other mode renders white on black without newline
     * trimming.
     */
    public Bitmap createTextBitmapMode(String text,int mode) {
        if (text == null || text.length() == 0 || text.equals("") || text.equals("null")) {
            return null;
        }
        if(mode == 0){
            return printText(text);
        }else{
            return getTextBitmap(text,true);
        }
    }

    public Bitmap lastBitmap;

    /**
     * Every text render passes through here, so lastBitmap always holds the most recent one.
     */
    private Bitmap getTextBitmap(String text,boolean whiteOnBlack) {
        Bitmap bitmap ;
        if (whiteOnBlack) {
            bitmap = getWhiteOnBlackTextBitmap(text);
        } else {
            bitmap = getBlackOnWhiteTextBitmap(text);
        }
        this.lastBitmap = bitmap;
        return bitmap;
    }

    // 黑底白字
    private Bitmap getWhiteOnBlackTextBitmap(String text) {

        // Copies the style fields into the paint and then calls the setters again, which recompute
        // textSize from baseTextSize and sizeLevel and apply underlineMode before the layout is
        // built.
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setUnderlineText(underlined);
        textPaint.setFakeBoldText(bold);
        setTextSize(baseTextSize);
        setBold(bold);
        setUnderline(underlineMode == 1 || underlined);
        // With spacingOffset 0 this stores 1.0; the layout itself uses scale as its multiplier.
        setLineSpacing((float)(spacingOffset + 100) / 100.0F);
        textPaint.setColor(Color.WHITE);
        // Use StaticLayout to create a text layout
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth,
                alignment, this.scale, 1.0f, false);

        // The bitmap is exactly textWidth wide and as tall as the wrapped layout, so longer text
        // grows the bitmap downward, not sideways.
        Bitmap mBitmap = Bitmap.createBitmap(textWidth, staticLayout.getHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mBitmap);

        // The background is filled first because the layout draws only the white glyphs.
        mCanvas.drawColor(Color.BLACK);


        staticLayout.draw(mCanvas);

        return mBitmap;
    }


    // 白底黑字
    private Bitmap getBlackOnWhiteTextBitmap(String text) {
        LogUtils.d(TAG, "getTextBitmap spi    验证程序的初始   printBitmapText、、开始制作文字图片、、、、、" + (textPaint == null));

        // Unlike the white-on-black path it does not call the setters again, so textSize is used
        // as last computed by setTextSize.
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(this.typeface);
        textPaint.setUnderlineText(underlined);
        textPaint.setFakeBoldText(bold);
        // Use StaticLayout to create a text layout
        textPaint.setColor(Color.BLACK);
        // Lines wrap at textWidth with the current alignment; scale is the spacing multiplier and
        // 1.0f extra pixels are added per line.
        StaticLayout staticLayout = new StaticLayout(
                text, textPaint, textWidth, alignment, this.scale, 1.0f, false);

        Bitmap mBitmap = Bitmap.createBitmap(textWidth, staticLayout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mBitmap);

        mCanvas.drawColor(Color.WHITE);

        staticLayout.draw(mCanvas);


        return mBitmap;
    }

    /**
     * A width of 0 means textWidth; the format number selects an entry from
     * BarcodeEncoder.barCodeFormat. A null barcode bitmap is returned as null instead of being
     * converted to black and white.
     */
    public Bitmap createBarCodeBitmap(String text, int width, int height, int format) {
        Utils.getModel();

        width = (width == 0 ? textWidth : width);
        Bitmap bitmap = Utils.createBarCodeToBitmap(text, width, height, BarcodeEncoder.barCodeFormat.get(format));
        if (bitmap != null) {
            return BmpUtils.getBlackWhiteBitmap(bitmap);
        }
        return bitmap;
    }
    /**
     * Builds the barcode the same way as createBarCodeBitmap, with the same width default and null
     * handling.
     */
    public Bitmap createBarCodeBitmapWithFormat(String text, int width, int height, int align, int format) {
        Utils.getModel();

        width = (width == 0 ? textWidth : width);
        Bitmap bitmap = Utils.
                createBarCodeToBitmap(text, width, height, BarcodeEncoder.barCodeFormat.get(format));
        if (bitmap != null) {
            return BmpUtils.getBlackWhiteBitmap(bitmap);
        }
        return bitmap;
    }
    /**
     * Widths below 0 or above 576 fall back to textWidth, while 0 itself is passed through
     * unchanged.
     */
    public Bitmap createBarCodeBitmapEx(String text, int width, int height, int align) {
        // 基础的CODE39条码生成方法
        if(width <0 || width>576){
            width = textWidth;
        }

        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  " + "connectType==     " + width + "   " + height);

        Bitmap bitmap = Utils.createBarCode39Bitmap(text, width, height);
        if (bitmap != null) {
            LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  " + "connectType==     " + width + "   " + height);

            bitmap = BmpUtils.getBlackWhiteBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * Only a width of exactly 0 is replaced by textWidth; a null result is returned as is.
     */
    public Bitmap createBarCode39Bitmap(String text, int width, int height) {
        if (width == 0) {
            width = textWidth;
        }
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  " + "connectType==     " + width + "   " + height);
        Bitmap bitmap = Utils.createBarCode39Bitmap(text, width, height);
        return bitmap != null ? BmpUtils.getBlackWhiteBitmap(bitmap) : bitmap;
    }


    /**
     * Always sends mode 48 with n as the index. For connectType 1 the command is dropped when the
     * SPI printer is missing, disconnected or not ready, and for 2 when there is no writer.
     */
    public void feedPaper(int n) {
        byte[] command = getPaperCommand(n, 48);
        if (0 == connectType) {
            Utils.addPrintList(command);
        } else if (1 == connectType) {
            if (SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                SpiPrinter.getInstance().sendCommand(command);
            }
        } else if (2 == connectType && writer != null) {
            writer.write(command);
        } else if (3 == connectType) {
            PrintUtils.getInstance().printSPISelfByte(command);
        }
    }

    /**
     * Wraps the single bitmap in a list for printBitmapsCut.
     */
    public void printBitmap(Bitmap bitmap,int mode) {
        List<Bitmap> bitmaps = Collections.singletonList(bitmap);
        printBitmapsCut(bitmaps,mode);
    }

    public void printBitmapListAligned(List<Bitmap> bitmaps, int align) {
        printBitmapsCut(bitmaps,align);
    }


    /**
     * Wraps the single bitmap in a list and prints it through printBitmapsImpl.
     */
    public void printBitmapDefault(Bitmap bitmap) {
        List<Bitmap> bitmaps = Collections.singletonList(bitmap);
        printBitmapsImpl(bitmaps);

    }
    public void printBitmapsDefault(List<Bitmap> bitmaps) {
        printBitmapsImpl(bitmaps);
    }
    /**
     * Each bitmap is scaled down if needed, split by BmpUtils.cutBitmap, and every part is
     * converted to image bytes and sent at once in order, so one bitmap can cause several writes.
     */
    private void printBitmapsImpl(List<Bitmap> bitmaps) {
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()===  " + bitmaps.size());
        for (Bitmap bitmap : bitmaps) {
            byte[] data;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            // Keeps the aspect ratio with integer division: 800x400 with bitmapWidth 576 becomes
            // 576x288. Narrower bitmaps are left at their own width.
            if (width > bitmapWidth) {
                // 按比例缩放到打印宽度
                height = height * bitmapWidth / width;
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, height, true);
            }


            ArrayList<Bitmap> bitmapList = BmpUtils.cutBitmap(120, bitmap);

            for (Bitmap part : bitmapList) {
                data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(part),
                        part.getWidth(), part.getHeight());

                // Parts go to the USB print list, straight to SPI when it is connected and ready,
                // to the Bluetooth writer when present, or to the SPI self-print path for
                // connectType 3.
                if (0 == connectType) {
                    Utils.addPrintList(data);
                } else if (1 == connectType && SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                    SpiPrinter.getInstance().sendData(data);
                } else if (2 == connectType && writer != null) {
                    writer.write(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }
            }
        }

    }

    /**
     * Same scaling, splitting and dispatch as printBitmapsImpl.
     */
    private void printBitmapsCut(List<Bitmap> bitmaps, int mode) {

        for (Bitmap bitmap : bitmaps) {
            byte[] data;
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            if (width > bitmapWidth) {
                // 按比例缩放到打印宽度
                height = height * bitmapWidth / width;
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidth, height, true);
            }

            ArrayList<Bitmap> parts = BmpUtils.cutBitmap(120, bitmap);

            for (Bitmap part : parts) {
                data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(part),
                        part.getWidth(), part.getHeight());

                if (0 == connectType) {
                    Utils.addPrintList(data);
                } else if (1 == connectType && SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                    SpiPrinter.getInstance().sendData(data);
                } else if (2 == connectType && writer != null) {
                    writer.write(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }
            }
        }

    }
    /**
     * Unlike the other bitmap printers, this one collects USB data on API 26 and above and sends
     * it merged in large writes, returning the last USB write result. commandList and mergedBytes
     * are fields reset here, so concurrent calls would share them.
     */
    public int printBitmapsWithMode(List<Bitmap> bitmaps, int mode) {
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()===  图片图片图片" + bitmaps.size() +
                "  ,alignmentMode==> " + mode+", connectType= "+connectType);
        mergedBytes = new byte[]{};
        commandList = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {

            byte[] data;
            int h = bitmap.getHeight();
            // Bitmaps taller than 6000 set UsbPrinter.logSuppressed and shorter ones clear it, so
            // the flag follows the last bitmap handled.
            if (h > 6000) {
                UsbPrinter.logSuppressed = true;
            } else {
                UsbPrinter.logSuppressed = false;
            }
            int width = bitmap.getWidth();

            // Rounds up to a multiple of 8: 576 stays 576 and 570 becomes 576.
            int scaledWidth = bitmapWidth;
            scaledWidth = (scaledWidth + 7) / 8 * 8; // 向上取整到8的倍数;

            // Computed for every bitmap but used only when it is wider than bitmapWidth; a
            // 1152x1152 bitmap becomes 576x576.
            int scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();
            if (width > bitmapWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            ArrayList<Bitmap> bitmapList = BmpUtils.cutBitmap(160, bitmap);
            LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444  " + "cutBitmap.size=> " + bitmapList.size());
            for (Bitmap b : bitmapList) {
                data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(b),
                        b.getWidth(), b.getHeight());
                // Transports 1 and 2 get each part at once, with the same readiness checks as the
                // other methods, and connectType 3 uses the self-print path; none of them are
                // merged.
                if (0 != connectType && 3 != connectType) {
                    if (1 == connectType && SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                        SpiPrinter.getInstance().sendData(data);
                    } else if (2 == connectType && writer != null) {
                        writer.write(data);
                    }
                    continue;
                }
                if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfBytePrint(data);
                    continue;
                }
                // On API 26 and above the USB data is only collected here and written after the
                // loop.
                if (Build.VERSION.SDK_INT >= 26) {
                    // 先缓存，之后合并发送
                    PrintCommand command = new PrintCommand();
                    command.setData(data);
                    commandList.add(command);
                    continue;
                }
                if (connectType == 0) {
                    lastResult = getPrinter().writeData(data, data.length);
                } else {
                    PrintUtils.getInstance().printSPISelfBytePrint(data);
                }
            }

        }
        // Parts are appended in order, and once there are more than three parts any buffer above
        // 3072 bytes is written before the next part is added. Five 2000-byte parts give writes of
        // 4000, 4000 and then the final 2000.
        if (commandList.size() > 0) {
            if (0 == connectType || 3 == connectType) {
                LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444 " + commandList.size());
                for (int a = 0; a < commandList.size(); a++) {
                    // 合并的数据超过3KB时先发送一次
                    if (commandList.size() > 3) {
                        if (mergedBytes.length > 3 * 1024) {
                            if (connectType == 0) {
                                lastResult = getPrinter().writeData(mergedBytes, mergedBytes.length);

                            } else {
                                PrintUtils.getInstance().printSPISelfBytePrint(mergedBytes);
                            }
                            mergedBytes = new byte[]{};
                        }
                    }
                    mergedBytes = BytesUtil.mergeBytes(mergedBytes, commandList.get(a).getData());
                }


                LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444  " + "connectType== " + connectType + "  " + mergedBytes.length);

                // Whatever remains after the loop is written here, so the last part is always
                // sent.
                if (connectType == 0) {

                    lastResult = getPrinter().writeData(mergedBytes, mergedBytes.length);
                } else {
                    PrintUtils.getInstance().printSPISelfBytePrint(mergedBytes);
                }
            }
        }
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 6666666  " + "connectType== ");
        // For transports other than USB this is the value left by an earlier call, or -1 if there
        // was none.
        return lastResult;
    }
    /**
     * Delegates to the USB printer's queryWithResponse, reassigning the static printer through
     * getPrinter.
     */
    public int sendBlock(byte[] command, byte[] expected){
        return getPrinter().queryWithResponse(command, expected);
    }

    /**
     * Nothing is queued while IminPrintUtils.exitTransPrintGetByte is true; otherwise the data is
     * queued as a raw job with no callback.
     */
    public void sendRawData(byte[] data) {
        LogUtils.e(TAG, "  sendRAWData,==》 " + (data == null));
        if (!IminPrintUtils.exitTransPrintGetByte){
            sendRawWithCallback(data, null);
        }
    }

    /**
     * Raw job that needs no response; the job is only offered to sendQueue, and is lost if
     * resetPrinter clears the queue first.
     */
    public void sendRawWithCallback(byte[] data, PrintCallback callback) {
        PrintJob job = new PrintJob();
        job.setRaw(true);
        job.setNeedResponse(false);
        job.setData(data);
        job.setCallback(callback);
        sendQueue.offer(job);
    }

    public void queueBytes(byte[] data) {
        if (!IminPrintUtils.exitTransPrintGetByte){
            queueBytesWithCallback(data, null);
        }
    }

    /**
     * Same as sendRawWithCallback except the job is marked as buffered.
     */
    public void queueBytesWithCallback(byte[] data, PrintCallback callback) {
        PrintJob job = new PrintJob();
        job.setRaw(true);
        job.setNeedResponse(false);
        job.setBuffered(true);
        job.setData(data);
        job.setCallback(callback);
        sendQueue.offer(job);
    }
    public void resetSpi() {
        SpiUtils.reset();
    }

    /**
     * Non-raw job that needs a response: the query bytes and the blocking flag travel with the
     * data.
     */
    public void sendPrintJob(byte[] query, byte[] data, boolean blocking, PrintCallback callback) {
        PrintJob job = new PrintJob();
        job.setRaw(false);
        job.setNeedResponse(true);
        job.setData(data);
        job.setQuery(query);
        job.setBlocking(blocking);
        job.setCallback(callback);
        sendQueue.offer(job);
    }




    /**
     * Appends the bytes of each text in order and stores the result in textBytes as well as
     * returning it. A null or empty array gives an empty array, and a null element throws
     * NullPointerException.
     */
    public byte[] buildTextBytes(String[] texts){
        byte[] start = textBytes = new byte[]{};
        if(texts != null){
            if(texts.length > 0){
                textBytes = BytesUtil.mergeBytes(start,new byte[]{});
                for(int i = 0;i < texts.length;i++){
                    // String.getBytes() with no argument uses the platform default charset.
                    byte[] bytes = texts[i].getBytes();
                    textBytes = BytesUtil.mergeBytes(textBytes,bytes);
                    textBytes = BytesUtil.mergeBytes(textBytes,new byte[]{});
                }
                LogUtils.e(TAG, "接收到要打印的文字 ooooo   " + BytesUtil.getHexStringFromBytes(textBytes));
                textBytes = BytesUtil.mergeBytes(textBytes,new byte[]{});
            }
        }

        return textBytes;
    }

    /**
     * Builds bytes from the command and the number of semicolons in it, then dispatches them like
     * feedPaper. Returns true once bytes were built even if the transport dropped them, and false
     * for an empty command or a null result.
     */
    public boolean printCommandString(String command) {
        if (!"".equalsIgnoreCase(command)) {
            // The count is the number of ";" characters: "a;b;c" gives 2.
            byte[] data = buildQrCodeBytes(countOccurrences(command, ";"), command);
            if (data != null) {
                if (0 == connectType) {
                    Utils.addPrintList(data);
                } else if (1 == connectType) {
                    if (SpiPrinter.getInstance() != null && SpiPrinter.getInstance().isConnected() && SpiConfig.ready) {
                        SpiPrinter.getInstance().sendCommand(data);
                    }
                } else if (2 == connectType && writer != null) {
                    writer.write(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * All four arrays must have the same length, otherwise it logs and returns null. The row is
     * laid out across textWidth.
     */
    public Bitmap createMultiColumnBitmap(String[] texts, int[] columns,  int[] aligns, int[] sizes) {
        if (texts.length != columns.length || columns.length != aligns.length || aligns.length != sizes.length) {
            LogUtils.i(TAG, "incorrect parameter length");
            return null;
        }
       Bitmap bitmap = getBitmap(texts, columns, aligns, textWidth, sizes, texts.length);
        return bitmap;
    }

    /**
     * 生成多栏Bitmap
     *
     * @param printText 每栏要打印的字符
     * @param columns   权重比例
     * @param aligns    每栏的对齐方式 0左对齐 1居中 2右对齐
     * @param width     总宽度
     * @param textSize  每栏的字号
     * @param count     栏数
     */
    private Bitmap getBitmap(String[] printText, int[] columns, int[] aligns,  int width, int[] textSize, int count) {
        // Each align must be 0, 1 or 2, because other values add no entry and the column loops
        // below look up one entry per column by index.
        alignments.clear();

        for(int i = 0;i < aligns.length;i++){
            int align = aligns[i];
            if(align != 0){
                if(align != 1){
                    if(align == 2){
                        alignments.add(Layout.Alignment.ALIGN_OPPOSITE);
                    }
                }else{
                    alignments.add(Layout.Alignment.ALIGN_CENTER);
                }
            }else{
                alignments.add(Layout.Alignment.ALIGN_NORMAL);
            }

        }

        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The paint is left black, so later renders that do not set a color keep drawing in black.
        textPaint.setColor(Color.BLACK); // 白底黑字

        int heights[] = new int[count];
        StaticLayout staticLayout;
        // The weights must sum to a non-zero value, since every column width divides by this
        // total.
        int total = sumWidths(columns);
        // First pass only measures: each column's wrapped height is recorded so the bitmap can be
        // as tall as the tallest column.
        for (int i = 0; i < columns.length; i++) {
            if (textSize != null && textSize.length == columns.length) {
                // setTextSize changes baseTextSize and textSize on the instance, so after the call
                // the manager keeps the last column's size.
                setTextSize(textSize[i]);
            } else {
                setTextSize(28);
            }
            // Column width is its share of the total: weights {1, 2, 1} across 576 give 144, 288
            // and 144. Integer division can leave a few pixels unused at the right.
            staticLayout = new StaticLayout(printText[i], textPaint, columns[i] * width / total, alignments.get(i), this.scale, 0.0f, false);
            heights[i] = staticLayout.getHeight();
        }
        int rowHeight = maxValue(heights);
        Bitmap mBitmap = Bitmap.createBitmap(width, rowHeight, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mBitmap);


        mCanvas.drawColor(Color.WHITE);

        // Second pass draws each column at the current canvas origin and then moves the origin
        // right by that column's width.
        for (int i = 0; i < count; i++) {
            if (textSize != null && textSize.length == count) {
                setTextSize(textSize[i]);
            } else {
                setTextSize(28);
            }

            staticLayout = new StaticLayout(printText[i], textPaint, columns[i] * width / total, alignments.get(i), this.scale, 0.0f, false);
            staticLayout.draw(mCanvas);
            mCanvas.translate(columns[i] * width / total, 0);
        }
        return mBitmap;
    }

    /**
     * 求权重总和
     */
    private int sumWidths(int[] counts) {
        // Returns 0 for an empty array.
        int sum = 0;
        for (int i = 0; i < counts.length; i++) {
            sum += counts[i];
        }
        return sum;
    }

    /**
     * 求最大值
     */
    private int maxValue(int[] values) {
        // Starts at 0, so an empty array or one with only negative values gives 0.
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            if (max <= values[i]) {
                max = values[i];
            }
        }
        return max;
    }

    /**
     * Compares one character at a time, so sub only matches when it is one character long:
     * ("a;b;;", ";") gives 3.
     */
    public int countOccurrences(String str, String sub) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.substring(i, i + 1).equals(sub)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the buffer from QRCodeInfo.SetNvbmp, or null when that returns null.
     */
    public static byte[] buildQrCodeBytes(int count, String content) {
        LogUtils.i("", "var1==> " + content + "   ,var0==> " + count);
        byte[] buffer = new QRCodeInfo().SetNvbmp(count, content);
        if (buffer != null) {
            return buffer;
        } else {
            return null;
        }
    }



    // 将状态字节转换为状态码
    public int parseStatus(byte data) {
        // The byte is signed, so 18 is compared before any masking; the bit tests then run in a
        // fixed order and the first match wins.
        int result = 0;
        if (data == 18) {
            return 0;
        }
        // Order decides the result when several bits are set: 0x24 gives 3 because bit 0x04 is
        // checked first, and 0x60 gives 7 because 0x20 is checked before 0x40.
        if ((data & 4) == 4) {
            return 3;
        }
        if ((data & 0x20) == 32) {
            return 7;
        }
        if ((data & 0x40) == 64) {
            return 5;
        }
        // Masking with 0xff makes a negative byte compare as its unsigned value.
        int value = data & 0xff;
        if (value == 32) {
            return 6;
        }
        return value == 12 ? 8 : result;
    }

    /**
     * Rebuilt on each printBitmapsWithMode call; it holds the parts collected for the merged USB
     * writes.
     */
    public List<PrintCommand> commandList;

}
