/*
 * Exposes fiscal SAT operations as static methods that forward their arguments unchanged to one of
 * two shared instances created once, when the class loads. Device commands go to ImplementacaoSAT
 * and return its String result. Methods that build a sale or cancellation document piece by piece
 * go to ImplementacaoFactoryXMLSAT and return its int result; the two Fecha methods are the
 * exception and return a String. A static int, serviceResult, starts at -9999; any caller can read
 * it, but only code in this package can write it.
 */
package com.altania.e1.Fiscal;

/**
 * The class has no instance members, so every caller shares the same sat, xml and serviceResult.
 */
public class SAT {


    //--------------------------------------------------------------------------------------//
    //------------------------------------- Variaveis ---------------------------------------//
    //--------------------------------------------------------------------------------------//

    private static ImplementacaoSAT sat;

    /**
     * Every XML-building method below forwards to this single object, so calls from all callers
     * reach the same builder instance.
     */
    private static ImplementacaoFactoryXMLSAT xml;

    /**
     * Only getServiceResult reads this field and only setServiceResult writes it. No other method
     * here touches it after initialisation.
     */
    private static int serviceResult;

    static {
        // The static initialiser runs once, when SAT is first used. Both implementations therefore
        // exist before any method can run, and nothing here replaces them.
        sat = new ImplementacaoSAT();
        xml = new ImplementacaoFactoryXMLSAT();
        // Until setServiceResult is called, getServiceResult returns this initial -9999.
        serviceResult = -9999;
    }

    public static int getServiceResult() {
        return serviceResult;
    }
    /**
     * Package-private so that only code in com.altania.e1.Fiscal can record a result; outside
     * callers can only read it.
     */
    static void setServiceResult(int value) {
        serviceResult = value;
    }



    //--------------------------------------------------------------------------------------//
    //---------------------------------------- Metodos ---------------------------------------//
    //--------------------------------------------------------------------------------------//

    /**
     * Envia uma venda ao equipamento SAT e imprime o cupom.
     */
    public static String VendaImpressaSAT(int session, String ativationCode, String saleData, int impression, int printer, String parameterInternalCaller, String mensagemRodapeDescarteEstabelecimento)
    {
        // Arguments keep their exact order. impression and printer are both ints, so swapping them
        // at a call site still compiles.
        return sat.VendaImpressaSAT(session, ativationCode, saleData, impression, printer, parameterInternalCaller, mensagemRodapeDescarteEstabelecimento);
    }

    /**
     * Inicia o processo de cancelamento de um CF-e-SAT emitido
     *               anteriormente.
     */
    public static String CancelaVendaImpressaSAT(int session, String ativationCode, String cancellationKey, int printer, String parameterInternalCaller, String extraDescardParametersCalleedCaller)
    {
        // The key, activation code and two trailing Strings are forwarded as given; nothing is
        // checked at this level.
        return sat.CancelaVendaImpressaSAT(session, ativationCode, cancellationKey, printer, parameterInternalCaller, extraDescardParametersCalleedCaller);
    }

    /**
     * Consulta um status específico do equipamento SAT.
     */
    public static String ConsultarStatusEspecifico(int session, int opcao, String ativationCode)
    {
        // opcao is passed through unchanged; ImplementacaoSAT decides which values it accepts.
        return sat.ConsultarStatusEspecifico(session, opcao, ativationCode);
    }



    /**
     * Cria o XML de cancelamento aplicável em uma Venda efetuada
     *               por Cupom Fiscal Eletrônico (CF-e).
     */
    public static String CriaXMLCancelamentoSAT(String chAcessoCFeAtual, String dadosXmlCFeCriptografad, String codigoVendedor)
    {
        // Although this builds an XML document, it goes through sat, not the xml builder. It takes
        // no session, only the access key, the encoded data and the seller code.
        return sat.CriaXMLCancelamentoSAT(chAcessoCFeAtual, dadosXmlCFeCriptografad, codigoVendedor);
    }



