/*
 * Holds, for each function name, the ordered list of argument type codes that function takes, kept
 * in three separate lookup tables for SAT, Etiqueta and Termica. A list's position i gives the
 * type of argument i and its size gives the argument count, so an empty list means the function
 * takes no arguments. The first static initializer builds every list into its own field, and the
 * second registers those fields in the maps under string keys. The two blocks must stay in that
 * textual order. Code in the same package reads the tables only through the three static getters,
 * which return the shared map instances.
 */
package com.altania.e1.Servico;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Every member is static and all data is filled in while the class initializes. The JVM runs that
 * step once per class loader and finishes it before any thread can call a getter, so readers never
 * see half-filled maps.
 */
class Assinaturas {
    /* Valores que podem ser usados nas assinaturas */
    static final int NULL = 0;
    /**
     * Type codes are plain ints compared by value, so each must stay distinct or two types could
     * not be told apart. As static final compile-time constants they are inlined into other
     * classes that use them, so renumbering one also means recompiling those classes.
     */
    static final int BYTE = 1;
    static final int SHORT = 2;
    static final int INT = 3;
    static final int LONG = 4;
    static final int FLOAT = 5;
    static final int DOUBLE = 6;
    static final int CHAR = 7;
    static final int BOOLEAN = 8;
    /**
     * Only INT (3) and STRING (9) occur in the lists built below; for example, a signature written
     * as (INT, STRING) reads back as the integers [3, 9].
     */
    static final int STRING = 9;

    /**
     * Maps a SAT function name to its argument type list. Keys are case-sensitive exact strings,
     * and HashMap keeps no insertion order, so iterating it gives the functions in no particular
     * sequence.
     */
    private static HashMap<String, ArrayList<Integer>> assinaturasSAT = new HashMap<>();
    /**
     * Same shape as the SAT table, for Etiqueta functions. A key may repeat across tables:
     * "GetVersaoDLL" is in all three, so the table a caller picks decides which list it gets.
     */
    private static HashMap<String, ArrayList<Integer>> assinaturasEtiqueta = new HashMap<>();
    /**
     * Same shape again, for Termica functions; lookups here never fall back to the other two
     * tables.
     */
    private static HashMap<String, ArrayList<Integer>> assinaturasTermica = new HashMap<>();

    /* SAT */
    private static ArrayList<Integer> VendaImpressaSAT;
    /**
     * Each of these per-function fields is null until the first static block assigns it. The
     * second block copies the reference into a map, so both the field and the map entry point to
     * the same list object.
     */
    private static ArrayList<Integer> CancelaVendaImpressaSAT;
    private static ArrayList<Integer> ConsultarStatusEspecifico;
    private static ArrayList<Integer> CriaXMLCancelamentoSAT;
    private static ArrayList<Integer> DecodificaBase64;
    private static ArrayList<Integer> AtivarSAT;
    private static ArrayList<Integer> EnviarDadosVenda;
    private static ArrayList<Integer> CancelarUltimaVenda;
    private static ArrayList<Integer> ConsultarSat;
    private static ArrayList<Integer> TesteFimAFim;
    private static ArrayList<Integer> ConsultarStatusOperacional;
    private static ArrayList<Integer> ConsultarNumeroSessao;
    private static ArrayList<Integer> ConsultarUltimaSessaoFiscal;
    private static ArrayList<Integer> ConfigurarInterfaceDeRede;
    private static ArrayList<Integer> AssociarAssinatura;
    private static ArrayList<Integer> AtualizarSoftwareSAT;
    private static ArrayList<Integer> ExtrairLogs;
    private static ArrayList<Integer> BloquearSAT;
    private static ArrayList<Integer> DesbloquearSAT;
    private static ArrayList<Integer> TrocarCodigoDeAtivacao;
    private static ArrayList<Integer> SATGetVersaoDLL;

