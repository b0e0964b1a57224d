package com.altania.e1.Servico;

import com.altania.e1.Comunicacao.Conexao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The E1 service, through which remote callers reach the library's functions (their signatures are
 * in Assinaturas). Using it needs the service's authorisation, which nothing in this library grants:
 * it stays refused. While it is open, calls are sent to it as JSON (command type 0) or as delimited
 * text (type 1), each argument typed by its signature.
 */
public class ServicoE1 {

    /**
     * Always false, so isAberto is false too and nothing reaches the service.
     */
    public static boolean isAutServico() {
        return false;
    }

    /** True while the service connection is open, so the calls go to the service. */
    public static boolean isAberto() {
        // isAutServico is tested first, so the connection type is never read while it is refused.
        return isAutServico() && Conexao.getTipo() == Conexao.CONEXAO_SERVICO;
    }

    /** The form calls are sent in: 0 JSON (the one this library sends), 1 delimited text. */
    public static int GetTipoComando() {
        return 0;
    }

    private static ArrayList<Integer> assinatura(String familia, String funcao) {
        // Any other family falls to the thermal printer's signatures; a null familia throws here.
        HashMap<String, ArrayList<Integer>> mapa = familia.equals("SAT") ? Assinaturas.getAssinaturasSAT()
                : familia.equals("Etiqueta") ? Assinaturas.getAssinaturasEtiqueta() : Assinaturas.getAssinaturasTermica();
        ArrayList<Integer> tipos = mapa.get(funcao);
        // An unknown function gets an empty signature, so all its arguments go as strings.
        return tipos != null ? tipos : new ArrayList<>();
    }

    /** {"modulo": familia, "funcao": funcao, "parametros": [...]}, each argument as its signature types it. */
    public static String getJSON(String familia, String funcao, String... argumentos) {
        ArrayList<Integer> tipos = assinatura(familia, funcao);
        JSONArray parametros = new JSONArray();
        try {
            for (int i = 0; i < argumentos.length; i++) {
                int tipo = i < tipos.size() ? tipos.get(i) : Assinaturas.STRING;
                if (tipo == Assinaturas.STRING || tipo == Assinaturas.CHAR) {
                    parametros.put(argumentos[i]);
                } else if (tipo == Assinaturas.BOOLEAN) {
                    // Any text but "true", in any case, gives false; this never throws.
                    parametros.put(Boolean.parseBoolean(argumentos[i]));
                } else if (tipo == Assinaturas.FLOAT || tipo == Assinaturas.DOUBLE) {
                    // Decimal point only: "1.5" parses, "1,5" throws and the call gives "".
                    parametros.put(Double.parseDouble(argumentos[i]));
                } else {
                    // Integer types go through Long.parseLong: "12" gives 12, "12.0" throws.
                    parametros.put(Long.parseLong(argumentos[i]));
                }
            }
            return new JSONObject().put("modulo", familia).put("funcao", funcao).put("parametros", parametros).toString();
        } catch (JSONException | NumberFormatException e) {
            // One bad argument empties the whole request; no part of it is sent.
            return "";
        }
    }

    /** modulo|funcao|argumento|... */
    public static String getDelimitado(String familia, String funcao, String... argumentos) {
        // Arguments go in as given: ("SAT", "f", "1", "x") gives "SAT|f|1|x", and an argument
        // holding '|' adds a field.
        StringBuilder texto = new StringBuilder(familia).append('|').append(funcao);
        for (String argumento : argumentos) {
            texto.append('|').append(argumento);
        }
        return texto.toString();
    }
}