    /**
     * Decodifica Base64.
     */
    public static String DecodificaBase64(String arquivo)
    {
        // Plain forwarding with no session or activation code. The decoded result comes back as
        // the String from sat.
        return sat.DecodificaBase64(arquivo);
    }


    /**
     * Ativar o equipamento SAT.
     */
    public static String AtivarSAT(int opcao, int session, String ativationCode, String cnpjSoftwareHouse, int cUF)
    {
        // The order differs from most device commands: opcao comes before session, and cUF is an
        // int at the end.
        return sat.AtivarSAT(opcao, session, ativationCode, cnpjSoftwareHouse, cUF);
    }

    /**
     * Enviar o XML de venda para o equipamento SAT.
     */
    public static String EnviarDadosVenda(int session, String ativationCode, String saleData)
    {
        // session comes first and ativationCode second, as in most device commands; keep that
        // order when adding similar methods.
        return sat.EnviarDadosVenda(session, ativationCode, saleData);
    }

    /**
     * Cancelar o último CF-e emitido pelo equipamento SAT.
     */
    public static String CancelarUltimaVenda(int session, String ativationCode, String cancellationKey, String saleData)
    {
        // Takes both a cancellation key and sale data, in that order after the session and code.
        return sat.CancelarUltimaVenda(session, ativationCode, cancellationKey, saleData);
    }

    /**
     * Consultar o SAT, um retorno positivo significa que o equipamento está respondendo.
     */
    public static String ConsultarSat(int session)
    {
        // Takes only the session number and no activation code, unlike the commands around it.
        return sat.ConsultarSat(session);
    }

    /**
     * Utilizadas para atestar a integridade de um CF-e e conexão com a Sefaz autorizadora.
     */
    public static String TesteFimAFim(int session, String ativationCode, String saleData)
    {
        // Same three-argument shape as EnviarDadosVenda but forwarded to a different
        // implementation method.
        return sat.TesteFimAFim(session, ativationCode, saleData);
    }

    /**
     * Consultar o status operacional do equipamento SAT.
     */
    public static String ConsultarStatusOperacional(int session, String ativationCode)
    {
        // Just session and code; the status text comes back unchanged as a String.
        return sat.ConsultarStatusOperacional(session, ativationCode);
    }

    /**
     * Consultar o numero de sessão de um CF-e enviado anteriormente ao equipamento SAT.
     */
    public static String ConsultarNumeroSessao(int session, String ativationCode, int numberSessionCalled)
    {
        // Two int arguments: session for this command and numberSessionCalled for the earlier
        // session being looked up.
        return sat.ConsultarNumeroSessao(session, ativationCode, numberSessionCalled);
    }

    /**
     * Consultar o ultimo numero de sessão de um CF-e emitido de Venda.
     */
    public static String ConsultarUltimaSessaoFiscal(int session, String ativationCode)
    {
        // Uses the common session-plus-code shape.
        return sat.ConsultarUltimaSessaoFiscal(session, ativationCode);
    }

    /**
     * Utilizado para configurar parâmetros da interface de rede do equipamento SAT.
     */
    public static String ConfigurarInterfaceDeRede(int session, String ativationCode, String networkInterface)
    {
        // networkInterface is passed as a single String after the session and code.
        return sat.ConfigurarInterfaceDeRede(session, ativationCode, networkInterface);
    }

    /**
     * Utilizadas para configurar a assinatura do CF-e e AC SAT.
     */
    public static String AssociarAssinatura(int session, String ativationCode, String cnpjContribuinte, String signatureAc)
    {
        // cnpjContribuinte and signatureAc are forwarded in this order, after session and code.
        return sat.AssociarAssinatura(session, ativationCode, cnpjContribuinte, signatureAc);
    }

