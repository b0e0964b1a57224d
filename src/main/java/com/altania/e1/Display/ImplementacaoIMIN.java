/*
 * Drives a customer-facing LCD through one ILcdManager shared by all instances: a constructor call
 * that finds no stored Context fetches the manager and keeps the Context, and later constructions
 * reuse both. Each supported operation either builds or decodes a Bitmap and hands it to
 * sendLCDBitmap, or sends numeric commands with sendLCDCommand. Each returns SUCESSO (0) or FALHA
 * (-1) and logs the cause of a failure. Text from IApresentaTextoColorido builds up on one
 * retained bitmap until IInicializaDisplay recycles it. The operations after the unsupported
 * banner only log a warning and fail.
 */
package com.altania.e1.Display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.galvedex.image.ILcdManager;

import java.io.File;

public class ImplementacaoIMIN extends DisplayGenerico {

    private static final String TAG = "DisplayImin_ANDROID";
    private static Context localContext;
    private static ILcdManager lcdImin;
    /**
     * SUCESSO is never assigned, so it keeps the int default 0, while FALHA is -1; resultado holds
     * the last outcome of IInicializaDisplay.
     */
    private static int resultado, FALHA = -1, SUCESSO;
    /**
     * Holds the most recent bitmap decoded from a file path; it stays referenced after the call
     * returns.
     */
    private Bitmap decodedImage;
    /**
     * Drawing target shared by successive colored-text calls; it is null before the first such
     * call and again after IInicializaDisplay.
     */
    private Bitmap bitmapTexto;

    /**
     * Because both fields are static, only the Context seen while localContext is still null is
     * used; contexts passed to later constructions are ignored.
     */
    public ImplementacaoIMIN(Context context) {
        if(localContext == null){
            lcdImin = ILcdManager.getInstance(context);
            localContext = context;
        }
    }

    @Override
    public int IInicializaDisplay() {
        try {
            // Recycling frees the pixel memory at once, and the isRecycled check avoids recycling
            // a bitmap twice.
            if (bitmapTexto != null && !bitmapTexto.isRecycled()) {
                bitmapTexto.recycle();
            }
            // With the reference cleared, the next text call allocates a fresh blank bitmap, so
            // earlier text does not reappear.
            bitmapTexto = null;
            lcdImin.sendLCDCommand(4);
            // Stores the outcome in the shared field and returns it in one step.
            return resultado = SUCESSO;
        } catch (Exception e) {
            Log.e(TAG,"Erro ao Inicializar: "+e.getMessage());
            return resultado = FALHA;
        }
    }

    @Override
    public int IReinicializaDisplay() {

        try{
            // Sends three commands in a fixed order with 100 ms pauses between them; an exception
            // at any step, including an interrupted sleep, skips the remaining commands and
            // returns FALHA.
            lcdImin.sendLCDCommand(4);
            Thread.sleep(100);
            lcdImin.sendLCDCommand(3);
            Thread.sleep(100);
            lcdImin.sendLCDCommand(2);
            return SUCESSO;
        }catch (Exception e){
            Log.e(TAG,"Erro ao Reinicializar : "+e.getMessage());
            return FALHA;
        }

    }

    @Override
    public int IApresentaImagemDisplay(Bitmap bitmap) {

        // A null bitmap is rejected here and never reaches the manager.
        if(bitmap == null){
            Log.e(TAG, "Erro ao apresentar imagem no IMIN, bitmap nulo");
            return FALHA;
        }

        try {
            lcdImin.sendLCDBitmap(bitmap);
            return SUCESSO;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao apresentar imagem(Bitmap): " + e.getMessage());
            return FALHA;
        }

    }

    @Override
    public int IApresentaImagemDisplay(String pathImagemPNG) {
        // A null path throws NullPointerException from the File constructor, before the try block
        // below, so it is not caught here.
        File imagePNG = new File(pathImagemPNG);

        Log.i(TAG, "Parâmetros : ApresentaImagem - GETPATH(" + imagePNG.getAbsolutePath() + ")");

        // isFile is false both for a missing path and for a directory, so neither reaches the
        // decoder.
        if (!imagePNG.isFile()) {
            Log.i(TAG, "Arquivo não existe no caminho especificado (" + imagePNG.getAbsolutePath() + ")");
            return FALHA;
        }

        try {
            // The decoded image is stored in the field and sent at its own size, with no scaling
            // to the screen.
            decodedImage = BitmapFactory.decodeFile(imagePNG.getPath());
            lcdImin.sendLCDBitmap(decodedImage);
            return SUCESSO;
        } catch (Exception e) {
            Log.e(TAG, "Erro ao apresentar imagem(Caminho): " + e.getMessage());
            return FALHA;
        }

    }

