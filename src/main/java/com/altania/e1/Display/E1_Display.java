package com.altania.e1.Display;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

/**
 * Static facade. It holds a single active display implementation chosen by init/setDisplay, and
 * every call goes to it and returns its status.
 */
public class E1_Display {
    /**
     * Shared by all calls, so concurrent calls can overwrite each other's result before it is
     * logged.
     */
    static int retorno;
    static String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final String TAG = "E1_Display_ANDROID";
    private static final int FALHA = -1;
    private static final String M11 = "M11Pro";
    private static final String TPRO = "I22T01";
    private static final String M10_PRO = "D1";
    private static Activity mActivity;
    private static final String DEVICE_PROPERTY = "ro.product.device";
    private static DisplayGenerico display;
    private E1_Display() {
    }

    // Definição dos Modelos de Equipamentos Display
    public enum DisplayDevices {
        AUTO,
        PIX4,
        TPRO,
        M10_PRO,
        M11
    }

    //PRECISA CHAMAR ANTES DE USAR O DISPLAY!!!!
    //No modo AUTO detecta o modelo pela propriedade ro.product.device
    public static void init(Activity activity, DisplayDevices displayDevice) {
        if (activity == null) {
            Log.e(TAG, "init falhou: Activity nula");
            return;
        }

        // Must be set before setDisplay, which refuses to run while mActivity is null.
        mActivity = activity; // Define a Activity primeiro
        Log.e(TAG, "Valor de Activity display" + mActivity);

        if (displayDevice == DisplayDevices.AUTO) {
            // An empty or unknown device name, including a failed property read, falls through to
            // PIX4.
            String modelo = getProperty(DEVICE_PROPERTY, "").trim();
            if (modelo.equals(TPRO)) {
                displayDevice = DisplayDevices.TPRO;
            } else if (modelo.equals(M10_PRO)) {
                displayDevice = DisplayDevices.M10_PRO;
            } else if (modelo.equals(M11)) {
                displayDevice = DisplayDevices.M11;
            } else {
                displayDevice = DisplayDevices.PIX4;
            }
        }

        setDisplay(displayDevice);
    }

