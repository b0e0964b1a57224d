/*
 * Builds ESC/POS commands and receipt text, and writes the commands through one Conexao. It
 * handles a QR code command with size, error-correction level and a two-byte length, and a CODE128
 * command. It also builds fixed-width product header and item lines chosen by bits of a mask, plus
 * a money formatter using comma decimals and dot thousands. The print methods write straight to
 * the connection and return an int code, while the line builders only return text. Both line
 * builders read bits 1 and 8 of the mask, so a header and its item lines agree on columns when
 * given the same mask.
 */
package com.altania.e1.Impressora.Impressoras;

import com.altania.e1.Comunicacao.Conexao;
import com.altania.e1.Impressora.Utilidades.ESCPOS;
import com.altania.e1.Impressora.Utilidades.Utilidades;
import com.altania.e1.Impressora.XML.ImplementacaoOBJPRODUTOXMLNFCE;

import java.util.BitSet;

public class ImplementacaoBematech implements InterfaceBematech {
    private final Conexao con;
    private static final String TAG = "ImplementacaoBematech";
    /**
     * info, result and len are instance fields overwritten by each call, so they hold only the
     * last call's values.
     */
    private String info;
    private int result;
    private int len;

    public ImplementacaoBematech(Conexao conexao) {
        con = conexao;
    }

    @Override
    @Deprecated
    public int imprimeQRCodeBema(String pData, int tipo, int correcaoErro) {
        result = -9999;
        // Paper is advanced before any check, so even a call rejected below has already fed paper.
        con.Escrever(ESCPOS.AVANCA_PAPEL);

        int MODELO = 1;

        Utilidades.logarEntrada(TAG, "imprimeQRCodeBema");
        Utilidades.logarParametros(TAG, pData, String.valueOf(tipo), String.valueOf(correcaoErro));

        this.info = pData;

        // Empty data returns -53 before the type and level checks; a null pData throws here on
        // info.length().
        if (info.length() < 1) {
            return -53;
        }

        byte nL;
        byte nH;

        // The byte count sent is the text length plus 3, split into low and high bytes: 300
        // characters give 303, so nL is 47 and nH is 1.
        if (info.length() + 3 > 255) {
            nL = (byte) ((info.length() + 3) % 256);
            nH = (byte) ((info.length() + 3) / 256);
        } else {
            nH = 0;
            nL = (byte) (info.length() + 3);
        }

        // Error-correction levels 1 to 4 become 10, 14, 17 and 20 after this shift and the remap
        // below; a level of 0 or less stays under 10 and is refused with -52.
        correcaoErro += 9;

        // niveis 2, 3 e 4 viram 14, 17 e 20
        if(correcaoErro==11){
            correcaoErro+=3;
        } else if(correcaoErro==12){
            correcaoErro+=5;
        } else if(correcaoErro==13){
            correcaoErro+=7;
        }

        // tipo must be 1 to 6; it is doubled into a module size of 2 to 12.
        if (tipo * 2 > 12 || tipo * 2 < 2) {
            return -51;
        }
        if (correcaoErro < 10) {
            return -52;
        }

        con.Escrever(ESCPOS.IMPRIME_QRCODE_BEMA);
        // The parameter bytes follow the command in this order: module size, correction level,
        // model 1, then the low and high length bytes.
        con.Escrever(new byte[]{(byte) (tipo * 2), (byte) correcaoErro, (byte) MODELO, nL, nH});
        result = con.Escrever(info.getBytes());
        con.Escrever(ESCPOS.AVANCA_PAPEL);

        // Only the data write's count decides the outcome: a positive count becomes 0, otherwise
        // that count is returned.
        if (result > 0) {
            Utilidades.logarSaida(TAG, "imprimeQRCodeBema");
            Utilidades.logarRetornos(TAG, String.valueOf(0));
            return 0;
        } else {
            return result;
        }
    }

    @Override
    public int imprimeCode128(String pData) {
        len = pData.length();
        // GS k with 0x49 selects CODE128 with an explicit length, and the character count is cast
        // into a single byte. The method returns the raw count of the data write.
        result = con.Escrever(new byte[]{0x1D, 0x6B, 0x49, (byte) len});
        return result = con.Escrever(pData.getBytes());
    }

