/*
 * Connects the app to USB printers on Android and moves bytes to and from the open device, with
 * all state kept in static fields. create is run once as an androidx startup Initializer: it gets
 * the UsbManager, builds the permission PendingIntent, registers one receiver for permission,
 * attach and detach broadcasts, and tries a silent auto-open. Opening takes two steps: abrir,
 * abrirAuto or abrirAttached store the model and ask the OS for permission, then the receiver
 * calls setUpDevice on grant to open, claim and record the connection in Conexao. escrever and ler
 * use the stored connection and endpoints, and fechar drains, releases and clears them.
 */
package com.altania.e1.Comunicacao;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.startup.Initializer;

import com.altania.e1.Impressora.Config.dsImpressora;
import com.altania.e1.Impressora.Impressoras.ImplementacaoTermica;
import com.altania.e1.Impressora.Termica;
import com.altania.e1.Impressora.Utilidades.Utilidades;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ConUSB implements Initializer<UsbManager> {

    /**
     * The same string is used for the permission Intent and the receiver's filter, so the
     * permission result comes back to this class only while both match.
     */
    private static final String ACTION_USB_PERMISSION = "com.altania.e1.USB_PERMISSION";
    private static UsbManager usbManager;
    /**
     * usb and id are raised only for the duration of Termica.InicializaImpressora in setUpDevice,
     * and initialized stops create from running twice.
     */
    private static boolean usb, initialized;
    private static PendingIntent permissionIntent;
    private static Context mContext;
    private static int id = -1;
    private static UsbDevice device;
    /**
     * permissionModel keeps the model asked for while permission is pending, so setUpDevice knows
     * which printer it opened once the grant arrives.
     */
    private static String connectedModel, permissionModel;
    private static final String TAG = "ConUSB";
    private static UsbDeviceConnection usbConnection;
    private static BroadcastReceiver usbReceiver;
    private static UsbEndpoint outEndpoint, inEndpoint;
    private static UsbInterface intf;

    public static void setModeloConectado(String modelo) {
        ConUSB.connectedModel = modelo;
    }

    /**
     * Returns a Portuguese placeholder instead of null, so callers can always show the result.
     */
    public static String getModeloConectado() {

        if (ConUSB.connectedModel == null) {
            return "Nenhum dispositivo conectado";
        }

        return ConUSB.connectedModel;
    }

    /**
     * Does nothing unless ImplementacaoTermica.isUnlocked() holds, and passes true so the user
     * sees a toast when no printer is found.
     */
    public static void AbrirAuto() {

        if (!ImplementacaoTermica.isUnlocked()) {
            return;
        }

        abrirAuto(true);
    }

    /**
     * Only the first attached device recognised as an Altania printer is opened. Any others are
     * skipped.
     */
    private static void abrirAuto(boolean showNotFoundToast) {

        UsbDevice device;
        // Needs create to have run first, because usbManager is only set there.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        Log.d(TAG, String.format("Found %d devices", deviceList.size()));

        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            String foundModel;
            // isAltaniaPrinter returns the model name for a recognised device, or null, which both
            // filters and names the printer.
            if ((foundModel = Utilidades.isAltaniaPrinter(device)) != null) {
                Log.d(TAG, "connecting device...");
                Toast.makeText(mContext, "Dispositivo detectado: " + foundModel, Toast.LENGTH_SHORT).show();
                abrirAttached(device, foundModel);

                return;
            }
        }

        if (showNotFoundToast)
            Toast.makeText(mContext, "Nenhuma impressora USB Altania encontrada", Toast.LENGTH_SHORT).show();
    }

    /**
     * Return codes: -3 when the model has no printer info, -21 when no attached device matches, 0
     * when permission was requested; 0 does not mean connected, because the connection is made
     * later in the receiver.
     */
    static int abrir(String modelo) {

        // Drops the references from any earlier attempt so that stale endpoints or models are not
        // reused for the new device.
        cleanUSB();

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        Log.d(TAG, String.format("Found %d devices", deviceList.size()));

        dsImpressora.infoHW printerInfo = Utilidades.getPrinterInfo(modelo);
        if (printerInfo == null) {
            Log.e(TAG, String.format("[%s] is not support by E1", modelo));
            return -3;
        }

        while (deviceIterator.hasNext()) {
            // Loops using the static device field directly rather than a local variable.
            device = deviceIterator.next();

            // A device matches only if its vendor and product IDs equal the model's VID and PID
            // and Utilidades.isPrinter also accepts it.
            if (device.getVendorId() == printerInfo.VID &&
                    device.getProductId() == printerInfo.PID &&
                    Utilidades.isPrinter(device)) {

                ConUSB.permissionModel = modelo;
                setModeloConectado(modelo);

                // It will select the device and send the OS a request asking for permission to connect
                usbManager.requestPermission(device, permissionIntent);
                Log.d(TAG, String.format("[%s] found, requesting permission...", modelo));

                return 0;
            }
        }

        Log.e(TAG, String.format("[%s] is not connected/powered on", modelo));
        return -21;
    }

    /**
     * Same steps as the success path of abrir, but for a device already picked by abrirAuto or the
     * attach broadcast, and with no return code.
     */
    private static void abrirAttached(UsbDevice device, String modelo) {
        cleanUSB();
        ConUSB.device = device;
        ConUSB.permissionModel = modelo;
        setModeloConectado(modelo);

        // It will select the device and send the OS a request asking for permission to connect
        usbManager.requestPermission(ConUSB.device, permissionIntent);
        Log.d(TAG, String.format("[%s] found, requesting permission...", modelo));
    }

    /**
     * Runs from the receiver after permission is granted, with device just set from the permission
     * Intent.
     */
    private static void setUpDevice() {
        usbConnection = null;

        // Here is where a connection to the specific device is opened after the permission is granted
        if ((usbConnection = usbManager.openDevice(device)) == null) { // error opening connection!
            Log.e(TAG, "Unable to open USB connection");
            Toast.makeText(mContext, "Impossível abrir conexão USB", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int countInterfaces = device.getInterfaceCount();
            // Keeps the first interface whose class is USB printer and ignores the rest.
            for (int i = 0; i < countInterfaces; i++) {
                UsbInterface interf = device.getInterface(i);
                if (interf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    intf = interf;
                    break;
                }
            }

            if (intf == null) {
                Log.e(TAG, "Device has no printer interface");
                Toast.makeText(mContext, "Dispositivo não tem interface de impressora", Toast.LENGTH_SHORT).show();
                return;
            }

            int countEndpoints = intf.getEndpointCount();
            for (int i = 0; i < countEndpoints; i++) {
                UsbEndpoint end = intf.getEndpoint(i);
                /* Get two endpoints one for IN and one for OUT */
                if (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && end.getDirection() == UsbConstants.USB_DIR_IN) {
                    inEndpoint = end;
                } else if (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && end.getDirection() == UsbConstants.USB_DIR_OUT) {
                    outEndpoint = end;
                }
            }

            if (inEndpoint == null || outEndpoint == null) {
                Log.e(TAG, "Interface has no endpoints for I/O");
                Toast.makeText(mContext, "Dispositivo não tem endpoints para E/S", Toast.LENGTH_SHORT).show();
                return;
            }

            // This opens the device a second time, after closing the connection opened at the top
            // of this method. The claim and all later transfers use this second connection.
            usbConnection.close();
            usbConnection = usbManager.openDevice(device);

            if (!usbConnection.claimInterface(intf, true)) {
                Log.e(TAG, "Error trying to claim interface");
                Toast.makeText(mContext, "Erro ao tentar reinvidicar interface (claim)", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only now, after a successful claim, is the connected model confirmed from the model
            // stored when permission was requested.
            connectedModel = permissionModel;

            // Records the link in Conexao as a USB connection with the model as first parameter
            // and 0 as second, so the rest of the printer code routes through this class.
            Conexao.setTipoExterna(Conexao.CONEXAO_USB);
            Conexao.setTipo(Conexao.getTipoExterna());
            Conexao.setParam1(permissionModel);
            Conexao.setParam2(0);
            dsImpressora.infoHW printerInfo = Utilidades.getPrinterInfo(permissionModel);
            // The id comes from the model's printer info, falling back to -1 when the model is
            // unknown.
            ConUSB.setId(printerInfo == null ? -1 : printerInfo.id);
            ConUSB.setUsb(true);

            // While this call runs, isUsb returns true and getId returns the model id, so code
            // reading them during printer setup sees the USB context.
            Termica.InicializaImpressora();

            // Restore original values
            ConUSB.setUsb(false);
            ConUSB.setId(-1);

            Log.d(TAG, "Successfully opened USB connection");
            Toast.makeText(mContext, "Conexão USB aberta com sucesso", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to open USB connection", e);
            Toast.makeText(mContext, "Erro ao tentar abrir conexão USB", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: pending input is drained first while the connection is still open, then the
     * interface is released and the connection closed, and only then are the references cleared.
     */
    static void fechar() {

        if (device != null)
            Log.d(TAG, "disconnecting device " + device);

        if (connectedModel != null)
            Log.d(TAG, String.format("device model: [%s]", connectedModel));

        // Drains pending input before closing the connection
        Log.d(TAG, String.format("Cleaned %d bytes from inEndpoint", ler(true)));

        try {
            usbConnection.releaseInterface(intf);
            usbConnection.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to close USB connection", e);
        }

        cleanUSB();
        Log.d(TAG, "Successfully closed USB connection");
    }

    /**
     * Only clears references and does not close anything, so callers that hold an open connection
     * must close it first, as fechar does.
     */
    private static void cleanUSB() {
        Log.d(TAG, "Clearing USB settings...");

        usbConnection = null;
        outEndpoint = inEndpoint = null;
        intf = null;
        device = null;
        connectedModel = null;
        permissionModel = null;
    }

    /**
     * A timeout of 0 makes bulkTransfer wait without a time limit; the result is the byte count
     * written, or a negative value on failure or exception.
     */
    static int escrever(byte[] data) {
        int ret = -1;

        try {
            ret = usbConnection.bulkTransfer(outEndpoint, data, data.length, 0);
            Log.d(TAG, String.format("Wrote %d bytes to outEndpoint", ret));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to write", e);
        }

        return ret;
    }

    /**
     * Reads up to 16384 bytes with a one-second timeout; a result of exactly 0 is retried up to
     * five more times, stopping at the first nonzero result, so results 0, 0, 12 return 12 after
     * three transfers.
     */
    static int ler(boolean flush) {
        try {
            byte[] buffer = new byte[16384];
            int res = usbConnection.bulkTransfer(inEndpoint, buffer, buffer.length, 1000);
            if (res == 0) {
                for (int i = 0; i < 5; i++) {
                    res = usbConnection.bulkTransfer(inEndpoint, buffer, buffer.length, 1000);
                    if (res != 0)
                        break;
                }
            }

            Log.d(TAG, String.format("Flush? %s", flush ? "true" : "false"));

            // Unless flushing, exactly res bytes are copied into a new array for Conexao, so a
            // 3-byte reply becomes a 3-byte array rather than the full buffer.
            if (!flush && res > 0) {
                byte[] returnData = new byte[res];
                System.arraycopy(buffer, 0, returnData, 0, res);
                Conexao.setPrtData(returnData);
            }

            Log.d(TAG, String.format("Read %d bytes from inEndpoint", res));
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to read", e);
        }

        return -1;
    }

    /**
     * Meant to run once through androidx startup; a second call logs an error and returns null
     * without registering another receiver.
     */
    @Override
    public UsbManager create(Context context) {
        if (initialized) {
            Log.e(TAG, "Class already initialized!");
            return null;
        }

        Log.d(TAG, "Initializing class...");

        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, String.format("Action: %s", action != null ? action : "null"));

                // Result of the permission request sent to the OS
                if (ACTION_USB_PERMISSION.equals(action)) {
                    // Locks on the receiver object itself, so permission results handled by this
                    // receiver do not overlap.
                    synchronized (this) {
                        // Replaces the static device with the one the OS granted or denied, and
                        // setUpDevice opens that one.
                        device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                Log.d(TAG, "permission granted for device " + device);
                                Toast.makeText(mContext, "Permissão concedida", Toast.LENGTH_SHORT).show();
                                setUpDevice();
                            }
                        } else {
                            Log.d(TAG, "permission denied for device " + device);
                            Toast.makeText(mContext, "Permissão negada", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // A USB device has been attached
                else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // A newly attached printer is opened only when Conexao reports no active
                    // connection, so it never replaces an existing link.
                    if (Conexao.getTipo() == Conexao.SEM_CONEXAO) {
                        String foundModel;
                        if ((foundModel = Utilidades.isAltaniaPrinter(device)) != null) {
                            Log.d(TAG, "connecting device...");
                            Toast.makeText(mContext, "Dispositivo detectado: " + foundModel, Toast.LENGTH_SHORT).show();
                            abrirAttached(device, foundModel);
                        }
                    }
                }
                // A USB device has been detached
                else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // Closes only when the external connection type is 1 and the detached device
                    // is the printer currently connected, then resets Conexao.
                    if (Conexao.getTipoExterna() == 1 && Utilidades.isCurrentPrinter(device, connectedModel)) {
                        Log.d(TAG, "disconnecting device...");
                        Toast.makeText(mContext, "Desconectando " + connectedModel, Toast.LENGTH_SHORT).show();
                        fechar();
                        Conexao.cleanConnection(true);
                    }
                }
            }
        };

        // Here are the key points:
        // -> UsbManager instance is initialized referencing the App Service USB for Android
        // -> PendingIntent responsible for storing the Intent created with some additional information to the USB (according to the action used)
        // -> New Intents and IntentFilters are created to receive the events defined in the filters
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filtro = new IntentFilter();
        filtro.addAction(ACTION_USB_PERMISSION);
        filtro.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filtro.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        // Setting the package makes the permission broadcast go only to this app.
        Intent permissionRequest = new Intent(ACTION_USB_PERMISSION);
        permissionRequest.setPackage(context.getPackageName());

        // FLAG_MUTABLE lets the system add the device and grant extras to the Intent, which the
        // receiver reads; from API 31 an explicit mutability flag is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 (API level 34)
            permissionIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    permissionRequest,
                    PendingIntent.FLAG_MUTABLE
            );
            context.registerReceiver(usbReceiver, filtro, Context.RECEIVER_NOT_EXPORTED);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12 (API level 31)
                permissionIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        permissionRequest,
                        PendingIntent.FLAG_MUTABLE
                );
            } else {
                // Before API 31 no mutability flag is needed, so 0 is used.
                permissionIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        permissionRequest,
                        0
                );
            }
            // From API 33 the receiver is registered as not exported, so other apps cannot send it
            // these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API level 33)
                context.registerReceiver(usbReceiver, filtro, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(usbReceiver, filtro);
            }
        }

        // Set before abrirAuto because the toasts it and the receiver show need a context.
        mContext = context;

        Log.d(TAG, "Successfully initialized");

        // Passes false so that startup shows no toast when no printer is attached; initialized is
        // set only after this attempt.
        ConUSB.abrirAuto(false);
        initialized = true;

        return usbManager;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    /**
     * True only while setUpDevice is running printer initialisation; false at all other times.
     */
    public static boolean isUsb() {
        return usb;
    }

    private static void setUsb(boolean usb) {
        ConUSB.usb = usb;
    }

    /**
     * Holds the model id only during printer initialisation in setUpDevice, and -1 otherwise.
     */
    public static int getId() {
        return id;
    }

    private static void setId(int id) {
        ConUSB.id = id;
    }
}
