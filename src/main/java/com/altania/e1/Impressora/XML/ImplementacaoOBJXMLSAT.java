/*
 * Reads a CF-e SAT receipt XML held by the superclass and copies its header, customer, item,
 * total, payment and extra-information values into string fields and two lists, for a printer to
 * format. The constructor only hands the bytes to the superclass, and nothing is filled until
 * ConstruirObj runs. ConstruirObj calls PreencheOBJ with step numbers 0, 1, 2 and so on, and each
 * step reads pipe-separated tag paths through the superclass helpers getValue, getProp and getList
 * and stores the result through a setter. The steps depend on this order, and the item and payment
 * lists only grow, so a second ConstruirObj call appends a second copy of every item and payment.
 * PreencheLinhaProduto lays out one item line, and the static TradutorXMLSAT turns raw input into
 * XML text before any of this runs.
 */
package com.altania.e1.Impressora.XML;

import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the receipt values as plain strings. The getters return whatever the matching PreencheOBJ
 * step stored, or the empty-string default if that step has not run yet.
 */
public class ImplementacaoOBJXMLSAT extends ImplementacaoOBJXML implements InterfaceOBJXMLSAT {

    /*
        General Information
     */
    private String nomeFantasia = "", razaoSocial = "", endereco = "", CNPJ = "", IE = "", IM = "";
    /**
     * dtHrEmissao holds the dEmi and hEmi values joined with no separator. codigoBarras holds the
     * infCFe Id attribute with "CFe" removed.
     */
    private String numSerieSAT = "", dtHrEmissao = "", numDoc = "", codigoBarras = "", codQRCode = "";

    /*
        Information Of Customer
     */
    private String docDest = "", docDestRaw = "", nomeDest = "", endDest = "", signAC = "", CNPJSH = "";

    /*
        Item List
     */
    private ImplementacaoOBJPRODUTOXMLSAT produto;
    /**
     * These are scratch references used while building each item or payment. They are set to null
     * again right after the object is added to its list.
     */
    private infoPag pagamentoAtual;

    /*
        Value Information
     */
    private String valorCfe = "", vDescSubtot = "", vAcresSubtot = "", vProd = "", vTroco = "", valorDesc = "", valorOutras = "";

    private String xCampo = "", xTexto = "";

    /*
        Aditional Information
     */
    private String infCpl = "";

    /*
        Aditional Tags
    */
    private String vCFeLei12741 = "";

    /*
        Arrays
     */
    private final ArrayList<ImplementacaoOBJPRODUTOXMLSAT> produtos = new ArrayList<ImplementacaoOBJPRODUTOXMLSAT>();
    /**
     * Both lists are only appended to, by steps 15 and 22, and are never cleared. The getters hand
     * out these same list objects, so anything a caller changes in them changes this receipt too.
     */
    private final ArrayList<infoPag> pagamentos = new ArrayList<infoPag>();

    /*
        XML Tags
     */
    private final ArrayList<String> listaTAGCabecalho = new ArrayList<String>();
    private final ArrayList<String> listaTAGRodape = new ArrayList<String>();
    private final ArrayList<String> listaTAGCorpo = new ArrayList<String>();
    private final ArrayList<String> listaTAGOutros = new ArrayList<String>();

    /**
     * The input bytes go straight to the superclass, which supplies the tag lookups. Every field
     * stays empty until ConstruirObj is called.
     */
    public ImplementacaoOBJXMLSAT(byte[] caminho) {

        super(caminho);

    }

    /*
        Assessors
    */
    @Override
    public String GetNomeFantasia() {

        return nomeFantasia;
    }

    @Override
    public String GetRazaoSocial() {

        return razaoSocial;
    }

    @Override
    public String GetEndereco() {

        return endereco;
    }

    @Override
    public String GetCNPJ() {

        return CNPJ;
    }

    @Override
    public String GetIE() {

        return IE;
    }

    @Override
    public String GetIM() {

        return IM;
    }

