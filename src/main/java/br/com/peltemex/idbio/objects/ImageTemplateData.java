/*
 * Extends the image reply with quality, template checksum and template, so fields 0 to 4 are
 * parsed by ImageData and fields 5 to 7 here.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumRetCodes;

public class ImageTemplateData extends ImageData {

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
        if (data.length == 8) {
            super.setMensagemCompletaParaAC(mensagemCompletaParaAC, 8);
            this.quality = Integer.parseInt(data[5]);
            this.template = data[7];
            // Runs after the image checksum test, so a failure of either check, or both, gives
            // ERROR_COMM_USB unless the code was already negative.
            if (!Utils.validateChecksum(data[7], Long.parseLong(data[6]))) {
                setCodRet((getCodRet().getCod() < EnumRetCodes.SUCCESS.getCod()) ? getCodRet() : EnumRetCodes.ERROR_COMM_USB);
            }
        }
    }

}
