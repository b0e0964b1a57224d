/*
 * Declares the two callbacks: one receives a device reply string, the other a connection status.
 */
package br.com.peltemex.idbio.communication;

import br.com.peltemex.idbio.enums.EnumStatus;

public class IDDeviceListeners {
    public interface OnMessageWait {
        void complete(String value);
    }

    public interface OnChangeConnectionListener {
        void status(EnumStatus value);
    }
}
