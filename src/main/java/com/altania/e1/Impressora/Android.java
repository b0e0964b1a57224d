package com.altania.e1.Impressora;

import com.altania.e1.Impressora.Impressoras.ImplementacaoAndroid;

/**
 * Static facade over the device's own information.
 */
public class Android {

    /**
     * One instance serves every caller, and the class keeps no other state.
     */
    private static final ImplementacaoAndroid imp = new ImplementacaoAndroid();

    /** The device model, as the printer connection chooses its built-in printer by it. */
    public static String GetModeloDispositivo() {
        return imp.GetModeloDispositivo();
    }
}
