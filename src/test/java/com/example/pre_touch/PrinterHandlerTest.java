/*
 * Prints the app's test receipt through PrinterHandler on each built-in printer model. Each test
 * sets the device model with ShadowBuild, attaches the matching BuiltInPrinter, and checks both
 * the reply and what reached the paper. receipt() pumps the main looper until the job replies.
 * assertReceipt waits for the cut, checks that each printed QR picture is wide enough, and looks
 * for every expected line. Termica's open and close return codes are also checked directly.
 */
package com.example.pre_touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Termica;
import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.buffer.PrintThread;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import standin.BuiltInPrinter;
import standin.ThermalPrinter;

/** The app's test receipt, through PrinterHandler and Termica, on each built-in printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterHandlerTest {
    private Activity activity;
    private BuiltInPrinter printer;

    @Before
    public void setUp() {
        // the printer library keeps its connection in static state: start each test unconnected
        ReflectionHelpers.setStaticField(Conexao.class, "tipo", 0);
        ReflectionHelpers.setStaticField(Conexao.class, "tipoAcoplada", 0);
        // Drops the print manager and USB printer singletons, empties both queues and marks the
        // print thread idle, so no job or connection from an earlier test carries over.
        PrintManager.instance = null;
        UsbPrinter.instance = null;
        PrintManager.sendQueue.clear();
        PrintManager.printQueue.clear();
        PrintThread.printIdle = true;
        IminPrintUtils.printQueueListNor.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Only a test that created a print manager has one to release; the model without a printer
        // may leave it null.
        if (PrintManager.instance != null) {
            PrintManager.instance.release();
        }
        if (printer != null) {
            printer.close();
        }
    }

    /** Runs the receipt job and returns its reply, posted back on the main thread. */
    private String receipt() {
        List<String> reply = new ArrayList<>();
        // The reply can arrive through any of the three callbacks; each turns it into text, and
        // error details are left out here.
        new PrinterHandler(activity).imprimirCupomTeste(new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.add("success: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.add("error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply.add("notImplemented");
            }
        });
        // The job's reply is posted to the main looper, so the loop idles it repeatedly until a
        // reply arrives, failing after twenty seconds.
        for (long end = System.currentTimeMillis() + 20000; reply.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no reply from the receipt job");
            }
        }
        return reply.get(0);
    }

    /** The receipt as the printer shows it: its lines and, for a picture, the code it holds. */
    private static void assertReceipt(ThermalPrinter printer) {
        // Printing can still be running after the reply, so this waits up to ten seconds for the
        // cut that ends the receipt.
        for (long end = System.currentTimeMillis() + 10000; printer.cuts() == 0 && System.currentTimeMillis() < end; ) {
            Thread.yield();
        }
        List<String> paper = new ArrayList<>();
        for (ThermalPrinter.Image image : printer.images()) {
            // 120 dots at eight a millimetre is exactly 15 mm.
            assertTrue("a QR code under 15 mm does not scan", blackWidth(image) >= 120);
        }
        for (Object item : printer.paper()) {
            // Each picture is decoded and written as "QR:" plus its text, so it can be searched
            // along with the printed lines.
            String text = item instanceof ThermalPrinter.Image ? "QR:" + ((ThermalPrinter.Image) item).decode() : (String) item;
            paper.add(text.trim());
        }
        String all = String.join("\n", paper);
        for (String expected : new String[]{"LOJA MODELO", "Rua da Automação, 123", "CNPJ: 00.000.000/0001-00",
                "CUPOM NAO FISCAL", "Produto A com nome grande", "R$ 15,50", "Produto B", "R$ 20,00", "Produto C",
                "R$ 5,25", "TOTAL", "R$ 40,75", "Obrigado pela preferência!",
                "QR:https://elgindevelopercommunity.github.io/", "---- cut ----"}) {
            assertTrue("missing " + expected + " in\n" + all, all.contains(expected));
        }
        // Checks the order: the total comes before the QR code, and the QR code comes before the
        // cut marker.
        assertTrue(all, all.indexOf("TOTAL") < all.indexOf("QR:") && all.indexOf("QR:") < all.indexOf("---- cut ----"));
    }

    /** The width, in dots (8 a millimetre), of the black part of a picture. */
    private static int blackWidth(ThermalPrinter.Image image) {
        // left starts past the last column and right before the first, so each black dot narrows
        // them. For example, black dots in columns 3 to 7 give 7 - 3 + 1 = 5, and a picture with
        // no black dot gives -1 - width + 1 = -width.
        int left = image.width;
        int right = -1;
        for (boolean[] row : image.dots) {
            for (int x = 0; x < image.width; x++) {
                if (row[x]) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right - left + 1;
    }

    /** The receipt on the printer the model has built in. */
    private void receiptOn(String model) throws Exception {
        ShadowBuild.setModel(model);
        printer = BuiltInPrinter.attach(model);
        // A connected printer answers "success: 0" to the receipt job.
        assertEquals("success: 0", receipt());
        assertReceipt(printer.printer);
    }

    @Test
    public void smartPosPrintsOnItsUsbPrinter() throws Exception {
        receiptOn("EP5855");
    }

    @Test
    public void miniPdvM8PrintsOnItsUsbPrinter() throws Exception {
        receiptOn("MiniPDV M8");
    }

    @Test
    public void iminUsbModelPrintsThroughThePrinterSdk() throws Exception {
        receiptOn("D1");
    }

    @Test
    public void iminSerialModelPrintsThroughThePrinterSdk() throws Exception {
        receiptOn("M2-203");
    }

    @Test
    public void m11PrintsThroughItsPrinterService() throws Exception {
        receiptOn("M11Pro");
    }

    @Test
    public void aModelWithoutPrinterFailsToConnect() {
        ShadowBuild.setModel("Pixel 8");
        assertEquals("error: CONEXAO_FALHOU Não foi possível conectar com a impressora. Código: -5", receipt());
    }

    @Test
    public void openAndCloseAreCheckedAgainstTheConnection() throws Exception {
        // Gives Termica the activity before any open or close call is made.
        Termica.setActivity(activity);
        assertEquals(-4, Termica.FechaConexaoImpressora()); // nothing open
        ShadowBuild.setModel("EP5855");
        printer = BuiltInPrinter.attach("EP5855");
        // A successful open and close both return 0, while the refusals return negative codes.
        assertEquals(0, Termica.AbreConexaoImpressora(5, "", "", 0));
        assertEquals(-6, Termica.AbreConexaoImpressora(5, "", "", 0)); // already open
        assertEquals(0, Termica.FechaConexaoImpressora());
    }
}
