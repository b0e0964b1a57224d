/*
 * Defines what a byte transport must provide: open with serial settings, write, read, a combined
 * write-and-read directIO, close, and setting the continuous read time. Comm holds its serial link
 * as this type.
 */
package com.altania.e1.Balanca;

public abstract class CommBase {
    protected abstract int abrir(int porta, int baudRate, char paridade,  int stopBits);
    protected abstract int escrever(byte[] buffer, int buffer_len);
    protected abstract int ler(byte[] buffer, int buffer_len, boolean leitura_final);
    protected abstract int directIO(byte[] buffer_in, int buffer_in_len, byte[] buffer_out, int buffer_out_len, boolean resposta_final);
    protected abstract int fechar();
    protected abstract void setContinuousReadTime(int value);
}
