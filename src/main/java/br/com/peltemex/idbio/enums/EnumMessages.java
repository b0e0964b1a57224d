package br.com.peltemex.idbio.enums;

/**
 * Each constant carries a numeric code exposed through IEnumCodes.getCod().
 */
public enum EnumMessages implements IEnumCodes {

    /**
     * Mensagem da Central de Relatórios setada como parâmetro de entrada
     **/
    MESSAGE_RECEIVE(0);

    private final int cod;

    EnumMessages(int cod) {
        this.cod = cod;
    }

    @Override
    public int getCod() {
        return cod;
    }

}
