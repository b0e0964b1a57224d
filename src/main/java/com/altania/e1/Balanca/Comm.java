package com.altania.e1.Balanca;

import android.content.Context;

import com.SyreRix.serialPort.SerialPort;
import com.galvedex.library.SystemPropManager;

/***
 * Responsável pelo entrada e saída de dados da Balança
 *
 */
final class Comm {
    /***
     * As possíveis formas de conexão com a balança
     *
     */
    enum TipoConexao{
        SemConexao(0),
        ConexaoSerial(1),
        ConexaoTCP(2),
        ConexaoUSB(3);

        int valor = 0;

        TipoConexao(int n) {
            valor = n;
        }
    }

    private CommBase serial;
    private CommTCP TCP;
    private CommUSB USB;
    Context mContext = null;

    private TipoConexao tipoConexao;
    TipoConexao getTipoConexao() {
        return tipoConexao;
    }
    private void setTipoConexao(TipoConexao value) {
        tipoConexao = value;
    }

    /**
     * Starts with no connection, which every abrir method requires before it opens.
     */
    Comm() {
        setTipoConexao(TipoConexao.SemConexao);
    }

    public void setContext(Context ctx) {
        mContext = ctx;
        // An open USB connection keeps its object; otherwise a new one is made for the context.
        if (getTipoConexao() != TipoConexao.ConexaoUSB) USB = new CommUSB(mContext);
    }

    /***
     * Abre a conexão USB com a balança
     *
     * @param deviceID Device id
     * @return Código de erro: 0-sucesso
     */
    int abrir(int deviceID) {
        int retorno = 0;
        if(mContext != null) {
            // Only one connection of any type may be open at a time; a second abrir returns -6
            // until fechar is called.
            if (getTipoConexao() != TipoConexao.SemConexao) {
                retorno = -6;
            } else {
                if (USB == null) {
                    USB = new CommUSB(mContext);
                }
                // The stored read time is passed on after a successful open so a value set while
                // disconnected still takes effect.
                retorno = USB.abrir(deviceID);
                if (retorno == 0) {
                    setTipoConexao(TipoConexao.ConexaoUSB);
                    USB.setContinuousReadTime(getContinuousReadTime());
                } else {
                    // Clearing the handle on failure keeps the state at SemConexao so another open
                    // can be tried.
                    USB = null;
                }
            }
        }else{
            // USB access needs a context from setContext; without one this returns -403 and
            // nothing is opened.
            retorno = -403;
        }

        return retorno;
    }

    /***
     * Abre a conexão Serial com a balança
     *
     * @param porta    Númedo da porta serial
     * @param baudRate Taxa de transmissão
     * @param paridade Paridade
     * @param stopBits Bit Stop
     * @return Código de erro: 0-sucesso
     */
    int abrir(int porta, int baudRate, char paridade, int stopBits) {
        int retorno = 0;
        // A leftover serial object also blocks opening, even if the connection type was reset.
        if(serial != null){
            retorno = -6;
        }else{
            if(getTipoConexao() != TipoConexao.SemConexao){
                retorno = -6;
            }else{

                // iMin devices and M11 hardware use SerialPort; every other device uses
                // CommSerial.
                if (!SystemPropManager.getBrand().equals("iMin") && !SerialPort.isM11()) {
                    serial = new CommSerial();
                } else {
                    serial = new SerialPort();
                }
                retorno = serial.abrir(porta, baudRate, paridade, stopBits);
                if (retorno == 0) {
                    setTipoConexao(TipoConexao.ConexaoSerial);
                    serial.setContinuousReadTime(getContinuousReadTime());
                }else {
                    serial = null;
                }

            }

        }

        return retorno;
    }

    /***
     * Abre a conexão TCP com a balança
     *
     * @param ip   Endereço IP
     * @param port Número da Porta
     * @return Código de erro: 0-sucesso
     */
    int abrir(String ip, int port) {
        int retorno = 0;
        if(TCP != null){
            retorno = -6;
        }else{
            if(getTipoConexao() != TipoConexao.SemConexao){
                retorno = -6;
            }else{
                TCP = new CommTCP();
                retorno = TCP.abrir(ip, port);
                if(retorno == 0){
                    setTipoConexao(TipoConexao.ConexaoTCP);
                    TCP.setContinuousReadTime(getContinuousReadTime());
                }else{
                    TCP = null;
                }

            }

        }

        return retorno;
    }

    /***
     * Escreve na conexão da balança
     *
     * @param buffer Dados para escrita
     * @param buffer_len Tamanho dos dados
     * @return Código de erro: 0-sucesso
     */
    int escrever(byte[] buffer, int buffer_len) {
        int retorno = 0;

        switch (getTipoConexao()) {
            case ConexaoUSB:
                if (USB == null) {
                    retorno = -4;
                } else {
                    retorno = USB.escrever(buffer, buffer_len);
                }
                break;
            case ConexaoSerial:
                if(serial == null){
                    retorno = -4;
                }else{
                    retorno = serial.escrever(buffer, buffer_len);
                }
                break;
            case ConexaoTCP:
                if(TCP == null){
                    retorno = -4;
                }else{
                    retorno = TCP.escrever(buffer, buffer_len);
                }
                break;
            default:
                retorno = -4;
                break;
        }

        return retorno;
    }

