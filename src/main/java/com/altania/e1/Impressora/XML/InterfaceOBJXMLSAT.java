/*
 * Declares a SAT CF-e's issuer, receiver, totals and additional-information fields as getter and
 * setter pairs, plus the products and payments lists. ConstruirObj and PreencheOBJ return
 * booleans, and PreencheOBJ takes an order number. PreencheLinhaProduto returns one product as a
 * character array, built from an index and a size.
 */
package com.altania.e1.Impressora.XML;

import com.altania.e1.Impressora.XML.ImplementacaoOBJXML.infoPag;
import java.util.ArrayList;

/**
 * A SAT CF-e document: its fields, products and payments.
 */
public interface InterfaceOBJXMLSAT {
    String GetNomeFantasia();

    String GetRazaoSocial();

    String GetEndereco();

    String GetCNPJ();

    String GetIE();

    String GetIM();

    String GetNumSerieSAT();

    String GetDtHrEmissao();

    String GetNumDoc();

    String GetCodigoBarras();

    String GetCodQRCode();

    String GetDocDest();

    /**
     * The receiver document comes in two forms, GetDocDest and GetDocDestRaw, and each has its own
     * setter.
     */
    String GetDocDestRaw();

    String GetNomeDest();

    ArrayList<ImplementacaoOBJPRODUTOXMLSAT> GetProdutos();

    /**
     * Payments have a getter but no setter in this interface.
     */
    ArrayList<infoPag> GetPagamentos();

    String GetValorCfe();

    String GetVDescSubtot();

    String GetVAcresSubtot();

    String GetVTroco();

    String GetXCampo();

    String GetXTexto();

    String GetInfCpl();

    String GetVCFeLei12741();

    String GetEndDest();

    String GetSignAC();

    String GetCNPJSH();

    String GetVDesc();

    String GetVOutras();

    String GetVProd();

    void SetNomeFantasia(String nomeFantasia);

    void SetRazaoSocial(String razaoSocial);

    void SetEndereco(String endereco);

    void SetCNPJ(String CNPJ);

    void SetIE(String IE);

    void SetIM(String IM);

    void SetNumSerieSAT(String numSerieSAT);

    void SetDtHrEmissao(String dtHrEmissao);

    void SetNumDoc(String numDoc);

    void SetCodigoBarras(String codigoBarras);

    void SetCodQRCode(String codQRCode);

    void SetDocDest(String docDest);

    void SetDocDestRaw(String docDestRaw);

    void SetNomeDest(String nomeDest);

    /**
     * Takes a single product rather than a list, even though the matching getter returns the whole
     * list.
     */
    void SetProdutos(ImplementacaoOBJPRODUTOXMLSAT produto);

    void SetValorCfe(String valorCfe);

    void SetVDescSubtot(String vDescSubtot);

    void SetVAcresSubtot(String vAcresSubtot);

    void SetVTroco(String vTroco);

    void SetXCampo(String xCampo);

    void SetXTexto(String xTexto);

    void SetInfCpl(String infCpl);

    void SetVCFeLei12741(String vCFeLei12741);

    void SetEndDest(String endDest);

    void SetSignAC(String signAC);

    void SetCNPJSH(String CNPJSH);

    void SetVDesc(String valorDesc);

    void SetVOutras(String valorOutras);

    void SetVProd(String vProd);

    /**
     * This interface names it ConstruirObj, while the NFC-e and cancellation interfaces use
     * ConstroiOBJ and ConstroiObj.
     */
    boolean ConstruirObj();

    boolean PreencheOBJ(int ordem);

    char[] PreencheLinhaProduto(ImplementacaoOBJPRODUTOXMLSAT item, int idx, int tam);
}