    public static void setDisplay(DisplayDevices modeloEquipamento) {
        if (mActivity == null) {
            Log.e(TAG, "setDisplay falhou: mActivity está nulo!");
            return;
        }
        // Switching models closes the previous display first. The log text says "falhou", but
        // execution continues.
        if (display != null) {
            Log.e(TAG, "setDisplay falhou");
            DesconectarDisplay();
        }
        switch (modeloEquipamento) {
            case PIX4:
                // The write-storage permission is only requested; construction goes on without
                // waiting for the user's answer.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, permissions, 0);
                }
                Log.i(TAG, "Modelo: " + modeloEquipamento);
                display = new ImplementacaoPIX4(mActivity);
                // Only PIX4 and M11 connect here. TPRO and M10_PRO are left unconnected, so
                // callers must open the connection themselves if those models need it.
                AbreConexaoDisplay(); //Executa somente para o M11 e PIX4
                break;
            case TPRO:
            case M10_PRO:
                Log.i(TAG, "Modelo: " + modeloEquipamento);
                display = new ImplementacaoIMIN(mActivity);
                break;
            case M11:
                Log.i(TAG, "Modelo: " + modeloEquipamento);
                display = new ImplementacaoM11(mActivity);
                AbreConexaoDisplay(); //Executa somente para o M11 e PIX4
                break;
            // Also reached with AUTO passed straight to setDisplay. The previous display is
            // already disconnected, and is dropped so that isDisplayValido fails.
            default:
                Log.e(TAG, "Modelo não reconhecido.");
                display = null;
                break;
        }
    }
    /**
     * Every public call except ApresentaTexto and SetModoInvertido passes this check, and returns
     * FALHA (-1) or does nothing when it fails.
     */
    private static boolean isDisplayValido() {
        if (display == null) {
            Log.e(TAG, "Chame init(activity, modelo) antes!");
            return false;
        }
        if (mActivity == null) {
            Log.e(TAG, "mActivity está nulo! Chame init(activity, modelo) antes.");
            return false;
        }
        return true;
    }
        /**
         * @return retorno da operação, ou -1 se o display não foi inicializado.
         */
    public static int AbreConexaoDisplay() {
        Log.i(TAG, "Entrando na Função: AbreConexao");
        if (!isDisplayValido()) return FALHA;
        retorno = display.IAbreConexaoDisplay();
        Log.i(TAG, "Retorno AbreConexao: " + retorno);
        return retorno;
    }

    /**
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int DesconectarDisplay() {
        Log.i(TAG, "Entrando na Função: DesconectarDisplay");
        if (!isDisplayValido()) return FALHA;
        retorno = display.IDesconectarDisplay();
        Log.i(TAG, "Retorno Função FechaConexao: [" + retorno + "]");
        return retorno;
    }

    /**
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int InicializaDisplay() {
        Log.i(TAG, "Entrando na Função: Inicializar");
        if (!isDisplayValido()) return FALHA;

        retorno = display.IInicializaDisplay();
        Log.i(TAG, "Retorno InicializaDisplay: " + retorno);
        return retorno;
    }

    /**
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ReinicializaDisplay() {
        Log.i(TAG, "Entrando na Função: Reinicializar");
        if (!isDisplayValido()) return FALHA;

        retorno = display.IReinicializaDisplay();
        Log.i(TAG, "Retorno Reinicializar: " + retorno);
        return retorno;
    }

    /**
     * @return Retorna o número de versão do firmware, ou -1 se o display não foi inicializado.
     */
    public static int ObtemVersaoFirmware() {
        Log.i(TAG, "Entrando na Função: VersaoFirmware");
        if (!isDisplayValido()) return FALHA;
        retorno = display.IObtemVersaoFirmware();
        Log.i(TAG, "Retorno Função VersaoFirmware: [" + retorno + "]");
        return retorno;
    }

    /**
     * @param nomeArquivo    nome do arquivo de imagem
     * @param posicaoY posição Y
     * @param posicaoX posição X
     * @param nMostraImagem  tipo de apresentação
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ApresentaImagemDisplay(String nomeArquivo, int posicaoY, int posicaoX, int nMostraImagem) {
        Log.i(TAG, "Entrando na Função: ApresentaImagem");
        Log.i(TAG, "Parâmetros: Filename:" + nomeArquivo + " |PosY:" + posicaoY + " |PosX:" + posicaoX + " |Tipo:" + nMostraImagem);
        if (!isDisplayValido()) return FALHA;
        retorno = display.IApresentaImagemDisplay(nomeArquivo, posicaoY, posicaoX, nMostraImagem);
        Log.i(TAG, "Retorno Função ApresentaImagem: [" + retorno + "]");
        return retorno;
    }

    /**
     * @param dataQR         dados que irão gerar o QR Code
     * @param nTamanho       tamanho do QR Code gerado
     * @param posicaoQRCodeY posição Y
     * @param posicaoQRCodeX posição X
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ApresentaQrCode(String dataQR, int nTamanho, int posicaoQRCodeY, int posicaoQRCodeX) {
        Log.i(TAG, "Entrando na Função: ApresentaQrCode");
        Log.i(TAG, "Parâmetros: Dados:" + dataQR + " |Tamanho:" + nTamanho + " |PosY: " + posicaoQRCodeY + " |PosX: " + posicaoQRCodeX);
        if (!isDisplayValido()) return FALHA;
        retorno = display.IApresentaQRCode(dataQR, nTamanho, posicaoQRCodeY, posicaoQRCodeX);
        Log.i(TAG, "Retorno Função ApresentaQrCode: [" + retorno + "]");
        return retorno;
    }

    /**
     * @param texto                   Texto a ser apresentado na tela do display
     * @param id                      identificador do texto
     * @param tamanhoFonte            tamanho da fonte do texto
     * @param posicaoTextoColoridoY   posição Y
     * @param posicaoTextoColoridoX   posição X
     * @param corTexto                cor do texto
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ApresentaTextoColorido(String texto, int id,int tamanhoFonte, int posicaoTextoColoridoY, int posicaoTextoColoridoX, String corTexto) {
        Log.i(TAG, "Entrando na Função: ApresentaTexto");
        Log.i(TAG, "Parâmetros: Texto:" + texto + "|Id:" + id + " |Tamanho:" + tamanhoFonte + " |PosY: " + posicaoTextoColoridoY + " |PosX: " + posicaoTextoColoridoX + " |Cor: " + corTexto);
        if (!isDisplayValido()) return FALHA;
        retorno = display.IApresentaTextoColorido(texto, id,tamanhoFonte, posicaoTextoColoridoY, posicaoTextoColoridoX, corTexto);
        Log.i(TAG, "Retorno Função ApresentaTexto: [" + retorno + "]");
        return retorno;
    }

    /**
     * @param nomeArquivo     nome do arquivo
     * @param caminhoArquivo  caminho do arquivo
     * @param largura         largura da imagem
     * @param nMostraImagem   tipo de apresentação
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int CarregaImagemDisplay(String nomeArquivo, String caminhoArquivo, int largura, int nMostraImagem) {
        Log.i(TAG, "Entrando na Função: CarregaImagem");
        Log.i(TAG, "Parâmetros: Filename:" + nomeArquivo + " |FilePath:" + caminhoArquivo + " |Largura:" + largura + " |Tipo:" + nMostraImagem);
        if (!isDisplayValido()) return FALHA;
        retorno = display.ICarregaImagemDisplay(nomeArquivo, caminhoArquivo, largura, nMostraImagem);
        Log.i(TAG, "Retorno Função CarregaImagem: [" + retorno + "]");
        return retorno;
    }

    /**
     * @param nTipoPagamento           tipo de pagamento
     * @param cTextoOpcaoPagamento     Texto pagamento
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int AdicionaFormaPagamento(int nTipoPagamento, String cTextoOpcaoPagamento) {
        Log.i(TAG, "Entrando na Função: AdicionaFormaPagamento");
        Log.i(TAG, "Parâmetros: TipoPagamento:" + nTipoPagamento + " |Valor:" + cTextoOpcaoPagamento);
        if (!isDisplayValido()) return FALHA;
        retorno = display.IAdicionaFormaPagamento(nTipoPagamento, cTextoOpcaoPagamento);
        Log.i(TAG, "Retorno Função AdicionaFormaPagamento: [" + retorno + "]");
        return retorno;
    }

    //Função para inicialização da tela de pagamentos.
    public static void InicializaLayoutPagamento(String textoSubtotal, String textoDesconto, String textoTotal) {
        Log.i(TAG, "Entrando na Função: InicializaLayoutPagamento");
        Log.i(TAG, "Parâmetros: SubTotal:" + textoSubtotal + " |Desconto:" + textoDesconto + " |TotalPagar:" + textoTotal);
        if (!isDisplayValido()) return;
        display.IInicializaLayoutPagamento(textoSubtotal, textoDesconto, textoTotal);
        Log.i(TAG, "Saindo da Função InicializaLayoutPagamento");

    }

    //Função para apresentar os itens da lista de compras.
    public static void ApresentaListaCompras(String textoItem, String textoTotalItem) {
        Log.i(TAG, "Entrando na Função: ApresentaListaCompras");
        Log.i(TAG, "Parâmetros: Descrição:" + textoItem + " |Valor:" + textoTotalItem);
        if (!isDisplayValido()) return;
        display.IApresentaListaCompras(textoItem, textoTotalItem);
        Log.i(TAG, "Saindo da Função ApresentaListaCompras");

    }

    /**
     * @param bitmap bitmap de imagem
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ApresentaImagemDisplay(Bitmap bitmap) {
        Log.i(TAG, "Entrando na Função: ApresentaImagem(BITMAP)");
        // bitmap.toString() is called before the validity check, so a null bitmap throws instead
        // of returning -1.
        Log.i(TAG, "Parâmetros: Bitmap:" + bitmap.toString());
        if (!isDisplayValido()) return FALHA;
        retorno = display.IApresentaImagemDisplay(bitmap);
        Log.i(TAG, "Retorno Função ApresentaImagem(BITMAP): [" + retorno + "]");
        return retorno;
    }

    /**
     * @param caminhoArquivo caminho do arquivo
     * @return retorno da operação, ou -1 se o display não foi inicializado.
     */
    public static int ApresentaImagemDisplay(String caminhoArquivo) {
        Log.i(TAG, "Entrando na Função: ApresentaImagem(CAMINHO)");
        Log.i(TAG, "Parâmetros: Caminho:" + caminhoArquivo);
        if (!isDisplayValido()) return FALHA;
        retorno = display.IApresentaImagemDisplay(caminhoArquivo);
        Log.i(TAG, "Retorno Função ApresentaImagem(CAMINHO): [" + retorno + "]");
        return retorno;
    }

    /**
     * @param texto Texto a ser apresentado na tela do display
     * @return retorno da operação.
     */
    public static int ApresentaTexto(String texto, int tamanhoFonte, int posicaoY, int posicaoX){
        Log.i(TAG, "Entrando na Função: ApresentaTexto M11");
        Log.i(TAG, String.format("Parâmetros:\n" +
                "  Texto: %s\n" +
                "  Tamanho: %d\n" +
                "  PosY: %d\n" +
                "  PosX: %d", texto, tamanhoFonte, posicaoY, posicaoX));

        // There is no isDisplayValido guard here, so calling this before init throws
        // NullPointerException instead of returning -1.
        retorno = display.IApresentaTexto(texto, tamanhoFonte, posicaoY, posicaoX);

        Log.i(TAG, String.format("Retorno da função ApresentaTexto: [%d]", retorno));
        return retorno;
    }

    public static int SetModoInvertido(int modo) {
        Log.i(TAG, "Entrando na Função: SetModoInvertido");
        Log.i(TAG, String.format("Parâmetro recebido: modo = %d", modo));

        // Same as ApresentaTexto: with no display set, this throws rather than returning FALHA.
        retorno = display.SetModoInvertido(modo);

        Log.i(TAG, String.format("Retorno da função SetModoInvertido: [%d]", retorno));
        return retorno;
    }




    // Lê uma propriedade do sistema via reflexão em android.os.SystemProperties
    private static String getProperty(String key, String defaultValue) {
        // The default is returned if the reflective lookup or call fails.
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The target method is static, so the receiver passed to invoke is ignored. Passing c
            // works.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return value;
    }
}
