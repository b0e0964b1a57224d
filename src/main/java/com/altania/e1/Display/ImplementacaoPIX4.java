/*
 * Drives a display device through Dsp280API to carry out the DisplayGenerico operations:
 * connecting, initialising and restarting the device, uploading and showing images, drawing
 * coloured text and QR codes, reading the firmware version, and laying out a shopping list and a
 * payment summary. The device objects and the Context are static and are created only by the first
 * constructor, so every instance shares one device. Most operations first call ValidaFunction,
 * which fails unless the device is connected. They then check their parameters against the screen
 * ranges, call the device and record the outcome in the static result. The list and payment
 * screens keep per-instance state across calls, and IAdicionaFormaPagamento needs a prior
 * IInicializaLayoutPagamento.
 */
package com.altania.e1.Display;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralveza.commands.DeviceAPI;
import com.ralveza.commands.Dsp280API;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Integer methods return SUCESSO (0) or FALHA (-1). IObtemVersaoFirmware is the one exception: on
 * success it returns the version value itself.
 */
public class ImplementacaoPIX4 extends DisplayGenerico {
    private static final String TAG = "PIX4_Biblioteca_ANDROID";
    /**
     * Static, so it holds the last outcome written by any instance's call, not just this one's.
     */
    static int result;
    private static final int SUCESSO = 0;
    private static final int FALHA = -1;
    /**
     * Besides holding the Context, a non-null value marks that mDsp and mDeviceAPI have already
     * been created.
     */
    private static Context localContext;
    private static Dsp280API mDsp;
    private static DeviceAPI mDeviceAPI;
    /**
     * Numbers the images sent by the Bitmap overload as P1.jpg, P2.jpg and so on. It advances only
     * after a successful show, so a failed attempt reuses the same name.
     */
    private static int contFile = 1;
    private static final DecimalFormat df = new DecimalFormat("0.00");
    Thread thread;
    private String serialPort = "USB";
    private int serialBaudrate = 9600;
    private int serialFlag = 0;
    /**
     * Running sum of every price added to the list. It carries across page breaks and is reset
     * only by IInicializaDisplay.
     */
    double valorTotal = 0;
    int quantidade = 0;
    /**
     * Count of items on earlier, cleared pages. After one full page of 11 it is 11, so the next
     * item is numbered 12.
     */
    int controle = 0;

