package br.com.peltemex.idbio.enums;

/**
 * Connection state of the USB device.
 */
public enum EnumStatus {
    /**
     * Dispositivo USB conectado.
     */
    CONNECTED,
    /**
     * Dispositivo USB desconectado.
     */
    DISCONNECTED
}