    @Override
    public String GetNumSerieSAT() {

        return numSerieSAT;
    }

    @Override
    public String GetDtHrEmissao() {

        return dtHrEmissao;
    }

    @Override
    public String GetNumDoc() {

        return numDoc;
    }

    @Override
    public String GetCodigoBarras() {

        return codigoBarras;
    }

    @Override
    public String GetCodQRCode() {

        return codQRCode;
    }

    @Override
    public String GetDocDest() {

        return docDest;
    }

    @Override
    public String GetDocDestRaw() {

        return docDestRaw;
    }

    @Override
    public String GetNomeDest() {

        return nomeDest;
    }

    @Override
    public ArrayList<ImplementacaoOBJPRODUTOXMLSAT> GetProdutos() {

        // Returns the internal list itself, not a copy, so items a caller adds or removes are seen
        // by this object too.
        return produtos;
    }

    @Override
    public ArrayList<infoPag> GetPagamentos() {

        return pagamentos;
    }

    @Override
    public String GetValorCfe() {

        return valorCfe;
    }

    @Override
    public String GetVDescSubtot() {

        return vDescSubtot;
    }

    @Override
    public String GetVAcresSubtot() {

        return vAcresSubtot;
    }

    @Override
    public String GetVTroco() {

        return vTroco;
    }

    @Override
    public String GetXCampo() {

        return xCampo;
    }

    @Override
    public String GetXTexto() {

        return xTexto;
    }

    @Override
    public String GetInfCpl() {

        return infCpl;
    }

    @Override
    public String GetVCFeLei12741() {

        return vCFeLei12741;
    }

    @Override
    public String GetEndDest() {

        return endDest;
    }

    @Override
    public String GetSignAC() {

        return signAC;
    }

    @Override
    public String GetCNPJSH() {

        return CNPJSH;
    }

    @Override
    public String GetVDesc() {

        return valorDesc;
    }

    @Override
    public String GetVOutras() {

        return valorOutras;
    }

    @Override
    public String GetVProd() {

        return vProd;
    }

    @Override
    public void SetNomeFantasia(String nomeFantasia) {

        this.nomeFantasia = nomeFantasia;
    }

    @Override
    public void SetRazaoSocial(String razaoSocial) {

        this.razaoSocial = razaoSocial;
    }

    @Override
    public void SetEndereco(String endereco) {

        this.endereco = endereco;
    }

    @Override
    public void SetCNPJ(String CNPJ) {

        this.CNPJ = CNPJ;
    }

    @Override
    public void SetIE(String IE) {

        this.IE = IE;
    }

    @Override
    public void SetIM(String IM) {

        this.IM = IM;
    }

    @Override
    public void SetNumSerieSAT(String numSerieSAT) {

        this.numSerieSAT = numSerieSAT;
    }

    @Override
    public void SetDtHrEmissao(String dtHrEmissao) {

        this.dtHrEmissao = dtHrEmissao;
    }

    @Override
    public void SetNumDoc(String numDoc) {

        this.numDoc = numDoc;
    }

    @Override
    public void SetCodigoBarras(String codigoBarras) {

        this.codigoBarras = codigoBarras;
    }

    @Override
    public void SetCodQRCode(String codQRCode) {

        this.codQRCode = codQRCode;
    }

    @Override
    public void SetDocDest(String docDest) {

        this.docDest = docDest;
    }

    @Override
    public void SetDocDestRaw(String docDestRaw) {

        this.docDestRaw = docDestRaw;
    }

    @Override
    public void SetNomeDest(String nomeDest) {

        this.nomeDest = nomeDest;
    }

    @Override
    public void SetProdutos(ImplementacaoOBJPRODUTOXMLSAT produto) {
    }

    @Override
    public void SetValorCfe(String valorCfe) {

        this.valorCfe = valorCfe;
    }

    @Override
    public void SetVDescSubtot(String vDescSubtot) {

        this.vDescSubtot = vDescSubtot;
    }

