package com.altania.e1.Core;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;

public class Utils {

    private Context mContext = null;
    private static final String TAG = "UTILS KIOSK";
    private static KeyguardManager.KeyguardLock mKeyguardLock;

    // Modelos de dispositivo
    private static  final  String MINIPDV_M10   = "Pace_2_Lite";
    private static  final  String M11PRO        = "HM-1005";
    private static  final  String EP5855        = "Q2";

    private static final String XC_ACTION_POWER_KEY_ENABLE = "android.intent.action.ACTION_POWER_KEY_ENABLE";

    private static final String STATUS_BAR_GONE = "android.intent.action.STATUS_BAR_GONE";
    private static final String STATUS_BAR_VISIBLE = "android.intent.action.STATUS_BAR_VISIBLE";
    private static final String NAVIGATION_BAR_GONE = "android.intent.action.NAVIGATION_BAR_GONE";
    private static final String NAVIGATION_BAR_VISIBLE = "android.intent.action.NAVIGATION_BAR_VISIBLE";


    public Utils(Context context){

        if (context == null) {
            throw new IllegalArgumentException("Context não pode ser null!");
        }

        mContext = context;

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            // mKeyguardLock is static and made once, so every Utils disables and reenables the
            // same lock.
            if (mKeyguardLock == null) mKeyguardLock = keyguardManager.newKeyguardLock("lock");
        } else {
            Log.w( TAG, "KeyguardManager não disponível neste dispositivo" );
        }

    }

    private  void TelaBloqueio(boolean enable) {
        // false - desativa o keyguard   true - reativa o keyguard
        if (enable) {
            mKeyguardLock.reenableKeyguard();
        } else {
            mKeyguardLock.disableKeyguard();
        }
    }

    /**
     * Obtém uma instância do serviço MDM (dinamicamente, pois não está disponível no SDK padrão)
     */
    private Object getMdmObject() {
        Object mdm = mContext.getSystemService("mdmservice");
        if (mdm == null) {
            Log.w( TAG, "MDM Service não disponível neste dispositivo" );
        }
        return mdm;
    }

    /**
     * Desabilita a barra de status do dispositivo.
     */
    public void desabilitaBarraStatus() throws Exception {
        // The EP5855 model is identified by ro.wp.product.model. The other models are checked
        // through ro.product.device. Both values are trimmed because the comparison uses exact
        // equality.
        String model = getProperty("ro.wp.product.model", "");
        model = model.trim();

        if (model.equals(EP5855)) {
            setBarStatus(1); // atributo 0x1 = disable status bar no firmware.
        } else {
            String prop  = getProperty("ro.product.device", "");
            prop = prop.trim();

            if (prop.equals(MINIPDV_M10) ) {
                // On the M10 the keyguard is disabled together with hiding the status bar. Because
                // mKeyguardLock is static, this throws NullPointerException if no Utils ever
                // obtained a KeyguardManager.
                TelaBloqueio(false);
                sendBroadcast(STATUS_BAR_GONE);

            } else if (prop.equals(M11PRO)) {
                disableStatusBar();  // para m1 pro
            } else {
                throw new Exception("Dispositivo não suportado");
            }
        }
    }

    /**
     * Habilita a barra de status do dispositivo.
     */
    public void habilitaBarraStatus() throws Exception {
        String model = getProperty("ro.wp.product.model", "");
        model = model.trim();

        if (model.equals(EP5855)) {
            setBarStatus(0); // atributo 0x0 = enable status bar no firmware.
        } else {
            String prop  = getProperty("ro.product.device", "");
            prop = prop.trim();

            if (prop.equals(MINIPDV_M10)) {
                TelaBloqueio(true);
                sendBroadcast(STATUS_BAR_VISIBLE);
            } else if (prop.equals(M11PRO)) {
                enableStatusBar(); // para m1 pro
            } else {
                throw new Exception("Dispositivo não suportado");
            }
        }
    }

    /**
     * Desabilita a barra de navegação do dispositivo.
     */
    public void desabilitaBarraNavegacao() throws Exception {
        String prop  = getProperty("ro.product.device", "");
        prop = prop.trim();

        if (prop.equals(MINIPDV_M10) ) {
            sendBroadcast( NAVIGATION_BAR_GONE);
        } else if (prop.equals(M11PRO) ) {
            disableBackButton();
            disableHomeButton();
            disableTaskButton();
        } else {
            throw new Exception("Dispositivo não suportado");
        }
    }

    /**
     * Habilita a barra de navegação do dispositivo.
     */
    public void habilitaBarraNavegacao() throws Exception {
        String prop  = getProperty("ro.product.device", "");
        prop = prop.trim();

        if (prop.equals(MINIPDV_M10)) {
            sendBroadcast( NAVIGATION_BAR_VISIBLE);
        } else if (prop.equals(M11PRO)) {
            enableBackButton();
            enableHomeButton();
            enableTaskButton();
        } else {
            throw new Exception("Dispositivo não suportado");
        }
    }

    /**
     * Desabilita o botão Power do dispositivo.
     */
    public void desabilitaBotaoPower() {

        String prop  = getProperty("ro.product.device", "");
        prop = prop.trim();

        if (prop.equals(M11PRO)) {
            disablePowerKey();
        } else {
          // Every device other than M11PRO falls back to the power-key broadcast. So unlike the
          // bar methods, this method never throws for an unsupported device.
          setDisable(XC_ACTION_POWER_KEY_ENABLE, "powerkey");
        }
    }

    /**
     * Habilita o botão Power do dispositivo.
     */
    public void habilitaBotaoPower() {
        String prop  = getProperty("ro.product.device", "");
        prop = prop.trim();

        if (prop.equals(M11PRO)) {
            enablePowerKey();
        } else {
            setEnable(XC_ACTION_POWER_KEY_ENABLE, "powerkey");
        }
    }

    /**
     * Obtém a versão do firmware do dispositivo.
     * @return String versão do firmware
     */
    public String obtemVersaoFirmware() {
        return getProperty("ro.product.version", "");
    }

    /**
     * Obtém o número de série do dispositivo.
     * @return String número de série
     */
    public String obtemNumeroSerie() {
        return getProperty("ro.serialno", "");
    }

    /**
     * Define o comportamento da barra de status via reflection no método hideBars().
     */
    private void setBarStatus(int flags) {
        try {
            Object msgManager = mContext.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method hideBars = statusbarManager.getMethod("hideBars", int.class);
            // The system-service object is the receiver of hideBars. If the service is
            // unavailable, the invoke fails and only a stack trace is printed, so callers get no
            // error.
            hideBars.invoke(msgManager, flags);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Envia um broadcast para o sistema.
     * Utilizado para comandos como esconder ou mostrar a barra de status.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        mContext.sendBroadcast(intent);
    }

    /**
     * Obtém uma propriedade do sistema via reflection.
     */
    private static String getProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class, String.class);
            value = (String) method.invoke(cls, property, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means any failure in the reflective lookup yields
            // defaultValue. Even an unexpected exception is absorbed here.
            return value;
        }
    }

    /**
     * Envia um broadcast para ativar política.
     */
    private void setEnable(String action, String extra) {
        Intent intent = new Intent(action);
        // 0x01000000 is Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND. It lets manifest-declared
        // receivers get this implicit broadcast on newer Android versions.
        intent.addFlags(0x01000000); // inclui receptores em segundo plano
        intent.putExtra(extra, 1);
        mContext.sendBroadcast(intent);
    }

    /**
     * Envia um broadcast para desativar política.
     */
    private void setDisable(String action, String extra) {
        Intent intent = new Intent(action);
        intent.addFlags(0x01000000); // inclui receptores em segundo plano
        intent.putExtra(extra, 0);
        mContext.sendBroadcast(intent);
    }

    // MDM

    /**
     * Desabilita o botão Back via MDM.
     */
    private void disableBackButton() {
        setFeature("setBackButtonDisabled", true);
    }

    /**
     * Habilita o botão Back via MDM.
     */
    private void enableBackButton() {
        setFeature("setBackButtonDisabled", false);
    }

    /**
     * Desabilita o botão Home via MDM.
     */
    private void disableHomeButton() {
        setFeature("setHomeButtonDisabled", true);
    }

    /**
     * Habilita o botão Home via MDM.
     */
    private void enableHomeButton() {
        setFeature("setHomeButtonDisabled", false);
    }

    /**
     * Desabilita o botão Task via MDM.
     */
    private void disableTaskButton() {
        setFeature("setTaskButtonDisabled", true);
    }

    /**
     * Habilita o botão Task via MDM.
     */
    private void enableTaskButton() {
        setFeature("setTaskButtonDisabled", false);
    }

    /**
     * Desabilita a barra de status via MDM.
     */
    private void disableStatusBar() {
        setFeature("setStatusBarExpandPanelDisabled", true);
    }

    /**
     * Habilita a barra de status via MDM.
     */
    private void enableStatusBar() {
        setFeature("setStatusBarExpandPanelDisabled", false);
    }

    /**
     * Desabilita o botão Power via MDM.
     */
    private void disablePowerKey() {
        setFeature("setPowerKeyDisabled", true);
    }

    /**
     * Habilita o botão Power via MDM.
     */
    private void enablePowerKey() {
        setFeature("setPowerKeyDisabled", false);
    }

    /**
     * Método genérico para habilitar/desabilitar funcionalidades via MDM (por reflection).
     *
     * @param methodName Nome do método (ex: "setBackButtonDisabled")
     * @param disable    true para desabilitar, false para habilitar
     */
    private void setFeature(String methodName, boolean disable) {
        // Every failure, including a missing MDM service or method, is only logged. The public
        // enable and disable methods therefore return normally even when nothing changed on the
        // device.
        try {
            Object mdm = getMdmObject();
            if (mdm == null) {
                Log.e( "UTILS KIOSK", "MDM não inicializado");
                return;
            }

            Class<?> cls = mdm.getClass();
            Method method = cls.getMethod(methodName, boolean.class);

            // tenta chamar diretamente
            method.invoke(mdm, disable);

            Log.i( "UTILS KIOSK", methodName + " -> " + disable );

        } catch (NoSuchMethodException e) {
            Log.e( "UTILS KIOSK", "Método não encontrado: " + methodName, e);
        } catch (Exception e) {
            Log.e( "UTILS KIOSK", "Erro ao definir " + methodName, e);
        }
    }


    /**
     * Gera bitmap de QRCode com configurações de tamanho e correção de erro.
     * @param dados texto do QR
     * @param tam tamanho do módulo
     * @param ecl nível de correção de erro (L, M, Q, H)
     * @return Bitmap gerado
     */
    protected Bitmap GetQRCodeBitmap(String dados, int tam, int ecl) {

        Bitmap bmp = null;
        ErrorCorrectionLevel nivel = ErrorCorrectionLevel.L;

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // ecl is expected as an ASCII digit, from '0' (0x30) for L to '3' (0x33) for H. Any other
        // value silently keeps level L.
        switch (ecl) {
            case 0x30:
                nivel = ErrorCorrectionLevel.L;
            break;
            case 0x31:
                nivel = ErrorCorrectionLevel.M;
            break;
            case 0x32:
                nivel = ErrorCorrectionLevel.Q;
            break;
            case 0x33:
                nivel = ErrorCorrectionLevel.H;
            break;
        }

        hints.put(EncodeHintType.ERROR_CORRECTION, nivel);

        try {
            // The same tamanho is used for width and height, so the QR bitmap is square before
            // cropping.
            int tamanho = Utilidades.tam2px(tam, dados);
            bmp = createBarcode(dados, BarcodeFormat.QR_CODE, tamanho, tamanho, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        return bmp;
    }

    /**
     * Gera o PDF417
     *
     * @param numColunas   Número mínimo de colunas do PDF417
     * @param numLinhas    Número mínimo de linhas do PDF417
     * @param larguraPixels Largura do PDF417 em pixels
     * @param alturaPixels Altura do PDF417 em pixels
     * @param ecl          Define o nível de Correção de Erros
     * @param compact      Compactar PDF417
     * @param dados        Dados que serão codificados em PDF417
     * @return Bitmap com o PDF417
     */
    protected Bitmap GetPDF417Bitmap(int numColunas, int numLinhas, int larguraPixels, int alturaPixels, int ecl, int compact, String dados) {

        Bitmap bmp = null;
        // Zero for columns or rows is treated as 2, which is the minimum passed to Dimensions. The
        // maximums are fixed at 30 columns and 90 rows.
        if (numColunas == 0) numColunas = 2;
        if (numLinhas == 0) {
            numLinhas = 2;
        }

        if (larguraPixels < 0) {
            return null;
        }

        if (alturaPixels < 0) {
            return null;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        Dimensions allowedDimensions = new Dimensions(numColunas, 30, numLinhas, 90);
        hints.put(EncodeHintType.PDF417_DIMENSIONS, allowedDimensions);
        // Here ecl is also an ASCII digit, but its offset from 0x30 is passed directly as the
        // PDF417 error-correction level, with no range check.
        hints.put(EncodeHintType.ERROR_CORRECTION, ecl - 0x30);
        // Only a value of exactly 1 enables compact mode; every other value disables it.
        hints.put(EncodeHintType.PDF417_COMPACT, compact == 1);

        try {
            bmp = createBarcode(dados, BarcodeFormat.PDF_417, larguraPixels, alturaPixels, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        return bmp;
    }

    /**
     * Gera código de barras
     *
     * @param tipo    tipo do código de barras (0 a 8)
     * @param dados   Dados a serem impressos
     * @param altura  Altura do código de barras em pixel
     * @param largura Largura do código de barras em milímetros
     * @return Bitmap Do Código de Barras
     */
    public static Bitmap GetBarCodeBitmap(int tipo, String dados, int altura, int largura) {
        Log.i( "DADO QRCODE", "DADOs" + dados );
        BarcodeFormat barCodeformat = BarcodeFormat.UPC_A;
        Bitmap bmp = null;

        // A type code outside 0 to 8 leaves the default UPC_A in place rather than failing.
        switch (tipo) {
            case 0:
                barCodeformat = BarcodeFormat.UPC_A;
                break;
            case 1:
                barCodeformat = BarcodeFormat.UPC_E;
                break;
            case 2:
                barCodeformat = BarcodeFormat.EAN_13;
                break;
            case 3:
                barCodeformat = BarcodeFormat.EAN_8;
                break;
            case 4:
                barCodeformat = BarcodeFormat.CODE_39;
                break;
            case 5:
                barCodeformat = BarcodeFormat.ITF;
                break;
            case 6:
                barCodeformat = BarcodeFormat.CODABAR;
                break;
            case 7:
                barCodeformat = BarcodeFormat.CODE_93;
                break;
            case 8:
                barCodeformat = BarcodeFormat.CODE_128;
                break;
        }

        // Se o Código 128 pule os 2 bytes específicos do código 128
        if (tipo == 8) {
            // For type 8 the input must carry two leading characters that are not barcode data. A
            // string shorter than 2 throws StringIndexOutOfBoundsException.
            dados = dados.substring(2);
        }

        try {
            // The barcode is encoded at a nominal width of 1000 and is then rescaled horizontally
            // to pontos. The height (altura) is passed through unchanged.
            bmp = createBarcode(dados, barCodeformat, 1000, altura, new EnumMap<EncodeHintType, Object>(EncodeHintType.class));
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        float fator = 0.8f;
        // This converts the width (largura) to output pixels through a fixed factor of 0.8 × 83.46457
        // per unit. Example: largura = 5 gives round(0.8 × 5 × 83.46457) = round(333.86) = 334 pixels.
        // If largura is 0 or negative, pontos is not positive and createScaledBitmap throws.
        int pontos = Math.round((fator * largura * 83.46457f));

        if (bmp == null) {
            return  null;
        }
        Bitmap bmpScale = null;
        long tempo = System.currentTimeMillis();
        bmpScale = Bitmap.createScaledBitmap(bmp, pontos, altura, true);
        tempo = System.currentTimeMillis() - tempo;
        System.out.println("Tempo para redimensionar bitmap: " + tempo + " ms");
        bmp = bmpScale;

        return bmp;
    }

    public static Bitmap GetCode128Bitmap(String dados, int altura, int largura) {

        // The same two-character prefix rule applies here as in GetBarCodeBitmap. The stripped
        // string subUrl is also what larg2px uses to size the output.
        String subUrl = dados.substring(2);
        Bitmap bmp = null;
        try {
            bmp = createBarcode(subUrl, BarcodeFormat.CODE_128, 1000, altura, new EnumMap<EncodeHintType, Object>(EncodeHintType.class));
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        if (bmp == null) {
            return null;
        }

        int pontos = Utilidades.larg2px(largura, subUrl);

        Bitmap bmpScale = null;
        long tempo = System.currentTimeMillis();
        bmpScale = Bitmap.createScaledBitmap(bmp, pontos, altura, true);
        tempo = System.currentTimeMillis() - tempo;
        System.out.println("Tempo para redimensionar bitmap: " + tempo + " ms");
        bmp = bmpScale;

        return bmp;
    }

    public static Bitmap GetCodeFullBitmap(int tipo, String dados, int altura, int largura) {
        BarcodeFormat barCodeformat = BarcodeFormat.UPC_A;
        Bitmap bmp = null;

        switch (tipo) {
            case 0:
                barCodeformat = BarcodeFormat.UPC_A;
                break;
            case 1:
                barCodeformat = BarcodeFormat.UPC_E;
                break;
            case 2:
                barCodeformat = BarcodeFormat.EAN_13;
                break;
            case 3:
                barCodeformat = BarcodeFormat.EAN_8;
                break;
            case 4:
                barCodeformat = BarcodeFormat.CODE_39;
                break;
            case 5:
                barCodeformat = BarcodeFormat.ITF;
                break;
            case 6:
                barCodeformat = BarcodeFormat.CODABAR;
                break;
            case 7:
                barCodeformat = BarcodeFormat.CODE_93;
                break;
            case 8:
                barCodeformat = BarcodeFormat.CODE_128;
                break;
        }

        // Se o Código 128 pule os 2 bytes específicos do código 128
        if (tipo == 8) {
            dados = dados.substring(2);
            // Only Code 128 adds a fixed 170 to the height before encoding. The same enlarged height is
            // then used as the scaled height.
            altura += 170;
        }

        try {
            bmp = createBarcode(dados, barCodeformat, 1000, altura, new EnumMap<EncodeHintType, Object>(EncodeHintType.class));
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        if (bmp == null) {
            return  null;
        }

        // The width comes from larg2px applied to the encoded data, after any prefix was removed.
        // This differs from the fixed factor used in GetBarCodeBitmap.
        int pontos = Utilidades.larg2px(largura, dados);

        Bitmap bmpScale = null;
        long tempo = System.currentTimeMillis();
        bmpScale = Bitmap.createScaledBitmap(bmp, pontos, altura, true);
        tempo = System.currentTimeMillis() - tempo;
        System.out.println("Tempo para redimensionar bitmap: " + tempo + " ms");
        bmp = bmpScale;

        return bmp;
    }

    /**
     * Método genérico para gerar códigos de barras a partir de uma chave.
     * Ele utiliza a classe MultiFormatWriter do ZXing para codificar os dados,
     * remove as margens brancas do código e retorna o bitmap resultante.
     */
    private static Bitmap createBarcode(
            String barcodeDataKey,
            BarcodeFormat barcodeFormat,
            int width,
            int height,
            Map<EncodeHintType, Object> hints
    ) throws com.google.zxing.WriterException {
        // CHARACTER_SET and MARGIN are written into the caller's map, so callers must pass a
        // mutable map. A null map skips these hints, and the writer then uses its own default
        // margin.
        if (hints != null) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
        }
        long tempo = System.currentTimeMillis();
        BitMatrix super_matriz;
        try {
            // ZXing throws IllegalArgumentException for contents a format rejects, such as a wrong
            // digit count for EAN or UPC. That case returns null rather than propagating, while
            // WriterException still propagates. Every caller therefore has to handle both a null
            // result and the exception.
            super_matriz = new MultiFormatWriter().encode(barcodeDataKey, barcodeFormat, width, height, hints);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        long tempoCodificar = System.currentTimeMillis() - tempo;

        int larguraMatriz = super_matriz.getWidth();
        int alturaMatriz = super_matriz.getHeight();

        tempo = System.currentTimeMillis();

        // Each module becomes an ARGB int, either Color.BLACK or Color.WHITE. The crop scan below
        // tests for "not white", so these two colours must stay as they are.
        int[][] matriz = new int[alturaMatriz][larguraMatriz];

        for (int y = 0; y < alturaMatriz; y++) {
            for (int x = 0; x < larguraMatriz; x++) {
                matriz[y][x] = (super_matriz.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        long tempoMatriz = System.currentTimeMillis() - tempo;
        tempo = System.currentTimeMillis();
        // Deixar zero as bordas para não imprimir

        int margemDireita = Integer.MAX_VALUE;
        int margemEsquerda = 0;
        int margemSuperior = Integer.MAX_VALUE;
        int margemInferior = 0;

        // This single pass finds the bounding box of all non-white pixels. Only that box is copied
        // below, which removes any quiet zone the writer still added.
        for (int y = 0; y < alturaMatriz; y++) {
            for (int x = 0; x < larguraMatriz; x++) {
                if (matriz[y][x] != Color.WHITE) { // Se não for pixel branco

                    if (x < margemDireita) {
                        margemDireita = x;
                    }
                    if (x > margemEsquerda) {
                        margemEsquerda = x;
                    }
                    if (y < margemSuperior) {
                        margemSuperior = y;
                    }
                    if (y > margemInferior) {
                        margemInferior = y;
                    }
                }
            }
        }

        long tempoVarrer = System.currentTimeMillis() - tempo;

        tempo = System.currentTimeMillis();
        // The crop size is (last - first + 1) on each axis, since both ends are inclusive.
        // Example: dark pixels in columns 3 to 10 give a width of 8. If the matrix has no dark
        // pixel at all, the bounds stay at their sentinels. The array sizes then go negative and
        // the allocation throws.
        int[][] novaMatriz = new int[margemInferior - margemSuperior + 1][margemEsquerda - margemDireita + 1];

        // Each copied row starts at margemDireita, the first dark column. The novoY bound keeps
        // the loop inside novaMatriz even if the row range and the array height ever differ.
        for (int y = margemSuperior, novoY = 0; y < margemInferior + 1 && novoY < novaMatriz.length; y++, novoY++) {
            System.arraycopy(matriz[y], margemDireita, novaMatriz[novoY], 0, novaMatriz[novoY].length);
        }

        long tempoMargens = System.currentTimeMillis() - tempo;
        tempo = System.currentTimeMillis();

        // The 2D matrix is flattened row-major because Bitmap.setPixels takes a 1D array with a
        // stride. Here the stride equals the width lar.
        int pixels[] = new int[novaMatriz[0].length * novaMatriz.length];
        for (int y = 0; y < novaMatriz.length; y++) {
            System.arraycopy(novaMatriz[y], 0, pixels, y * novaMatriz[0].length, novaMatriz[0].length);
        }

        long tempoVetor = System.currentTimeMillis() - tempo;
        tempo = System.currentTimeMillis();

        int lar = novaMatriz[0].length; //REDUZ CAMPO LIVRE, AJUSTANDO DIMENSÕES DO BITMAP
        int alt = novaMatriz.length;
        Bitmap bitmap = Bitmap.createBitmap(lar, alt, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, lar, 0, 0, lar, alt);

        long tempoBitmap = System.currentTimeMillis() - tempo;
        System.out.println("Tempo para codificar dados: " + tempoCodificar + " ms");
        System.out.println("Tempo para gerar matriz: " + tempoMatriz + " ms");
        System.out.println("Tempo para varrer matriz: " + tempoVarrer + " ms");
        System.out.println("Tempo para remover margens: " + tempoMargens + " ms");
        System.out.println("Tempo para gerar vetor: " + tempoVetor + " ms");
        System.out.println("Tempo para gerar bitmap: " + tempoBitmap + " ms");
        System.out.println("Tempo total (createBarcode): "
                + (tempoCodificar + tempoMatriz + tempoVarrer + tempoMargens + tempoVetor + tempoBitmap) + " ms");

        return bitmap;
    }
}