    /***
     * Lê os dados da conexão da balança
     *
     * @param buffer Dados para leitura
     * @param buffer_len Tamanho dos dados
     * @param final_resp Método corrente é para obter a resposta final?
     * @return Código de erro: 0-sucesso
     */
    int ler(byte[] buffer, int buffer_len, boolean final_resp) {
        int retorno = 0;

        switch (getTipoConexao()) {
            case ConexaoUSB:
                if (USB == null) {
                    retorno = -4;
                } else {
                    retorno = USB.ler(buffer, buffer_len, final_resp);
                }
                break;
            case ConexaoSerial:
                if(serial == null){
                    retorno = -4;
                }else{
                    retorno = serial.ler(buffer, buffer_len, final_resp);
                }
                break;
            case ConexaoTCP:
                if(TCP == null){
                    retorno = -4;
                }else{
                    // TCP reads take no final-response flag, so final_resp is ignored for TCP.
                    retorno = TCP.ler(buffer, buffer_len);
                }
                break;
            default:
                retorno = -4;
                break;
        }

        return retorno;
    }

    /***
     * Trantando erros e redirecionando o método para a classe correspondente
     *
     * @param buffer_in Dados para que seja escrito na conexão
     * @param buffer_in_len Tamanho dos dados
     * @param buffer_out Dados de retorno da escrita
     * @param buffer_out_len Tamanho desses dados
     * @param final_resp Método correte é obter a resposta final?
     * @return Código de erro: 0-sucesso
     */
    int directIO(byte[] buffer_in, int buffer_in_len, byte[] buffer_out, int buffer_out_len, boolean final_resp) {
        int retorno = 0;
        // Null buffers become empty arrays and negative lengths become zero, so transports never
        // receive null or negative sizes.
        if(buffer_in == null){
            buffer_in = new byte[0];
        }

        if(buffer_in_len < 0){
            buffer_in_len = 0;
        }

        if(buffer_out == null){
            buffer_out = new byte[0];
        }

        if(buffer_out_len < 0){
            buffer_out_len = 0;
        }

        switch (getTipoConexao()) {
            case ConexaoUSB:
                if (USB == null) {
                    retorno = -4;
                } else {
                    retorno = USB.directIO(buffer_in, buffer_in_len, buffer_out, buffer_out_len, final_resp);
                }
                break;
            case ConexaoSerial:
                if(serial == null){
                    retorno = -4;
                }else{
                    retorno = serial.directIO(buffer_in, buffer_in_len, buffer_out, buffer_out_len, final_resp);
                }
                break;
            case ConexaoTCP:
                if(TCP == null){
                    retorno = -4;
                }else{
                    retorno = TCP.directIO(buffer_in, buffer_in_len, buffer_out, buffer_out_len);
                }
                break;
            default:
                retorno = -4;
                break;
        }

        return retorno;
    }

    /***
     * Fecha a conexão com a balança
     *
     * @return Código de erro: 0-sucesso
     */
    int fechar() {
        int retorno = 0;
        switch (getTipoConexao()){
            case ConexaoUSB:
                if(USB == null){
                    return -4;
                }else{
                    retorno = USB.fechar();
                    USB = null;
                }
                break;
            case ConexaoSerial:
                if(serial == null){
                    return -4;
                }else{
                    retorno = serial.fechar();
                    serial = null;
                }
                break;
            case ConexaoTCP:
                if(TCP == null){
                    return -4;
                }else{
                    retorno = TCP.fechar();
                    TCP = null;
                }
                break;
            // With no open connection this returns -4 and the state stays SemConexao.
            default:
                return -4;
        }

        // Reached only after a transport closed, so the state resets even if its close returned an
        // error.
        setTipoConexao(TipoConexao.SemConexao);

        return retorno;
    }

    // Leitura contínua
    private int continuousReadTime = 500;
    int getContinuousReadTime() {
        return continuousReadTime;
    }
    /**
     * The value is stored even without a connection and is applied by the next successful abrir.
     */
    void setContinuousReadTime(int value) {
        switch (getTipoConexao()) {
            case ConexaoUSB:
                if (USB != null) {
                    USB.setContinuousReadTime(value);
                }
                break;
            case ConexaoSerial:
                if(serial != null){
                    serial.setContinuousReadTime(value);
                }
                break;
            case ConexaoTCP:
                if(TCP != null){
                    TCP.setContinuousReadTime(value);
                }
                break;
        }
        continuousReadTime = value;
    }
}
