/*
 * Calls each method of the app's method channel through a MainActivity launched by AppStart, using
 * DartSide, and compares the reply text. A reply reads "success: " plus the result, "error: " plus
 * the code, message and details, or "notImplemented". The tests cover the test receipt with and
 * without a built-in printer, both fingerprint readers, the serial port against a pseudo terminal,
 * and the port list.
 */
package com.example.pre_touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import br.com.peltemex.idbio.IDBio;
import com.altania.e1.Comunicacao.Conexao;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import standin.AppStart;
import standin.BuiltInPrinter;
import standin.DartSide;
import standin.IdBioReader;
import standin.NScanReader;
import standin.PseudoTerminal;

/** Every call of the app's channel, through a MainActivity started from its launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final IdBioReader readerA = new IdBioReader();
    private final NScanReader readerB = new NScanReader();
    private ActivityController<MainActivity> app;
    private DartSide dart;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(IDBio.class, "INSTANCE", null);
        // Conexao keeps its connection types in static fields; zeroing both, like clearing IDBio's
        // instance, makes each test start with no open connection.
        ReflectionHelpers.setStaticField(Conexao.class, "tipo", 0);
        ReflectionHelpers.setStaticField(Conexao.class, "tipoAcoplada", 0);
    }

    @After
    public void tearDown() {
        IDBio.getInstance().stopConnection();
    }

    private void start() {
        // Each test launches its own activity, and DartSide sends calls on AppStart.CHANNEL to
        // that instance.
        app = AppStart.launch();
        dart = new DartSide(app.get(), AppStart.CHANNEL);
    }

    /**
     * Builds a map from alternating keys and values, so args("id", 7) gives {id=7}; an odd count
     * throws ArrayIndexOutOfBoundsException when reading the last value.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void printsTheTestReceipt() throws Exception {
        ShadowBuild.setModel("EP5855");
        BuiltInPrinter printer = BuiltInPrinter.attach("EP5855");
        start();
        assertEquals("success: 0", dart.call("imprimirCupomTeste", null));
        assertTrue(printer.printer.lines().contains("TOTAL                                   R$ 40,75"));
        assertTrue(printer.printer.paper().contains("QR:https://elgindevelopercommunity.github.io/"));
        assertEquals(1, printer.printer.cuts());
    }

    @Test
    public void receiptOnADeviceWithoutPrinterFails() {
        ShadowBuild.setModel("Pixel 8");
        start();
        // On a model with no printer, the error carries code -5 from the connection attempt, and
        // its details are null.
        assertEquals("error: CONEXAO_FALHOU Não foi possível conectar com a impressora. Código: -5 null",
                dart.call("imprimirCupomTeste", null));
    }

    @Test
    public void readerASavesIdentifiesAndDeletes() {
        readerA.attach(false);
        start();
        assertEquals("success: true", dart.call("idbioIsConnected", null));
        assertEquals("success: null", dart.call("idbioInit", null));
        // Insert calls nest the id and template under "args", while idbioDeleteBio takes "id" at
        // the top level.
        assertEquals("success: true", dart.call("idbioInsertBio", args("args", args("id", 7, "digital", "TPL7"))));
        readerA.putFinger("TPL7");
        assertEquals("success: {id=7}", dart.call("idbioCapture", null));
        assertEquals("success: true", dart.call("idbioDeleteBio", args("id", 7)));
        assertEquals("success: {id=-1}", dart.call("idbioCapture", null));
    }

    @Test
    public void readerAReconnectsWhenAttached() {
        start();
        assertEquals("success: false", dart.call("idbioIsConnected", null));
        readerA.attach(false);
        // Delivers a USB attach intent to the running activity, which connects reader A without a
        // relaunch.
        app.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals("success: true", dart.call("idbioIsConnected", null));
    }

    @Test
    public void readerBAddsAndIdentifies() {
        readerB.attach(true);
        start();
        // Capturing at this point answers {id=-1} rather than an error.
        assertEquals("success: {id=-1}", dart.call("biometriaCapture", null)); // before biometriaInit
        assertEquals("success: true", dart.call("biometriaInit", null));
        assertEquals("success: true", dart.call("biometriaInsertBio", args("args", args("id", 21, "digital", "0A0B0C"))));
        readerB.putFinger(new byte[]{0x0A, 0x0B, 0x0C});
        assertEquals("success: {id=21}", dart.call("biometriaCapture", null));
    }

    @Test
    public void serialPortRoundTrip() throws Exception {
        start();
        assertEquals("error: ERROR Serial port not open null", dart.call("writeData", args("data", "x")));
        assertEquals("error: ERROR Serial port not open null", dart.call("closeSerialPort", null));
        // Opening a path that does not exist comes back as an error reply whose message starts
        // with SecurityException, not as a crash.
        assertTrue(dart.call("openSerialPort", args("port", "/dev/no-such-port", "baudRate", 9600))
                .startsWith("error: ERROR SecurityException: "));
        try (PseudoTerminal device = new PseudoTerminal()) {
            assertEquals("success: Serial port opened successfully",
                    dart.call("openSerialPort", args("port", device.path(), "baudRate", 115200)));
            assertEquals("success: Data written successfully", dart.call("writeData", args("data", "PING\n")));
            assertEquals("PING\n", new String(device.receive(5, 5000)));
            device.send("PONG".getBytes());
            StringBuilder read = new StringBuilder();
            // A readData call may return only part of the bytes sent, or none, so the replies are
            // joined until four characters arrive or five seconds pass.
            for (long end = System.currentTimeMillis() + 5000; read.length() < 4 && System.currentTimeMillis() < end; ) {
                read.append(dart.call("readData", null).substring("success: ".length()));
            }
            assertEquals("PONG", read.toString());
            assertEquals("success: Serial port closed successfully", dart.call("closeSerialPort", null));
        }
    }

    @Test
    public void listsPortsAndRefusesUnknownCalls() {
        start();
        // The pattern requires at least one /dev/tty path in the list, and a method the channel
        // does not know answers notImplemented.
        assertTrue(dart.call("listAvailablePorts", null).matches("success: \\[/dev/tty.*\\]"));
        assertEquals("notImplemented", dart.call("noSuchMethod", null));
    }
}
