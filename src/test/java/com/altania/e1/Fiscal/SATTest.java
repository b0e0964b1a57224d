/*
 * Runs the SAT facade's fiscal calls against a simulated SAT device and the built-in printer.
 * setUp resets the device's static state and the connection types, then activates the device with
 * CODIGO, so each test starts from one activated, unblocked device. Sales are built by the Abre,
 * Informa and Fecha calls, which keep one coupon open between them, and are then sent either alone
 * or with printing. Replies are '|'-separated strings: the first field echoes the session number
 * passed in and the second is the result code. Base64 fields go through DecodificaBase64 before
 * their XML is checked.
 */
package com.altania.e1.Fiscal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import br.com.altania.Sat;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Termica;

import java.io.File;
import java.nio.file.Files;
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

/** SAT against the SAT device stand-in: the sale built by the XML builder, sent and printed; its cancellation; queries; administration. */
@RunWith(RobolectricTestRunner.class)
public class SATTest {
    /**
     * The activation code used by setUp; administrationKeepsTheActivationCode changes it, and
     * setUp undoes that by clearing the device's stored code.
     */
    private static final String CODIGO = "12345678";
    /**
     * Passed as the AC field of each coupon and cancellation.
     */
    private static final String AC = "SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT";
    private BuiltInPrinter printer;

    @Before
    public void setUp() throws Exception {
        // the device and the printer library keep their state for the process: start each test afresh
        ReflectionHelpers.setStaticField(Sat.class, "codigoAtivacao", null);
        // Without this reset, a block left by one test would make later sales fail with 06008.
        ReflectionHelpers.setStaticField(Sat.class, "bloqueado", false);
        ReflectionHelpers.setStaticField(Sat.class, "ultimaChave", null);
        ReflectionHelpers.setStaticField(Conexao.class, "tipo", 0);
        ReflectionHelpers.setStaticField(Conexao.class, "tipoAcoplada", 0);
        Termica.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowBuild.setModel("EP5855");
        printer = BuiltInPrinter.attach("EP5855");
        // Activation under CODIGO sets the code that later calls' activation-code argument is
        // checked against.
        assertEquals("7|04000|Ativado corretamente|||CSR", SAT.AtivarSAT(1, 7, CODIGO, "12345678000195", 35));
    }

    @After
    public void tearDown() throws Exception {
        printer.close();
    }

