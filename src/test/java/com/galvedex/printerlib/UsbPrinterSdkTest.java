/*
 * Exercises the printer SDK and its PrintManager against a USB thermal printer opened through
 * PrinterTestSupport, reading back what reached the paper as text lines, decoded images and dot
 * grids. Data goes in either straight through PrintManager or through the IminPrintUtils facade.
 * The writes reach the printer asynchronously, so each check polls with await instead of reading
 * the paper at once. PrintManager and UsbPrinter are reached as shared instances across tests,
 * while each test gets a fresh SDK that tearDown stops.
 */
package com.galvedex.printerlib;

import static com.galvedex.printerlib.PrinterTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.printerlib.util.BarcodeEncoder;
import com.google.zxing.BarcodeFormat;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ThermalPrinter;
import standin.UsbThermalPrinter;

/** The printer SDK on a USB printer, through its own public calls. */
@RunWith(RobolectricTestRunner.class)
public class UsbPrinterSdkTest {
    private IminPrintUtils sdk;
    private UsbThermalPrinter usb;

    @Before
    public void setUp() {
        sdk = PrinterTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        PrinterTestSupport.stopSdk();
    }

    /**
     * Opens the USB printer for sdk and keeps it in usb, which the paper checks read; usb stays
     * null until this runs or a test sets it.
     */
    private PrintManager connect() {
        usb = PrinterTestSupport.openUsbPrinter(sdk);
        return PrintManager.getInstance();
    }

    @Test
    public void printsRawBytesBitmapsTextAndBarcodes() {
        PrintManager manager = connect();
        manager.sendRawData("HELLO USB\n".getBytes(StandardCharsets.UTF_8));
        await("the text", () -> usb.printer.lines().contains("HELLO USB"));

        Bitmap picture = PrinterTestSupport.picture(60, 130);
        manager.printBitmapDefault(picture);
        await("the picture", () -> usb.printer.images().size() == 1
                && usb.printer.images().get(0).height == 130);
        // The picture is compared with an offset of 0, unlike the centred picture in
        // facadeQueuesRawBytesAndPictures.
        assertTrue(PrinterTestSupport.sameDots(picture, usb.printer.images().get(0).dots, 0));

        // The format argument is the key that BarcodeEncoder.barCodeFormat maps to CODE_128, found
        // by searching the map's values; get() throws if no key maps to it.
        Bitmap code = manager.createBarCodeBitmap("PRE-TOUCH-42", 300, 80,
                BarcodeEncoder.barCodeFormat.entrySet().stream()
                        .filter(e -> e.getValue() == BarcodeFormat.CODE_128).findFirst().get().getKey());
        manager.printBitmapDefault(code);
        await("the barcode", () -> usb.printer.images().size() == 2);
        // decode reads the printed image back as a barcode, so this proves the bars came out
        // readable, not just that an image arrived.
        assertEquals("PRE-TOUCH-42", usb.printer.images().get(1).decode());

        Bitmap text = manager.printText("Total 42,00");
        manager.printBitmapDefault(text);
        await("the text picture", () -> usb.printer.images().size() == 3);
        ThermalPrinter.Image printed = usb.printer.images().get(2);
        // Only the height of the text picture is compared with the bitmap sent.
        assertEquals(text.getHeight(), printed.height);
    }

