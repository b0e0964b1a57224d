/*
 * Parses a three-field reply of return code, checksum and template string, then compares the
 * template against the checksum.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumRetCodes;

public class TemplateData extends BaseReturn {

    private String template = "";

    public String getTemplate() {
        return template;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        if (data.length != 3) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        this.template = data[2];
        if (!Utils.validateChecksum(data[2], Long.parseLong(data[1]))) {
            // On mismatch a negative code is kept, while SUCCESS or a warning becomes
            // ERROR_COMM_USB; for example WARNING_OVERWRITING_TEMPLATE (3) becomes -7.
            setCodRet((getCodRet().getCod() < EnumRetCodes.SUCCESS.getCod()) ? getCodRet() : EnumRetCodes.ERROR_COMM_USB);
        }
    }

}
