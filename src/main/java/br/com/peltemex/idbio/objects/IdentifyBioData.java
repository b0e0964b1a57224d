/*
 * Parses a four-field identification reply: return code, then matched template id, score and
 * quality, each parsed as a number.
 */
package br.com.peltemex.idbio.objects;

import br.com.peltemex.idbio.Utils;

public class IdentifyBioData extends BaseReturn {

    /**
     * Stays -1 until a four-field reply is accepted.
     */
    private long id = -1;
    private int score = 0;
    private int quality = 0;

    public long getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        // Other field counts are ignored; a non-numeric id, score or quality throws
        // NumberFormatException after the code is already set.
        if (data.length != 4) {
            return;
        }
        super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
        this.id = Long.parseLong(data[1]);
        this.score = Integer.parseInt(data[2]);
        this.quality = Integer.parseInt(data[3]);
    }

}
