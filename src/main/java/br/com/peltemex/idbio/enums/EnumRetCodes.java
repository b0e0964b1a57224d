package br.com.peltemex.idbio.enums;

/**
 * Codes above zero are warnings, zero is success and negative codes are errors, so "below SUCCESS"
 * means failure.
 */
public enum EnumRetCodes {

    /**
     * Warning. O template id já estava cadastrado e foi sobrescrito com o novo
     * template gerado.
     */
    WARNING_OVERWRITING_TEMPLATE(3, "Template of requested id overwritten"),

    /**
     * Warning. Não há templates cadastradas.
     */
    WARNING_NO_IDS_ON_DEVICE(2, "Device has no template enrolled"),

    /**
     * Warning. Dispositivo já inicializado.
     */
    WARNING_ALREADY_INIT(1, "Device already initialized"),

    /** A operação ocorreu como esperado, sem erros. **/
    SUCCESS(0, "Success"),

    /**
     * Erro inesperado durante a operação.
     */
    ERROR_UNKNOWN(-1, "Unknown error"),

    /** Nenhum dispositivo encontrado. **/
    ERROR_NO_DEVICE(-2, "No device connected"),

    /**
     * Um argumento de um ponteiro nulo foi passado para uma função.
     */
    ERROR_NULL_ARGUMENT(-3, "Null pointer in argument"),

    /**
     * Um argumento numérico inválido foi passado para uma função.
     */
    ERROR_INVALID_ARGUMENT(-4, "Invalid Argument"),

    /**
     * Erro genérico na captura da imagem/template com o leitor.
     */
    ERROR_CAPTURE(-5, "Error during capture of fingerprint image"),

    /**
     * Houve um timeout na captura da digital.
     */
    ERROR_CAPTURE_TIMEOUT(-6, "Timeout of fingerprint capture"),

    /**
     * Erro genérico na comunicação USB com o dispositivo.
     */
    ERROR_COMM_USB(-7, "Error on USB communication"),

    /**
     * Falha ao realizar operação de entrada/saída no host.
     */
    ERROR_IO_ON_HOST(-8, "Failed to perform IO operation on host"),

    /**
     * A template já ocorre no banco de dados do dispositivo.
     */
    ERROR_TEMPLATE_ALREADY_ENROLLED(-9, "Template was already in device database"),

    /**
     * Ocorreu um erro na fusão das templates.
     */
    ERROR_MERGING(-10, "Error while merging templates"),

    /**
     * Ocorreu um erro durante o match das templates.
     */
    ERROR_MATCHING(-11, "Error while matching templates"),

    /**
     * O arquivo fornecido para realizar a atualização do firmware é inválido.
     */
    ERROR_INVALID_FW_FILE(-12, "Invalid firmware file"),

    /**
     * O dispositivo não tem espaço para realizar a operação proposta.
     */
    ERROR_NO_SPACE_LEFT_ON_DEVICE(-13, "Device do not have enough memory to perform requested operation"),

    /**
     * Não há um template cadastrado com o ID especificado.
     */
    ERROR_NO_TEMPLATE_WITH_ID(-14, "No template enrolled with requested id"),

    /**
     * O número de erro não é válido.
     */
    ERROR_INVALID_ERRNO(-15, "Invalid Error number"),

    /**
     * Feature indisponível para este modelo de equipamento.
     */
    ERROR_UNAVAILABLE_FEATURE(-16, "Unavailable feature in this model"),

    /**
     * Uma versão mais recente do firmware já está instalada.
     */
    ERROR_PREVIOUS_FW_VERSION(-17, "More recent version of firmware already installed"),

    /**
     * Não foi possível identificar a biometria.
     */
    ERROR_NOT_IDENTIFIED(-18, "Fingerprint not identified"),

    /**
     * Não é possível realizar a operação, sensor ocupado.
     */
    ERROR_BUSY(-19, "Device is busy"),

    /**
     * Captura foi cancelada.
     */
    ERROR_CAPTURE_CANCELED(-20, "Capture was canceled"),

    /**
     * Não foi possível detectar a presença do dedo na área de leitura.
     */
    ERROR_NO_FINGER_DETECTED(-21, "Fingerprint not detected"),

    /**
     * O valor informado não é um template válido ou o mesmo está corrompido.
     */
    ERROR_INVALID_TEMPLATE(-22, "Template is not in a valid format or it is corrupted");

    private final int cod;
    private final String message;

    EnumRetCodes(int cod, String message) {
        this.cod = cod;
        this.message = message;
    }

    /**
     * Returns null for any code not listed here, including positive codes above 3 and negatives
     * below -22.
     */
    public static EnumRetCodes getEnum(int cod) {
        for (EnumRetCodes codEnum : EnumRetCodes.values()) {
            if (codEnum.cod == cod) {
                return codEnum;
            }
        }
        return null;
    }

    public String getMessage() {
        return message;
    }

    public int getCod() {
        return cod;
    }

}
