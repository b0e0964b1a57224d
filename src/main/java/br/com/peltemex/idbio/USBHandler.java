package br.com.peltemex.idbio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import br.com.peltemex.idbio.enums.EnumMessages;

/**
 * Handler that receives data from the serial port and dispatches it to {@link IDBio#receiveMessage}
 * .
 *
 * <p>Data is accumulated until a line terminator is received, then the complete response is
 * dispatched.
 */
public class USBHandler extends Handler {

    /**
     * Accumulates partial chunks across messages until a chunk ends in CR or LF.
     */
    private String response = "";
    private EnumMessages lastCommand;

    protected USBHandler(Looper looper) {
        super(looper);
    }

    private static byte[] removeIndex(byte[] array, int index) {
        if (array == null || index < 0 || index >= array.length) {
            return array;
        }

        byte[] newArray = new byte[array.length - 1];

        System.arraycopy(array, 0, newArray, 0, index);
        System.arraycopy(array, index + 1, newArray, index, array.length - index - 1);

        return newArray;
    }

    /** Stores the last command so the response can be associated with it. */
    public void setLastCommand(EnumMessages command) {
        lastCommand = command;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case USBManager.MESSAGE_FROM_SERIAL_PORT:
                try {
                    // Bytes are decoded with the platform default charset, chunk by chunk.
                    String data = new String((byte[]) msg.obj);

                    // An empty chunk discards any partial buffer and still dispatches an empty
                    // response for lastCommand.
                    if (data.isEmpty()) {
                        // "Error reading data from serial port. Empty response"
                        Log.d(IDBio.TAG, "Erro ao ler o dado da porta serial. Resposta vazia");
                        response = "";
                    } else {
                        int n = data.length();
                        final char lastChar = data.charAt(n - 1);
                        boolean isCompleteResponse = false;

                        // Only the final character of a chunk decides completeness; a terminator
                        // in the middle of a chunk does not split it. For example, "OK\r\nAB"
                        // followed by "C\n" is dispatched as the single response "OK\r\nABC".
                        if (lastChar == '\n' || lastChar == '\r') {
                            // trim() also removes leading whitespace from this last chunk, not
                            // just the terminator.
                            data = data.trim();
                            isCompleteResponse = true;
                        }

                        response = response.concat(data);

                        if (!isCompleteResponse) {
                            // Incomplete, wait for more data
                            return;
                        }
                    }

                    // Response dispatched to listeners
                    IDBio.getInstance().receiveMessage(lastCommand, response);
                    // The buffer resets only after a successful dispatch; if a listener throws,
                    // the partial text stays and prefixes the next response.
                    response = "";

                } catch (Exception e) {
                    Log.d(IDBio.TAG, "Erro ao ler o dado da porta serial");

                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }
}
