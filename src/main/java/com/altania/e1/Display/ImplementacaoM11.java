/*
 * Drives the M11 customer display through the printer service reached via ConM11, which
 * IAbreConexaoDisplay opens with the stored Activity. Each image operation prepares a Bitmap on
 * the calling thread and submits a Callable that calls configLcd(0) before showLcdBitmap. The
 * Callable runs on one single-thread executor, and the caller blocks on its Future, so service
 * calls run one at a time. Any service status other than 0 becomes -1. The mode from
 * SetModoInvertido or setModoDisplay selects the colors used for text frames.
 */
package com.altania.e1.Display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.RemoteException;
import android.util.Log;

import androidx.core.util.Pair;

import com.altania.e1.Comunicacao.ConM11;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImplementacaoM11 extends DisplayGenerico {

    /**
     * Static Activity from the latest construction. It is later passed to conM11.abrir.
     */
    private static Activity mActivity;
    private static final String TAG = "DisplayM11_ANDROID";
    /**
     * Connection whose getPrinterService() every task calls; it is opened by IAbreConexaoDisplay
     * and closed by IDesconectarDisplay.
     */
    private final ConM11 conM11 = new ConM11();
    /**
     * A single worker thread, so tasks from concurrent callers queue up and reach the service one
     * after another in submission order.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    // Constantes para os modos de exibição
    private static final int MODO_NORMAL = 0;
    // Resolução do display
    private 	static final int LARGURA_DISPLAY = 320;
    /**
     * The frame is 320 wide by 240 high: path images are scaled to exactly this size, and text is
     * drawn on a bitmap of it.
     */
    private 	static final int ALTURA_DISPLAY = 240;


    private Bitmap decodedImage;
    private Bitmap bitmapTexto;
    /**
     * 0 is normal. Any value above 0 inverts the colors, and negative values also behave as
     * normal.
     */
    private int modoDisplay = MODO_NORMAL;

    public ImplementacaoM11(Activity activity) {
        if(activity != null){
            mActivity = activity;
        }
    }

    public void setModoDisplay(int modo) {
        modoDisplay = modo;
    }

    /**
     * Returns the pair (background, text): a mode above MODO_NORMAL gives white text on black, and
     * any other mode gives black text on white.
     */
    private Pair<Integer, Integer> getColorsForMode() {
        int colorBackground;
        int colorText;

        if (modoDisplay > MODO_NORMAL) {
            colorBackground = 0xFF000000; // preto
            colorText = 0xFFFFFFFF;       // branco
        } else {
            colorBackground = 0xFFFFFFFF; // branco
            colorText = 0xFF000000;       // preto
        }

        return new Pair<>(colorBackground, colorText);
    }


    @Override
    public int IInicializaDisplay() {

        // Recycles and clears the text bitmap so the next IApresentaTexto allocates a fresh one.
        if (bitmapTexto != null && !bitmapTexto.isRecycled()) {
            bitmapTexto.recycle();
        }
        bitmapTexto = null;

        // configLcd(3) is sent only if configLcd(0) returned 0; the first non-zero status is
        // returned unchanged and then mapped to -1 by the caller.
        Callable<Integer> limpaDisplay = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try{
                    int result = conM11.getPrinterService().configLcd(0);

                    if (result != 0) {
                        return result;
                    }

                    return conM11.getPrinterService().configLcd(3);
                }catch (RemoteException e){
                    e.printStackTrace();
                    return -1;
                }
            }
        };

        try {
            Future<Integer> future = singleThreadExecutor.submit(limpaDisplay);
            // get blocks until the worker finishes, so the method stays synchronous even though
            // the work runs on the executor thread.
            int result = future.get();
            return result == 0 ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int IReinicializaDisplay() {

        // Sends 3, 2 and 1 with 100 ms pauses between them; the statuses of the first two calls
        // are ignored, and only the last one decides the result.
        Callable<Integer> reInicializaDisplay = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                try{
                    conM11.getPrinterService().configLcd(3);
                    Thread.sleep(100);
                    conM11.getPrinterService().configLcd(2);
                    Thread.sleep(100);
                    return conM11.getPrinterService().configLcd(1);

                }catch (RemoteException | InterruptedException e){
                    e.printStackTrace();
                    return -1;
                }
            }
        };

        Future<Integer> future = singleThreadExecutor.submit(reInicializaDisplay);

        try {
            int result = future.get();
            return result == 0 ? 0 : -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    @Override
    public int IApresentaImagemDisplay(Bitmap bitmap) {

        int M11_FALHA = -1, M11_SUCESSO = 0;

        if(bitmap == null){
            Log.e(TAG, "Erro na apresentação de imagem M11. Bitmap nulo");
            return M11_FALHA;
        }

        // Converts on the caller's thread before submitting, so the task works on the new
        // black-and-white copy; unlike the path overload, this bitmap is not scaled to the display
        // size.
        Bitmap bitmapEmEscalaCinza = toBlackAndWhite(bitmap);

        Callable<Integer> tarefaApresentaImagem = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    // If the preparatory configLcd(0) returns non-zero, that status is returned
                    // and showLcdBitmap is skipped.
                    int status = conM11.getPrinterService().configLcd(0);
                    if (status == 0) {
                        //apresenta imagem e retorna o resultado da operação
                        return conM11.getPrinterService().showLcdBitmap(bitmapEmEscalaCinza);
                    }
                    return status;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return M11_FALHA;
                }
            }
        };

        Future<Integer> future = singleThreadExecutor.submit(tarefaApresentaImagem);

        try {
            //aguarda o resultado da tarefa
            Integer resultado = future.get();
            // Any non-zero status from the service becomes M11_FALHA.
            return (resultado == 0) ? M11_SUCESSO : M11_FALHA;
        } catch (Exception e) {
            e.printStackTrace();
            return M11_FALHA;
        }
    }

    @Override
    public int IApresentaImagemDisplay(String pathImagemPNG) {

        int M11_FALHA = -1, M11_SUCESSO = 0;

        // A null path throws NullPointerException here, before any check, and it is not caught.
        File imagePNG = new File(pathImagemPNG);

        Log.i(TAG, "Parâmetros : ApresentaImagemDisplay - GETPATH(" + imagePNG.getAbsolutePath() + ")");

        if (!imagePNG.isFile()) {
            Log.i(TAG, "Arquivo não existe no caminho especificado (" + imagePNG.getAbsolutePath() + ")");
            return M11_FALHA;
        }

        // decodeFile returns null for content it cannot decode as an image, and the next check
        // rejects that case.
        decodedImage = BitmapFactory.decodeFile(imagePNG.getPath());

        Bitmap bitmap;

        if (decodedImage == null){ Log.i(TAG, "Bitmap Nulo"); return M11_FALHA; }

        // Scaling ignores the aspect ratio, with filtering on: for example, a 640x640 image
        // becomes 320x240 and is squashed vertically.
        bitmap = Bitmap.createScaledBitmap(decodedImage, LARGURA_DISPLAY, ALTURA_DISPLAY, true);

        // Converte o bitmap para preto e branco
        Bitmap IMAGEM = toBlackAndWhite(bitmap);

        Callable<Integer> tarefaApresentaImagemDisplay = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    int status = conM11.getPrinterService().configLcd(0);
                    if (status == 0) {
                        return conM11.getPrinterService().showLcdBitmap(IMAGEM);
                    }
                    // Returns the non-zero configLcd(0) status without showing the image, and the
                    // caller maps it to -1.
                    return status;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return M11_FALHA;
                }
            }
        };

        Future<Integer> future = singleThreadExecutor.submit(tarefaApresentaImagemDisplay);

        try {
            Integer resultado = future.get();
            return resultado == 0 ? M11_SUCESSO : M11_FALHA;
        } catch (Exception e) {
            e.printStackTrace();
            return M11_FALHA;
        }

    }

    @Override
    public int IApresentaTextoColorido(String texto, int id, int tamanhoFonte, int posicaoY, int posicaoX, String cor) {
        // Colored text is not offered on this display, so the call only logs a warning and returns
        // -1.
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return -1;
    }

    @Override
    public int IApresentaQRCode(String conteudo, int tamanhoQrCode, int posicaoY, int posicaoX) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = null;
        try {
            // Asks for 320x240. ZXing keeps the code square and centres it with white margins, so
            // the matrix is exactly 320x240 whenever the content fits and larger when it needs
            // more modules.
            bitMatrix = multiFormatWriter.encode(conteudo, BarcodeFormat.QR_CODE, LARGURA_DISPLAY, ALTURA_DISPLAY);
        } catch (WriterException | IllegalArgumentException e) {
            // Content that cannot be encoded, such as content too long for a QR code or none at
            // all, returns -1 like every other failure.
            return -1;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels are stored in row-major order, index y * width + x, as setPixels below expects
        // with a stride equal to width.
        int pixels[] = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        // This bitmap is not passed through toBlackAndWhite because each pixel is already pure
        // black or pure white.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        Callable<Integer> tarefaApresentaQRCode = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                try {
                    // Follows the same rule as the image tasks: showLcdBitmap runs only when
                    // configLcd(0) returned 0.
                    int resultado = conM11.getPrinterService().configLcd(0);
                    if (resultado == 0) {
                        return conM11.getPrinterService().showLcdBitmap(bitmap);
                    }
                    return resultado;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        };

        // Executa a tarefa apresentar QRCODE usando o ExecutorService
        Future<Integer> future = singleThreadExecutor.submit(tarefaApresentaQRCode);

        try {
            // Retorna o resultado da tarefa concluida
            Integer resultado = future.get();
            // Trata o resultado retornado
            return (resultado == 0) ? 0 : -1;
        } catch (Exception e) {
            // Exceções lançadas imprimem o erro e retornam -1
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int IApresentaTexto(String texto, int tamanho, int posY, int posX) {
        final int M11_FALHA = -1;
        final int M11_SUCESSO = 0;

        // Validação dos parâmetros
        if (tamanho < 0 || tamanho > 40) {
            // All limits are inclusive: tamanho 0 to 40, and posX and posY 0 to 50. The first
            // value found out of range is logged and fails the call before any drawing.
            Log.e(TAG, "tamanho deve estar entre 0 e 40. Valor recebido: " + tamanho);
            return M11_FALHA;
        }
        if (posX < 0 || posX > 50) {
            Log.e(TAG, "posX deve estar entre 0 e 50. Valor recebido: " + posX);
            return M11_FALHA;
        }
        if (posY < 0 || posY > 50) {
            Log.e(TAG, "posY deve estar entre 0 e 50. Valor recebido: " + posY);
            return M11_FALHA;
        }

// Cria o bitmap se necessário
        if (bitmapTexto == null) {
            // Allocated once and reused; drawColor below repaints the whole background on every
            // call, so only the latest text remains in the frame.
            bitmapTexto = Bitmap.createBitmap(LARGURA_DISPLAY, ALTURA_DISPLAY, Bitmap.Config.ARGB_8888);
        }

// Configura o Canvas para desenhar o texto
        Canvas cv = new Canvas(bitmapTexto);

// Configura a variável Paint para ajustar o texto
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

// Obtem as cores baseadas no modo de exibição (invertido ou não)
        Pair<Integer, Integer> colors = getColorsForMode();
        // The Pair holds boxed Integers, which are unboxed here into plain color ints.
        int colorBackground = colors.first;
        int colorText = colors.second;

// Preenche o background do bitmap com a cor apropriada
        cv.drawColor(colorBackground);

// Configura a cor do texto
        paint.setColor(colorText);

// Configura o tamanho do texto
        paint.setTextSize((tamanho + 10) * 2);
// Fonte do texto
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The text size is (tamanho + 10) * 2 pixels, so tamanho 0 gives 20 and 40 gives 100. The
        // metrics are read after the size and typeface are set because the ascent depends on both.
        // posY scales by 3.5 px and posX by 5 px: posY 10 puts the text top at 35, and the maximum
        // 50 reaches 175 down and 250 across.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

// drawText desenha o texto com a linha de base na posição Y;
// subtrair o ascent faz o topo do texto ficar na posição Y calculada.
        float adjustedY = posY * 3.5F - fontMetrics.ascent;

// Desenha o texto no canvas
        cv.drawText(texto, posX * 5, adjustedY, paint);

        // Thresholds the anti-aliased edges of the text, so the frame sent holds only black and
        // white pixels.
        Bitmap bitmap = toBlackAndWhite(bitmapTexto);

// Tarefa para apresentar o texto no display utilizando o ExecutorService
        Callable<Integer> tarefaApresentaTextoDisplay = new Callable<Integer>() {
            @Override
            public Integer call() {
                try {
                    // A non-zero configLcd(0) status is returned directly, and the text bitmap is
                    // not shown.
                    int status = conM11.getPrinterService().configLcd(0);
                    if (status != 0) {
                        return status;
                    }
                    return conM11.getPrinterService().showLcdBitmap(bitmap);
                } catch (RemoteException e) {
                    Log.e(TAG, "Erro no serviço da display", e);
                    return M11_FALHA;
                }
            }
        };

// Executa a tarefa usando o ExecutorService e obtém a resposta através de uma variável Future
        Future<Integer> future = singleThreadExecutor.submit(tarefaApresentaTextoDisplay);

// Trata a resposta da operação
        try {
            int resultado = future.get();
            return resultado == 0 ? M11_SUCESSO : M11_FALHA;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the caller's stack can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            Log.e(TAG, "Tarefa (Apresenta Texto M11) interrompida", e);
            return M11_FALHA;
        } catch (ExecutionException e) {
            // ExecutionException wraps any unchecked exception thrown inside the task.
            Log.e(TAG, "Erro durante execução da tarefa (Apresenta Texto M11)", e);
            return M11_FALHA;
        }
    }


    /**
     * Builds a new bitmap of the same size. Pixels with alpha 0 stay fully transparent; the rest
     * become black when the gray value 0.3R + 0.59G + 0.11B is under 128 and white otherwise,
     * keeping their alpha. Pure red (255,0,0) gives 76 and turns black, while pure green gives 150
     * and turns white.
     */
    public Bitmap toBlackAndWhite(Bitmap bmp) {
        int widthImagePNG = bmp.getWidth();
        int heightImagePNG = bmp.getHeight();

        // Cria novo bitmap para o resultado
        Bitmap bmpMonocromatico = Bitmap.createBitmap(widthImagePNG, heightImagePNG, Bitmap.Config.ARGB_8888);
        int corfundo, cor, alpha, newPixel;

        // Processa cada pixel
        for (int y = 0; y < heightImagePNG; ++y) {
            for (int x = 0; x < widthImagePNG; ++x) {
                // Reads and writes one pixel per call, so a 320x240 frame takes 76,800 getPixel
                // and 76,800 setPixel calls.
                cor = bmp.getPixel(x, y);
                alpha = Color.alpha(cor);

                // Se completamente transparente, mantém transparente
                if (alpha == 0) {
                    bmpMonocromatico.setPixel(x, y, 0);
                    continue;
                }

                // Converte para escala de cinza
                int grayTone = (int)(0.3 * Color.red(cor) + 0.59 * Color.green(cor) + 0.11 * Color.blue(cor));

                // Define a cor final baseada no tom de cinza
                corfundo = (grayTone < 128) ? Color.BLACK : Color.WHITE;

                // Preserva o componente alpha original
                newPixel = Color.argb(alpha, Color.red(corfundo),
                        Color.green(corfundo), Color.blue(corfundo));

                bmpMonocromatico.setPixel(x, y, newPixel);
            }
        }

        return bmpMonocromatico;
    }

    /*******************************************************************************************************************************/
    /************************************************** FUNÇÕES NÃO SUPORTADAS *****************************************************/
    /***************************************************** NÃO ALTERAR CÓDIGOS *****************************************************/
    /*******************************************************************************************************************************/

    @Override
    public void IInicializaLayoutPagamento(String subtotal, String desconto, String total) {
        // Each operation in this section only logs a warning and, where it returns a value,
        // returns -1, except for the connection pair and SetModoInvertido below.
        Log.w(TAG, "Dispositivo não suporta esta função.");
    }

    @Override
    public void IApresentaListaCompras(String descricao, String valor) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
    }

    @Override
    public int IAdicionaFormaPagamento(int tipoPagamento, String valor) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return -1;
    }

    @Override
    public int ICarregaImagemDisplay(String nomeArquivo, String caminhoArquivo, int largura, int tipo) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return -1;
    }

    @Override
    public int IApresentaImagemDisplay(String nomeArquivo, int posicaoY, int posicaoX, int tipo) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return -1;
    }

    @Override
    public int IAbreConexaoDisplay() {
        // Opens the connection with the Activity from the latest non-null construction and returns
        // the connection's result code unchanged.
        return conM11.abrir(mActivity);
    }

    @Override
    public int IDesconectarDisplay() {
        // Closes the connection and returns the result code from fechar as it is.
        return conM11.fechar();
    }

    @Override
    public int IObtemVersaoFirmware() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return -1;
    }

    @Override
    public boolean IObtemConexao() {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return false;
    }

    @Override
    public int SetModoInvertido(int modoInvertido) {
        // Stores the mode, which affects only later IApresentaTexto calls, and returns the stored
        // value rather than a success code.
        modoDisplay = modoInvertido;
        Log.d("DisplayM11_ANDROID", "Modo de display alterado para: " +
                (modoInvertido == MODO_NORMAL ? "NORMAL" : "INVERTIDO") +
                " (" + modoInvertido + ")");
        return modoDisplay;
    }
}
