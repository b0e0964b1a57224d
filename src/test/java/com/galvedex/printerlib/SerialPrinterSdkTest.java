/*
 * Drives the printer SDK over its SPI connection type against a serial printer opened at
 * /dev/ttyMT1. It checks that raw bytes reach the paper as a line of text. It also checks that a
 * changed status byte, once queried, shows up as status 5 in both the SDK and PrintManager. Each
 * test gets a fresh SDK, and teardown stops it before the serial end is closed.
 */
package com.galvedex.printerlib;

import static com.galvedex.printerlib.PrinterTestSupport.await;
import static org.junit.Assert.assertEquals;

import com.galvedex.print.buffer.PrintManager;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.SerialThermalPrinter;

/** The printer SDK on a model whose printer sits on the serial ("SPI") port, played by a pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class SerialPrinterSdkTest {
    private SerialThermalPrinter serial;
    private IminPrintUtils sdk;

    @Before
    public void setUp() throws Exception {
        // The model is set before freshSdk, so the SDK is built on this model.
        ShadowBuild.setModel("M2-203");
        serial = new SerialThermalPrinter(StandardCharsets.UTF_8).at("/dev/ttyMT1");
        sdk = PrinterTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        PrinterTestSupport.stopSdk();
        serial.close();
    }

    @Test
    public void printsAndFollowsThePrinterStatus() {
        sdk.initPrinter(IminPrintUtils.PrintConnectType.SPI);
        await("the printer to report ready", () -> sdk.getPrinterStatus(IminPrintUtils.PrintConnectType.SPI) == 0);

        sdk.sendRAWData("OVER SERIAL\n".getBytes(StandardCharsets.UTF_8));
        await("the text", () -> serial.printer.lines().contains("OVER SERIAL"));

        serial.printer.status = 0x1A; // paper out
        // The status is asked for again so the changed byte is read; the await below polls until
        // the SDK reports 5.
        PrintManager.getInstance().queryPrinterStatus();
        await("the paper-out status", () -> sdk.getPrinterStatus(IminPrintUtils.PrintConnectType.SPI) == 5);
        assertEquals(5, PrintManager.getInstance().getPrinterStatus());
    }
}
