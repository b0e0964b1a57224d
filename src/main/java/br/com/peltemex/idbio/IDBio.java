package br.com.peltemex.idbio;

import android.content.Context;
import android.os.HandlerThread;
import android.util.Log;

import br.com.peltemex.idbio.communication.DeviceListeners;
import br.com.peltemex.idbio.enums.EnumMessages;
import br.com.peltemex.idbio.enums.EnumRetCodes;
import br.com.peltemex.idbio.enums.EnumStatus;

/**
 * Facade principal para comunicação com o dispositivo físico iDBio via porta USB.
 *
 * <p>Implementa o padrão Singleton. Utilize {@link #getInstance()} para obter a instância,
 * {@link #startConnection(Context)} para conectar ao dispositivo, e receba as respostas via
 * {@link br.com.peltemex.idbio.communication.DeviceListeners}.
 */
public class IDBio extends DeviceListeners {

    private static IDBio INSTANCE = null;
    /** Tag para filtrar logs da SDK no Logcat. */
    public static String TAG = "iDBio";

    /** Null until config() runs; isConnected() reads null as disconnected. */
    private EnumStatus connected;
    private HandlerThread handlerThread;
    private boolean processing = false;

    private IDBio() {}

    /**
     * Retorna a instância singleton da {@code IDBio}, criando-a se necessário.
     *
     * @return Instância única da SDK.
     */
    public static synchronized IDBio getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (INSTANCE == null) {
            INSTANCE = new IDBio();
        }
        return INSTANCE;
    }

    /**
     * Inicializa a instância em estado "desconectado" sem iniciar conexão USB.
     *
     * <p>Deve ser chamado antes de {@link #isConnected()} ou {@link #startConnection(Context)}.
     */
    public static void config() {
        // A live connection is kept: marking it disconnected would open a second port beside it.
        if (getInstance().connected != EnumStatus.CONNECTED) getInstance().connected = EnumStatus.DISCONNECTED;
    }

    /**
     * Inicia a conexão USB com o iDBio.
     *
     * @param context Contexto Android utilizado para registrar o receiver USB.
     */
    public void startConnection(Context context) {
        // Guards against creating a second USBManager and HandlerThread while already connected
        // or while the current one still waits for the user's permission.
        if (!isConnected() && (usbManager == null || !usbManager.isWaitingPermission())) {
            usbManager = new USBManager(context);
            // The handler runs on this dedicated thread's looper, so serial data is parsed off the
            // caller's thread.
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            usbManager.setHandler(new USBHandler(handlerThread.getLooper()));
        }
    }

    /**
     * Encerra a conexão USB com o iDBio e libera os recursos de USB.
     *
     * <p>Após a chamada, é necessário chamar {@link #startConnection(Context)} para reconectar.
     */
    public void stopConnection() {
        // Does nothing when not connected, so a pending permission request keeps its receiver
        // registered.
        if (isConnected()) {
            usbManager.unregister();
        }
    }

    /**
     * Indica se a SDK está conectada ao iDBio físico.
     *
     * @return {@code true} se conectado, {@code false} se desconectado.
     */
    public boolean isConnected() {
        return EnumStatus.CONNECTED.equals(connected);
    }

    /**
     * Called with DISCONNECTED from USBManager.unregister(), which then drops the manager and
     * quits the looper thread. Listeners are notified last, after the state is consistent.
     */
    protected void setConnected(final EnumStatus connected) {
        if (connected == EnumStatus.CONNECTED) {
            Log.d(TAG, "Conectando...");
        } else {
            Log.d(TAG, "Desconectando...");
        }
        this.connected = connected;
        // Any command in progress is abandoned on every connection change.
        setProcessing(false);
        if (!isConnected()) {
            // A command still waiting for its reply gets the no-device code, as one sent while disconnected does.
            receiveMessage(EnumMessages.MESSAGE_RECEIVE, String.valueOf(EnumRetCodes.ERROR_NO_DEVICE.getCod()));
            usbManager = null;
            if (null != handlerThread) {
                handlerThread.quit();
                handlerThread = null;
            }
        }
        Log.d(TAG, "");
        sendOnChangeConnection(connected);
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(final boolean processing) {
        this.processing = processing;
    }

    @Override
    protected void receiveMessage(final EnumMessages command, final String response) {
        super.receiveMessage(command, response);
    }
}
