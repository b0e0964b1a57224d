/*
 * Parses a three-field match reply into return code, score and quality.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;

public class MatchData extends BaseReturn {

    private int score = 0;
    private int quality = 0;

    public int getScore() {
        return score;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        // Other field counts leave code, score and quality at their previous values.
        if (data.length != 3) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        // Parsed after the code, so a non-numeric score throws with the code already set.
        this.score = Integer.parseInt(data[1]);
        this.quality = Integer.parseInt(data[2]);
    }

}
