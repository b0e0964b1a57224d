/*
 * Drives the M11Pro printer through a Conexao, passing the device id ID_M11 to the base class.
 * Text goes out as raw bytes behind a character-table selection. QR codes go as bitmaps through
 * the connection's printer service, while PDF417 codes, barcodes and images become ESC raster
 * bytes via Utilidades.convertBitmapToESC and are written directly. Barcode bitmaps come from this
 * class's GetBarCodeBitmap, which maps a numeric type to a ZXing format and renders it with
 * createBarcode. Most methods return 0 once bytes are sent and -9999 when no bitmap could be made.
 */
package com.altania.e1.Impressora.Impressoras;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.RemoteException;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class ImplementacaoM11 extends ImplementacaoAndroid implements InterfaceM11 {

    /**
     * The text callback handed to the base class routes text printing back to this class's
     * IImpressaoTexto.
     */
    public ImplementacaoM11(Conexao conexao, ImplementacaoTermica implTermica){
      super(AndroidDevices.ID_M11, conexao ,implTermica);
      super.setImpTexto(new IIImpressaoTexto() {
                            public int IImpressaoTexto(String data) {
                                return ImplementacaoM11.this.IImpressaoTexto(data);
                            }
                        }
      );
    }

    @Override
    public int IImpressaoTexto(String texto) {
        int result;

        // Every text write starts with ESC t 3, a character-table selection, followed by the text
        // encoded as CP860.
        byte[] preambleBytes = new byte[]{0x1b, 0x74, (byte) 3};

        byte[] dataBytes;
        byte[] allBytes;
        try {
            dataBytes = texto.getBytes("CP860");
        } catch (UnsupportedEncodingException e) {
            dataBytes = new byte[0];
            e.printStackTrace();
        }

        allBytes = new byte[dataBytes.length + 3];
        System.arraycopy(preambleBytes, 0, allBytes, 0, 3);
        System.arraycopy(dataBytes, 0, allBytes, 3, dataBytes.length);

        result = con.Escrever(allBytes);
        // Negative write results pass through unchanged. A count of 3 or less means no text byte
        // was written and gives -176. Otherwise the preamble is subtracted, so "Ola" writing 6
        // bytes returns 3.
        if (result < 0) return result;
        if (result <= 3) return -176;
        result = result -3;
        return  result;
    }

    @Override
    public int IImpressaoQRCode(String pData, int width, int alignment) {
        int result = -9999;
        Bitmap qrcodeBmp = super.GetQRCodeBitmap(pData, width, alignment);
        if (qrcodeBmp == null) return result;
        try {
            // The QR bitmap goes through the printer service rather than the raw connection, and
            // write results are not checked, so success is always 0. A RemoteException is rethrown
            // unchecked.
            con.getConM11().getPrinterService().printBitmap(qrcodeBmp, 1, 1);
            con.Escrever(ESCPOS.AVANCA_PAPEL);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        return 0;    }

    @Override
    public int IImpressaoPDF417(int nColunas, int nlinhas, int nLarguraPixel, int alturaLinha, int nivelCorrecaoErro, int safeLevel, String pData) {
        int result = -9999;
        Bitmap pdf417Bmp = super.GetPDF417Bitmap(nColunas, nlinhas, nLarguraPixel, alturaLinha, nivelCorrecaoErro, safeLevel, pData);
        if (pdf417Bmp == null) return result;
        try {
            // PDF417 is written as ESC raster bytes; any exception is only printed, and the method
            // still returns 0.
            byte[] data = Utilidades.convertBitmapToESC(pdf417Bmp);
            con.Escrever(data);
            con.Escrever(ESCPOS.AVANCA_PAPEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;    }

    @Override
    public int IImpressaoCodigoBarras(int tipo, String pData, int altura, int largura, int HRIposicao) {
        int result = -9999;
        Bitmap barcodeBmp = GetBarCodeBitmap(tipo, pData, altura, largura);
        if (barcodeBmp == null) return result;
        // The conversion runs outside the try, so its exceptions reach the caller; write failures
        // below are only printed, and 0 is returned.
        byte[] data = Utilidades.convertBitmapToESC(barcodeBmp);
        try {
            con.Escrever(data);
            con.Escrever(ESCPOS.AVANCA_PAPEL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int IStatusImpressora(int tipo) {
        try {
            // Sends the ESCPOS.STATUS bytes without reading a reply, and returns 0 even when the
            // write throws.
            con.Escrever(ESCPOS.STATUS);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int IDirectIO(byte[] pCmd, int pLen) {
        // Arrays.copyOf takes the first pLen bytes, padding with zeros when pLen exceeds the array
        // and throwing on a negative pLen. A positive write count becomes 0; any other count is
        // returned.
        byte[] b = Arrays.copyOf(pCmd, pLen);
        int result = con.Escrever(b);

        if (result > 0) return 0;

        return result;
    }

    @Override
    public int IImprimeImagemMemoria(String argName) {
        // argName is resolved under the external storage directory; anything that is not an
        // existing regular file gives -9999.
        File fileSDcard = new File(Environment.getExternalStorageDirectory(), argName);
        if (!fileSDcard.isFile()) return  -9999;
        Bitmap bmp = BitmapFactory.decodeFile(fileSDcard.getPath());
        // A file that is not an image is refused as a missing one is; the result of
        // IImprimeBitmap is ignored.
        if (bmp == null) return -9999;
        IImprimeBitmap(bmp);

        return 0; //success
    }

    @Override
    public int IImprimeBitmap(Bitmap bitmap) {
        // Alpha is flattened onto white first, so transparent areas print as blank paper; the
        // write count is ignored.
        bitmap = removeAlpha(bitmap);

        byte[] data = Utilidades.convertBitmapToESC(bitmap);
        con.Escrever(data);
        return 0;
    }
    @Override
    public int IAbreGavetaAltania() {
        try {
            // Opens the cash drawer through the printer service; a RemoteException escapes as a
            // RuntimeException instead of an error code.
            con.getConM11().getPrinterService().openCashBox();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
        return 0;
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
            // The canvas draws straight into b, so the fill and the copy below end up in the
            // returned bitmap.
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

    /**
     * The matrix size is read back rather than assumed, since ZXing can return a matrix larger
     * than requested. Each set module becomes a black pixel and every other one white, written one
     * setPixel at a time.
     */
    public Bitmap createBarcode(String contents, BarcodeFormat format, int imageWidth, int imageHeight, Map<EncodeHintType, Object> hints) throws WriterException {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        BitMatrix matrix = multiFormatWriter.encode(contents, format, imageWidth, imageHeight, hints);

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return bitmap;
    }

    @Override
    protected Bitmap GetBarCodeBitmap(int tipo, String conteudo, int altura, int largura) {
        BarcodeFormat sCodeType;
        Bitmap bmp;
        int width = 0;
        int height = 0;
        // Types 0 to 8 map to ZXing formats and all share width largura × 134 and height altura,
        // so largura 2 gives 268 pixels; any other type returns null.
        switch (tipo) {
            case 0: //UPCA
                sCodeType = BarcodeFormat.UPC_A;
                width =  largura * 134;
                height = altura;
                break;
            case 1: //UPCE
                sCodeType = BarcodeFormat.UPC_E;
                width =  largura * 134;
                height = altura;
                break;
            case 2: //EAN13
                sCodeType = BarcodeFormat.EAN_13;
                width =  largura * 134;
                height = altura;
                break;
            case 3: //EAN8
                sCodeType = BarcodeFormat.EAN_8;
                width =  largura * 134;
                height = altura;
                break;
            case 4: //CODE39
                sCodeType = BarcodeFormat.CODE_39;
                width =  largura * 134;
                height = altura;
                break;
            case 5: //ITF 25
                sCodeType = BarcodeFormat.ITF;
                width =  largura * 134;
                height = altura;
                break;
            case 6: //CODABAR
                sCodeType = BarcodeFormat.CODABAR;
                width =  largura * 134;
                height = altura;
                break;
            case 7: //CODE93
                sCodeType = BarcodeFormat.CODE_93;
                width =  largura * 134;
                height = altura;
                break;
            case 8: //CODE128
                sCodeType = BarcodeFormat.CODE_128;
                width =  largura * 134;
                height = altura;
                // CODE128 content longer than 2 characters loses its first two, so "AB123" is
                // encoded as "123"; shorter content is used whole.
                if (conteudo.length() > 2) {
                    conteudo = conteudo.substring(2);
                }
                break;
            default:
                return null;
        }
        try {
            // An empty hints map leaves ZXing on its defaults. An encoding failure returns null,
            // like an unknown type, which the print methods turn into -9999.
            bmp = createBarcode(conteudo, sCodeType, width, height, new EnumMap<EncodeHintType, Object>(EncodeHintType.class));
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        return bmp;
    }
}
