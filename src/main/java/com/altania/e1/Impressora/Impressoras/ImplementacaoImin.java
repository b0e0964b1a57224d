package com.altania.e1.Impressora.Impressoras;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Config.dsImpressora;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.galvedex.printerlib.IminPrintUtils;

import java.io.File;
import java.util.Arrays;

/**
 * iMin printer: text goes as raw cp850 bytes, barcodes and images as bitmaps through the iMin
 * service.
 */
public class ImplementacaoImin extends ImplementacaoAndroid implements InterfaceImin {
    private int stilo;
    private int numColunaB;
    private int numColunaA;
    public int getStilo() { return stilo;}
    public void setStilo(int stilo) { this.stilo = stilo; }

    public ImplementacaoImin(int tipoImpressora, Conexao conexao, ImplementacaoTermica implTermica) {
        super(tipoImpressora, conexao, implTermica);
        super.setImpTexto(new IIImpressaoTexto() {
                              public int IImpressaoTexto(String data) {
                                  return ImplementacaoImin.this.IImpressaoTexto(data);
                              }
                          }
        );
        dsImpressora im = new dsImpressora();
        // Column widths are read once, from the idImpressora set by the super constructor.
        numColunaA = im.getIDHardwareImpressora(idImpressora).numColunaA;
        numColunaB = im.getIDHardwareImpressora(idImpressora).numColunaB;
    }

    @Override
    public int IImpressaoTexto(String Data) {
        int result;
        try {

            // Style 1 uses numColunaB+6 columns; any other style uses numColunaA.
            final int MAX_LARGURA_LINHA = (getStilo() == 0) ? numColunaA : (getStilo() == 1) ? numColunaB + 6 : numColunaA;
            StringBuilder linhasQuebradas = new StringBuilder();
            String[] linhas = Data.split("\n");

            for (String linha : linhas) {
                int inicio = 0;
                // Long lines are cut into MAX_LARGURA_LINHA chunks joined by the sequence ESC J
                // \b. Every line, including the last, gets a trailing "\n".
                while (inicio < linha.length()) {
                    linhasQuebradas.append(linha.substring(inicio, Math.min(inicio + MAX_LARGURA_LINHA, linha.length())));
                    inicio += MAX_LARGURA_LINHA;
                    if (inicio < linha.length()) {
                        linhasQuebradas.append("\u001BJ\b");
                    }
                }
                linhasQuebradas.append("\n");
            }

            Data = linhasQuebradas.toString();
            // Any failure, such as a null Data or an encoding error, gives -9999.
            byte[] bytes = Data.getBytes("cp850");
            result = con.Escrever(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            result = -9999;
        }
        return result;
    }


    @Override
    public int IImpressaoQRCode(String pData, int width, int alignment) {
        int result = -9999;
        Bitmap qrcodeBmp = super.GetQRCodeBitmap(pData, width, alignment);
        // A null bitmap from the generator returns -9999 before anything is printed.
        if (qrcodeBmp == null) return result;

        con.getConImin().getImin().printSingleBitmapNoCache(qrcodeBmp);
        con.getConImin().getImin().sendRAWData(ESCPOS.AVANCA_PAPEL);

        return 0;
    }

    @Override
    public int IImpressaoPDF417(int nColunas, int nlinhas, int nLarguraPixel, int alturaLinha, int nivelCorrecaoErro, int safeLevel, String pData) {
        int result = -9999;
        Bitmap pdf417Bmp = super.GetPDF417Bitmap(nColunas, nlinhas, nLarguraPixel, alturaLinha, nivelCorrecaoErro, safeLevel, pData);
        if (pdf417Bmp == null) return result;

        con.getConImin().getImin().printSingleBitmapNoCache(pdf417Bmp);
        con.getConImin().getImin().sendRAWData(ESCPOS.AVANCA_PAPEL);

        return 0;    }

    @Override
    public int IImpressaoCodigoBarras(int tipo, String pData, int altura, int largura, int HRIposicao) {
        int result = -9999;
        Bitmap barcodeBmp = super.GetBarCodeBitmap(tipo, pData, altura, largura);
        if (barcodeBmp == null) return result;

        con.getConImin().getImin().printSingleBitmapNoCache(barcodeBmp);
        con.getConImin().getImin().sendRAWData(ESCPOS.AVANCA_PAPEL);

        return 0;    }

    @Override
    public int IStatusImpressora(int tipo) {
        int result;

        // M2-203 and M2-Pro return -401 before tipo is checked.
        if (idImpressora == AndroidDevices.ID_M2_203 || idImpressora == AndroidDevices.ID_M2_PRO) {
            return -401; // Comando não suportado pela Impressora
        }

        if (!(tipo == 2 || tipo == 3)) {
            return -126;
        }

        // Swift accepts only tipo 3.
        if (idImpressora == AndroidDevices.ID_SWIFT && tipo == 2) {
            return -126;
        }
        result = con.getConImin().getImin().getPrinterStatus(IminPrintUtils.PrintConnectType.USB);
        // tipo 2 maps printer status 3 to 3 and anything else to 4. tipo 3 maps 0 to 5, 8 to 6 and
        // the rest to 7.
        if (tipo == 2){
            switch (result){
                case 3:
                    return 3;
                default:
                    return 4;
            }
        } else {
            switch (result){
                case 0:
                    return 5;
                case 8:
                    return 6;
                default:
                    return  7;
            }
        }
    }

    @Override
    public int IDirectIO(byte[] pCmd, int pLen) {
        // Only the first pLen bytes are sent; a pLen larger than the array pads with zeros.
        byte[] b = Arrays.copyOf(pCmd, pLen);
        int result = con.Escrever(b);

        if (result > 0) return 0;
        
        return result;
    }

    @Override
    public int IImprimeImagemMemoria(String argName) {
        File fileSDcard = new File(Environment.getExternalStorageDirectory(), argName);
        if (!fileSDcard.isFile()) return -9999;

        Bitmap bmp = BitmapFactory.decodeFile(fileSDcard.getPath());
        if (bmp == null) return -9999; // not an image

        con.getConImin().getImin().printSingleBitmapNoCache(bmp);
        return 0; //success
    }

    @Override
    public int IImprimeBitmap(Bitmap bitmap) {
        bitmap = removeAlpha(bitmap);

        con.getConImin().getImin().printSingleColorChartBitmap(bitmap);
        return 0; //success
    }

    /**
     * Remove a camada de transparência (alpha) de um objeto Bitmap.
     * <p>
     * Esta função recria o Bitmap, desenha uma cor de fundo (neste caso, branco, {@link Color#WHITE})
     * e, por fim, transfere a imagem original sobre este novo fundo.
     * </p>
     *
     * @param bitmap O objeto Bitmap que permite a transparência (alpha).
     * @return Um novo objeto Bitmap que não possui transparência. Se o Bitmap original
     * já for opaco, ele será retornado sem modificação.
     */
    public Bitmap removeAlpha(Bitmap bitmap) {
        // Verifica se o Bitmap possui um canal alpha.
        if (bitmap.hasAlpha()) {
            // Cria um novo Bitmap com as mesmas dimensões do original e com fundo branco (opaco).
            Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);

            // Desenha a cor de fundo desejada no novo Bitmap.
            canvas.drawColor(Color.WHITE);

            // Desenha o Bitmap original sobre o fundo.
            canvas.drawBitmap(bitmap, 0, 0, null);
            return b;
        }
        // Se o Bitmap não tiver alpha, ele é retornado sem alterações.
        return bitmap;
    }
}
