/*
 * Stores a device reply and the return code taken from its first field; subclasses check their own
 * field count, call this setter, then read their extra fields.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumRetCodes;

public class BaseReturn {

    private String mensagemCompletaParaAC = "";

    /**
     * Remains ERROR_UNKNOWN if no reply is ever accepted.
     */
    private EnumRetCodes codRet = EnumRetCodes.ERROR_UNKNOWN;

    public String getMensagemCompletaParaAC() {
        return mensagemCompletaParaAC;
    }

    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        this.mensagemCompletaParaAC = mensagemCompletaParaAC;
        String[] data = Utils.stringArray(mensagemCompletaParaAC);
        // A first field that is not an integer throws NumberFormatException; an integer outside
        // EnumRetCodes gives null.
        setCodRet(EnumRetCodes.getEnum(Integer.parseInt(data[0])));
    }

    public EnumRetCodes getCodRet() {
        return codRet;
    }

    public void setCodRet(EnumRetCodes codRet) {
        this.codRet = codRet;
    }

}