    /* Etiqueta */
    private static ArrayList<Integer> SetAlturaGap;
    private static ArrayList<Integer> SetTipoTransferencia;
    private static ArrayList<Integer> SetBaudrate;
    private static ArrayList<Integer> SetSymbolASD;
    private static ArrayList<Integer> SetMedidas;
    private static ArrayList<Integer> SetBackfeed;
    private static ArrayList<Integer> SetPrintStPos;
    private static ArrayList<Integer> SetSensor;
    private static ArrayList<Integer> SetModoContinuo;
    private static ArrayList<Integer> SetLength;
    private static ArrayList<Integer> SetOffsetLinha;
    private static ArrayList<Integer> SetOffsetColuna;
    private static ArrayList<Integer> SetVelImpressao;
    private static ArrayList<Integer> SetTamPixel;
    private static ArrayList<Integer> SetCalor;
    private static ArrayList<Integer> SetQtde;
    private static ArrayList<Integer> SetCortarZero;
    private static ArrayList<Integer> SetLogicImgMode;
    private static ArrayList<Integer> SetMirror;
    private static ArrayList<Integer> GerarTexto;
    private static ArrayList<Integer> GerarTextoASD;
    private static ArrayList<Integer> GerarTextoCourier;
    private static ArrayList<Integer> GerarLinha;
    private static ArrayList<Integer> GerarBox;
    private static ArrayList<Integer> GerarBarCode1D;
    private static ArrayList<Integer> GerarQRCodeAuto;
    private static ArrayList<Integer> GerarQRCodeManual;
    private static ArrayList<Integer> GerarMaxiCode;
    private static ArrayList<Integer> GerarDataMatrix;
    private static ArrayList<Integer> GerarDataBar;
    private static ArrayList<Integer> GerarDataBarExpanded;
    private static ArrayList<Integer> GerarPDF417;
    private static ArrayList<Integer> GerarImagem;
    private static ArrayList<Integer> Limpa;
    private static ArrayList<Integer> Imprime;
    private static ArrayList<Integer> Reset;
    private static ArrayList<Integer> Status;
    private static ArrayList<Integer> StatusEPL;
    private static ArrayList<Integer> Feed;
    private static ArrayList<Integer> Teste;
    private static ArrayList<Integer> MemoryStatus;
    private static ArrayList<Integer> LimpaMemoria;
    private static ArrayList<Integer> LimpaModulo;
    private static ArrayList<Integer> EnviaImagem;
    private static ArrayList<Integer> ExcluiImagem;
    private static ArrayList<Integer> EtGetVersaoDLL;

    /**
     * Declared apart from the Etiqueta group above it, but it is registered in the Etiqueta table
     * like the rest of that group.
     */
    private static ArrayList<Integer> DespejarArquivo;

    /* Impressora termica  */

    private static ArrayList<Integer> AbreConexaoImpressora;
    /**
     * Termica entries are looked up by name under their own keys; none of these fields is shared
     * with the SAT or Etiqueta maps.
     */
    private static ArrayList<Integer> FechaConexaoImpressora;
    private static ArrayList<Integer> ImpressaoTexto;
    private static ArrayList<Integer> Corte;
    private static ArrayList<Integer> ImpressaoQRCode;
    private static ArrayList<Integer> ImpressaoCodigoBarras;
    private static ArrayList<Integer> AvancaPapel;
    private static ArrayList<Integer> StatusImpressora;
    private static ArrayList<Integer> AbreGavetaAltania;
    private static ArrayList<Integer> AbreGaveta;
    private static ArrayList<Integer> InicializaImpressora;
    private static ArrayList<Integer> DefinePosicao;
    private static ArrayList<Integer> SinalSonoro;
    private static ArrayList<Integer> ImprimeImagemMemoria;
    private static ArrayList<Integer> ImprimeXMLSAT;
    private static ArrayList<Integer> ImprimeXMLCancelamentoSAT;
    private static ArrayList<Integer> ImprimeXMLNFCe;
    private static ArrayList<Integer> ModoPagina;
    private static ArrayList<Integer> DirecaoImpressao;
    private static ArrayList<Integer> DefineAreaImpressao;
    private static ArrayList<Integer> PosicaoImpressaoHorizontal;
    private static ArrayList<Integer> PosicaoImpressaoVertical;
    private static ArrayList<Integer> ImprimeModoPagina;
    private static ArrayList<Integer> LimpaBufferModoPagina;
    private static ArrayList<Integer> ImprimeMPeRetornaPadrao;
    private static ArrayList<Integer> ModoPadrao;
    private static ArrayList<Integer> ImpGetVersaoDLL;
    private static ArrayList<Integer> ImprimeImagem;
    private static ArrayList<Integer> ImpressaoPDF417;





