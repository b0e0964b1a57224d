/*
 * Adds two replaceable listener slots on top of the command methods and delivers device events to
 * them. Incoming replies go through receiveMessage, which clears the processing flag and forwards
 * only MESSAGE_RECEIVE payloads to the wait listener. The one-shot wait listener installed by
 * getResponse removes itself and hands the reply to the blocked caller. Both dispatchers log and
 * swallow listener exceptions, so one failing callback does not break the receive path.
 */
package br.com.peltemex.idbio.communication;

import android.util.Log;

import br.com.peltemex.idbio.IDBio;
import br.com.peltemex.idbio.enums.EnumMessages;
import br.com.peltemex.idbio.enums.EnumStatus;

public class DeviceListeners extends SendController {
    
    private IDDeviceListeners.OnChangeConnectionListener onChangeConnection;
    private IDDeviceListeners.OnMessageWait onMessageWait;
    
    public IDDeviceListeners.OnChangeConnectionListener getOnChangeConnection() {
        return onChangeConnection;
    }

    public void setOnChangeConnection(IDDeviceListeners.OnChangeConnectionListener onChangeConnection) {
        this.onChangeConnection = onChangeConnection;
    }

    public IDDeviceListeners.OnMessageWait getOnMessageWaitListener() {
        return onMessageWait;
    }

    public void setOnMessageWaitListener(IDDeviceListeners.OnMessageWait onMessageWait) {
        this.onMessageWait = onMessageWait;
    }

    protected void sendOnChangeConnection(EnumStatus value) {
        // Reads the field once into a local, so a concurrent set to null between the check and the
        // call cannot cause a NullPointerException.
        IDDeviceListeners.OnChangeConnectionListener onChangeConnection = this.onChangeConnection;
        if (onChangeConnection != null) {
            try {
                onChangeConnection.status(value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(IDBio.TAG, "OnChangeConnectionListener not called");
            }
        }
    }

    private void sendOnMessageWaitListener(String message) {
        // Same single read as above. The wait listener may clear this field from inside complete.
        IDDeviceListeners.OnMessageWait onMessageWait = this.onMessageWait;
        if (onMessageWait != null) {
            try {
                onMessageWait.complete(message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(IDBio.TAG, "OnMessageWaitListener not called");
            }
        }
    }

    protected void receiveMessage(EnumMessages enumMessages, String response) {
        // A null type returns before the processing flag is cleared, so that flag stays set.
        if (enumMessages == null) return;

        // Cleared before the waiter is woken, or its next command could find it still set.
        IDBio.getInstance().setProcessing(false);

        // Other message types only clear the flag. If no waiter is set, the reply is dropped.
        if (enumMessages.equals(EnumMessages.MESSAGE_RECEIVE)) sendOnMessageWaitListener(response);
    }
}