    /**
     * Utilizadas para efetuar a atualização do SW básico do SAT.
     */
    public static String AtualizarSoftwareSAT(int session, String ativationCode)
    {
        // Session and code only; the result is the String from sat.
        return sat.AtualizarSoftwareSAT(session, ativationCode);
    }

    /**
     * Utilizado para gerar o arquivo de diagnóstico ou log do equipamento SAT.
     */
    public static String ExtrairLogs(int session, String ativationCode)
    {
        // The log content, if any, comes back inside the String result; nothing is written to a
        // file here.
        return sat.ExtrairLogs(session, ativationCode);
    }

    /**
     * Utilizado para Bloquear as operações de Venda do equipamento SAT.
     */
    public static String BloquearSAT(int session, String ativationCode)
    {
        // Shares its signature with DesbloquearSAT; only the forwarded method differs.
        return sat.BloquearSAT(session, ativationCode);
    }

    /**
     * Utilizado para Desbloquear as operações de Venda do equipamento SAT.
     */
    public static String DesbloquearSAT(int session, String ativationCode)
    {
        // Mirror of BloquearSAT with the same two arguments.
        return sat.DesbloquearSAT(session, ativationCode);
    }

    /**
     * Utilizado para alterar o código de ativação do equipamento SAT.
     */
    public static String TrocarCodigoDeAtivacao(int session, String ativationCode, int option, String newCode, String linkCode)
    {
        // option, newCode and linkCode follow the current session and code, in that order.
        return sat.TrocarCodigoDeAtivacao(session, ativationCode, option, newCode, linkCode);
    }

    /**
     * Utilizado para trazer a versão da DLL.
     */
    public static String GetVersaoDLL()
    {
        // The only method here with no arguments at all.
        return sat.GetVersaoDLL();
    }

    //--------------------------------------------------------------------------------------//
    //-------------------------------------- Metodos XML --------------------------------------//
    //--------------------------------------------------------------------------------------//

    public static int AbreCupomVenda(String cnpj, String ie_destinatario,
                                     String im_estabelecimento, String ac, int session, String cKey,
                                     String cpf_cnpj, String nome_cf, String logadouro_cf,
                                     String numero_cf, String complemento_cf, String bairro_cf,
                                     String cidade_cf)
    {
        // The only int among the thirteen arguments is session, which sits between ac and cKey;
        // the rest are Strings forwarded in declared order.
        return xml.AbreCupomVenda(cnpj, ie_destinatario, im_estabelecimento, ac, session, cKey,
                cpf_cnpj, nome_cf, logadouro_cf, numero_cf, complemento_cf,
                bairro_cf, cidade_cf);
    }

    public static int InformaEntrega(String cnpj_cpf, String nome, String logadouro,
                                     String numero, String complemento, String bairro,
                                     String cidade)
    {
        // Seven Strings forwarded in order; the method returns the builder's int result.
        return xml.InformaEntrega(cnpj_cpf, nome, logadouro, numero, complemento,
                bairro, cidade);
    }

    public static int InformaProduto(String productCode, String gtin_productCode,
                                     String description, String ncm,
                                     String cfop, String unity, String amountUnity,
                                     String valuePerUnity, String amountToDiscount,
                                     String amountToIncrease, String extraDesc1,
                                     String C_barras, String extraDesc2)
    {
        // Thirteen Strings in declared order. C_barras sits between extraDesc1 and extraDesc2 in
        // both the signature and the call.
        return xml.InformaProduto(productCode, gtin_productCode, description, ncm, cfop,
                unity, amountUnity,  valuePerUnity, amountToDiscount,
                amountToIncrease, extraDesc1,  C_barras, extraDesc2);
    }

    public static int InformaObsFiscoDet(String ProductCode, int TaxDet, String ParamCampo, String ParamValor)
    {
        // This and the per-item tax methods below all take ProductCode and TaxDet first and
        // forward them unchanged before the tax-specific fields.
        return xml.InformaObsFiscoDet(ProductCode, TaxDet, ParamCampo, ParamValor);
    }

