/*
 * Opens Termica on each external connection type against simulated printers and checks that
 * printed text reaches them. The first argument of AbreConexaoImpressora picks the type: 1 is USB
 * by model, 2 serial, 3 TCP/IP and 4 Bluetooth, and the other types tried give negative codes.
 * Printing can arrive on another thread, so await polls each printer's decoded lines while idling
 * the main looper. setUp resets Conexao's static connection types and starts the app's providers
 * before each test.
 */
package com.altania.e1.Impressora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.altania.e1.Comunicacao.Conexao;

import java.nio.charset.Charset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.AppStart;
import standin.BluetoothThermalPrinter;
import standin.NetworkThermalPrinter;
import standin.SerialThermalPrinter;
import standin.ThermalPrinter;
import standin.UsbThermalPrinter;

/** Termica on the external connection types: USB (by model), serial, TCP/IP, Bluetooth and the service. */
@RunWith(RobolectricTestRunner.class)
public class TermicaConnectionsTest {
    /**
     * The simulated printers decode the bytes they receive with this charset into the lines the
     * tests wait for.
     */
    private static final Charset CP1252 = Charset.forName("Cp1252");

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(Conexao.class, "tipo", 0);
        ReflectionHelpers.setStaticField(Conexao.class, "tipoAcoplada", 0);
        AppStart.startProviders(); // ConUSB starts with the app
        Termica.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Polls for up to 5000 ms, idling the main looper every 10 ms so that posted callbacks run,
     * then asserts with the lines seen so far in the message.
     */
    private static void await(ThermalPrinter printer, String line) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !printer.lines().contains(line) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(printer.lines() + " lacks " + line, printer.lines().contains(line));
    }

    @Test
    public void usbPrinterOpensByItsModelName() throws Exception {
        UsbThermalPrinter usb = new UsbThermalPrinter(6353, 20200, "Swift printer", CP1252);
        usb.attach(false);
        // the model is named in another case than dsImpressora's; the permission comes asynchronously
        assertEquals(0, Termica.AbreConexaoImpressora(1, "Swift 1", "", 0));
        // Delivers the asynchronous permission result before the first print.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Termica.ImpressaoTexto("VIA USB\n", 0, 0, 0));
        await(usb.printer, "VIA USB");
        // received() holds every byte the printer got, and the first one must be 0x1B.
        assertEquals(0x1B, usb.printer.received()[0]); // initialised on opening
        assertEquals(0, Termica.FechaConexaoImpressora());
    }

    @Test
    public void serialPrinterPrintsAndReportsPaper() throws Exception {
        try (SerialThermalPrinter serial = new SerialThermalPrinter(CP1252)) {
            // The port path comes from the simulated serial printer, and the try block closes it
            // when the test is done.
            assertEquals(0, Termica.AbreConexaoImpressora(2, "I9", serial.path(), 115200));
            assertEquals(0, Termica.ImpressaoTexto("VIA SERIAL\n", 1, 8, 0));
            await(serial.printer, "VIA SERIAL");
            assertEquals(0, Termica.FechaConexaoImpressora());
        }
        // A port that does not exist fails with -21 instead of opening.
        assertEquals(-21, Termica.AbreConexaoImpressora(2, "I9", "/dev/no-such-port", 9600));
    }

    @Test
    public void networkPrinterPrintsAndAnswersStatus() throws Exception {
        try (NetworkThermalPrinter network = new NetworkThermalPrinter(CP1252)) {
            // The port is the one the simulated network printer listens on.
            assertEquals(0, Termica.AbreConexaoImpressora(3, "I9", "127.0.0.1", network.port()));
            assertEquals(0, Termica.ImpressaoTexto("VIA REDE\n", 0, 0, 0));
            await(network.printer, "VIA REDE");
            assertEquals(5, Termica.StatusImpressora(3)); // paper present
            // Replacing the status byte changes the answer to query 3 from 5 to 7; 0x12 | 0x60 is
            // 0x72.
            network.printer.status = 0x12 | 0x60;
            assertEquals(7, Termica.StatusImpressora(3)); // paper out
            // A query type outside those the printer answers gives -126.
            assertEquals(-126, Termica.StatusImpressora(9));
            assertEquals(0, Termica.FechaConexaoImpressora());
        }
    }

    @Test
    public void bluetoothPrinterPrintsOnceOpenedByItsAddress() throws Exception {
        // The printer is paired before opening, and the open call takes its address where other
        // types take a host or path.
        BluetoothThermalPrinter bluetooth = new BluetoothThermalPrinter("00:11:22:33:44:66", CP1252).pair();
        assertEquals(0, Termica.AbreConexaoImpressora(4, "I9", bluetooth.address, 0));
        assertEquals(0, Termica.ImpressaoTexto("VIA BLUETOOTH\n", 0, 0, 0));
        await(bluetooth.printer, "VIA BLUETOOTH");
        assertEquals(0, Termica.FechaConexaoImpressora());
    }

    @Test
    public void unknownTypesAndTheRefusedServiceOpenNothing() {
        // 9 is not a connection type, so the answer is -2.
        assertEquals(-2, Termica.AbreConexaoImpressora(9, "I9", "", 0));
        assertEquals(-404, Termica.AbreConexaoImpressora(10, "I9", "127.0.0.1", 8899)); // the service stays refused
        // Neither open succeeded, so closing reports -4.
        assertEquals(-4, Termica.FechaConexaoImpressora());
        org.robolectric.shadows.ShadowBuild.setModel("MiniPDV M8");
        // The application context replaces the activity, and this model's built-in printer refuses
        // to open without one.
        Termica.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(-408, Termica.AbreConexaoImpressora(5, "", "", 0)); // the M8 opens through an activity only
    }
}
