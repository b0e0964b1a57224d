/*
 * Declares an NFC-e document's header, totals, consumer, delivery, protocol and tax fields as
 * getter and setter pairs; the product and payment lists have getters only. ConstroiOBJ and
 * PreencheOBJ return booleans. PreencheCabecalho, PreencheLegendaProduto and PreencheLinhaProduto
 * return character arrays for the DANFE's header, its product legend and a single product line,
 * each shaped by an NFC-e configuration value. ObtemURL takes a state code and a message number,
 * and ConstroiInfQRCode takes a token id and a token.
 */
package com.altania.e1.Impressora.XML;

import java.util.ArrayList;

/**
 * An NFC-e document: its fields, products and payments, and the parts of its DANFE.
 */
public interface InterfaceOBJXMLNFCE {
    String GetCUF();

    String GetCNPJEmit();

    String GetRazaoSocial();

    String GetTpAmb();

    String GetTpEmis();

    String GetEndereco();

    String GetVProd();

    String GetVFrete();

    String GetVSeg();

    String GetVDesc();

    String GetVOutros();

    String GetVNF();

    String GetVTroco();

    String GetChaveConsulta();

    /**
     * Consumer identity has three separate fields: a CNPJ, a CPF and a foreign id.
     */
    String GetCNPJConsumidor();

    String GetCPFConsumidor();

    String GetIDEstrConsumidor();

    String GetNomeDest();

    String GetEnderecoDest();

    String GetEnderecoEntrega();

    String GetNNF();

    String GetSerie();

    String GetDHEmi();

    String GetNProtocolo();

    String GetDHRecpto();

    String GetInfAdFisco();

    String GetInfCpl();

    String GetVTotTrib();

    String GetDigestValue();

    String GetIE();

    /**
     * Products and payments have no setters in this interface; the payment entries are the nested
     * infoPag type of ImplementacaoOBJXML.
     */
    ArrayList<ImplementacaoOBJPRODUTOXMLNFCE> GetProdutos();

    ArrayList<ImplementacaoOBJXML.infoPag> GetInfoPag();

    String GetxMsg();

    void SetCUF(String cUF);

    void SetCNPJEmit(String cnpjEmit);

    void SetRazaoSocial(String razaoSocial);

    void SetTpAmb(String tpAmb);

    void SetTpEmis(String tpEmis);

    void SetEndereco(String endereco);

    void SetVProd(String vProd);

    void SetVFrete(String vFrete);

    void SetVSeg(String vSeg);

    void SetVDesc(String vDesc);

    void SetVOutros(String vOutros);

    void SetVNF(String vNF);

    void SetVTroco(String vTroco);

    void SetChaveConsulta(String chaveConsulta);

    void SetCNPJConsumidor(String CNPJConsumidor);

    void SetCPFConsumidor(String CPFConsumidor);

    void SetIDEstrConsumidor(String IDEstrConsumidor);

    void SetNomeDest(String nomeDest);

    void SetEnderecoDest(String enderecoDest);

    void SetEnderecoEntrega(String enderecoEntrega);

    void SetNNF(String nNF);

    void SetSerie(String serie);

    void SetDHEmi(String dtEmi);

    void SetNProtocolo(String nProtocolo);

    void SetDHRecpto(String dhRecibto);

    void SetInfAdFisco(String infAdFisco);

    void SetInfCpl(String infCpl);

    void SetVTotTrib(String vTotTrib);

    void SetDigestValue(String DigestValue);

    void SetIE(String ie);

    void SetxMsg(String xMsg);

    boolean PreencheOBJ(int Id);

    boolean ConstroiOBJ();

    char[] PreencheCabecalho(int cfgNFCe, boolean cfgBandeiras);

    char[] PreencheLegendaProduto(int cfgNFCe, int colunas);

    /**
     * Takes the same configuration value and column count as the legend, plus the product to lay
     * out, so a line and its legend can be given matching arguments.
     */
    char[] PreencheLinhaProduto(ImplementacaoOBJPRODUTOXMLNFCE objprodutoxmlnfce, int cfgNFCe, int colunas);

    String ObtemURL(int uf, int mensagem);

    String ConstroiInfQRCode(int idToken, String Token);
}