    public static int InformaImposto(String ProductCode, int TaxDet, String Tax_Discriminado)
    {
        return xml.InformaImposto(ProductCode, TaxDet, Tax_Discriminado);
    }

    public static int InformaICMS00(String ProductCode, int TaxDet, int ICMSOrig, String ICMSCst, String ICMSModBC)
    {
        // ICMSOrig is an int, while ICMSCst and ICMSModBC are Strings.
        return xml.InformaICMS00(ProductCode, TaxDet, ICMSOrig, ICMSCst, ICMSModBC);
    }

    public static int InformaICMS40(String ProductCode, int TaxDet, int ICMSOrig, String ICMSCst)
    {
        return xml.InformaICMS40(ProductCode, TaxDet, ICMSOrig, ICMSCst);
    }

    public static int InformaICMSSN102(String ProductCode, int TaxDet, int OrigemICMS, String ICMSCsosn)
    {
        // Note the name OrigemICMS here, where the neighbouring ICMS methods say ICMSOrig.
        return xml.InformaICMSSN102(ProductCode, TaxDet, OrigemICMS, ICMSCsosn);
    }

    public static int InformaICMSSN900(String ProductCode, int TaxDet, int ICMSOrig, String csosn, String ModBCICMS)
    {
        // Five arguments, with the CSOSN and base mode as Strings.
        return xml.InformaICMSSN900(ProductCode, TaxDet, ICMSOrig, csosn, ModBCICMS);
    }

    public static int InformaPISAliq(String ProductCode, int TaxDet, String pisCST, String pisvBC, String pispPis)
    {
        return xml.InformaPISAliq(ProductCode, TaxDet, pisCST, pisvBC, pispPis);
    }

    public static int InformaPISQtde(String ProductCode, int TaxDet, String pisCST, String pisqBCProd, String PisVAliqProd)
    {
        // The CST, quantity base and rate are all Strings passed in this order.
        return xml.InformaPISQtde(ProductCode, TaxDet, pisCST, pisqBCProd, PisVAliqProd);
    }

    public static int InformaPISNT(String ProductCode, int TaxDet, String pisCST)
    {
        return xml.InformaPISNT(ProductCode, TaxDet, pisCST);
    }

    public static int InformaPISSN(String ProductCode, int TaxDet, String pisCST)
    {
        return xml.InformaPISSN(ProductCode, TaxDet, pisCST);
    }

    public static int InformaPISOutr(String ProductCode, int TaxDet, int vBCProd, String pispPis, String PisVAliqProd, String pisqBCProd)
    {
        // vBCProd is an int here, while comparable amounts in other methods are Strings. The last
        // three Strings are forwarded in the order pispPis, PisVAliqProd, pisqBCProd.
        return xml.InformaPISOutr(ProductCode, TaxDet, vBCProd, pispPis, PisVAliqProd, pisqBCProd);
    }

    public static int InformaPISST(String ProductCode, int TaxDet, int vProd, String pisqBCProd, String PisVAliqProd)
    {
        // vProd is an int; the quantity base and rate follow as Strings.
        return xml.InformaPISST(ProductCode, TaxDet, vProd, pisqBCProd, PisVAliqProd);
    }

    public static int InformaCOFINSAliq(String ProductCode, int TaxDet, String pisCST,
                                        String cofinsvBC,String cofinspCofins)
    {
        // The third argument is named pisCST but is forwarded in the same position as cofinsCST in
        // the other COFINS methods.
        return xml.InformaCOFINSAliq(ProductCode, TaxDet, pisCST, cofinsvBC, cofinspCofins);
    }

    public static int InformaCOFINSQtde(String ProductCode, int TaxDet, String cofinsCST,
                                        String cofinsqBCProd, String cofinspAliqProd)
    {
        return xml.InformaCOFINSQtde(ProductCode, TaxDet, cofinsCST, cofinsqBCProd, cofinspAliqProd);
    }