    @Override
    public void SetVAcresSubtot(String vAcresSubtot) {

        this.vAcresSubtot = vAcresSubtot;
    }

    @Override
    public void SetVTroco(String vTroco) {

        this.vTroco = vTroco;
    }

    @Override
    public void SetXCampo(String xCampo) {

        this.xCampo = xCampo;
    }

    @Override
    public void SetXTexto(String xTexto) {

        this.xTexto = xTexto;
    }

    @Override
    public void SetInfCpl(String infCpl) {

        this.infCpl = infCpl;
    }

    @Override
    public void SetVCFeLei12741(String vCFeLei12741) {

        this.vCFeLei12741 = vCFeLei12741;
    }

    @Override
    public void SetEndDest(String endDest) {

        this.endDest = endDest;
    }

    @Override
    public void SetSignAC(String signAC) {

        this.signAC = signAC;
    }

    @Override
    public void SetCNPJSH(String CNPJSH) {

        this.CNPJSH = CNPJSH;
    }

    @Override
    public void SetVDesc(String valorDesc) {

        this.valorDesc = valorDesc;
    }

    @Override
    public void SetVOutras(String valorOutras) {

        this.valorOutras = valorOutras;
    }

    @Override
    public void SetVProd(String vProd) {

        this.vProd = vProd;
    }

    /*
        Programming
     */
    @Override
    public boolean ConstruirObj() {

        // The result is true in every case. A missing tag or bad number only leaves a field empty
        // or prints a stack trace.
        boolean mantemLaco = true;
        int iterador = 0;

        // Fills each field step by step until PreencheOBJ reports no further step
        while (mantemLaco) {

            // Steps 0 to 30 return true and step 31 hits the default case and returns false. So
            // the loop runs 32 times and ends with iterador at 32.
            mantemLaco = PreencheOBJ(iterador);
            iterador++;
        }

        return true;
    }

