package com.altania.e1.Impressora.Impressoras;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Maps device model strings to an id and to one of the CL_ categories. Ids and model lists are
 * kept by hand, so a new model must be added both as a constant and to exactly one list.
 */
public final class AndroidDevices {

    //idelgin de cada equipamento.
    public static final int ID_MAX = 22;
    public static final int ID_FALCON = 16;
    public static final int ID_M2_203 = 17;
    public static final int ID_M2_PRO = 18;
    public static final int ID_M11 = 25;
    public static final int ID_MAX_DUO = 19;
    public static final int ID_D1 = 23;
    public static final int ID_M8 = 12;
    /**
     * ID_TCS and ID_IMPRESSORA_MULTI share the value 24, so an id comparison cannot tell these two
     * apart.
     */
    public static final int ID_TCS = 24;
    public static final int ID_SMARTPOS = 10;
    public static final int ID_SWIFT = 15;
    public static final int ID_IMPRESSORA_MULTI = 24;


    //valores finais utilizados abaixo na listas que identificam o tipo de equipamento pela modelo.

    public static final String ALTANIA_MAX = "D4-503";
    public static final String ALTANIA_FALCON = "I22T01";
    public static final String ALTANIA_M2_203 = "M2-203";
    public static final String ALTANIA_M2_PRO = "M2-Pro";
    public static final String ALTANIA_MAX_DUO = "D4-504";
    public static final String ALTANIA_M10_PRO = "D1";
    public static final String ALTANIA_MINIPDVM10 = "MiniPDV M10";
    public static final String ALTANIA_MINIPDVM8 = "MiniPDV M8";
    public static final String ALTANIA_TCS = "rk3568_r";
    public static final String ALTANIA_SMARTPOS = "EP5855";
    public static final String ALTANIA_SWIFT = "Swift 1";
    public static final String ALTANIA_M11 = "M11Pro";


    //constantes utilizadas para particionar os modelos entre categorias.
    public static final String CL_POS_ANDROID = "POSANDROID";
    public static final String CL_SMART_TERMINAL = "SMARTERMINAL";
    public static final String CL_PDV_ANDROID = "PDVANDROID";
    public static final String CL_INVALID = "INVALID";

    //Array que contêm os modelos postos em cada categoria.
    private static final ArrayList<String> posAndroid = new ArrayList<>(Arrays.asList(ALTANIA_SMARTPOS));
    /**
     * ALTANIA_M11 belongs to pdvAndroid; moving a model to another list changes what getClasse
     * returns for it.
     */
    private static final ArrayList<String> pdvAndroid = new ArrayList<>(Arrays.asList(ALTANIA_MINIPDVM8, ALTANIA_MINIPDVM10, ALTANIA_FALCON, ALTANIA_MAX_DUO, ALTANIA_MAX, ALTANIA_M10_PRO, ALTANIA_TCS, ALTANIA_M11));
    private static final ArrayList<String> smartTerminal = new ArrayList<>(Arrays.asList(ALTANIA_SWIFT, ALTANIA_M2_203, ALTANIA_M2_PRO));


    /**
     * Retorna uma das constantes CL_ definidas neste arquivo.
     *
     * @return Classe do equipamento.
     */

    static String getClasse(String modelo)
    {
        // Lists are checked in order posAndroid, pdvAndroid, smartTerminal, so a model placed in
        // two lists takes the first match. Matching is exact and case sensitive; a null or unknown
        // model gives CL_INVALID.
        if(posAndroid.contains(modelo)) return CL_POS_ANDROID;
        if(pdvAndroid.contains(modelo)) return CL_PDV_ANDROID;
        if(smartTerminal.contains(modelo)) return CL_SMART_TERMINAL;

        return CL_INVALID;

    }
}
