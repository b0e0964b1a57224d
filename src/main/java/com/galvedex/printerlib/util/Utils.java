package com.galvedex.printerlib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.print.status.PrinterStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.util.Arrays;
import java.util.List;

/** The SDK's context, device facts and shared helpers. */
public class Utils {
    private static final Utils INSTANCE = new Utils();
    private Context context;

    public static Utils getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // The application context outlives any activity passed in; a context without one is kept
        // as given.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Vendor ids of the USB printers the SDK drives. */
    public List<Integer> getVidList() {
        return Arrays.asList(UsbPrinter.VENDOR_ID_1305, UsbPrinter.VENDOR_ID_1155, UsbPrinter.VENDOR_ID_10473,
                UsbPrinter.VENDOR_ID_14569);
    }

    /** Product ids of the USB printers the SDK drives. */
    public List<Integer> getPidList() {
        return Arrays.asList(UsbPrinter.PRODUCT_ID_8211, UsbPrinter.PRODUCT_ID_8213, UsbPrinter.PRODUCT_ID_8215,
                UsbPrinter.PRODUCT_ID_30016, UsbPrinter.PRODUCT_ID_653, UsbPrinter.PRODUCT_ID_4749,
                UsbPrinter.PRODUCT_ID_4750);
    }

    /** Whether the printer answers a transaction with its result; the 58/80 mm units take no queries. */
    public boolean isTran() {
        return !UsbPrinter.isKnownWidthPrinter();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getModelId() {
        return Build.DEVICE;
    }

    /** A system property, "" when it is unset or cannot be read. */
    public static String getSystemProperties(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // Reached by reflection because the class is not in the public SDK; the second
            // argument is the value returned for an unset key.
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The models whose printer sits on the serial ("SPI") port. */
    public static List<String> spiDevicesList() {
        return Arrays.asList("M2-203", "M2-Pro");
    }

    /** Queues bytes for the USB printer. */
    public static void addPrintList(byte[] data) {
        PrintManager.getInstance().sendRawData(data);
    }

    public static void sendCommonCmd(UsbPrinter printer, int... command) {
        // Written straight to the given printer, not through addPrintList's queue.
        byte[] data = PrintManager.intsToBytes(command);
        printer.writeData(data, data.length);
    }

    public static Bitmap createBarCodeToBitmap(String text, int width, int height, BarcodeFormat format) {
        try {
            // Null when the encoder rejects the text, for example characters Code 39 cannot carry;
            // callers must check for it.
            return new BarcodeEncoder().encodeBitmap(text, format, width, height);
        } catch (WriterException e) {
            LogUtils.e("Utils", "barcode: " + e.getMessage());
            return null;
        }
    }

    public static Bitmap createBarCode39Bitmap(String text, int width, int height) {
        return createBarCodeToBitmap(text, width, height, BarcodeFormat.CODE_39);
    }

    /** A status block of at least 7 bytes is valid; its first byte says whether the printer failed. */
    public static void BuildParsedStatus(PrinterStatus status) {
        // Fewer than 7 bytes leaves the block invalid and not failed, and the sequence keeps its
        // previous value.
        status.valid = status.length >= 7;
        status.failed = status.valid && status.buffer[0] != 0;
        // The sequence is the low 5 bits of byte 1, so 0..31: 0x47 gives 7.
        status.sequence = status.valid ? status.buffer[1] & 0x1F : status.sequence;
    }
}