    /**
     * Label of the last payment drawn. Only an immediate repeat of that label is rejected.
     */
    String ultimo = "";
    boolean finalizaVenda = false;
    int posicao = 158;
    int id = 8;
    /**
     * Rows on the current page, each {name padded to 15 characters, price string as given}.
     */
    List<String[]> produtos = new ArrayList<>();
    Handler showHandler = new NoLeakHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            // Only what values 0 and 1 are logged; any other message is ignored.
            switch (msg.what) {
                case SUCESSO:
                    Log.i(TAG, "Conexão Bem sucedida");
                    break;
                case 1:
                    Log.i(TAG, "Falha na Conexão");
                    break;
            }
        }
    };

    /**
     * Later instances reuse the first device objects, and the Context passed to them is ignored.
     */
    public ImplementacaoPIX4(Context contexto) {
        if (ImplementacaoPIX4.localContext == null) {
            mDsp = new Dsp280API(contexto);
            mDeviceAPI = new DeviceAPI(contexto);
            ImplementacaoPIX4.localContext = contexto;
        }


    }

    @Override
    public int IAbreConexaoDisplay() {

        try {
            // Drops any existing link so that connect starts from a closed state.
            if (mDsp != null) {
                mDsp.disconnect();
            }
            // The connect runs on a worker thread, but join() keeps the caller blocked until it
            // ends. An interrupted join lands in the catch and returns FALHA.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mDsp.connect(serialPort, serialBaudrate, serialFlag);
                }
            });
            thread.start();
            thread.join();

        } catch (Exception e) {
            Log.e(TAG, "Erro na abertura de conexão PIX4 " + e.getMessage());
            return FALHA;
        }

        // Success is judged by isConnect() after the thread ends, not by anything connect itself
        // returns.
        if (mDsp.isConnect()) {
            Log.i(TAG, "Conexão com PIX4 realizada com sucesso");
            result = SUCESSO;
        } else {
            Log.e(TAG, "Nao foi possivel realizar conexão com PIX4");
            result = FALHA;
        }
        return result;

    }

    @Override
    public int IInicializaDisplay() {

        // ValidaFunction returns true when the device is unusable.
        if (ValidaFunction()) return FALHA;

        // Clears the shopping-list state so that the next list starts from item 1 with a zero
        // total.
        if (produtos.size() != 0) {
            produtos.clear();
            quantidade = 0;
            controle = 0;
            valorTotal = 0;
        }

        if (mDsp.DSP_Init()) {
            Log.i(TAG, "Display inicializado com sucesso");
            result = SUCESSO;
        } else {
            Log.e(TAG, "Não foi possivel inicializar o Display");
            result = FALHA;
        }

        return result;
    }

    @Override
    public int IReinicializaDisplay() {

        if (ValidaFunction()) return FALHA;

        if (mDsp.DSP_Restart()) {
            Log.i(TAG, "Display reinicializado com Sucesso");
            result = SUCESSO;
        } else {
            Log.e(TAG, "Erro na reinicialização do Display");
            result = FALHA;
        }

        return result;
    }

    @Override
    public int IApresentaImagemDisplay(Bitmap image) {

        int result;

        String imageName = "P" + contFile + ".jpg";

        // This overload skips ValidaFunction itself; the upload and show calls below perform it.
        if (image == null) {
            Log.e(TAG, "Erro ao apresentar imagem no IMIN, objeto bitmap nulo");
            return FALHA;
        }
        // The bitmap is written to cache/images/image.jpg, which is overwritten on each call. It
        // is PNG-encoded, and the quality value 100 has no effect for PNG.
        File dir = new File(localContext.getCacheDir(), "images");
        dir.mkdirs();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(dir + "/image.jpg");
            image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

            // Uploads at 320x480 and then shows the image at the origin in mode 0. If the upload
            // fails, its FALHA is returned without touching the static result.
            result = ICarregaImagemDisplay(imageName, dir.getAbsolutePath() + "/image.jpg", 320, 480);
            if (result == SUCESSO) {
                result = IApresentaImagemDisplay(imageName, 0, 0, 0);

                if (result == SUCESSO) {
                    Log.e(TAG, "Imagem apresentada com sucesso ");
                    contFile++;
                    ImplementacaoPIX4.result = SUCESSO;
                } else {
                    Log.e(TAG, "Falha na apresentação da imagem ");
                    ImplementacaoPIX4.result = FALHA;
                }
            }


            return result;

        } catch (Exception e) {
            Log.e(TAG, "Falha na apresentação da imagem(Bitmap) " + e.getMessage());
            return FALHA;
        }
    }

    @Override
    public int IApresentaImagemDisplay(String caminho) {


        if (ValidaFunction()) return FALHA;

        if (caminho.isEmpty()) {
            Log.e(TAG, "Parâmetro caminho não pode ser vazio ");
            return FALHA;
        }

        // Always uses the device name P1.jpg, unlike the Bitmap overload with its counter.
        result = ICarregaImagemDisplay("P1.jpg", caminho, 320, 480);

        if (result == SUCESSO) {
            result = IApresentaImagemDisplay("P1.jpg", 0, 0, 0);

            if (result == SUCESSO) {
                Log.i(TAG, "Imagem apresentada com sucesso ");
                ImplementacaoPIX4.result = SUCESSO;
            } else {
                Log.e(TAG, "Falha na apresentação da imagem ");
                ImplementacaoPIX4.result = FALHA;
            }

        }

        return result;

    }

    @Override
    public int IApresentaImagemDisplay(String fileName, int posicaoY, int posicaoX, int mode) {

        if (ValidaFunction()) return FALHA;

        // Clamps mode to 0 or 1: 5 becomes 1 and -2 becomes 0.
        if (mode < 0) {
            mode = 0;
        }
        if (mode > 1) {
            mode = 1;
        }

        // posicaoY must be within 0–450 and posicaoX within 0–300. The device takes posicaoX first.
        if (posicaoY < 0 || posicaoY > 450) {
            Log.e(TAG, "Parâmetro posY fora do especificado " + posicaoY);
            return FALHA;
        }

        if (posicaoX < 0 || posicaoX > 300) {
            Log.e(TAG, "Parâmetro posX fora do especificado " + posicaoX);
            return FALHA;
        }

        if (fileName.isEmpty()) {
            Log.e(TAG, "Parâmetro fileName não pode ser vazio  [" + fileName + "]");
            return FALHA;
        }

        if (mDsp.DSP_ShowPicture(fileName, posicaoX, posicaoY, mode)) {

            Log.i(TAG, "Apresentação de imagem executada com sucesso ");
            result = SUCESSO;
        } else {
            Log.e(TAG, "Não foi possível executar a apresentação de imagem ");
            result = FALHA;
        }
        return result;
    }

    @Override
    public int IObtemVersaoFirmware() {

        if (ValidaFunction()) return FALHA;

        // Any nonzero value is returned as the version itself; 0 is turned into FALHA.
        result = mDsp.DSP_GetFirmwareVersion_LCD();

        if (result != 0) {
            Log.i(TAG, "Versão de Firmware Atual: [ " + result + " ]");
        } else {
            Log.e(TAG, "Não foi possível obter a versão do firmware");
            result = FALHA;
        }

        return result;
    }

    @Override
    public int IApresentaTextoColorido(String message, int line, int fontSize, int posicaoY, int posicaoX, String color) {

        if (ValidaFunction()) return FALHA;

        // The colour must pass the hex pattern before cor converts it.
        if (!ValidaHexadecimalColor(color)) {
            Log.e(TAG, "Parâmetro hexadecimal fora do especificado");
            return FALHA;
        }

        int colorValue = cor(color);

        // Text lines run from 1 to 19. The shopping list uses 1–14 for rows and 17–19 for its
        // footer.
        if (line < 1 || line > 19) {
            Log.e(TAG, "Parâmetro idTexto fora do especificado");
            return FALHA;
        }

        if (fontSize < 10 || fontSize > 50) {
            Log.e(TAG, "Tamanho do texto fora do especificado");
            return FALHA;
        }

        if (posicaoY < 0 || posicaoY > 450) {
            Log.e(TAG, "Parâmetro posY fora do especificado " + posicaoY);
            return FALHA;
        }

        if (posicaoX < 0 || posicaoX > 300) {
            Log.e(TAG, "Parâmetro posX fora do especificado " + posicaoX);
            return FALHA;
        }

        // The static result is set only on success; a failure leaves its previous value in place.
        if (mDsp.DSP_ShowColorText(message, line, fontSize, posicaoX, posicaoY, colorValue)) {
            Log.i(TAG, "Apresentação de texto executada com sucesso ");
            result = SUCESSO;
            return SUCESSO;
        } else {
            Log.e(TAG, "Falha ao Apresentar Texto");
            return FALHA;
        }
    }

    @Override
    public int IApresentaQRCode(String content, int spaceBetweenElements, int posicaoY, int posicaoX) {

        if (ValidaFunction()) return FALHA;

        if (content.isEmpty()) {
            Log.e(TAG, "Dado do QRCODE não pode ser vazio ");
            return FALHA;
        }

        // The QR spacing must lie between 15 and 255.
        if (spaceBetweenElements < 15 || spaceBetweenElements > 255) {
            Log.e(TAG, "Tamanho qrCode fora do especificado " + spaceBetweenElements);
            return FALHA;
        }

        if (posicaoY < 0 || posicaoY > 450) {
            Log.e(TAG, "Parâmetro posY fora do especificado " + posicaoY);
            return FALHA;
        }

        if (posicaoX < 0 || posicaoX > 300) {
            Log.e(TAG, "Parâmetro posX fora do especificado " + posicaoX);
            return FALHA;
        }

        if (mDsp.DSP_ShowQrCode(content, spaceBetweenElements, posicaoX, posicaoY)) {
            Log.i(TAG, "Apresentação do QRcode executada com sucesso");
            result = SUCESSO;
            return SUCESSO;
        } else {
            Log.e(TAG, "Erro na apresentação do QrCode");
            return FALHA;
        }
    }

    @Override
    public boolean IObtemConexao() {
        // Reports the state directly rather than through ValidaFunction, so it needs no connection
        // and does no logging.
        if (mDsp != null) {
            return mDsp.isConnect();
        } else {
            return false;
        }
    }

    @Override
    public int IDesconectarDisplay() {


        if (ValidaFunction()) return FALHA;

        // Returns SUCESSO whichever way disconnect goes. Only the log and the static result
        // differ.
        if (mDsp.disconnect() == SUCESSO) {
            Log.i(TAG, "Display desconectado com Sucesso");
        } else {
            Log.e(TAG, "Não foi possível desconectar o display");
            result = FALHA;
        }
        return SUCESSO;
    }

    @Override
    public int IApresentaTexto(String message, int line, int fontSize, int column) {
        // The device call is never made; the method logs and returns FALHA.
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    @Override
    public int SetModoInvertido(int mode) {
        Log.w(TAG, "Dispositivo não suporta esta função.");
        return FALHA;
    }

    /**
     * Holds the instance through a WeakReference, so a queued message does not keep the display
     * object reachable.
     */
    private static class NoLeakHandler extends Handler {

        WeakReference<ImplementacaoPIX4> wf;

        private NoLeakHandler(ImplementacaoPIX4 implementacaoPIX4) {
            this.wf = new WeakReference<>(implementacaoPIX4);
        }
    }

    @Override
    public void IApresentaListaCompras(String produto, String precoAtual) {

        // Formats with two decimals, e.g. 12.5 becomes "12.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (ValidaFunction()) return;

        if (produto.isEmpty()) {
            Log.e(TAG, "Parâmetro descrição não pode ser vazio ");
            return;
        }

        // Prices must have either no decimals or exactly two: "1.50" passes and "1.5" fails.
        if (!Valida_Dec_1302(precoAtual)) {
            Log.e(TAG, "Nao foi possivel finalizar operação, valor fora do especificado");
            return;
        }

        double valor = Double.parseDouble(precoAtual);

        // Added before any page break, so the total spans all pages.
        valorTotal += valor;


        // The header is redrawn on every call, even when the screen is not cleared.
        IApresentaTextoColorido("Pré-Venda", 1, 22, 0, 10, "#005344");
        IApresentaTextoColorido("#  Produto          R$", 2, 22, 30, 10, "#005344");
        IApresentaTextoColorido("────────────────────────────────", 3, 22, 50, 0, "#005344");

        // A page holds 11 rows. When the 12th arrives, the screen is reset with DSP_Init, the
        // numbering offset grows by 11, and the header is drawn again.
        if (produtos.size() >= 11) {
            controle += 11;
            mDsp.DSP_Init();
            produtos.clear();

            IApresentaTextoColorido("Pré-Venda", 1, 22, 0, 10, "#005344");
            IApresentaTextoColorido("#  Produto          R$", 2, 22, 30, 10, "#005344");
            IApresentaTextoColorido("────────────────────────────────", 3, 22, 50, 0, "#005344");

        }

        String valorFormatado;

        // Names longer than 15 characters are cut without trimming. Shorter ones are trimmed and
        // right-padded to 15.
        if (produto.length() > 15) {
            valorFormatado = produto.substring(0, 15);
        } else {
            valorFormatado = String.format("%-15s", produto.trim());
        }


        produtos.add(new String[]{valorFormatado, precoAtual});


        int x = 80;
        int ind = 4;
        for (int i = 0; i < produtos.size(); i++) {
            quantidade = i + 1 + controle;
            // Item number left-aligned in 3 characters, then the name in 15 and the price
            // right-aligned in 6.
            IApresentaTextoColorido(String.format("%-3s %-15s %6s", Integer.toString(quantidade).trim(), produtos.get(i)[0].trim(), produtos.get(i)[1].trim()), ind, 20, x, 0, "#005344");
            x += 28;
            ind++;
        }
        IApresentaTextoColorido("────────────────────────────────", 19, 22, 400, 0, "#005344");
        IApresentaTextoColorido("Quantidade : " + quantidade, 17, 22, 420, 0, "#005344");
        IApresentaTextoColorido("Valor Total: " + decimalFormat.format(valorTotal), 18, 22, 450, 0, "#005344");

    }

    @Override
    public void IInicializaLayoutPagamento(String subTotal, String descontoTotal, String totalAPagar) {


        if (ValidaFunction()) return;

        // The payment cursor is reset before validation, so a rejected call still clears earlier
        // payment state.
        ultimo = "";
        posicao = 158;
        id = 8;
        List<String> listPagamento = new ArrayList<>();

        if (!Valida_Dec_1302(subTotal) || !Valida_Dec_1302(descontoTotal) || !Valida_Dec_1302(totalAPagar)) {
            Log.e(TAG, "Nao foi possivel finalizar operação, valor fora do especificado");
            return;
        }

        listPagamento.add(subTotal);
        listPagamento.add(descontoTotal);
        listPagamento.add(totalAPagar);
        IApresentaTextoColorido("Finalizando Venda", 1, 30, 10, 10, "#000000");
        IApresentaTextoColorido("───────────────────────────────────────────", 2, 30, 35, 0, "#000000");

        finalizaVenda = true;

        String[] tipo = new String[]{"Sub-Total", "Descontos", "Total-Pagar"};

        int posY = 40;
        int line = 3;
        for (int i = 0; i < 3; i++) {
            posY += 30;
            IApresentaTextoColorido(String.format("%-11s %10s", tipo[i].trim(), listPagamento.get(i).trim()), line, 23, posY, 5, "#000000");
            line = line + 1;
        }

        IApresentaTextoColorido("───────────────────────────────────────────", 7, 30, 158, 0, "#000000");

    }

    @Override
    public int IAdicionaFormaPagamento(int tipo, String valorPago) {
        // tipo 1 to 4 selects Dinheiro, Crédito, Débito or PIX through index tipo-1.
        String[] valores = new String[]{"Dinheiro", "Crédito", "Débito", "PIX", "Outros"};

        if (!Valida_Dec_1302(valorPago)) {
            Log.e(TAG, "Nao foi possivel finalizar operação, valor fora do especificado");
            return FALHA;
        }

        // Rejected until IInicializaLayoutPagamento has set the flag.
        if (!finalizaVenda) {
            Log.e(TAG, "Nao existe operação de finalizar venda ");
            return FALHA;
        }

        if (tipo < 1 || tipo > 4) {
            Log.e(TAG, "Tipo de pagamento fora do especificado ");
            return FALHA;
        }

        // Both sides come from the same string literals, so the identity check matches when the
        // same type repeats. Only the previous type is compared, so the sequence 1, 2, 1 is
        // accepted.
        if (ultimo == valores[tipo - 1]) {
            Log.e(TAG, "Tipo de pagamento já adicionado ");
            return FALHA;
        }

        // Each payment moves down 30 units and one text line. ultimo is updated, and the move kept,
        // only when the row is drawn.
        posicao += 30;
        id += 1;

        if (IApresentaTextoColorido(String.format("%-11s %10s", valores[tipo - 1].trim(), valorPago.trim()), id, 23, posicao, 5, "#000000") == SUCESSO) {
            Log.e(TAG, "Forma de Pagamento adicionado com sucesso ");
            ultimo = valores[tipo - 1];
        } else {
            Log.e(TAG, "Não foi possível adicionar a forma de pagamento ");
            posicao -= 30;
            id -= 1;
            return FALHA;
        }

        return SUCESSO;


    }

    @Override
    public int ICarregaImagemDisplay(String fileName, String imagePath, int width, int height) {

        // A one-element array lets the worker thread hand its result back. join() makes the read
        // safe. It starts at FALHA, so a worker that dies before setting it reports failure.
        final int[] retorno = {FALHA};

        // The File is built before the checks so that its path can be logged for every call.
        File file = new File(imagePath);
        Log.i(TAG, "Parâmetros : GETPATH(" + file.getPath() + ")");

        if (ValidaFunction()) {
            return FALHA;
        }

        if (fileName.isEmpty()) {
            Log.e(TAG, "Parâmetro fileName não pode ser vazio  [" + fileName + "]");
            return FALHA;
        }

        // Only an existing regular file passes; a directory or a missing path fails.
        if (!file.isFile()) {
            Log.i(TAG, "Arquivo não existe no caminho especificado (" + file.getPath() + ")");
            return FALHA;
        }


        try {
            // The upload runs on a worker thread that is joined at once. Its int result is
            // compared with SUCESSO, and the device buffer is cleared only after a successful
            // upload.
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (mDsp.DSP_UploadPicture(fileName, file.getPath(), width, height) == SUCESSO) {
                        Log.i(TAG, "Upload de imagem realizado com sucesso");
                        retorno[0] = SUCESSO;
                        mDsp.clearbuffer();
                    } else {
                        Log.e(TAG, "Falha no upload da imagem");
                        retorno[0] = FALHA;
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
            Log.e(TAG, "Não foi possível realizar a operação de Upload de Imagem" + e.getMessage());
            return FALHA;
        }
        return retorno[0];
    }

    /**
     * Returns true, meaning do not proceed, when the device is absent or not connected.
     */
    private boolean ValidaFunction() {
        if (mDsp == null || !mDsp.isConnect()) {
            Log.e(TAG, "Não foi possível concluir a operação, objeto nulo ou display desconectado ");
            return true;
        }
        return false;
    }

    public boolean Valida_Dec_1302(String precoAtual) {
        // matches() needs the whole string to fit: "0", "0.dd", or 1–13 digits without a leading
        // zero and with an optional two-digit fraction. "0.5" and "01" fail; "1234.56" passes.
        Pattern pattern = Pattern.compile("0|0\\.[0-9]{2}|[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?");
        return pattern.matcher(precoAtual).matches();
    }

    public boolean ValidaHexadecimalColor(String hexadecimal) {

        // An empty string would fail the pattern anyway; this branch only adds its own log
        // message.
        if (hexadecimal.isEmpty()) {
            Log.e(TAG, "Parâmetro hexadecimal vazio");
            return false;
        }

        // Accepts #RRGGBB or #RGB in either case, such as "#005344" above. A value without the
        // leading # fails.
        Pattern pattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");

        return pattern.matcher(hexadecimal).matches();
    }
}
