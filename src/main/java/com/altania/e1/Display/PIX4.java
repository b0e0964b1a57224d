/*
 * Exposes the display operations as static methods. Each method logs its entry and parameters,
 * forwards the call to one shared ImplementacaoPIX4 held in a static field, logs the result and
 * returns it. Only the constructor creates that shared instance, and setActivity calls the
 * constructor, so one of the two must run before any other method; otherwise the first dereference
 * of pix4 throws NullPointerException. After setActivity has stored an Activity, every later
 * construction binds the implementation to that Activity instead of the context it is given. The
 * results of the latest int and boolean calls also stay in static fields.
 */
package com.altania.e1.Display;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class PIX4 {

    /**
     * Every Log.i call here uses this tag, so filtering logcat on it shows each call's entry,
     * parameters and result in call order.
     */
    private static final String TAG = "PIX4_Biblioteca_ANDROID";
    /**
     * Only setActivity sets this, and nothing here clears it. After the first setActivity it takes
     * precedence over every context passed to the constructor.
     */
    private static Context activityContext;

    /**
     * Static, so each new PIX4 replaces the implementation for all callers. PIX4 objects hold no
     * state of their own; all behaviour goes through this field.
     */
    private static ImplementacaoPIX4 pix4;

    /**
     * Builds a fresh ImplementacaoPIX4 and stores it in the static field, replacing any previous
     * one. The PIX4 object is just the vehicle for this side effect.
     */
    public PIX4(Context context) {
        // Example: after setActivity(a), new PIX4(b) still passes a to the implementation. While
        // activityContext is null, it passes b.
        context = (activityContext!=null)?activityContext:context;
        pix4 = new ImplementacaoPIX4(context);
    }

    /**
     * This is the usual entry point, because it is the path that both records the Activity and
     * creates pix4 in one step.
     */
    public static void setActivity(Activity activity){
        // The Activity is stored before construction so that the constructor's fallback picks it
        // up. Reversing these two lines would bind pix4 to the previous activityContext instead.
        activityContext = activity;
        // The PIX4 object created here is discarded at once; only its assignment to the static
        // pix4 matters.
        new PIX4(activity);
    }

    /**
     * Holds the result of whichever int-returning method ran last. Each method writes it and then
     * returns that same value, so reading it later gives only the most recent result.
     */
    static int retorno;
    /**
     * Kept apart from retorno because ObtemConexao returns a boolean. Checking the connection
     * therefore leaves the last int result in place.
     */
    static boolean retConexao;

    //**********************************************************************************************//
    //-- Função responsável por abrir a conexão com o Display
    //**********************************************************************************************//
    public static int AbreConexaoDisplay() {

        Log.i(TAG, "Entrando na Função: AbreConexaoDisplay");
        // Arguments pass through without checks or conversion. Any range or format rules are left
        // to ImplementacaoPIX4.
        retorno = pix4.IAbreConexaoDisplay();
        Log.i(TAG, "Retorno AbreConexaoDisplay: "+retorno);

        return retorno;
    }
    //**********************************************************************************************//
    //-- Função responsável por fechar a conexão com o Display
    //**********************************************************************************************//
    public static int DesconectarDisplay() {

        Log.i(TAG, "Entrando na Função: DesconectarDisplay");
        retorno = pix4.IDesconectarDisplay();
        Log.i(TAG, "Retorno DesconectarDisplay: "+ retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por inicializar o display
    //**********************************************************************************************//
    public static int InicializaDisplay() {
        Log.i(TAG, "Entrando na Função: InicializaDisplay");
        // Like every int-returning method here, it returns exactly what the implementation
        // returned. No code is mapped or translated in this class.
        retorno = pix4.IInicializaDisplay();
        Log.i(TAG, "Retorno InicializaDisplay: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por reinicializar o Display
    //**********************************************************************************************//
    public static int ReinicializaDisplay(){
        Log.i(TAG, "Entrando na Função: ReinicializaDisplay");
        retorno = pix4.IReinicializaDisplay();
        Log.i(TAG, "Retorno ReinicializaDisplay: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por retornar a versão do firmware instalado no Display
    //**********************************************************************************************//
    public static int ObtemVersaoFirmware() {
        Log.i(TAG, "Entrando na Função: ObtemVersaoFirmware");
        retorno = pix4.IObtemVersaoFirmware();
        Log.i(TAG, "Retorno ObtemVersaoFirmware: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por apresentar uma Imagem no Display
    //**********************************************************************************************//
    public static int ApresentaImagemDisplay(String Filename, int PosY, int PosX, int Tipo) {
        Log.i(TAG, "Entrando na Função: ApresentaImagem");
        // The full parameters are logged before the forwarded call, so the log shows what was sent
        // even if that call throws.
        Log.i(TAG, "Parâmetros: Filename:"+Filename+" |PosY:"+PosY+" |PosX:"+PosX+" |Tipo:"+Tipo);
        // The order is Y before X, both in this method's signature and in the forwarded call. Both
        // are int, so swapping them at a call site compiles and only moves the image.
        retorno = pix4.IApresentaImagemDisplay(Filename, PosY, PosX, Tipo);
        Log.i(TAG, "Retorno ApresentaImagem: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por apresentar um Qr Code com o conteúdo recebido no Display
    //**********************************************************************************************//
    public static int ApresentaQrCode(String qrCode, int tamanho, int posY, int posX){
        Log.i(TAG, "Entrando na Função: ApresentaQrCode");
        Log.i(TAG, "Parâmetros: qrCode:"+qrCode+" |Tamanho:"+tamanho+" |PosY: "+posY+" |PosX: "+posX);
        // The forwarded method is IApresentaQRCode, which differs in case from this method's
        // QrCode. The tamanho argument sits between the content and the position.
        retorno = pix4.IApresentaQRCode(qrCode, tamanho, posY, posX);
        Log.i(TAG, "Retorno ApresentaQrCode: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por apresentar um texto colorido no Display
    //**********************************************************************************************//
    public static int ApresentaTextoColorido(String Texto, int Id, int Tamanho, int PosY, int PosX, String Cor) {
        Log.i(TAG, "Entrando na Função: ApresentaTextoColorido");
        Log.i(TAG, "Parâmetros: Texto:"+Texto+"|Id:"+Id+" |Tamanho:"+Tamanho+" |PosY: "+PosY+" |PosX: "+PosX+" |Cor: "+Cor);
        // Cor is passed as a String, while size and position are ints. It goes through exactly as
        // given.
        retorno = pix4.IApresentaTextoColorido(Texto, Id, Tamanho, PosY, PosX, Cor);
        Log.i(TAG, "Retorno ApresentaTextoColorido: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por carregar uma Imagem para a memória do Display
    //**********************************************************************************************//
    public static int CarregaImagemDisplay(String Filename, String FilePath, int Largura, int Tipo) {
        Log.i(TAG, "Entrando na Função: CarregaImagemDisplay");
        Log.i(TAG, "Parâmetros: Filename:"+Filename+" |FilePath:"+FilePath+" |Largura:"+Largura+" |Tipo:"+Tipo);
        // Filename and FilePath are separate String arguments, forwarded in this order together
        // with the Largura and Tipo ints.
        retorno = pix4.ICarregaImagemDisplay(Filename, FilePath, Largura, Tipo);
        Log.i(TAG, "Retorno CarregaImagemDisplay: "+retorno);

        return retorno;
    }

    //**********************************************************************************************//
    //-- Função responsável por retornar o status da conexão com o Display
    //**********************************************************************************************//
    public static boolean ObtemConexao(){
        Log.i(TAG, "Entrando na Função: ObtemConexao");
        // The result goes into retConexao, not retorno, so the last int result from the other
        // methods stays unchanged.
        retConexao = pix4.IObtemConexao();
        Log.i(TAG, "Retorno ObtemConexao: "+ retConexao);

        return retConexao;
    }


    //**********************************************************************************************//
    //-- Função responsável por apresentar os itens da lista de compras e seu valor
    //**********************************************************************************************//

    public static void ApresentaListaCompras(String Descricao, String Valor) {
        Log.i(TAG, "Entrando na Função: ApresentaListaCompras");
        Log.i(TAG, "Parâmetros: Descrição:"+Descricao+" |Valor:"+Valor);
        // The implementation returns nothing here, so the closing log line records the exit
        // instead of a value.
        pix4.IApresentaListaCompras(Descricao, Valor);
        Log.i(TAG, "Saindo da Função: ApresentaListaCompras");
    }

    //**********************************************************************************************//
    //-- Função responsável por preparar as variáveis utilizadas no Layout do Display de Pagamento
    //**********************************************************************************************//
    public static void InicializaLayoutPagamento(String SubTotal, String Desconto, String TotalPagar) {
        Log.i(TAG, "Entrando na Função: InicializaLayoutPagamento");
        Log.i(TAG, "Parâmetros: SubTotal:"+SubTotal+" |Desconto:"+Desconto+" |TotalPagar:"+TotalPagar);
        // All three amounts are Strings and are forwarded without parsing. Formatting is entirely
        // up to the caller.
        pix4.IInicializaLayoutPagamento(SubTotal, Desconto, TotalPagar);
        Log.i(TAG, "Saindo da Função: InicializaLayoutPagamento");
    }

    //**********************************************************************************************//
    //-- Função responsável por adicionar uma forma de pagamento recebida para ser apresentado na lista
    //**********************************************************************************************//
    public static int AdicionaFormaPagamento(int Tipo, String Valor) {
        Log.i(TAG, "Entrando na Função: AdicionaFormaPagamento");
        Log.i(TAG, "Parâmetros: TipoPagamento:"+Tipo+" |Valor:"+Valor);
        // Unlike the two layout methods above, which return void, this one reports an int result
        // and stores it in retorno.
        retorno = pix4.IAdicionaFormaPagamento(Tipo, Valor);
        Log.i(TAG, "Retorno AdicionaFormaPagamento: "+retorno);

        return  retorno;
    }
}