    /**
     * Counts pixels exactly equal to opaque white; any other colour, including grey edges, is not
     * counted.
     */
    private static int whitePixels(Bitmap bitmap) {
        int white = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                white += bitmap.getPixel(x, y) == android.graphics.Color.WHITE ? 1 : 0;
            }
        }
        return white;
    }

    @Test
    public void textPicturesKeepTheUnderlineAndColumnsAreDrawnBlack() {
        // Nothing is connected or printed here; only the text paint and the bitmap built are
        // checked.
        PrintManager manager = PrintManager.getInstance();
        manager.setUnderline(true);
        manager.printText("Sublinhado"); // white text on black, laid out with the underline asked for
        assertTrue(manager.textPaint.isUnderlineText());
        Bitmap columns = manager.createMultiColumnBitmap(new String[]{"A1", "B2"}, new int[]{1, 1}, new int[]{0, 2},
                new int[]{28, 28});
        // Passes when at least one pixel is not white, so the columns drew something.
        assertTrue(whitePixels(columns) < columns.getWidth() * columns.getHeight());
    }

    @Test
    public void facadeQueuesRawBytesAndPictures() {
        connect();
        sdk.sendRAWData("QUEUED\n".getBytes(StandardCharsets.UTF_8));
        Bitmap qr = BarcodeEncoder.Create2DCode("https://example.com/nfce?p=1", 200, 200);
        sdk.printSingleBitmapNoCache(qr);
        sdk.sendRAWData("\n".getBytes(StandardCharsets.UTF_8));
        Bitmap picture = PrinterTestSupport.picture(40, 40);
        sdk.printSingleColorChartBitmap(picture);
        // Only images are counted: the QR code and the picture make 2, while the raw lines are
        // checked in paper order below.
        await("the queued commands", () -> usb.printer.images().size() == 2);
        // paper() holds lines and images in print order; an image that decodes gives its text, any
        // other gives "picture", so the list proves the four commands came out in the order sent,
        // the lone newline as an empty line.
        assertEquals(Arrays.asList("QUEUED", "https://example.com/nfce?p=1", "", "picture"), usb.printer.paper().stream()
                .map(item -> item instanceof ThermalPrinter.Image ? ((ThermalPrinter.Image) item).decode() == null
                        ? "picture" : ((ThermalPrinter.Image) item).decode() : item).collect(Collectors.toList()));
        ThermalPrinter.Image printed = usb.printer.images().get(1);
        // (printed.width - 40) / 2 is the left margin of a centred 40-pixel picture; for example,
        // an image 384 wide gives 172.
        assertTrue(PrinterTestSupport.sameDots(picture, printed.dots, (printed.width - 40) / 2)); // centred
    }

    @Test
    public void restartingPrintsEachQueuedCommandOnce() {
        connect();
        PrintManager.getInstance().startPrinting(); // resets the printer and starts its workers again
        // The test waits for the reopen before sending, so the 30 lines are not written while the
        // printer is closed.
        await("the printer to open again", () -> UsbPrinter.getInstance().connected);
        for (int i = 0; i < 30; i++) {
            sdk.sendRAWData(("LINE " + i + "\n").getBytes(StandardCharsets.UTF_8));
        }
        await("the lines", () -> usb.printer.lines().contains("LINE 29"));
        for (int i = 0; i < 30; i++) {
            // Each line must appear exactly once, so a line written twice after the restart, or
            // lost, fails.
            assertEquals(1, java.util.Collections.frequency(usb.printer.lines(), "LINE " + i));
        }
    }

    @Test
    public void withoutPrinterOrPermissionNothingConnects() {
        // Held in an AtomicReference because the callback may run on another thread; null means no
        // answer yet.
        AtomicReference<Boolean> written = new AtomicReference<>();
        sdk.initPrinter(IminPrintUtils.PrintConnectType.USB);
        // No USB printer is attached yet, so initPrinter leaves the printer unconnected.
        assertFalse(UsbPrinter.getInstance().connected);
        PrintManager.getInstance().sendRawWithCallback(new byte[]{'x'}, (ok, reply) -> written.set(ok));
        await("the failed write", () -> written.get() != null);
        assertFalse(written.get());

        usb = new UsbThermalPrinter(0x0519, 0x2013, "Thermal Printer", StandardCharsets.UTF_8);
        // With userGrants false, the permission request made on reopening is refused.
        usb.userGrants = false;
        usb.attach(false);
        PrintManager.getInstance().setEnabled(false);
        PrintManager.getInstance().setEnabled(true); // opens again, asking the user
        // Runs the tasks queued on the main looper so the reply to the permission request is
        // handled before the asserts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(UsbPrinter.getInstance().connected);
        // An empty received() shows that no bytes reached a printer the user did not allow.
        assertEquals(0, usb.printer.received().length);

        usb.userGrants = true; // the user allows it: the system's answer names the printer
        PrintManager.getInstance().setEnabled(false);
        PrintManager.getInstance().setEnabled(true);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        await("the permitted printer to open", () -> UsbPrinter.getInstance().connected);
    }
}
