/*
 * Parses a reply of return code, id count and that many template ids into a long array.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;

public class TemplateIDsData extends BaseReturn {

    private long[] templateIDs = null;

    public long[] getTemplateIDs() {
        return templateIDs;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        if (data.length == 0) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        // With only the code field, the code is set but templateIDs stays null.
        if (data.length <= 1) {
            return;
        }
        int length = Integer.parseInt(data[1]);
        // Example: four fields with count 2 give two ids; a count that disagrees with the
        // remaining fields leaves the array unset.
        if (data.length - 2 != length) {
            return;
        }
        templateIDs = new long[length];

        for (int i = 0; i < length; i++) {
            templateIDs[i] = Long.parseLong(data[i + 2]);
        }
    }

}
