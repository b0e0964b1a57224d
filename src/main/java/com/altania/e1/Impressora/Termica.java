package com.altania.e1.Impressora;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.altania.e1.Impressora.Impressoras.ImplementacaoTermica;
import com.altania.e1.Impressora.Utilidades.RetornoPOS;

/**
 * Static facade over one shared ImplementacaoTermica: every printer call in the process goes
 * through the same instance and the same stored context.
 */
public class Termica {

    /**
     * Single instance held for the process lifetime, so connection state opened by one caller is
     * seen by all others.
     */
    private static final ImplementacaoTermica imp = new ImplementacaoTermica();
    /**
     * Records which setter last stored the context: NULL (0) when none or null was given, CONTEXT
     * (1) or ACTIVITY (2) otherwise.
     */
    private static int flag = 0;
    private static Context tContext;
    public static final int NULL = 0;
    public static final int CONTEXT = 1;
    public static final int ACTIVITY = 2;
    /**
     * Returned by every guarded call below when the implementation reports a lost connection; the
     * printer is never contacted in that case.
     */
    @Deprecated
    private static final int ERRO_TAMPA_ABERTA = -2023;

    /**
     * Always returns 0; passing null clears the stored context and resets the flag to NULL.
     */
    @Deprecated
    public static int setContext(Context context) {
        tContext = context;
        flag = (tContext != null) ? CONTEXT : NULL;
        return 0;
    }

    /**
     * Same as setContext but marks the flag ACTIVITY. Always returns 0, and null resets the flag
     * to NULL.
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
     * Uses whatever context was last stored by setContext or setActivity, so one of them should be
     * called first; the lost-connection check runs even before opening.
     */
    public static int AbreConexaoImpressora(int i, String s, String s1, int i1) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreConexaoImpressora(tContext, i, s, s1, i1);
    }

    /**
     * Guarded like every other call, so while a lost connection is reported the connection cannot
     * be closed through this facade either.
     */
    public static int FechaConexaoImpressora() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IFechaConexaoImpressora();
    }

    public static int ImpressaoTexto(String s, int i, int i1, int i2) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoTexto(s, i, i1, i2);
    }

    /**
     * Partial cut; CorteTotal differs only by passing true to the same ICorte.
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

    public static int ImpressaoQRCode(String s, int i, int i1) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoQRCode(s, i, i1);
    }

    public static int ImpressaoPDF417(int i, int i1, int i2, int i3, int i4, int i5,
            String s) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoPDF417(i, i1, i2, i3, i4, i5, s);
    }

    public static int ImpressaoCodigoBarras(int i, String s, int i1, int i2, int i3) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImpressaoCodigoBarras(i, s, i1, i2, i3);
    }

    public static int AvancaPapel(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAvancaPapel(i);
    }

    public static int StatusImpressora(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IStatusImpressora(i);
    }

    public static int AbreGavetaAltania() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreGavetaAltania();
    }

    public static int AbreGaveta(int i, int i1, int i2) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IAbreGaveta(i, i1, i2);
    }

    public static int InicializaImpressora() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IInicializaImpressora();
    }

    public static int DefinePosicao(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefinePosicao(i);
    }

    public static int SinalSonoro(int i, int i1, int i2) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.ISinalSonoro(i, i1, i2);
    }

    /**
     * Short form that passes null for the response buffer and RetornoPOS, so no reply is
     * collected.
     */
    public static int DirectIO(byte[] bytes, int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirectIO(bytes, i, null, null);
    }

    public static int DirectIO(byte[] bytes, int i, byte[] bytes1, RetornoPOS rp) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirectIO(bytes, i, bytes1, rp);
    }

    public static int ImprimeImagemMemoria(String s, int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagemMemoria(s, i);
    }

    public static int ImprimeXMLSAT(String s, int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLSAT(s, i);
    }

    public static int ImprimeXMLCancelamentoSAT(String s, String s1, int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLCancelamentoSAT(s, s1, i);
    }

    public static int ImprimeXMLNFCe(String s, int i, String s1, int i1) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeXMLNFCe(s, i, s1, i1);
    }

    public static int ImprimeEHTML(String s) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeEHTML(s);
    }

    public static int ModoPagina() {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IModoPagina();
    }

    public static int DirecaoImpressao(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDirecaoImpressao(i);
    }

    public static int DefineAreaImpressao(int i, int i1, int i2, int i3) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineAreaImpressao(i, i1, i2, i3);
    }

    public static int PosicaoImpressaoHorizontal(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IPosicaoImpressaoHorizontal(i);
    }

    public static int PosicaoImpressaoVertical(int i) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IPosicaoImpressaoVertical(i);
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
     * The only printer call here without the lost-connection check, so it answers even when the
     * others return the error code.
     */
    public static String GetVersaoDLL() {
        return imp.IGetVersaoDLL();
    }

    public static int ImprimeCupomTEF(String s) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeCupomTEF(s);
    }

    public static int ImprimeImagem(String s) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagem(s);
    }

    public static int ImprimeImagem(Bitmap b) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeImagem(b);
    }

    public static int ImprimeBitmap(Bitmap b) {
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IImprimeBitmap(b);
    }

    public static int DefineDensidade(int d){
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineDensidade(d);
    }

    public static int DefineLarguraBobina(int largura_mm){
        if (imp.isConnectionLost())
            return ERRO_TAMPA_ABERTA;
        return imp.IDefineLarguraBobina(largura_mm);
    }

    @FunctionalInterface
    @Deprecated
    public interface IStatusM2 {
        @Deprecated
        void getStatus(int status);
    }

    /**
     * Hands the callback straight to the implementation with no connection check and no return
     * code.
     */
    @Deprecated
    public static void StatusM2(final IStatusM2 callback){
            imp.StatusM2(callback);
    }
}
