/*
 * Declares the parsed fiscal XML's accessors, which look up values, node lists and properties by
 * tag path, alongside shared formatting of state codes, two date forms and money, and a logo
 * printed through a connection.
 */
package com.altania.e1.Impressora.XML;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Impressoras.ImplementacaoTermica;
import org.w3c.dom.NodeList;

/**
 * The parsed fiscal XML document and the formatting helpers its receipts share.
 */
public interface InterfaceOBJXML {
    String ObtemUF(int uf);

    char[] ConverterQString(String in);

    char[] FormatarData(String in);

    char[] FormatarDataSAT(String in);

    String FormatarMoeda(String moneyStr);

    void imprimirLogo(String path, int posição, Conexao con, ImplementacaoTermica it);

    String getValue(String tagpath);

    NodeList getList(String tagpath);

    String getProp(String tagpath);

    void SetStatusXML(String newS);

    String GetStatusXML();
}
