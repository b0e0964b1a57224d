/*
 * Declares what ImplementacaoM11 provides while extending InterfaceImin: text, QR code, PDF417,
 * barcode, status, raw command and image printing, each reporting an int code, plus
 * IAbreGavetaAltania for opening the cash drawer.
 */
package com.altania.e1.Impressora.Impressoras;

import android.graphics.Bitmap;

public interface InterfaceM11 extends InterfaceImin {

    int IImpressaoTexto(String pData);

    int IImpressaoQRCode(String pData, int width, int alignment);

    int IImpressaoPDF417(int nColunas, int nlinhas, int nLarguraPixel, int alturaLinha, int nivelCorrecaoErro, int safeLevel, String pData);

    int IImpressaoCodigoBarras(int tipo, String pData, int altura, int largura, int HRIposicao);

    int IStatusImpressora(int tipo);

    int IDirectIO(byte[] pCmd, int pLen);

    int IImprimeImagemMemoria(String argName);

    int IImprimeBitmap(Bitmap bitmap);

    int IAbreGavetaAltania();

}