    /**
     * Fills the single field or list that belongs to step number ordem and returns true. It
     * returns false for any number outside 0 to 30, which is how ConstruirObj knows to stop. The
     * local endereco is reused as a scratch string by several cases.
     */
    @Override
    public boolean PreencheOBJ(int ordem) {

        String endereco = "";
        int valor = 0;
        // This stays false and is returned only by the default case.
        boolean manterLaco = false;
        String meio = "";
        Node item, prod, imposto, cProd, xProd, qCom, vUnCom, vProd, vDesc, vOutro, vRatDesc, vRatAcr, vItem, vDeducISSQN, vBC, issqn;

        switch (ordem) {

            case 0:

                SetNomeFantasia(getValue("CFe|infCFe|emit|xFant"));
                break;
            case 1:

                SetRazaoSocial(getValue("CFe|infCFe|emit|xNome"));
                break;
            case 2:

                // The street, number, complement, district and city are joined with single spaces.
                // An empty part leaves a double space inside the text, because trim later removes
                // spaces only at the ends.
                endereco = getValue("CFe|infCFe|emit|enderEmit|xLgr") + " " + getValue("CFe|infCFe|emit|enderEmit|nro") + " " + getValue("CFe|infCFe|emit|enderEmit|xCpl") +
                        " " + getValue("CFe|infCFe|emit|enderEmit|xBairro") + " " + getValue("CFe|infCFe|emit|enderEmit|xMun");
                try {

                    // The numeric cUF is parsed and passed to ObtemUF from the superclass. If cUF
                    // is not a number, the stack trace is printed and the address is stored
                    // without that part.
                    endereco += " " + ObtemUF(Integer.parseInt(getValue("CFe|infCFe|ide|cUF")));
                } catch (NumberFormatException erro) {

                    erro.printStackTrace();
                }
                SetEndereco(endereco.trim());
                break;
            case 3:

                SetCNPJ(getValue("CFe|infCFe|emit|CNPJ"));
                break;
            case 4:

                SetIE(getValue("CFe|infCFe|emit|IE"));
                break;
            case 5:

                SetIM(getValue("CFe|infCFe|emit|IM"));
                break;
            case 6:

                SetCNPJSH(getValue("CFe|infCFe|ide|CNPJ"));
                break;
            case 7:

                SetSignAC(getValue("CFe|infCFe|ide|signAC"));
                break;
            case 8:

                SetNumSerieSAT(getValue("CFe|infCFe|ide|nserieSAT"));
                break;
            case 9:

                SetDtHrEmissao(getValue("CFe|infCFe|ide|dEmi"));
                break;
            case 10:

                // This appends hEmi to the dEmi value stored by step 9. It relies on step 9 having
                // run first, and running it a second time would append the time again.
                SetDtHrEmissao(GetDtHrEmissao() + getValue("CFe|infCFe|ide|hEmi"));
                break;
            case 11:

                // getProp reads the Id attribute, and replace removes every occurrence of "CFe" in
                // it. valorCfe receives this value only for now, because step 21 overwrites it
                // with the total.
                endereco = getProp("CFe|infCFe|Id").replace("CFe", "");
                SetValorCfe(endereco);
                SetCodigoBarras(endereco);
                break;
            case 12:

                SetNumDoc(getValue("CFe|infCFe|ide|nCFe"));
                break;
            case 13:

                // A CPF takes priority and the CNPJ is used only when the CPF is empty. If both
                // are empty, docDest is stored as the empty string with no punctuation.
                endereco = getValue("CFe|infCFe|dest|CPF");
                if (endereco.isEmpty()) {

                    endereco = getValue("CFe|infCFe|dest|CNPJ");
                    if (!endereco.isEmpty()) {

                        // Each insert position counts the separators already added. For example,
                        // 11222333000144 becomes 11.222333000144, then 11.222.333000144, then
                        // 11.222.333/000144, and finally 11.222.333/0001-44.
                        endereco = Utilidades.insert(Utilidades.insert(Utilidades.insert(Utilidades.insert(endereco, 2, "."), 6, "."), 10, "/"), 15, "-");
                    }
                } else {

                    // CPF punctuation works the same way. For example, 11122233344 becomes
                    // 111.22233344, then 111.222.33344, and finally 111.222.333-44.
                    endereco = Utilidades.insert(Utilidades.insert(Utilidades.insert(endereco, 3, "."), 7, "."), 11, "-");
                }

                SetDocDest(endereco);
                break;
            case 14:

                SetNomeDest(getValue("CFe|infCFe|dest|xNome"));
                break;
            case 15:

                // issqn is reset only once, before the loop. It is read only inside the imposto
                // check for the same item, right after it was reassigned there, so a value from an
                // earlier item is never used.
                issqn = null;

                // Each det node is one sold item. A null list adds no items.
                NodeList items = getList("CFe|infCFe|det");

                if (items != null) {

                    valor = items.getLength();
                    int indice = 0;

                    while (indice < valor) {

                        item = items.item(indice);

                        // A new product object is made for each det node. Its fields are copied
                        // only from tags that exist and whose first child is a text node, and any
                        // other field keeps the product's own default.
                        produto = new ImplementacaoOBJPRODUTOXMLSAT();
                        prod = Utilidades.namedItem(item, "prod", false);
                        imposto = Utilidades.namedItem(item, "imposto", false);
                        if (imposto != null) {

                            issqn = Utilidades.namedItem(imposto, "ISSQN", false);
                        }
                        if (prod != null) {

                            cProd = Utilidades.namedItem(prod, "cProd", false);
                            if (cProd != null) {

                                if (cProd.hasChildNodes()) {

                                    if (cProd.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetCodProduto(cProd.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            xProd = Utilidades.namedItem(prod, "xProd", false);
                            if (xProd != null) {

                                if (xProd.hasChildNodes()) {

                                    if (xProd.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetDescricao(xProd.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            qCom = Utilidades.namedItem(prod, "qCom", false);
                            if (qCom != null) {

                                if (qCom.hasChildNodes()) {

                                    if (qCom.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetQTD(qCom.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            // The qCom variable is reused here to read the uCom unit tag.
                            qCom = Utilidades.namedItem(prod, "uCom", false);
                            if (qCom != null) {

                                if (qCom.hasChildNodes()) {

                                    if (qCom.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetUnidadeMed(qCom.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vUnCom = Utilidades.namedItem(prod, "vUnCom", false);
                            if (vUnCom != null) {

                                if (vUnCom.hasChildNodes()) {

                                    if (vUnCom.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetValorUnit(vUnCom.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vProd = Utilidades.namedItem(prod, "vProd", false);
                            if (vProd != null) {

                                if (vProd.hasChildNodes()) {

                                    if (vProd.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetValorBrutoProduto(vProd.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vDesc = Utilidades.namedItem(prod, "vDesc", false);
                            if (vDesc != null) {

                                if (vDesc.hasChildNodes()) {

                                    if (vDesc.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetVDescProd(vDesc.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vOutro = Utilidades.namedItem(prod, "vOutro", false);
                            if (vOutro != null) {

                                if (vOutro.hasChildNodes()) {

                                    if (vOutro.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetVOutrosProd(vOutro.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vRatDesc = Utilidades.namedItem(prod, "vRatDesc", false);
                            if (vRatDesc != null) {

                                if (vRatDesc.hasChildNodes()) {

                                    if (vRatDesc.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetVRatDesc(vRatDesc.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                            vRatAcr = Utilidades.namedItem(prod, "vRatAcr", false);
                            if (vRatAcr != null) {

                                if (vRatAcr.hasChildNodes()) {

                                    if (vRatAcr.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetVRatAcr(vRatAcr.getFirstChild().getNodeValue());
                                    }
                                }
                            }
                        }

                        if (imposto != null) {

                            // vItem12741 and the ISSQN deduction and base are read from the
                            // imposto node, while the values above come from prod. Either node may
                            // be missing without stopping the other from being read.
                            vItem = Utilidades.namedItem(imposto, "vItem12741", false);
                            if (vItem != null) {

                                if (vItem.hasChildNodes()) {

                                    if (vItem.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                        produto.SetValorAproxTributos(vItem.getFirstChild().getNodeValue());
                                    }
                                }
                            }

                            if (issqn != null) {

                                vDeducISSQN = Utilidades.namedItem(issqn, "vDeducISSQN", false);
                                if (vDeducISSQN != null) {

                                    if (vDeducISSQN.hasChildNodes()) {

                                        if (vDeducISSQN.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                            produto.SetVDeducISSQN(vDeducISSQN.getFirstChild().getNodeValue());
                                        }
                                    }
                                }
                                vBC = Utilidades.namedItem(issqn, "vBC", false);
                                if (vBC != null) {

                                    if (vBC.hasChildNodes()) {

                                        if (vBC.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                            produto.SetVBC(vBC.getFirstChild().getNodeValue());
                                        }
                                    }
                                }
                            }
                        }

                        // The item number comes from the nItem attribute of det, not from the loop
                        // index.
                        produto.SetNItem(Utilidades.attribute(item, "nItem"));
                        produtos.add(produto);
                        // The reference is cleared so the next det gets a fresh object. This
                        // matters because the list keeps the object that was just added.
                        produto = null;
                        indice++;
                    }
                }
                break;
            case 16:

                SetVDesc(getValue("CFe|infCFe|total|ICMSTot|vDesc"));
                break;
            case 17:

                SetVOutras(getValue("CFe|infCFe|total|ICMSTot|vOutro"));
                break;
            case 18:

                SetVProd(getValue("CFe|infCFe|total|ICMSTot|vProd"));
                break;
            case 19:

                SetVDescSubtot(getValue("CFe|infCFe|total|DescAcrEntr|vDescSubtot"));
                break;
            case 20:

                SetVAcresSubtot(getValue("CFe|infCFe|total|DescAcrEntr|vAcresSubtot"));
                break;
            case 21:

                SetValorCfe(getValue("CFe|infCFe|total|vCFe"));
                break;
            case 22:

                // Each MP node is one payment.
                items = getList("CFe|infCFe|pgto|MP");

                if (items != null) {

                    // Payment code and description carry over to the next payment when not readable
                    int codigo = 0;
                    valor = items.getLength();
                    int indice = 0;

                    while (indice < valor) {

                        item = items.item(indice);

                        cProd = Utilidades.namedItem(item, "cMP", false);
                        xProd = Utilidades.namedItem(item, "vMP", false);

                        if (cProd != null) {

                            if (cProd.hasChildNodes()) {

                                if (cProd.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                    try {

                                        codigo = Integer.parseInt(cProd.getFirstChild().getNodeValue());
                                    } catch (NumberFormatException erro) {

                                        erro.printStackTrace();
                                    }
                                }
                            }
                        }

                        // A code missing from this switch, such as 6, leaves meio as it was,
                        // because meio is declared for the whole method. The first payment with an
                        // unlisted code therefore gets "", and a later one gets the previous
                        // payment's description. For example, if the first MP has cMP 3 and the
                        // second has no cMP, both are "Cartão de Crédito".
                        switch (codigo) {

                            case 1:

                                meio = "Dinheiro";
                                break;
                            case 2:

                                meio = "Cheque";
                                break;
                            case 3:

                                meio = "Cartão de Crédito";
                                break;
                            case 4:

                                meio = "Cartão de Débito";
                                break;
                            case 5:

                                meio = "Crédito Loja";
                                break;
                            case 10:

                                meio = "Vale Alimentação";
                                break;
                            case 11:

                                meio = "Vale Refeição";
                                break;
                            case 12:

                                meio = "Vale Presente";
                                break;
                            case 13:

                                meio = "Vale Combustível";
                                break;
                            case 99:

                                meio = "Outros";
                                break;
                        }

                        pagamentoAtual = new ImplementacaoOBJXML.infoPag();
                        pagamentoAtual.meioPgto = meio;

                        if (xProd != null) {

                            if (xProd.hasChildNodes()) {

                                if (xProd.getFirstChild().getNodeType() == Node.TEXT_NODE) {

                                    try {

                                        // If vMP is not a number, the stack trace is printed and
                                        // valorPago keeps the default of the infoPag object. The
                                        // payment is still added to the list.
                                        pagamentoAtual.valorPago = Double.parseDouble(xProd.getFirstChild().getNodeValue());
                                    } catch (NumberFormatException erro) {

                                        erro.printStackTrace();
                                    }
                                }
                            }
                        }

                        pagamentos.add(pagamentoAtual);
                        pagamentoAtual = null;
                        indice ++;
                    }
                }
                break;
            case 23:

                SetVTroco(getValue("CFe|infCFe|pgto|vTroco"));
                break;
            case 24:

                SetXCampo(getValue("CFe|infCFe|infAdic|obsFisco|xCampo"));
                break;
            case 25:

                SetXTexto(getValue("CFe|infCFe|infAdic|obsFisco|xTexto"));
                break;
            case 26:

                SetInfCpl(getValue("CFe|infCFe|infAdic|infCpl"));
                break;
            case 27:

                SetVCFeLei12741(getValue("CFe|infCFe|total|vCFeLei12741"));
                break;
            case 28:

                SetCodQRCode(getValue("CFe|infCFe|ide|assinaturaQRCODE"));
                break;
            case 29:

                // This stores the same CPF-over-CNPJ choice as step 13, but without punctuation.
                endereco = getValue("CFe|infCFe|dest|CPF");
                if (endereco.isEmpty()) {

                    endereco = getValue("CFe|infCFe|dest|CNPJ");
                }
                SetDocDestRaw(endereco);
                break;
            case 30:

                // The delivery address is built like the issuer address in step 2, but the state
                // comes from the UF tag as text rather than through ObtemUF.
                SetEndDest((getValue("CFe|infCFe|entrega|xLgr") + " " + getValue("CFe|infCFe|entrega|nro") + " " + getValue("CFe|infCFe|entrega|xCpl") +
                        " " + getValue("CFe|infCFe|entrega|xBairro") + " " + getValue("CFe|infCFe|entrega|xMun") + " " +
                        getValue("CFe|infCFe|entrega|UF")).trim());
                break;
            default:

                // Returning false here is what ends the ConstruirObj loop.
                return manterLaco;
        }

        return true;
    }

    @Override
    public char[] PreencheLinhaProduto(ImplementacaoOBJPRODUTOXMLSAT item, int idx, int tam) {

        String linha = item.GetNItem() + " " + item.GetCodProduto() + " " + item.GetDescricao() + " " + item.GetQTD() + " " + item.GetUnidadeMed() + " X " + item.GetValorUnit();
        String saida = "";

        // For example, with a 30-character line, a 5-character value and tam 48, the total is 35,
        // which is less than 48. So the line is justified to 43 and the value follows it.
        if (((double) linha.length() + (double) item.GetValorBrutoProduto().length()) < (double) tam) {

            saida += Utilidades.leftJustified(linha, tam - item.GetValorBrutoProduto().length(), ' ', false);
        } else {

            // When the line and value do not fit, the width rounds up to whole multiples of tam.
            // For example, 60 plus 5 over 48 is about 1.35, which rounds up to 2, so the line is
            // justified to 96 minus 5, which is 91. If the total equals tam exactly, ceil gives 1
            // and the width is the same as in the first branch.
            saida += Utilidades.leftJustified(linha, ((int) (Math.ceil(((double) linha.length() + (double) item.GetValorBrutoProduto().length()) / (double) tam)) * tam) - item.GetValorBrutoProduto().length(), ' ', false);
        }
        saida += Utilidades.FormatarMoeda(item.GetValorBrutoProduto());

        return saida.toCharArray();
    }

    /**
     * Turns the caller's input into CF-e XML text and throws an Exception when nothing usable is
     * left. The input may be a file path with the path= prefix, Base64 text with the base64=
     * prefix, a pipe-separated reply containing |06000|, or plain or Base64 XML.
     */
    public static String TradutorXMLSAT(String entrada) throws Exception {

        String[] divisao;
        String saida = entrada;

        // Only one prefix is handled. Whatever is read or decoded here then goes through the reply
        // and Base64 checks below.
        if (saida.startsWith("path=")) {

            saida = Utilidades.readFromFile(saida.replaceFirst("path=", ""));
        } else if (saida.startsWith("base64=")) {

            saida = saida.replaceFirst("base64=", "");
            byte[] dados;

            dados = Utilidades.decodeBase64(saida);
            // new String(bytes) decodes with the platform default charset.
            saida = new String(dados);
        }
        if (saida.isEmpty()) {

            throw new Exception("Nenhum dado recebido");
        }

        if (saida.contains("|06000|")) {

            // The split uses an escaped pipe, since a bare | is a regex alternation. For example,
            // a|b|06000|c|d|e|PAYLOAD|x yields PAYLOAD as element 6. With six or fewer fields, the
            // whole string is kept.
            divisao = saida.split("\\|");
            if (divisao.length > 6) {

                saida = divisao[6];
            }
        }
        // Any text still without the literal <CFe> tag is treated as Base64 and decoded once. This
        // covers a payload taken from the reply or passed in with no prefix.
        if (!saida.contains("<CFe>")) {

            byte[] dados = Utilidades.decodeBase64(saida);
            saida = new String(dados);
        }
        // The check looks for the exact text <CFe>, so a CFe root tag written with attributes
        // would not match here.
        if (!saida.contains("<CFe>")) {

            throw new Exception("Nenhum dado obtido");
        } else {

            return saida;
        }
    }

}