    public static int InformaCOFINSNT(String ProductCode, int TaxDet, String cofinsCST)
    {
        return xml.InformaCOFINSNT(ProductCode, TaxDet, cofinsCST);
    }

    public static int InformaCOFINSSN(String ProductCode, int TaxDet,String cofinsCST)
    {
        return xml.InformaCOFINSSN(ProductCode, TaxDet, cofinsCST);
    }

    public static int InformaCOFINSOutr(String ProductCode, int TaxDet, int CofinsvProd,
                                        String cofinsCST, String cofinsqBCProd,
                                        String cofinspAliqProd)
    {
        // CofinsvProd is an int and comes before the CST, unlike most methods here, where the CST
        // follows TaxDet directly.
        return xml.InformaCOFINSOutr(ProductCode, TaxDet, CofinsvProd, cofinsCST,
                cofinsqBCProd, cofinspAliqProd);
    }

    public static int InformaCOFINSST(String ProductCode, int TaxDet, int vProd,
                                      String cofinsqBCProd,String cofinspAliqProd)
    {
        // Same shape as InformaPISST: an int value followed by quantity base and rate Strings.
        return xml.InformaCOFINSST(ProductCode, TaxDet, vProd, cofinsqBCProd, cofinspAliqProd);
    }

    public static int InformaISSQN(String ProductCode, int TaxDet, String ISSQNvbc,
                                   String ISSQNcListServ, String ISSQNcSitTrib,
                                   String ISSQNIndIncentivo, String eSocial,
                                   String vDeducISSQN, String vAliq)
    {
        // Nine arguments; all but TaxDet are Strings, forwarded in declared order.
        return xml.InformaISSQN(ProductCode, TaxDet, ISSQNvbc, ISSQNcListServ, ISSQNcSitTrib,
                ISSQNIndIncentivo, eSocial, vDeducISSQN, vAliq);
    }

    public static int InformaInfAdProd(String ProductCode, int TaxDet, String infoAdItem)
    {
        // Forwards to InformainfAdProd with a lowercase i. The two names differ only in case, so a
        // search by exact name will miss one of them.
        return xml.InformainfAdProd(ProductCode, TaxDet, infoAdItem);
    }

    public static int InformaTotal(String vItem, String vDescAcrscAcess, String vNF,
            String infoAdItem)
    {
        // Four Strings, with no ProductCode or TaxDet, forwarded in order.
        return xml.InformaTotal(vItem, vDescAcrscAcess, vNF, infoAdItem);
    }

    public static int InformaPgto(String vTroco, String ParamModalidadePgto,
                                  String ParamValor, String ParamIndex)
    {
        // Forwards to Informapgto, which is spelled with a lowercase p.
        return xml.Informapgto(vTroco, ParamModalidadePgto, ParamValor, ParamIndex);
    }

    public static int InformaInfAdic(String unidadeCarga, String PlacaCaminhao)
    {
        // Forwards to InformainfAdic, which is spelled with a lowercase i.
        return xml.InformainfAdic(unidadeCarga, PlacaCaminhao);
    }

    public static int AbreCupomCancelamento(String cnpj, String ie_destinatario,
                                              String im_estabelecimento, String ac, int session)
    {
        // session is the only int and comes last, unlike AbreCupomVenda, where it sits in the
        // middle.
        return xml.AbreCupomCancelamento(cnpj, ie_destinatario, im_estabelecimento, ac, session);
    }

    public static String FechaCupomVenda(String ac, String path)
    {
        // Returns a String, unlike the other xml methods, which return int. ac and path are passed
        // through unchanged.
        return xml.FechaCupomVenda(ac, path);
    }

    public static String FechaCupomCancelamento(String ac, String path)
    {
        // Same shape as FechaCupomVenda, but forwarded to the cancellation counterpart.
        return xml.FechaCupomCancelamento(ac, path);
    }
}