    @Override
    public int IApresentaTextoColorido(String texto, int reservado, int tamanho, int posY, int posX, String corHexadecimal) {

         try {

            // Validation comes first, so the color conversion and any drawing happen only for a
            // well-formed color string.
            if (ValidaHexadecimalColor(corHexadecimal)){

                int corHex = cor(corHexadecimal);

                // Created once at 240 wide by 320 high and then reused, so each call draws over
                // what earlier calls left, and the whole accumulated image is sent.
                if (bitmapTexto == null) {
                    bitmapTexto = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
                }

                Canvas cv = new Canvas(bitmapTexto); // Cria um canvas
                Paint paint = new Paint();

                // tamanho is used directly as the text size in pixels.
                paint.setTextSize(tamanho);
                paint.setColor(corHex);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // posX is the left edge and posY is the baseline, not the top, so posY 0 places
                // almost all of the text above the bitmap.
                cv.drawText(texto, posX, posY, paint); // Gera o conteúdo textual
                lcdImin.sendLCDBitmap(bitmapTexto);

                return SUCESSO;

            }else {
                Log.e(TAG, "Parâmetro hexadecimal fora do especificado");
                return FALHA;
            }

        } catch (Exception e) {
            // A null corHexadecimal makes isEmpty throw inside the validator, and that failure
            // ends up here as FALHA.
            Log.e(TAG, "Erro ao apresentar Texto(Caminho): " + e.getMessage());
            return FALHA;
        }

    }

    @Override
    public int IApresentaQRCode(String conteudo, int tamanhoQrCode, int posicaoY, int posicaoX) {

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        BitMatrix bitMatrix = null;
        try {
            // Requests a 400x400 matrix; ZXing returns a larger matrix when the content needs more
            // modules, so the width and height read below size the bitmap.
            bitMatrix = multiFormatWriter.encode(conteudo, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException | IllegalArgumentException e) { // also empty content
            Log.e(TAG, "Erro ao apresentar imagem(Caminho): " + e.getMessage());
            // Returning here means bitMatrix is never read after a failed encode.
            return FALHA;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Holds one ARGB int per pixel in row-major order, index y * width + x; on a 400-wide
        // matrix, pixel (3, 2) is index 803.
        int pixels[] = new int[width * height];

        // Processa o QR Code em uma matriz e insere os pixels correspondentes na variável "pixels".
        // O preto é definido como 0xff000000 e o branco é definido como 0xffffffff.
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        //Cria o "bitmap" para armazenar o código QR
        Bitmap bitmapQrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ajustar os pixels setados acima ao bitmap
        bitmapQrCode.setPixels(pixels, 0, width, 0, 0, width, height);

        if (bitmapQrCode == null){
            Log.e(TAG, "Erro ao apresentar QRCODE no IMIN, bitmap nulo");
            return FALHA;
        }

        try {
            lcdImin.sendLCDBitmap(bitmapQrCode);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao apresentar QRCODE no IMIN: " + e.getMessage());
            return FALHA;
        }
        return SUCESSO;

    }

    /**
     * Empty strings fail with their own log entry. Otherwise the pattern accepts '#' followed by
     * exactly three or six hex digits in either case: "#abc" passes, while "#abcd" and "FF0000"
     * fail.
     */
    private boolean ValidaHexadecimalColor(String corHexadecimal){
        if (corHexadecimal.isEmpty()){
            Log.e(TAG, "Parâmetro hexadecimal vazio");
            return false;
        }
        String hexadecimalPattern = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";
        return corHexadecimal.matches(hexadecimalPattern);
    }

    /*******************************************************************************************************************************/
    /************************************************** FUNÇÕES NÃO SUPORTADAS *****************************************************/
    /***************************************************** NÃO ALTERAR CÓDIGOS *****************************************************/
    /*******************************************************************************************************************************/

    @Override
    public int IApresentaImagemDisplay(String nomeArquivo, int posicaoY, int posicaoX, int tipo) {
        // Every operation in this section only logs a warning and, where it returns a value,
        // returns FALHA; none of them touches the display.
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public void IInicializaLayoutPagamento(String subtotal, String desconto, String total) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
    }

    @Override
    public void IApresentaListaCompras(String descricao, String valor) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
    }

    @Override
    public int IAdicionaFormaPagamento(int tipoPagamento, String valor) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int ICarregaImagemDisplay(String nomeArquivo, String caminhoArquivo, int largura, int tipo) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int IAbreConexaoDisplay() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int IDesconectarDisplay() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int IObtemVersaoFirmware() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public boolean IObtemConexao() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        // The boolean contract means this one reports failure as false rather than FALHA.
        return false;
    }

    @Override
    public int IApresentaTexto(String texto, int tamanho, int x, int y) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int SetModoInvertido(int modoInvertido) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }
}
