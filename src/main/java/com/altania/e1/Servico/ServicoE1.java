package com.altania.e1.Servico;

/**
 * The E1 service, through which remote callers reach the library's functions (their signatures are
 * in Assinaturas). Using it needs the service's authorisation, which nothing in this library grants:
 * it stays refused.
 */
public class ServicoE1 {

    public static boolean isAutServico() {
        return false;
    }
}
