/*
 * Parses a four-field reply of return code, quality, checksum and template, then checks the
 * template against the checksum.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumRetCodes;

public class TemplateQualityData extends BaseReturn {

    private int quality = 0;
    private String template = "";

    public int getQuality() {
        return quality;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        if (data.length == 4) {
            // The code is set before the checksum test, which reads it.
            super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
            this.quality = Integer.parseInt(data[1]);
            this.template = data[3];
            if (!Utils.validateChecksum(data[3], Long.parseLong(data[2]))) {
                // A mismatch keeps a negative error code but makes SUCCESS or a warning
                // ERROR_COMM_USB; for example 1 becomes -7.
                setCodRet((getCodRet().getCod() < EnumRetCodes.SUCCESS.getCod()) ? getCodRet() : EnumRetCodes.ERROR_COMM_USB);
            }
        }
    }

}