    @Override
    public char[] PreencheLegendaProduto(int mascara) {

        BitSet bitset = new BitSet(16);
        bitset = Utilidades.intToBits(mascara);
        String retorno;

        // Bit 8 adds the item-number column, and bit 1 widens the code column to fit the 13-digit
        // EAN.
        if (bitset.get(8)) {
            if (bitset.get(1)) {
                retorno = "N   Codigo        Descricao            Qtde UN  Vl Unit  Vl Total";
            } else {
                retorno = "N   Codigo  Descricao                  Qtde UN  Vl Unit  Vl Total";
            }
        } else if ((bitset.get(2) && bitset.get(1)) || (bitset.get(1) && !bitset.get(2))) {
            retorno = "Codigo        Descricao                Qtde UN  Vl Unit  Vl Total";
        } else {
            retorno = "Codigo  Descricao                      Qtde UN  Vl Unit  Vl Total";
        }

        return retorno.toCharArray();
    }

    @Override
    @Deprecated
    public char[] LinhaProduto(int mascara, ImplementacaoOBJPRODUTOXMLNFCE impProduto) {
        BitSet bitset = new BitSet(16);
        bitset = Utilidades.intToBits(mascara);
        String retorno = "";
        boolean quebra = false;

        // With bit 1 set, the EAN13 is padded to 13, preceded by the item number when bit 8 is
        // set. Otherwise the product code is used, 8 wide after the item number or 7 wide alone.
        if (bitset.get(1)) {
            if (bitset.get(8)) {
                retorno = Utilidades.leftJustified(impProduto.GetNItem(), 3, ' ', true) + " ";
            }
            retorno = retorno + Utilidades.leftJustified(impProduto.GetEAN13(), 13, ' ', true) + " ";

        } else {

            if (bitset.get(8)) {
                if (bitset.get(1)) {
                    retorno = Utilidades.leftJustified(impProduto.GetNItem(), 3, ' ', true) + " " + Utilidades.leftJustified(impProduto.GetEAN13(), 14, ' ', true);
                } else {
                    retorno = Utilidades.leftJustified(impProduto.GetNItem(), 3, ' ', true) + " " + Utilidades.leftJustified(impProduto.GetCodProduto(), 8, ' ', true);
                }

            } else {
                retorno = Utilidades.leftJustified(impProduto.GetCodProduto(), 7, ' ', true) + " ";
            }
        }

        // Bit 2, or a description over 13 characters, moves the quantity to its own line,
        // right-aligned to 34 columns. Otherwise its width is 34 minus the text already on the
        // line, so the quantity ends at the same column.
        if (bitset.get(2) || impProduto.GetDescricao().length() > 13) {
            retorno = retorno + impProduto.GetDescricao() + "\n";
            quebra = true;
        } else {
            retorno = retorno + impProduto.GetDescricao();
        }

        if (quebra) {
            retorno = retorno + Utilidades.rightJustified(impProduto.GetQTD().replace(".", ","), 34, ' ', true) + " ";
        } else {
            retorno = retorno + Utilidades.rightJustified(impProduto.GetQTD().replace(".", ","), 34 - retorno.length(), ' ', true) + " ";
        }

        retorno = retorno + Utilidades.leftJustified(impProduto.GetUnidadeMed(), impProduto.GetUnidadeMed().length() + 1, ' ', true);

        // An unparsable unit value prints as zero after its stack trace is printed.
        double a = 0;
        try {
            a = Double.parseDouble(impProduto.GetValorUnit());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        retorno = retorno + Utilidades.rightJustified(Utilidades.FormatarMoeda(Utilidades.numFmt(a)), 8, ' ', true) + " " + Utilidades.rightJustified(Utilidades.FormatarMoeda(impProduto.GetValorBrutoProduto()), 9, ' ', true);

        return retorno.toCharArray();
    }

    @Override
    public String FormatarMoeda(String pData) {

        String valor;
        // A null value formats as an empty string.
        if (pData == null) {
            valor = "";
        } else {
            // Dots become commas, then thousands dots go in: "1234567.89" becomes "1234567,89",
            // then "1234.567,89", then "1.234.567,89".
            valor = pData.replace('.', ',');

            if (valor.length() > 6) {
                valor = Utilidades.insert(valor, valor.length() - 6, ".");
            }

            if (valor.length() > 10) {
                valor = Utilidades.insert(valor, valor.length() - 10, ".");
            }
        }

        return valor;
    }
}
