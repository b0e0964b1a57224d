package com.galvedex.printerlib;

import static com.galvedex.printerlib.PrinterTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.galvedex.print.buffer.PrintManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ThermalPrinter;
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        PrintManager manager = PrintManager.getInstance();
        manager.initBluetoothPrinter(IminPrintUtils.PrintConnectType.BLUETOOTH, device);

        ThermalPrinter printer = new ThermalPrinter(StandardCharsets.UTF_8, reply -> { });
        InputStream air = shadowOf(manager.socket).getOutputStreamSink();
        Thread radio = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = air.read(buffer)) > 0; ) {
                    printer.write(Arrays.copyOf(buffer, n));
                }
            } catch (Exception ignored) {
                // socket closed
            }
        });
        radio.setDaemon(true);
        radio.start();

        manager.sendRawData("BLUETOOTH\n".getBytes(StandardCharsets.UTF_8));
        await("the text", () -> printer.lines().contains("BLUETOOTH"));
        assertEquals(0x1B, printer.received()[0]); // the printer was initialised first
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
        assertTrue(manager.printCommandString(file.getPath() + ";"));
        manager.feedPaper(1);
        await("the stored image", () -> usb.printer.images().size() == 1);
        assertTrue(PrinterTestSupport.sameDots(logo, usb.printer.images().get(0).dots, 0));
        assertNull(new QRCodeInfo().SetNvbmp(2, file.getPath() + ";"));
    }
}
