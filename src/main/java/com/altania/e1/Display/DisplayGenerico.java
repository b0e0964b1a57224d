/*
 * Abstract base class that declares the display operations each device-specific implementation
 * must provide. It also holds one shared helper that turns a hex colour text into an Android
 * colour int. The int-returning operations give back a status code, IObtemConexao gives a boolean,
 * and the two payment-layout methods return nothing.
 */
package com.altania.e1.Display;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class DisplayGenerico {
    public abstract boolean IObtemConexao();

    public abstract int IAbreConexaoDisplay();

    public abstract int IDesconectarDisplay();

    public abstract int IInicializaDisplay();

    public abstract int IReinicializaDisplay();

    public abstract int IObtemVersaoFirmware();

    public abstract int IApresentaImagemDisplay(String nomeArquivo, int posicaoY, int posicaoX, int tipo);

    public abstract int ICarregaImagemDisplay(String nomeArquivo, String caminhoArquivo, int largura, int tipo);

    public abstract int IApresentaQRCode(String dados, int tamanho, int posicaoY, int posicaoX);

    public abstract int IApresentaTextoColorido(String texto, int id, int tamanhoFonte, int posicaoY, int posicaoX, String cor);

    public abstract int IAdicionaFormaPagamento(int tipoPagamento, String valor);

    public abstract void IInicializaLayoutPagamento(String subtotal, String desconto, String total);

    public abstract void IApresentaListaCompras(String descricao, String valor);

    public abstract int IApresentaImagemDisplay(Bitmap bitmap);

    public abstract int IApresentaImagemDisplay(String caminho);

    public abstract int IApresentaTexto(String text, int font_size, int pos_x, int pos_y);

    public abstract int SetModoInvertido(int modo);

    /** The colour of a #RRGGBB or #RGB text; parseColor takes only the long form, so #RGB is written out first. */
    protected static int cor(String hexadecimal) {
        // For example, "#1aF" has length 4, so each hex digit is doubled to give "#11aaFF", while
        // '#' is not a hex digit and stays as it is; a seven-character "#11aaFF" is passed to
        // parseColor unchanged.
        return Color.parseColor(hexadecimal.length() == 4 ? hexadecimal.replaceAll("([0-9A-Fa-f])", "$1$1") : hexadecimal);
    }

}
