/*
 * Checks the printer SDK's Bluetooth path and its printing of stored images, each test starting
 * from a fresh SDK and releasing the print manager afterwards. Over Bluetooth it sends raw data,
 * then data with a result callback, then a job that expects a reply, and a later job must still
 * print. Over USB, a PNG written to a temporary file is printed by its path through
 * printCommandString and compared dot for dot with the picture.
 */
package com.galvedex.printerlib;

import static com.galvedex.printerlib.PrinterTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

import com.galvedex.print.buffer.PrintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BluetoothThermalPrinter;
import standin.UsbThermalPrinter;

/** The printer SDK's other jobs: Bluetooth, and images stored in the printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSdkJobsTest {
    private IminPrintUtils sdk;

    @Before
    public void setUp() {
        sdk = PrinterTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        PrinterTestSupport.stopSdk();
    }

    @Test
    public void printsOverBluetooth() throws Exception {
        BluetoothThermalPrinter bluetooth = new BluetoothThermalPrinter("00:11:22:33:44:55", StandardCharsets.UTF_8).pair();
        PrintManager manager = PrintManager.getInstance();
        // The remote device is looked up by the paired printer's address, which is what the
        // manager connects to.
        manager.initBluetoothPrinter(IminPrintUtils.PrintConnectType.BLUETOOTH,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bluetooth.address));

        manager.sendRawData("BLUETOOTH\n".getBytes(StandardCharsets.UTF_8));
        await("the text", () -> bluetooth.printer.lines().contains("BLUETOOTH"));
        // 0x1B is the ASCII ESC byte, which opens the command sent before any text.
        assertEquals(0x1B, bluetooth.printer.received()[0]); // the printer was initialised first

        AtomicReference<Boolean> written = new AtomicReference<>();
        manager.sendRawWithCallback("TOLD\n".getBytes(StandardCharsets.UTF_8), (ok, reply) -> written.set(ok));
        // The callback's first argument tells whether the write succeeded; this waits until it
        // reports true.
        await("the written job's result", () -> Boolean.TRUE.equals(written.get()));
        manager.sendPrintJob(new byte[]{0x10, 0x04, 0x01}, "ASKING\n".getBytes(StandardCharsets.UTF_8), false, null);
        manager.sendRawData("AFTER\n".getBytes(StandardCharsets.UTF_8)); // a job that waits for a reply holds up none
        await("the job after it", () -> bluetooth.printer.lines().contains("AFTER"));
    }

    @Test
    public void storesImagesAndPrintsThemByNumber() throws Exception {
        UsbThermalPrinter usb = PrinterTestSupport.openUsbPrinter(sdk);
        Bitmap logo = PrinterTestSupport.picture(48, 32);
        File file = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PrintManager manager = PrintManager.getInstance();
        // The path is followed by ";" as the command string takes it, and true means the command
        // was accepted.
        assertTrue(manager.printCommandString(file.getPath() + ";"));
        manager.feedPaper(1);
        await("the stored image", () -> usb.printer.images().size() == 1);
        // An offset of 0 compares the picture from the left edge of the printed dots.
        assertTrue(PrinterTestSupport.sameDots(logo, usb.printer.images().get(0).dots, 0));
        assertNull(new QRCodeInfo().SetNvbmp(2, file.getPath() + ";"));
    }
}
