/*
 * Holds the reply for one EnumParam chosen at construction: field 0 is the return code and field 1
 * the parameter value, kept as an unparsed string.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumParam;

public class ParameterData extends BaseReturn {

    private String value = "";
    private final EnumParam param;

    public ParameterData(EnumParam param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public EnumParam getParam() {
        return param;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        // Replies without exactly two fields are ignored, leaving value unchanged (empty at
        // first).
        if (data.length != 2) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        this.value = data[1];
    }

}
