/*
 * Parses an image reply of code, width, height, checksum and Base64 image; the two-argument setter
 * takes the field count so ImageTemplateData can reuse it for its longer reply.
 */
package br.com.peltemex.idbio.objects;

import android.util.Base64;

import br.com.peltemex.idbio.Utils;
import br.com.peltemex.idbio.enums.EnumRetCodes;

public class ImageData extends BaseReturn {

    private long width = 0;
    private long height = 0;
    private byte[] img = new byte[0];

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public byte[] getImg() {
        return img;
    }

    @Override
    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC) {
        setMensagemCompletaParaAC(mensagemCompletaParaAC, 5);
    }

    public void setMensagemCompletaParaAC(String mensagemCompletaParaAC, int expectedLength) {
        final String[] data = Utils.stringArray(mensagemCompletaParaAC);
        if (data.length == expectedLength) {
            // The code must be set first, since the checksum step below reads it.
            super.setMensagemCompletaParaAC(mensagemCompletaParaAC);
            this.width = Long.parseLong(data[1]);
            this.height = Long.parseLong(data[2]);
            this.img = Base64.decode(data[4], 0);
            if (!Utils.validateChecksum(data[4], Long.parseLong(data[3]))) {
                // A failed checksum keeps a negative error code but turns SUCCESS or any warning
                // into ERROR_COMM_USB; for example 0 becomes -7 while -5 stays -5.
                setCodRet((getCodRet().getCod() < EnumRetCodes.SUCCESS.getCod()) ? getCodRet() : EnumRetCodes.ERROR_COMM_USB);
            }
        }
    }

}
