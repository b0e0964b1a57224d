/*
 * Prints through Termica on the simulated device's built-in ESC/POS printer and compares what the
 * printer recorded. setUp sets the device model, attaches the printer and opens connection type 5,
 * and tearDown closes both. Each job is checked through takeRecord, which hands back the printer's
 * described entries, or through images() for pictures and received() for raw bytes. Fiscal samples
 * are copied from test resources into external storage, which is where the library reads 'path='
 * arguments from.
 */
package com.altania.e1.Impressora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Utilidades.RetornoPOS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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

/** Termica's printing jobs on the EP5855's built-in ESC/POS printer, as the paper shows them. */
@RunWith(RobolectricTestRunner.class)
public class TermicaJobsTest {
    /**
     * Owns the simulated built-in printer; tearDown closes it after Termica's connection.
     */
    private BuiltInPrinter builtIn;
    private ThermalPrinter printer;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Conexao.class, "tipo", 0);
        ReflectionHelpers.setStaticField(Conexao.class, "tipoAcoplada", 0);
        Termica.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowBuild.setModel("EP5855");
        builtIn = BuiltInPrinter.attach("EP5855");
        printer = builtIn.printer;
        // Type 5 opens the built-in printer of the model set just above.
        assertEquals(0, Termica.AbreConexaoImpressora(5, "", "", 0));
    }

    @After
    public void tearDown() throws Exception {
        // The result is ignored because some tests have already closed the connection, and a
        // second close answers -4.
        Termica.FechaConexaoImpressora();
        builtIn.close();
    }

    /** The sample document, put where the library's "path=" arguments look (the external storage). */
    private static String stored(String name) throws Exception {
        // Copies the classpath resource over any earlier copy and returns just the name, which
        // callers prefix with path=.
        try (InputStream in = TermicaJobsTest.class.getResourceAsStream("/xml/" + name)) {
            Files.copy(in, new File(Environment.getExternalStorageDirectory(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return name;
    }

    private static void assertContains(List<String> record, String entry) {
        assertTrue(record + " lacks " + entry, record.contains(entry));
    }

    @Test
    public void textBarcodesAnd2DCodes() {
        // Traced from the record: alignment 1 is centre and 2 is right, style 8 is bold and 2 is
        // underline, and size 0x11 gives 2x2.
        assertEquals(0, Termica.ImpressaoTexto("TITULO\n", 1, 8, 0x11));
        assertEquals(0, Termica.ImpressaoTexto("rodape\n", 2, 2, 0));
        assertEquals(0, Termica.ImpressaoTexto("simples\n", 0, 0, 0));
        assertEquals(0, Termica.ImpressaoQRCode("https://example.com/nfce", 6, 4));
        // Barcode type 8 is recorded as CODE128 with its {A prefix kept in the data, and type 2 as
        // EAN-13.
        assertEquals(0, Termica.ImpressaoCodigoBarras(8, "{A012345678", 100, 2, 3));
        assertEquals(0, Termica.ImpressaoCodigoBarras(2, "7891234567895", 100, 2, 3));
        assertEquals(0, Termica.ImpressaoPDF417(2, 0, 2, 3, 0, 0, "PDF DATA"));
        // Advancing two lines records two empty text entries.
        assertEquals(0, Termica.AvancaPapel(2));
        assertEquals(0, Termica.CorteTotal(0));
        assertEquals(List.of("text (centre, bold, size 2x2): TITULO", "text (right, underline): rodape", "text: simples",
                "2D code QR: https://example.com/nfce", "barcode CODE128: {A012345678", "barcode EAN-13: 7891234567895",
                "2D code PDF417: PDF DATA", "text: ", "text: ", "full cut"), printer.takeRecord());
    }

    @Test
    public void picturesFromAFileAndABitmap() throws Exception {
        // A 64x40 all-black picture, printed once from a PNG file and once as the bitmap itself.
        Bitmap logo = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        File file = File.createTempFile("logo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, Termica.ImprimeImagem(file.getPath()));
        assertEquals(0, Termica.ImpressaoTexto("--\n", 0, 0, 0));
        assertEquals(0, Termica.ImprimeBitmap(logo));
        assertEquals(2, printer.images().size());
        // Dots are indexed row first, so [20][32] sits in the middle of the 40-row, 64-column
        // picture and must print black.
        assertTrue(printer.images().get(1).dots[20][32]);
        // A file that does not exist answers -9999.
        assertEquals(-9999, Termica.ImprimeImagem(file.getPath() + ".missing"));
    }

    @Test
    public void imageKeptInTheMemoryUnderAKey() {
        // Rows come first: 8 rows of 16 dots, so the Image below is 16 wide and 8 high, with one
        // dot at row 1, column 3.
        boolean[][] dots = new boolean[8][16];
        dots[1][3] = true;
        printer.keep("A1", new ThermalPrinter.Image(16, 8, dots));
        // Factor 2 doubles each side: the 16x8 picture prints as 32x16, and the dot at row 1,
        // column 3 covers rows 2-3 and columns 6-7, hence [3][7] set, [3][8] clear and [1][3]
        // clear.
        assertEquals(0, Termica.ImprimeImagemMemoria("A1", 2));
        // An unknown key still answers 0 and prints nothing; the record's second entry reports the
        // missing key.
        assertEquals(0, Termica.ImprimeImagemMemoria("B2", 1));
        ThermalPrinter.Image printed = printer.images().get(0);
        assertEquals(List.of(32, 16, 1), List.of(printed.width, printed.height, printer.images().size()));
        assertTrue(printed.dots[3][7] && !printed.dots[3][8] && !printed.dots[1][3]);
        assertEquals("stored image B2: none kept under that key", printer.takeRecord().get(1));
    }

    @Test
    public void statusDrawerBeepAndDirectIO() {
        // Query 1 is the drawer, 2 the cover and 3 the paper; AbreGavetaAltania turns the drawer
        // answer from 2 to 1.
        assertEquals(2, Termica.StatusImpressora(1)); // drawer closed
        assertEquals(0, Termica.AbreGavetaAltania());
        assertEquals(1, Termica.StatusImpressora(1));
        // The timing arguments 50 and 100 are recorded as 100 ms on and 200 ms off, double the
        // values passed.
        assertEquals(0, Termica.AbreGaveta(1, 50, 100));
        assertEquals(4, Termica.StatusImpressora(2)); // cover closed
        printer.coverOpen = true;
        assertEquals(3, Termica.StatusImpressora(2));
        assertEquals(5, Termica.StatusImpressora(3)); // paper present
        // 0x12 | 0x0C is 0x1E; query 3 now answers 6, and DirectIO below reads this byte back.
        printer.status = 0x12 | 0x0C;
        assertEquals(6, Termica.StatusImpressora(3)); // near its end
        assertEquals(-126, Termica.StatusImpressora(4));
        // The beep timings 2 and 1 are recorded as 200 ms and 100 ms, so each unit is 100 ms.
        assertEquals(0, Termica.SinalSonoro(3, 2, 1));
        assertEquals(List.of("drawer pulse: pin 0, on 200 ms, off 200 ms", "drawer pulse: pin 1, on 100 ms, off 200 ms",
                "beep: 3 times, on 200 ms, off 100 ms"), printer.takeRecord());

        byte[] reply = new byte[4];
        RetornoPOS read = new RetornoPOS();
        // Passes a length of 3 for the four-byte command; the reply lands in the buffer and
        // RetornoPOS receives the count read, 1.
        assertEquals(0, Termica.DirectIO(new byte[]{0x10, 0x04, 0x04, 0x7F}, 3, reply, read));
        assertEquals(1, read.getValor());
        assertEquals(0x12 | 0x0C, reply[0]);
        // The overload without a reply buffer only writes, and the printer takes the bytes as
        // text.
        assertEquals(0, Termica.DirectIO("SEM RESPOSTA\n".getBytes(), 13));
        assertEquals(List.of("text: SEM RESPOSTA"), printer.takeRecord());
    }

    @Test
    public void pageModeBuildsOnePage() {
        // In page mode, jobs are held in a page until it is printed or dropped.
        assertEquals(0, Termica.ModoPagina());
        assertEquals(0, Termica.DefineAreaImpressao(0, 0, 400, 300));
        assertEquals(0, Termica.DirecaoImpressao(1));
        // Direction 4 is refused with -2 and direction 1 stays in force, as the record shows.
        assertEquals(-2, Termica.DirecaoImpressao(4));
        assertEquals(0, Termica.PosicaoImpressaoHorizontal(10));
        assertEquals(0, Termica.PosicaoImpressaoVertical(20));
        assertEquals(0, Termica.ImpressaoTexto("DESCARTADO\n", 0, 0, 0));
        // Clears the buffered DESCARTADO line, so the page holds only the text added after this
        // call.
        assertEquals(0, Termica.LimpaBufferModoPagina());
        assertEquals(0, Termica.ImpressaoTexto("NA PAGINA\n", 0, 0, 0));
        assertEquals(0, Termica.ImprimeModoPagina());
        // Prints the page a second time, now empty, then returns to standard mode, so PADRAO
        // prints as plain text.
        assertEquals(0, Termica.ImprimeMPeRetornaPadrao());
        assertEquals(0, Termica.ImpressaoTexto("PADRAO\n", 0, 0, 0));
        assertEquals(List.of("page (area 0,0 400x300, direction 1): [[x 10, y 20] NA PAGINA]",
                "page (area 0,0 400x300, direction 1): []", "text: PADRAO"), printer.takeRecord());
        assertEquals(0, Termica.ModoPagina());
        assertEquals(0, Termica.ImpressaoTexto("PERDIDO\n", 0, 0, 0));
        // Leaving page mode without printing discards the buffered line, so nothing is recorded.
        assertEquals(0, Termica.ModoPadrao());
        assertEquals(List.of(), printer.takeRecord());
    }

    @Test
    public void fiscalExtracts() throws Exception {
        // The path= prefix makes the library read the named file from external storage.
        assertEquals(0, Termica.ImprimeXMLSAT("path=" + stored("cfe-venda.xml"), 0));
        List<String> sale = printer.takeRecord();
        assertContains(sale, "text (centre, small): MERCADO EXEMPLO");
        assertContains(sale, "text (small): TOTAL R$                             29,99");
        assertContains(sale, "barcode CODE128: {C3524011234567800019559");
        assertContains(sale, "2D code QR: 35240112345678000195599000123450000012345674|20240115153000|29.99|12345678901|QRSIGNATURE");

        assertEquals(0, Termica.ImprimeXMLNFCe("path=" + stored("nfce.xml"), 1, "CSC123", 0));
        List<String> danfe = printer.takeRecord();
        assertContains(danfe, "text (small): Valor Total R$                       25,00");
        assertTrue(danfe.stream().noneMatch(line -> line.contains("CONTINGÊNCIA")));
        String nfce = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "nfce.xml").toPath()), "UTF-8");
        // Without infNFeSupl the library builds the query address and the QR itself; this call
        // also shows that the XML can be given as text rather than as a path.
        assertEquals(0, Termica.ImprimeXMLNFCe(nfce.replaceAll("<infNFeSupl>.*</infNFeSupl>", ""), 1, "CSC123", 0));
        List<String> built = printer.takeRecord(); // without infNFeSupl the query address and QR code are built here
        assertTrue(built.toString(), built.stream().anyMatch(line -> line.startsWith(
                "2D code QR: https://www.nfce.fazenda.sp.gov.br/qrcode35240112345678000195650010000000011000000015|2|1|")));
        // The only change is tpEmis going from 1 to 9, and it adds the contingency banner that the
        // normal note lacked.
        assertEquals(0, Termica.ImprimeXMLNFCe(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "nfce.xml").toPath()), "UTF-8").replace("<tpEmis>1<", "<tpEmis>9<"), 1, "CSC123", 0));
        assertContains(printer.takeRecord(), "text (centre, bold): EMITIDA EM CONTINGÊNCIA ");

        // XML that is not a CF-e answers -9999.
        assertEquals(-9999, Termica.ImprimeXMLSAT("<nota/>", 0));
    }

    @Test
    public void ehtmlAndTefReceipt() {
        // Each receipt line becomes its own text entry, and the receipt ends with a partial cut.
        assertEquals(0, Termica.ImprimeCupomTEF("COMPROVANTE TEF\nAPROVADO\n"));
        List<String> tef = printer.takeRecord();
        assertEquals(List.of("text: COMPROVANTE TEF", "text: APROVADO"), tef.subList(0, 2));
        assertEquals("partial cut", tef.get(tef.size() - 1));

        assertEquals(0, Termica.ImprimeEHTML("<ehtml><b>NEGRITO</b>"
                + "<qrcode><txt>abc</txt><lmodulo>4</lmodulo><correcao>2</correcao></qrcode>"
                + "<codebar><txt>A12345B</txt><hx>50</hx><wx>2</wx><hri>0</hri></codebar><gav/><gui/></ehtml>"));
        List<String> ehtml = printer.takeRecord();
        // The bold text is checked in the raw bytes received rather than in the record.
        assertTrue(new String(printer.received()).contains("NEGRITO"));
        assertTrue(ehtml.toString(), ehtml.contains("2D code QR: abc"));
        assertTrue(ehtml.toString(), ehtml.contains("barcode CODABAR: A12345B"));
        assertTrue(ehtml.toString(), ehtml.stream().anyMatch(line -> line.startsWith("drawer pulse")));
        // Either kind of cut is accepted for <gui/>.
        assertTrue(ehtml.toString(), ehtml.contains("partial cut") || ehtml.contains("full cut"));
    }

    @Test
    public void m11DrawsItsCodesAsPictures() throws Exception {
        // Closes the connection that setUp opened before the model is switched and the printer is
        // opened again.
        assertEquals(0, Termica.FechaConexaoImpressora());
        ShadowBuild.setModel("M11Pro");
        ThermalPrinter m11 = BuiltInPrinter.attach("M11Pro").printer;
        assertEquals(0, Termica.AbreConexaoImpressora(5, "", "", 0));
        shadowOf(Looper.getMainLooper()).idle(); // the service is bound
        // On this model codes print as pictures, so the check decodes the images back to the data.
        assertEquals(0, Termica.ImpressaoPDF417(2, 0, 2, 3, 0, 0, "PDF DATA"));
        assertEquals(0, Termica.ImpressaoQRCode("https://example.com/m11", 6, 2));
        assertEquals(List.of("PDF DATA", "https://example.com/m11"), m11.images().stream().map(ThermalPrinter.Image::decode)
                .collect(java.util.stream.Collectors.toList()));
        // On this model the key names a file in external storage, and a file that holds no picture
        // answers -9999.
        java.nio.file.Files.writeString(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "logo.txt")
                .toPath(), "not a picture");
        assertEquals(-9999, Termica.ImprimeImagemMemoria("logo.txt", 1));
    }

    @Test
    public void settingsAndRefusals() {
        assertEquals(0, Termica.DefineLarguraBobina(58));
        assertEquals(0, Termica.DefineLarguraBobina(80));
        // Only 58 and 80 are accepted widths; 70 answers -2.
        assertEquals(-2, Termica.DefineLarguraBobina(70));
        assertEquals(0, Termica.DefineDensidade(5));
        assertEquals(0, Termica.DefinePosicao(1));
        assertEquals(0, Termica.InicializaImpressora());
        assertEquals("02.31.00", Termica.GetVersaoDLL());
        assertEquals(0, Termica.FechaConexaoImpressora());
        // After closing, printing and a second close both answer -4.
        assertEquals(-4, Termica.ImprimeXMLSAT("path=cfe-venda.xml", 0)); // nothing open
        assertEquals(-4, Termica.FechaConexaoImpressora());
        // The setActivity call in setUp leaves the flag at ACTIVITY.
        assertEquals(Termica.ACTIVITY, Termica.getFlag());
    }
}
