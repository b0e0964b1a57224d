/*
 * Parses a four-field reply into return code, version, serial number and model, all kept as
 * strings.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;

public class DeviceIdentificationData extends BaseReturn {

    private String version = "";
    private String serialNumber = "";
    private String model = "";

    public String getVersion() {
        return version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        // A reply with any other field count is ignored, so the code and the three strings keep
        // their previous values.
        if (data.length != 4) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        this.version = data[1];
        this.serialNumber = data[2];
        this.model = data[3];
    }

}
