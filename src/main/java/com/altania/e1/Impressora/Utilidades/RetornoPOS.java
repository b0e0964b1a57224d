package com.altania.e1.Impressora.Utilidades;

/**
 * An int result handed back through a parameter; 0 until set.
 */
public class RetornoPOS {
    /**
     * Reads 0 if never set, so 0 cannot tell an unset result from a real zero.
     */
    private int valor = 0;

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }
}
