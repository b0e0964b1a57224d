package com.galvedex.printerlib;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.buffer.PrintThread;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.printerlib.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.UsbThermalPrinter;

/** What the printer SDK tests share: a fresh SDK for each test, waiting, and comparing printed dots. */
final class PrinterTestSupport {
    private PrinterTestSupport() {
    }

    /** The SDK's state is static: each test starts it afresh on this test's application. */
    static IminPrintUtils freshSdk() {
        PrintManager.instance = null;
        UsbPrinter.instance = null;
        PrintManager.sendQueue.clear();
        PrintManager.printQueue.clear();
        // The connection type goes back to -1 along with the rest of the static state.
        PrintManager.connectType = -1;
        PrintThread.printIdle = true;
        IminPrintUtils.printQueueListNor.clear();
        IminPrintUtils.setPrinterStatus(-1);
        // The context is set before getInstance, so the SDK is built on this test's application.
        Utils.getInstance().setContext(RuntimeEnvironment.getApplication());
        return IminPrintUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A USB printer the SDK drives, attached, and the SDK started on it. */
    static UsbThermalPrinter openUsbPrinter(IminPrintUtils sdk) {
        UsbThermalPrinter usb = new UsbThermalPrinter(0x0519, 0x2013, "Thermal Printer", StandardCharsets.UTF_8);
        usb.attach(true);
        sdk.initPrinter(IminPrintUtils.PrintConnectType.USB);
        // The printer opens asynchronously; callers may print only once it is connected.
        await("the USB printer to open", () -> UsbPrinter.getInstance().connected);
        return usb;
    }

    /** Stops the SDK's workers and closes its printer. */
    static void stopSdk() {
        if (PrintManager.instance != null) {
            PrintManager.instance.release();
        }
    }

    static void await(String what, BooleanSupplier condition) {
        // Checks before each 20 ms sleep, so a condition already true returns at once; gives up
        // after 10 s.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; each later sleep then throws at once, so checking
                // goes on without pause until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only once the deadline has passed without the condition becoming true.
        fail("timed out waiting for " + what);
    }

    /** A black and white test picture: a frame, a diagonal and a block. */
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For 48 by 32 this draws the border, the diagonal from (0,0) to (31,31), and a
                // block from x 25 and y 17 to the border.
                boolean black = x == 0 || y == 0 || x == width - 1 || y == height - 1 || x == y
                        || (x > width / 2 && y > height / 2);
                bitmap.setPixel(x, y, black ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Whether the printed dots show the picture's black pixels, from the top and xOffset dots in. */
    static boolean sameDots(Bitmap bitmap, boolean[][] dots, int xOffset) {
        // Too few rows means false. Width is not checked, so rows shorter than width plus xOffset
        // throw ArrayIndexOutOfBoundsException.
        if (dots.length < bitmap.getHeight()) {
            return false;
        }
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exactly Color.BLACK counts as black, and dots beyond the picture are
                // ignored.
                if ((bitmap.getPixel(x, y) == Color.BLACK) != dots[y][x + xOffset]) {
                    return false;
                }
            }
        }
        return true;
    }
}
