package com.altania.e1.Balanca;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/***
 * Classe para controlar balancas
 *
 */
public class BalancaE1 {
    /**
     * One shared instance backs every static method, so all callers share one connection and one
     * configuration.
     */
    private static ImplementacaoBalanca bal = new ImplementacaoBalanca();

    /***
     * Obtém o modelo balança
     *
     * @return Modelo
     */
    public static int ObterModeloBalanca() {
        return bal.obterModeloBalanca();
    }

    /***
     * Configura o modelo de Balança
     *
     * @param value Modelo
     */
    public static int ConfigurarModeloBalanca(int value) {
        return bal.configurarModeloBalanca(value);
    }

    /***
     * Obtém o Protocolo de comunicação
     *
     * @return Protocolo
     */
    public static int ObterProtocoloComunicacao() {
        return bal.obterProtocoloComunicacao();
    }

    /***
     * Configura o protocolo de comunicação
     *
     * @param value Protocolo
     */
    public static int ConfigurarProtocoloComunicacao(int value) {
        return bal.configurarProtocoloComunicacao(value);
    }

    /***
     * Abre conexão serial
     *
     * @param porta           Porta Serial
     * @param baudRate        Taxa de transmissão
     * @param paridade  Paridade
     * @param stopBits  BitStop
     * @return Código de erro: 0-sucesso
     */
    public static int AbrirSerial(int porta, int baudRate, char paridade, int stopBits) {
        return bal.abrir(porta, baudRate, paridade, stopBits);
    }

    /***
     * Abre conexão serial
     *
     * @param porta           Porta Serial
     * @param baudRate        Taxa de transmissão
     * @param paridade  Paridade
     * @param stopBits  BitStop
     * @return Código de erro: 0-sucesso
     */
    public static int AbrirSerial(int porta, int baudRate, String paridade, int stopBits) {
        // Only the first character is used, so "Even" and "E" both give 'E'; an empty string
        // throws StringIndexOutOfBoundsException.
        char p = paridade.charAt(0);
        return bal.abrir(porta, baudRate, p, stopBits);
    }

    /***
     * Abre conexão USB
     *
     * @param deviceID
     * @return Código de erro: 0-sucesso
     */
    public static int AbrirUSB(int deviceID) {
        return bal.abrir(deviceID);
    }

    /**
     * Must be called before AbrirUSB; without a context the USB open returns -403.
     */
    public static void setContext(Context ctx) {
        bal.setContext(ctx);
    }

    /***
     * Executa comandos na balança
     *
     * @param bufferEnvio     Dados para balança
     * @param bufferEnvioTam  Tamanho Dados
     * @param bufferResp      Dados retornados pela balança
     * @param bufferRespTam   Tamanho Dados
     * @param resposta Com retorno de dados?
     * @return Código de erro: 0-sucesso
     */
    public static int DirectIO(byte[] bufferEnvio, int bufferEnvioTam, byte[] bufferResp, int bufferRespTam, boolean resposta) {
        return bal.directIO(bufferEnvio, bufferEnvioTam, bufferResp, bufferRespTam, resposta);
    }

    /***
     * Executa comandos na balança
     *
     * @param bufferEnvio     Dados para balança
     * @param bufferEnvioTam  Tamanho Dados
     * @param bufferResp      Dados retornados pela balança
     * @param bufferRespTam   Tamanho Dados
     * @param resposta Com retorno de dados?
     * @return Json: {"quantidade": int, "dados": String}
     */
    public static String DirectIO(String bufferEnvio, int bufferEnvioTam, String bufferResp, int bufferRespTam, boolean resposta) {
        // The "dados" key appears only when a positive response size is given, whatever the value
        // of resposta.
        boolean retornarDados = (bufferRespTam > 0);
        int returnCode = 0;
        String json = "";

        byte[] arrEnvio = bufferEnvio.getBytes(StandardCharsets.UTF_8);
        // The response buffer is sized from bufferResp's UTF-8 bytes, so bufferResp must be at
        // least bufferRespTam bytes long, for example a string of 10 spaces for 10 bytes.
        byte[] arrResp = bufferResp.getBytes(StandardCharsets.UTF_8);
        returnCode = bal.directIO(arrEnvio, bufferEnvioTam, arrResp, bufferRespTam, resposta);
        // The whole buffer is decoded, so unfilled bytes keep their original characters from
        // bufferResp.
        String resultado = new String(arrResp, StandardCharsets.UTF_8);
        JSONObject retorno = new JSONObject();
        try {
            retorno.put("quantidade", returnCode);
            if (retornarDados) {
                retorno.put("dados", resultado);
            }
            // On a JSON error the method returns an empty string rather than throwing.
            json = retorno.toString();
        } catch (Exception e) {
            Log.e("ERRO", "DirectIO("+e.getMessage()+")");
        }

        return json;
    }

    /***
     * Fecha conexão com a balança
     *
     * @return Código de erro: 0-sucesso
     */
    public static int Fechar() {
        return bal.fechar();
    }

    /***
     * Obtém o tipo de conexão com a balança
     *
     * @return Tipo de Conexão
     */
    public static int ObterTipoConexao() {
        return bal.obterTipoConexao();
    }

    /***
     * Lê o Peso da balança
     *
     * @param rede Desejado o peso verificado na Rede?
     * @return Peso
     */
    public static String LerPeso(int rede) {
        return bal.lerPeso(rede);
    }

    /***
     * Lê o Preço da balança
     *
     * @param rede Desejado o valor verificada na Rede?
     * @return Preço
     */
    public static String LerPreco(int rede) {
        return bal.lerPreco(rede);
    }

    /***
     * Lê a Tara na balança
     *
     * @return Tara
     */
    public static String LerTara() {
        return bal.lerTara();
    }

    /***
     * Lê o valor total a ser pago
     *
     * @param valor Valor unitário
     * @return Valor Total
     */
    public static String LerTotal(double valor) {
        return bal.lerTotal(valor);
    }

    /***
     * Tara a balança
     *
     * @return Código de erro: 0-sucesso
     */
    public static int TararBalanca() {
        return bal.tararBalanca();
    }

    /***
     * Zera a balança
     *
     * @return Código de erro: 0-sucesso
     */
    public static int ZerarBalanca() {
        return bal.zerarBalanca();
    }

    /***
     * Liga/Desliga o display da balança
     *
     * @return Código de erro: 0-sucesso
     */
    public static int LigarDesligarDisplay() {
        return bal.ligarDesligarDisplay();
    }

    /***
     * Obtém o tempo da leitura continua da balança
     *
     * @return Tempo em milissegundos
     */
    public static int GetContinuousReadTime() {
        return bal.getContinuousReadTime();
    }

    /***
     * Configura o tempo da leitura continua da balança
     *
     * @param value Tempo em milissegundos
     */
    public static void SetContinuousReadTime(int value) {
        bal.setContinuousReadTime(value);
    }
}
