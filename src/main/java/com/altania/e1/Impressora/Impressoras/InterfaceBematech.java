/*
 * Declares the Bematech-dialect calls that print a QR code or Code 128 barcode, build a product
 * legend and product line from a mask, and format currency text.
 */
package com.altania.e1.Impressora.Impressoras;

import com.altania.e1.Impressora.XML.ImplementacaoOBJPRODUTOXMLNFCE;

/**
 * Printing in the command dialect of the Bematech-compatible printers.
 */
public interface InterfaceBematech {
    int imprimeQRCodeBema(String pData, int tipo, int correcaoErro);

    int imprimeCode128(String pData);

    char[] PreencheLegendaProduto(int mascara);

    char[] LinhaProduto(int mascara, ImplementacaoOBJPRODUTOXMLNFCE impProduto);

    String FormatarMoeda(String pData);
}