    /** A sale of two coffees, built step by step and written to venda.xml; answers the XML. */
    private static String venda() throws Exception {
        // Opens the coupon that the following Informa calls add to; each of them names its item by
        // the product code and by the item number that InformaProduto returned.
        assertEquals(0, SAT.AbreCupomVenda("12345678000195", "111111111111", "123123", AC, 1, "16716114000172",
                "12345678901", "CLIENTE", "", "", "", "", ""));
        // Returns the new item's number, 1, not a status; quantity 2.0000 at 12.50 makes the 25.00
        // total.
        assertEquals(1, SAT.InformaProduto("7891000100103", "", "CAFE 500G", "09012100", "5102", "UN", "2.0000",
                "12.50", "", "", "", "", ""));
        assertEquals(0, SAT.InformaImposto("7891000100103", 1, "3.10"));
        assertEquals(0, SAT.InformaICMS00("7891000100103", 1, 0, "00", "18.00"));
        assertEquals(0, SAT.InformaPISAliq("7891000100103", 1, "01", "25.00", "0.0165"));
        assertEquals(0, SAT.InformaCOFINSAliq("7891000100103", 1, "01", "25.00", "0.0760"));
        // A payment of 30.00 against the 25.00 total leaves the 5.00 change that the sale test
        // finds as vTroco.
        assertEquals(0, SAT.InformaPgto("", "01", "30.00", "1"));
        assertEquals(0, SAT.InformaInfAdic("OBRIGADO", ""));
        // Closing writes the XML to venda.xml in external storage and returns the same text, which
        // the next line compares as UTF-8.
        String xml = SAT.FechaCupomVenda(AC, "venda.xml");
        assertEquals(xml, new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "venda.xml").toPath()), "UTF-8"));
        return xml;
    }

    @Test
    public void saleBuiltSentAndPrinted() throws Exception {
        String xml = venda();
        assertTrue(xml, xml.contains("<det nItem=\"1\"><prod><cProd>7891000100103</cProd>")
                && xml.contains("<ICMS><ICMS00><Orig>0</Orig><CST>00</CST><pICMS>18.00</pICMS></ICMS00></ICMS>"));
        // Splitting with limit -1 keeps trailing empty fields, so field positions stay fixed even
        // when the last fields are empty.
        String[] reply = SAT.VendaImpressaSAT(5, "", "", 0, 2, CODIGO, xml).split("\\|", -1);
        assertEquals("06000", reply[1]);
        assertEquals(List.of("0", "5", "0", "0"), List.of(reply).subList(reply.length - 4, reply.length)); // open, paper, printed, closed
        // Field 6 holds the CF-e in Base64.
        String cfe = SAT.DecodificaBase64(reply[6]);
        assertTrue(cfe, cfe.contains("<vCFe>25.00</vCFe>") && cfe.contains("<vTroco>5.00</vTroco>"));
        List<String> paper = printer.printer.takeRecord();
        // The printed total uses a decimal comma, 25,00, where the XML has 25.00.
        assertTrue(paper.toString(), paper.contains("text (small): TOTAL R$                             25,00"));
        // The QR text starts with field 8 minus its first three characters, followed by '|'.
        assertTrue(paper.toString(), paper.stream().anyMatch(line -> line.startsWith("2D code QR: " + reply[8].substring(3) + "|")));
    }

    @Test
    public void theLastSaleIsCancelledOnce() throws Exception {
        // Sent with EnviarDadosVenda, which does not print; the key in field 8 is what gets
        // cancelled.
        String[] sale = SAT.EnviarDadosVenda(2, CODIGO, venda()).split("\\|", -1);
        // The decoded sale CF-e is the cancellation input, and the reply's CF-e names the sale key
        // in chCanc.
        String[] reply = SAT.CancelaVendaImpressaSAT(5, "", "", 0, CODIGO, SAT.DecodificaBase64(sale[6])).split("\\|", -1);
        assertEquals("07000", reply[1]);
        assertTrue(SAT.DecodificaBase64(reply[6]).contains("chCanc=\"" + sale[8] + "\""));
        // After the cancellation above, a second cancellation of the same key is refused with
        // 07007.
        assertEquals("3|07007|A chave do CF-e nao corresponde ao ultimo CF-e emitido||",
                SAT.CancelarUltimaVenda(3, CODIGO, sale[8], SAT.CriaXMLCancelamentoSAT("12345678000195", AC, sale[8])));
        // With a malformed CNPJ the builder returns an error message in place of XML, so a caller
        // has to tell the two apart.
        assertEquals("CNPJ Inválido.", SAT.CriaXMLCancelamentoSAT("123", AC, sale[8]));
    }

    @Test
    public void statusSessionsAndLogs() throws Exception {
        String[] sale = SAT.EnviarDadosVenda(2, CODIGO, venda()).split("\\|", -1);
        // The first argument picks the status field and the second is the session: index 1 gives a
        // number, 13 a date and time, 25 the last operation with its key, and 30 lies outside the
        // table.
        assertEquals("900012345", SAT.ConsultarStatusEspecifico(1, 3, CODIGO));
        assertTrue(SAT.ConsultarStatusEspecifico(13, 4, CODIGO).matches("\\d{4}/\\d\\d/\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(SAT.ConsultarStatusEspecifico(25, 5, CODIGO).endsWith("TRANSMISSAO_CFE " + sale[8]));
        assertEquals("Index de status invalido", SAT.ConsultarStatusEspecifico(30, 6, CODIGO));
        assertEquals("7|08000|SAT em operacao||", SAT.ConsultarSat(7));
        // Re-joining the -1 split restores the exact reply, which shows that querying session 2
        // returns the stored reply of the sale sent under that session.
        assertEquals(String.join("|", sale), SAT.ConsultarNumeroSessao(8, CODIGO, 2));
        assertEquals(String.join("|", sale), SAT.ConsultarUltimaSessaoFiscal(9, CODIGO));
        // Field 5 holds the log in Base64, and the log records setUp's activation.
        assertTrue(SAT.DecodificaBase64(SAT.ExtrairLogs(10, CODIGO).split("\\|")[5]).contains("ATIVACAO"));
        assertEquals("02.31.00", SAT.GetVersaoDLL());
    }

    @Test
    public void administrationKeepsTheActivationCode() throws Exception {
        // A wrong activation code answers 06001.
        assertEquals("2|06001|Codigo de ativacao invalido||", SAT.EnviarDadosVenda(2, "errado00", "<CFe/>"));
        assertEquals("3|13000|Assinatura do AC registrada||", SAT.AssociarAssinatura(3, CODIGO, "1671611400017212345678000195", AC));
        assertEquals("4|12000|Rede Configurada||", SAT.ConfigurarInterfaceDeRede(4, CODIGO, "<config><tipoLan>DHCP</tipoLan></config>"));
        assertEquals("5|14000|Software atualizado com sucesso||", SAT.AtualizarSoftwareSAT(5, CODIGO));
        // The block lasts until DesbloquearSAT, so the sale sent between the two calls is refused
        // with 06008.
        assertEquals("6|16000|Equipamento SAT bloqueado||", SAT.BloquearSAT(6, CODIGO));
        assertEquals("7|06008|SAT bloqueado pelo contribuinte||", SAT.EnviarDadosVenda(7, CODIGO, venda()));
        assertEquals("8|17000|Equipamento SAT desbloqueado||", SAT.DesbloquearSAT(8, CODIGO));
        // The new code and its confirmation must match; on 18002 the code stays unchanged, which
        // is why the next call still succeeds with CODIGO.
        assertEquals("9|18002|Codigo de ativacao novo e confirmacao nao conferem||",
                SAT.TrocarCodigoDeAtivacao(9, CODIGO, 1, "novo1234", "novo9999"));
        assertEquals("10|18000|Codigo de ativacao alterado com sucesso||", SAT.TrocarCodigoDeAtivacao(10, CODIGO, 1, "novo1234", "novo1234"));
        // After the change the old CODIGO is refused, and only novo1234 runs the end-to-end test.
        assertEquals("11|09001|Codigo de ativacao invalido||", SAT.TesteFimAFim(11, CODIGO, venda()));
        assertEquals("09000", SAT.TesteFimAFim(12, "novo1234", venda()).split("\\|")[1]);
    }

    @Test
    public void theBuilderRefusesWhatIsNotOpen() {
        // With no coupon open, closing answers the string -1 and adding a product answers -1.
        assertEquals("-1", SAT.FechaCupomVenda(AC, ""));
        assertEquals(-1, SAT.InformaProduto("1", "", "X", "", "", "UN", "1", "1.00", "", "", "", "", ""));
        assertEquals(0, SAT.AbreCupomVenda("12345678000195", "1", "1", AC, 1, "16716114000172", "", "", "", "", "", "", ""));
        assertEquals(1, SAT.InformaProduto("1", "", "X", "", "", "UN", "1", "1.00", "", "", "", "", ""));
        // -2 covers both a product code that differs from the item's and an item number not yet
        // added.
        assertEquals(-2, SAT.InformaICMS40("2", 1, 0, "40")); // another product code
        assertEquals(-2, SAT.InformaPISNT("1", 2, "04")); // an item not added
        assertEquals(0, SAT.AbreCupomCancelamento("12345678000195", "1", "1", AC, 1));
        // A cancellation coupon opened after the sale coupon closes with XML under its own root
        // element.
        assertTrue(SAT.FechaCupomCancelamento(AC, "").startsWith("<CFeCanc><infCFe><ide><signAC>"));
    }
}
