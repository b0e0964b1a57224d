/*
 * Parses a two-field reply into return code and an integer score; any other field count is
 * ignored.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;

public class ScoreData extends BaseReturn {

    private int score = 0;

    public int getScore() {
        return score;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        if (data.length != 2) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        // A non-numeric score throws after the code is set.
        this.score = Integer.parseInt(data[1]);
    }

}
