package br.com.peltemex.idbio.enums;

public enum EnumParam {

    /**
     * Similaridade mínima entre template e imagem para gerar
     * resultado positivo por biometria.
     **/
    MIN_VAR(1),

    /**
     * Similaridade mínima entre templates para gerar resultado
     * positivo por biometria.
     **/
    SIMILARITY_THRESHOLD(2),

    /**
     * Habilita o buzzer para evento de entrada digital via REX ou
     * AC.
     **/
    BUZZER_ON(4),

    /**
     * Define o formato de saída do template quando solicitado pelo
     * AC.
     * Valores possíveis: 0 (formato proprietário), 1 (ISO), 2 (ANSI).
     **/
    TEMPLATE_FORMAT(5),

    /**
     * Define a rotação da imagem e sensor.
     * Valores possíveis: 0 (normal), 1 (rotacionado em 90 graus), 2 (rotacionado
     * em 180 graus) e 3 (rotacionado em 270 graus).
     **/
    ROTATION(6),

    /**
     * Número em milissegundos que define o timeout da detecção do dedo.
     **/
    DETECT_TIMEOUT(7),

    /**
     * Inverte a ordem dos bytes do UID do cartão MIFARE (envio via
     * Wiegand).
     **/
    MIFARE_BYTE_ORDER(8),

    /**
     * Inverte a ordem dos bytes do ID do Cartão RFID (envio via Wiegand).
     **/
    RFID_BYTE_ORDER(9),

    /**
     * Define o tipo de envio do EnterKey via USB HID.
     * <p>
     * 0 - EnterKey será enviada através do CharEnter. 1 - EnterKey será enviada
     * através do código de barras code 39 full ASCII.
     **/
    SEND_ENTER_HID(10),

    /**
     * Até sete caracteres hexadecimais. Se setado em 0, irá ser
     * utilizado os primeiros dois caracteres ("00" no caso). Se maior que zero, irá
     * ser utilizado os quatro caracteres.
     **/
    OUTPUT_FORMAT_HID(11),

    /**
     * Verifica se a rotação da imagem está correta. Quando setada como
     * 1, solicita que o usuário remova o dedo do sensor após a captura da primeira
     * digital para a confirmar que a rotação do sensor está correta ou não.
     **/
    ASK_SHIFT_AREA(12);

    /**
     * Codes are not contiguous: 3 is unused, so ordinal() is not the wire code.
     */
    int code;

    EnumParam(int code) {
        this.code = code;
    }

    /**
     * Linear search over values(); returns null for a code with no constant, so callers must
     * handle null.
     */
    public static EnumParam getValue(int code) {
        for (EnumParam enumCode : EnumParam.values()) {
            if (enumCode.code == code) {
                return enumCode;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
