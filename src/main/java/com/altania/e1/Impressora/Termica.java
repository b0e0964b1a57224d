/*
 * Exposes printer operations as static methods that delegate to one shared ImplementacaoTermica
 * instance. Before delegating, most operations ask that instance whether the connection was lost;
 * if so they return ERRO_TAMPA_ABERTA (-2023) without reaching it. GetVersaoDLL, StatusM2 and the
 * context setters skip this check. A Context or Activity stored through setContext or setActivity
 * is handed on only when AbreConexaoImpressora opens a connection, so it has to be set before that
 * call to take effect.
 */
package com.altania.e1.Impressora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.altania.e1.Impressora.Impressoras.ImplementacaoTermica;
import com.altania.e1.Impressora.Utilidades.RetornoPOS;

public class Termica {

    /**
     * Created once when the class loads and shared by every caller in the process, so all static
     * methods act on the same connection state.
     */
    private static final ImplementacaoTermica imp = new ImplementacaoTermica();
    /**
     * Records which setter last stored tContext: CONTEXT, ACTIVITY, or NULL when the stored value
     * is null. Nothing in this class branches on it; it is only reported through getFlag.
     */
    private static int flag = 0;
    private static Context tContext;
    public static final int NULL = 0;
    public static final int CONTEXT = 1;
    public static final int ACTIVITY = 2;
    /**
     * Despite the deprecation mark, callers still receive this value, -2023, from every guarded
     * method whenever isConnectionLost reports true.
     */
    @Deprecated
    private static final int ERRO_TAMPA_ABERTA = -2023;

    /**
     * Stores the context for later use by AbreConexaoImpressora and always returns 0. Passing null
     * clears the stored context and resets flag to NULL.
     */
    @Deprecated
    public static int setContext(Context context) {
        tContext = context;
        flag = (tContext != null) ? CONTEXT : NULL;
        return 0;
    }

    /**
     * Works like setContext but sets flag to ACTIVITY. The Activity is kept as a plain Context in
     * a static field until another setter call replaces it.
     */
    public static int setActivity(Activity activity) {
        tContext = activity;
        flag = (tContext != null) ? ACTIVITY : NULL;
        return 0;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * The only method that forwards tContext; if no setter has run, null is passed to
     * IAbreConexaoImpressora.
     */
    public static int AbreConexaoImpressora(int tipo, String modelo, String conexao, int param) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreConexaoImpressora(tContext, tipo, modelo, conexao, param);
    }

    public static int FechaConexaoImpressora() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IFechaConexaoImpressora();
    }

    public static int ImpressaoTexto(String texto, int posicao, int stilo, int tamanho) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoTexto(texto, posicao, stilo, tamanho);
    }

    /**
     * Corte and CorteTotal share ICorte and differ only in its boolean argument, which is false
     * here and true in CorteTotal.
     */
    public static int Corte(int avanco) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.ICorte(avanco,false);
    }

    public static int CorteTotal(int avanco) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.ICorte(avanco,true);
    }

    public static int ImpressaoQRCode(String dados, int tamanho, int nivel) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoQRCode(dados, tamanho, nivel);
    }

    public static int ImpressaoPDF417(int colunas, int linhas, int largura, int altura, int nivelCorrecao, int opcoes,
            String dados) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoPDF417(colunas, linhas, largura, altura, nivelCorrecao, opcoes, dados);
    }

    public static int ImpressaoCodigoBarras(int tipo, String dados, int altura, int largura, int hri) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoCodigoBarras(tipo, dados, altura, largura, hri);
    }

    public static int AvancaPapel(int linhas) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAvancaPapel(linhas);
    }

    public static int StatusImpressora(int tipo) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IStatusImpressora(tipo);
    }

    public static int AbreGavetaAltania() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreGavetaAltania();
    }

    public static int AbreGaveta(int pino, int tempoLigado, int tempoDesligado) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreGaveta(pino, tempoLigado, tempoDesligado);
    }

    public static int InicializaImpressora() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IInicializaImpressora();
    }

    public static int DefinePosicao(int posicao) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefinePosicao(posicao);
    }

    public static int SinalSonoro(int vezes, int tempoLigado, int tempoDesligado) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.ISinalSonoro(vezes, tempoLigado, tempoDesligado);
    }

    /**
     * Short form for commands with no reply: it passes null for both the response buffer and the
     * RetornoPOS.
     */
    public static int DirectIO(byte[] comando, int tamanho) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirectIO(comando, tamanho, null, null);
    }

    /**
     * Passes the caller's response buffer and RetornoPOS straight through to IDirectIO, together
     * with the command and its length.
     */
    public static int DirectIO(byte[] comando, int tamanho, byte[] resposta, RetornoPOS rp) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirectIO(comando, tamanho, resposta, rp);
    }

    public static int ImprimeImagemMemoria(String chave, int escala) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagemMemoria(chave, escala);
    }

    public static int ImprimeXMLSAT(String xml, int param) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLSAT(xml, param);
    }

    public static int ImprimeXMLCancelamentoSAT(String xml, String assQRCode, int param) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLCancelamentoSAT(xml, assQRCode, param);
    }

    public static int ImprimeXMLNFCe(String xml, int idToken, String csc, int param) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLNFCe(xml, idToken, csc, param);
    }

    public static int ImprimeEHTML(String ehtml) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeEHTML(ehtml);
    }

    /**
     * ModoPagina through ModoPadrao each forward one page-mode step. The implementation receives
     * them in whatever order the caller issues them, since no sequencing is enforced here.
     */
    public static int ModoPagina() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IModoPagina();
    }

    public static int DirecaoImpressao(int direcao) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirecaoImpressao(direcao);
    }

    public static int DefineAreaImpressao(int x, int y, int largura, int altura) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineAreaImpressao(x, y, largura, altura);
    }

    public static int PosicaoImpressaoHorizontal(int posicao) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IPosicaoImpressaoHorizontal(posicao);
    }

    public static int PosicaoImpressaoVertical(int posicao) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IPosicaoImpressaoVertical(posicao);
    }

    public static int ImprimeModoPagina() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeModoPagina();
    }

    public static int LimpaBufferModoPagina() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.ILimpaBufferModoPagina();
    }

    public static int ImprimeMPeRetornaPadrao() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeMPeRetornaPadrao();
    }

    public static int ModoPadrao() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IModoPadrao();
    }

    /**
     * Not guarded by isConnectionLost, so the version string is returned even after the connection
     * is reported lost.
     */
    public static String GetVersaoDLL() {
        return imp.IGetVersaoDLL();
    }

    public static int ImprimeCupomTEF(String cupom) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeCupomTEF(cupom);
    }

    public static int ImprimeImagem(String caminho) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagem(caminho);
    }

    public static int ImprimeImagem(Bitmap bitmap) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagem(bitmap);
    }

    public static int ImprimeBitmap(Bitmap bitmap) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeBitmap(bitmap);
    }

    public static int DefineDensidade(int densidade){
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineDensidade(densidade);
    }

    public static int DefineLarguraBobina(int largura_mm){
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineLarguraBobina(largura_mm);
    }

    /**
     * Callback type for StatusM2, whose getStatus receives a single int status.
     */
    @FunctionalInterface
    @Deprecated
    public interface IStatusM2 {
        @Deprecated
        void getStatus(int status);
    }

    /**
     * Hands the callback to the shared implementation without the connection-lost check, so it is
     * reached even when guarded methods would return -2023. When and on which thread getStatus
     * runs is decided by ImplementacaoTermica.
     */
    @Deprecated
    public static void StatusM2(final IStatusM2 callback){
            imp.StatusM2(callback);
    }
}