        /*SAT*/

    static {
        // Each list is a new, growable ArrayList built from a fixed-size Arrays.asList view. The
        // result can be changed later, and any change is seen by every caller of the getter.
        VendaImpressaSAT = new ArrayList<>(Arrays.asList(INT, STRING, STRING, INT, INT, STRING, STRING));
        CancelaVendaImpressaSAT = new ArrayList<>(Arrays.asList(INT, STRING,STRING, INT, STRING, STRING));
        ConsultarStatusEspecifico = new ArrayList<>(Arrays.asList(INT, INT, STRING));
        CriaXMLCancelamentoSAT = new ArrayList<>(Arrays.asList(STRING, STRING, STRING));
        DecodificaBase64 = new ArrayList<>(Arrays.asList(STRING));
        AtivarSAT = new ArrayList<>(Arrays.asList(INT, INT, STRING, STRING, INT));
        EnviarDadosVenda = new ArrayList<>(Arrays.asList(INT, STRING, STRING));
        CancelarUltimaVenda = new ArrayList<>(Arrays.asList(INT, STRING, STRING, STRING));
        ConsultarSat = new ArrayList<>(Arrays.asList(INT));
        TesteFimAFim = new ArrayList<>(Arrays.asList(INT, STRING, STRING));
        ConsultarStatusOperacional = new ArrayList<>(Arrays.asList(INT, STRING));
        ConsultarNumeroSessao = new ArrayList<>(Arrays.asList(INT, STRING, INT));
        ConsultarUltimaSessaoFiscal = new ArrayList<>(Arrays.asList(INT, STRING));
        ConfigurarInterfaceDeRede = new ArrayList<>(Arrays.asList(INT, STRING, STRING));
        AssociarAssinatura = new ArrayList<>(Arrays.asList(INT, STRING, STRING, STRING));
        AtualizarSoftwareSAT = new ArrayList<>(Arrays.asList(INT, STRING));
        ExtrairLogs = new ArrayList<>(Arrays.asList(INT, STRING));
        BloquearSAT = new ArrayList<>(Arrays.asList(INT, STRING));
        DesbloquearSAT = new ArrayList<>(Arrays.asList(INT, STRING));
        TrocarCodigoDeAtivacao = new ArrayList<>(Arrays.asList(INT, STRING, INT, STRING, STRING));
        // Zero-argument signature; this list is stored under the key "GetVersaoDLL" and not under
        // the field's own name.
        SATGetVersaoDLL = new ArrayList<>();

        /* ETIQUETA */
        SetAlturaGap = new ArrayList<>(Arrays.asList(INT, STRING,STRING,INT,INT));
        SetTipoTransferencia = new ArrayList<>(Arrays.asList(INT, STRING,STRING,INT,INT));
        // Eight codes, the longest of the leading (INT, STRING, STRING, ...) shapes in this group,
        // so a call must supply exactly eight values to match.
        SetBaudrate= new ArrayList<>(Arrays.asList(INT, STRING,STRING,INT, INT,INT, INT,INT));
        SetSymbolASD = new ArrayList<>(Arrays.asList(INT, STRING,STRING,INT, INT));
        // Single INT signature; it is a separate list instance from the other one-INT entries, so
        // changing one would not affect the rest.
        SetMedidas = new ArrayList<>(Arrays.asList(INT));
        SetBackfeed = new ArrayList<>(Arrays.asList(INT));
        SetPrintStPos = new ArrayList<>(Arrays.asList(INT));
        SetSensor = new ArrayList<>(Arrays.asList(INT));
        SetModoContinuo = new ArrayList<>(Arrays.asList(INT));
        SetLength = new ArrayList<>(Arrays.asList(INT));
        SetOffsetLinha = new ArrayList<>(Arrays.asList(INT));
        SetOffsetColuna = new ArrayList<>(Arrays.asList(INT));
        SetVelImpressao = new ArrayList<>(Arrays.asList(INT));
        // Two INT codes, [3, 3], so the expected argument count is 2.
        SetTamPixel = new ArrayList<>(Arrays.asList(INT,INT));
        SetCalor= new ArrayList<>(Arrays.asList(INT));
        SetQtde = new ArrayList<>(Arrays.asList(INT));
        SetCortarZero = new ArrayList<>(Arrays.asList(INT));
        SetLogicImgMode = new ArrayList<>(Arrays.asList(INT));
        SetMirror = new ArrayList<>(Arrays.asList(INT));
        GerarTexto = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,STRING));
        GerarTextoASD = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,STRING));
        GerarTextoCourier = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,STRING));
        GerarLinha = new ArrayList<>(Arrays.asList(INT,INT,INT,INT));
        GerarBox = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT));
        // STRING is not last here: the eighth code is STRING and a ninth INT follows it, so code
        // that assumes the text argument ends the list would misread this entry.
        GerarBarCode1D = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,INT,STRING, INT));
        GerarQRCodeAuto = new ArrayList<>(Arrays.asList(INT,INT,INT,INT, STRING));
        // Eleven codes, ten INTs followed by one STRING, matching the size of GerarPDF417 below
        // but built as an independent list.
        GerarQRCodeManual = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,INT,INT,INT, INT,STRING));
        GerarMaxiCode = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,INT,STRING));
        GerarDataMatrix = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,STRING));
        // Ends with two STRING codes, unlike the other generators above that end with a single
        // one.
        GerarDataBar = new ArrayList<>(Arrays.asList(INT,INT,INT,INT, INT,INT,INT,STRING, STRING));
        GerarDataBarExpanded = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,INT,STRING, STRING));
        GerarPDF417 = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,INT,INT,INT,INT,STRING));
        GerarImagem = new ArrayList<>(Arrays.asList(INT,INT,STRING));
        Limpa = new ArrayList<>(Arrays.asList(INT));
        Imprime = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        Reset = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        Status = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        StatusEPL = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        Feed = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        Teste = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        MemoryStatus= new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT,INT));
        LimpaMemoria= new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT));
        LimpaModulo = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT,INT));
        EnviaImagem = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT,INT,INT,STRING,STRING));
        ExcluiImagem = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT,INT,STRING));
        // Empty like SATGetVersaoDLL but a different object; it is stored in the Etiqueta table
        // under the same key "GetVersaoDLL".
        EtGetVersaoDLL = new ArrayList<>();
        // Its shape starts like the status-style entries above, (INT, STRING, STRING, INT), then
        // adds a trailing STRING, giving five codes.
        DespejarArquivo = new ArrayList<>(Arrays.asList(INT,STRING,STRING,INT,STRING));

        /* TERMICA */
        AbreConexaoImpressora = new ArrayList<>(Arrays.asList(INT, STRING, STRING, INT));
        // Empty list: a lookup of "FechaConexaoImpressora" returns a list of size 0, which is not
        // the same as a missing key, where HashMap.get returns null.
        FechaConexaoImpressora = new ArrayList<>();
        // Here the STRING comes first, [9, 3, 3, 3], so position 0 is text and positions 1 to 3
        // are integers.
        ImpressaoTexto = new ArrayList<>(Arrays.asList(STRING, INT, INT, INT));
        Corte = new ArrayList<>(Arrays.asList(INT));
        ImpressaoQRCode = new ArrayList<>(Arrays.asList(STRING,INT,INT));
        ImpressaoCodigoBarras = new ArrayList<>(Arrays.asList(INT,STRING,INT,INT,INT));
        AvancaPapel = new ArrayList<>(Arrays.asList(INT));
        StatusImpressora = new ArrayList<>(Arrays.asList(INT));
        // AbreGavetaAltania takes no arguments, while AbreGaveta on the next line takes three ints.
        // The two are distinct keys and must not be merged.
        AbreGavetaAltania=  new ArrayList<>();
        AbreGaveta = new ArrayList<>(Arrays.asList(INT,INT,INT));
        InicializaImpressora=  new ArrayList<>();
        DefinePosicao=   new ArrayList<>(Arrays.asList(INT));
        SinalSonoro=  new ArrayList<>(Arrays.asList(INT,INT,INT));
        // Two codes, STRING then INT, the same shape as ImprimeXMLSAT on the next line, though the
        // two remain distinct lists.
        ImprimeImagemMemoria= new ArrayList<>(Arrays.asList(STRING,INT));
        ImprimeXMLSAT= new ArrayList<>(Arrays.asList(STRING,INT));
        ImprimeXMLCancelamentoSAT= new ArrayList<>(Arrays.asList(STRING,STRING,INT));
        // Four codes that alternate STRING and INT: [9, 3, 9, 3].
        ImprimeXMLNFCe= new ArrayList<>(Arrays.asList(STRING,INT,STRING,INT));
        // The page-mode entries from here down include several zero-argument lists, each a
        // separate empty ArrayList.
        ModoPagina=   new ArrayList<>();
        DirecaoImpressao=  new ArrayList<>(Arrays.asList(INT));
        DefineAreaImpressao=  new ArrayList<>(Arrays.asList(INT,INT,INT,INT));
        PosicaoImpressaoHorizontal=  new ArrayList<>(Arrays.asList(INT));
        PosicaoImpressaoVertical=    new ArrayList<>(Arrays.asList(INT));
        ImprimeModoPagina=    new ArrayList<>();
        LimpaBufferModoPagina=    new ArrayList<>();
        ImprimeMPeRetornaPadrao=  new ArrayList<>();
        ModoPadrao=  new ArrayList<>();
        ImpGetVersaoDLL = new ArrayList<>();
        // One STRING code, [9], so the call takes a single text argument.
        ImprimeImagem = new ArrayList<>(Arrays.asList(STRING));
        // Seven codes, six INTs then a STRING. The Etiqueta table's GerarPDF417 has eleven, so the
        // same-looking function has a different size in each table.
        ImpressaoPDF417 = new ArrayList<>(Arrays.asList(INT,INT,INT,INT,INT,INT,STRING));
    }


    /* SAT, Etiqueta, Térmica */

    static
    {
        // Runs after the first static block only because it comes later in the source. Moved above
        // it, every put would store a null list, and later get calls would return null for keys
        // that exist.
        assinaturasSAT.put("VendaImpressaSAT", VendaImpressaSAT);
        assinaturasSAT.put("CancelaVendaImpressaSAT", CancelaVendaImpressaSAT);
        assinaturasSAT.put("ConsultarStatusEspecifico", ConsultarStatusEspecifico);
        assinaturasSAT.put("CriaXMLCancelamentoSAT", CriaXMLCancelamentoSAT);
        assinaturasSAT.put("DecodificaBase64", DecodificaBase64);
        assinaturasSAT.put("AtivarSAT", AtivarSAT);
        assinaturasSAT.put("EnviarDadosVenda", EnviarDadosVenda);
        assinaturasSAT.put("CancelarUltimaVenda", CancelarUltimaVenda);
        assinaturasSAT.put("ConsultarSat", ConsultarSat);
        assinaturasSAT.put("TesteFimAFim", TesteFimAFim);
        assinaturasSAT.put("ConsultarStatusOperacional", ConsultarStatusOperacional);
        assinaturasSAT.put("ConsultarNumeroSessao", ConsultarNumeroSessao);
        assinaturasSAT.put("ConsultarUltimaSessaoFiscal", ConsultarUltimaSessaoFiscal);
        assinaturasSAT.put("ConfigurarInterfaceDeRede", ConfigurarInterfaceDeRede);
        assinaturasSAT.put("AssociarAssinatura", AssociarAssinatura);
        assinaturasSAT.put("AtualizarSoftwareSAT", AtualizarSoftwareSAT);
        assinaturasSAT.put("ExtrairLogs", ExtrairLogs);
        assinaturasSAT.put("BloquearSAT", BloquearSAT);
        assinaturasSAT.put("DesbloquearSAT", DesbloquearSAT);
        assinaturasSAT.put("TrocarCodigoDeAtivacao", TrocarCodigoDeAtivacao);
        // The key differs from the field name: SATGetVersaoDLL is stored as "GetVersaoDLL". A
        // lookup of "SATGetVersaoDLL" in this map therefore returns null.
        assinaturasSAT.put("GetVersaoDLL", SATGetVersaoDLL);

        /* ETIQUETA */
        assinaturasEtiqueta.put("SetAlturaGap", SetAlturaGap);
        // If the same key were put twice, HashMap would silently keep only the later list.
        assinaturasEtiqueta.put("SetTipoTransferencia", SetTipoTransferencia);
        assinaturasEtiqueta.put("SetBaudrate", SetBaudrate);
        assinaturasEtiqueta.put("SetSymbolASD", SetSymbolASD);
        assinaturasEtiqueta.put("SetMedidas", SetMedidas);
        assinaturasEtiqueta.put("SetBackfeed", SetBackfeed);
        assinaturasEtiqueta.put("SetPrintStPos", SetPrintStPos);
        assinaturasEtiqueta.put("SetSensor", SetSensor);
        assinaturasEtiqueta.put("SetModoContinuo", SetModoContinuo);
        assinaturasEtiqueta.put("SetLength", SetLength);
        assinaturasEtiqueta.put("SetOffsetLinha", SetOffsetLinha);
        assinaturasEtiqueta.put("SetOffsetColuna", SetOffsetColuna);
        assinaturasEtiqueta.put("SetVelImpressao", SetVelImpressao);
        assinaturasEtiqueta.put("SetTamPixel", SetTamPixel);
        assinaturasEtiqueta.put("SetCalor", SetCalor);
        assinaturasEtiqueta.put("SetQtde", SetQtde);
        assinaturasEtiqueta.put("SetCortarZero", SetCortarZero);
        assinaturasEtiqueta.put("SetLogicImgMode", SetLogicImgMode);
        assinaturasEtiqueta.put("SetMirror", SetMirror);
        assinaturasEtiqueta.put("GerarTexto", GerarTexto);
        assinaturasEtiqueta.put("GerarTextoASD", GerarTextoASD);
        assinaturasEtiqueta.put("GerarTextoCourier", GerarTextoCourier);
        assinaturasEtiqueta.put("GerarLinha", GerarLinha);
        assinaturasEtiqueta.put("GerarBox", GerarBox);
        assinaturasEtiqueta.put("GerarBarCode1D", GerarBarCode1D);
        assinaturasEtiqueta.put("GerarQRCodeAuto", GerarQRCodeAuto);
        assinaturasEtiqueta.put("GerarQRCodeManual", GerarQRCodeManual);
        assinaturasEtiqueta.put("GerarMaxiCode", GerarMaxiCode);
        assinaturasEtiqueta.put("GerarDataMatrix", GerarDataMatrix);
        assinaturasEtiqueta.put("GerarDataBar", GerarDataBar);
        assinaturasEtiqueta.put("GerarDataBarExpanded", GerarDataBarExpanded);
        assinaturasEtiqueta.put("GerarPDF417", GerarPDF417);
        assinaturasEtiqueta.put("GerarImagem", GerarImagem);
        assinaturasEtiqueta.put("Limpa", Limpa);
        assinaturasEtiqueta.put("Imprime", Imprime);
        assinaturasEtiqueta.put("Reset", Reset);
        assinaturasEtiqueta.put("Status", Status);
        assinaturasEtiqueta.put("StatusEPL", StatusEPL);
        assinaturasEtiqueta.put("Feed", Feed);
        assinaturasEtiqueta.put("Teste", Teste);
        assinaturasEtiqueta.put("MemoryStatus", MemoryStatus);
        assinaturasEtiqueta.put("LimpaMemoria", LimpaMemoria);
        assinaturasEtiqueta.put("LimpaModulo", LimpaModulo);
        assinaturasEtiqueta.put("EnviaImagem", EnviaImagem);
        assinaturasEtiqueta.put("ExcluiImagem", ExcluiImagem);
        // Stored under the shared key "GetVersaoDLL", the same key string used in the SAT and
        // Termica tables.
        assinaturasEtiqueta.put("GetVersaoDLL", EtGetVersaoDLL);
        // DespejarArquivo is registered in the Etiqueta table, so it is found only through
        // getAssinaturasEtiqueta.
        assinaturasEtiqueta.put("DespejarArquivo", DespejarArquivo);

        /* TERMICA */
        assinaturasTermica.put("AbreConexaoImpressora", AbreConexaoImpressora);
        // Zero-argument functions are registered like the rest; only their list size (0) tells
        // them apart.
        assinaturasTermica.put("FechaConexaoImpressora", FechaConexaoImpressora);
        assinaturasTermica.put("ImpressaoTexto", ImpressaoTexto);
        assinaturasTermica.put("Corte", Corte);
        assinaturasTermica.put("ImpressaoQRCode", ImpressaoQRCode);
        assinaturasTermica.put("ImpressaoCodigoBarras", ImpressaoCodigoBarras);
        assinaturasTermica.put("AvancaPapel", AvancaPapel);
        assinaturasTermica.put("StatusImpressora", StatusImpressora);
        // Both drawer entries keep separate keys, so a lookup of either name returns its own list
        // size, 0 or 3.
        assinaturasTermica.put("AbreGavetaAltania", AbreGavetaAltania);
        assinaturasTermica.put("AbreGaveta", AbreGaveta);
        assinaturasTermica.put("InicializaImpressora", InicializaImpressora);
        assinaturasTermica.put("DefinePosicao", DefinePosicao);
        assinaturasTermica.put("SinalSonoro", SinalSonoro);
        assinaturasTermica.put("ImprimeImagemMemoria", ImprimeImagemMemoria);
        assinaturasTermica.put("ImprimeXMLSAT", ImprimeXMLSAT);
        assinaturasTermica.put("ImprimeXMLCancelamentoSAT", ImprimeXMLCancelamentoSAT);
        assinaturasTermica.put("ImprimeXMLNFCe", ImprimeXMLNFCe);
        assinaturasTermica.put("ModoPagina", ModoPagina);
        assinaturasTermica.put("DirecaoImpressao", DirecaoImpressao);
        assinaturasTermica.put("DefineAreaImpressao", DefineAreaImpressao);
        assinaturasTermica.put("PosicaoImpressaoHorizontal", PosicaoImpressaoHorizontal);
        assinaturasTermica.put("PosicaoImpressaoVertical", PosicaoImpressaoVertical);
        assinaturasTermica.put("ImprimeModoPagina", ImprimeModoPagina);
        assinaturasTermica.put("LimpaBufferModoPagina", LimpaBufferModoPagina);
        assinaturasTermica.put("ImprimeMPeRetornaPadrao", ImprimeMPeRetornaPadrao);
        assinaturasTermica.put("ModoPadrao", ModoPadrao);
        // Third use of the "GetVersaoDLL" key, pointing at ImpGetVersaoDLL; which empty list is
        // returned depends only on the table queried.
        assinaturasTermica.put("GetVersaoDLL", ImpGetVersaoDLL);
        assinaturasTermica.put("ImprimeImagem", ImprimeImagem);
        // The last registration in this block; a function added to the lists above is not found by
        // name until it is also put here.
        assinaturasTermica.put("ImpressaoPDF417", ImpressaoPDF417);



    }

    /**
     * Returns the live SAT map itself and not a copy, so a caller that puts or removes entries
     * changes what every other caller sees. For example, get("ConsultarSat") returns [3] and
     * get("Corte") returns null.
     */
    static HashMap<String, ArrayList<Integer>> getAssinaturasSAT(){
        return assinaturasSAT;
    }

    /**
     * Returns the live Etiqueta map; for example, get("SetTamPixel") yields [3, 3], meaning two
     * INT arguments.
     */
    static HashMap<String, ArrayList<Integer>> getAssinaturasEtiqueta(){
        return assinaturasEtiqueta;
    }

    /**
     * Returns the live Termica map; for example, get("ImpressaoQRCode") yields [9, 3, 3], a STRING
     * followed by two INTs.
     */
    static HashMap<String, ArrayList<Integer>> getAssinaturasTermica(){
        return assinaturasTermica;
    }

}
