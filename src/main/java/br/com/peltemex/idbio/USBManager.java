package br.com.peltemex.idbio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import br.com.peltemex.idbio.enums.EnumStatus;

import com.felhr.usbserial.CDCSerialDevice;
import com.felhr.usbserial.UsbSerialDevice;
import com.felhr.usbserial.UsbSerialInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/** Facade for USB connection communication via serial port. */
public class USBManager {

    /**
     * This is the Message.what that USBHandler routes; the two must match.
     */
    protected static final int MESSAGE_FROM_SERIAL_PORT = 100001;
    private static final String ACTION_USB_PERMISSION = "br.com.peltemex.idbio.usb.USB_PERMISSION";
    private static final int BAUD_RATE = 115200;
    /**
     * Matched as substrings of the product name after clearStringDevice(), so these must be
     * lowercase, with no spaces or hyphens.
     */
    private static final String[] PRODUCT_NAMES = {"idbio", "idproxusb"};
    private static final String MANUFACTURER_NAME = "controlid";
    private final Context context;
    private UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbSerialDevice serialPort;
    private USBHandler mHandler;

    /**
     * Serial port callback, responsible for receiving data from the serial port and sending it to
     * the {@link #mHandler}
     */
    private final UsbSerialInterface.UsbReadCallback mCallback =
            new UsbSerialInterface.UsbReadCallback() {
                @Override
                public void onReceivedData(byte[] data) {
                    try {
                        if (mHandler != null) {
                            // The data, including an empty array, is posted before the reconnect
                            // below, so the handler also sees the empty read.
                            mHandler.obtainMessage(MESSAGE_FROM_SERIAL_PORT, data).sendToTarget();

                            // An empty read is treated as a lost link. The sleep blocks this read
                            // thread for 2 seconds before IDBio starts a new connection, with its
                            // own manager and handler thread, that searches for the device again.
                            if (data.length == 0) {
                                Log.d(
                                        IDBio.TAG,
                                        "Erro ao ler o dado da porta serial. Tentando reconectar");
                                unregister();
                                Thread.sleep(2000);
                                IDBio.getInstance().startConnection(context);
                            }
                        }
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                    }
                }
            };
    /** Receiver for the device permission response and detach events */
    private final BroadcastReceiver usbReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // Attach and detach broadcasts without extras are ignored here, as are actions
                    // other than permission and detach.
                    if (intent.getAction() == null || intent.getExtras() == null) return;

                    if (intent.getAction().equals(ACTION_USB_PERMISSION)) {

                        final Bundle bundle = intent.getExtras();

                        if (bundle.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)
                                && device != null
                                && usbManager.hasPermission(device)) {
                            Log.d(IDBio.TAG, "Uso Autorizado"); // Use authorized

                            // The connection is opened only once per USBManager. run() is called
                            // directly, so port setup happens synchronously on the receiver's
                            // thread, not on a new thread.
                            if (connection == null && device != null) {
                                connection = usbManager.openDevice(device);
                                new ConnectionThread().run();
                            }

                        } else {
                            Log.d(IDBio.TAG, "Uso não autorizado"); // Unauthorized use
                        }

                    } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                        // Disconnect
                        Log.d(IDBio.TAG, "Seu receptor foi removido!");
                        // Only the iDBio's own detach disconnects it.
                        if (device != null && device.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) unregister();
                    }
                }
            };

    /**
     * Initialize USB Facade
     *
     * @param context current Application context
     */
    protected USBManager(Context context) {
        // The receiver must be registered before configUSB(), or the permission result broadcast
        // would be missed.
        this.context = context;
        setFilter();
        configUSB();
    }

    /** Checks whether the string contains any of the given substrings. */
    private static boolean hasMatchingSubstring(String fullString, String[] substrings) {
        for (String sub : substrings) {
            if (fullString.contains(sub)) return true;
        }
        return false;
    }

    /**
     * Gets the usb connection and performs search for compatible device. Search is performed using
     * constant filters.
     */
    private void configUSB() {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        Log.d(IDBio.TAG, usbDevices.size() + " devices conectados."); // devices connected

        if (!usbDevices.isEmpty()) {
            // Stops at the first matching device. device is left pointing at it for the permission
            // callback, and non-matching entries reset it to null.
            boolean keep = true;
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                device = entry.getValue();

                String manufacturer = clearStringDevice(device.getManufacturerName());
                String product = clearStringDevice(device.getProductName());

                Log.d(
                        IDBio.TAG,
                        "getManufacturerName: "
                                + device.getManufacturerName()
                                + " | getProductName: "
                                + device.getProductName());
                Log.d(
                        IDBio.TAG,
                        "ProductID: "
                                + device.getProductId()
                                + " | VendorID: "
                                + device.getVendorId());

                // Connecting iDBio
                if (manufacturer.equals(MANUFACTURER_NAME)
                        && hasMatchingSubstring(product, PRODUCT_NAMES)) {

                    Log.d(
                            IDBio.TAG,
                            "Conectando ao dispositivo: " + device.getProductName()); // Connecting

                    requestUserPermission();
                    keep = false;

                } else {
                    connection = null;
                    device = null;
                }

                if (!keep) break;
            }

            // No matching device puts the SDK in the disconnected state and unregisters the
            // receiver.
            if (keep) unregister();
        } else unregister();
    }

    /** Clears unwanted characters from string */
    private String clearStringDevice(String stringDevice) {
        if (stringDevice == null) return "";

        // For example, "Control iD" becomes "controlid", which matches MANUFACTURER_NAME.
        return stringDevice.replaceAll("\\s+", "").replaceAll("-", "").toLowerCase();
    }

    /** unregister receiver. */
    public void unregister() {
        // This also nulls the IDBio's reference to this manager and quits its handler thread, so
        // reconnecting requires startConnection().
        IDBio.getInstance().setConnected(EnumStatus.DISCONNECTED);

        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        // Closed with the port, so a later permission result opens the device again.
        connection = null;

        // unregisterReceiver throws IllegalArgumentException if the receiver is already
        // unregistered, for example on a second detach or reconnect path.
        context.unregisterReceiver(usbReceiver);
    }

    /** True while a matching device was found and its permission result has not opened it yet. */
    protected boolean isWaitingPermission() {
        return device != null && connection == null;
    }

    public USBHandler getHandler() {
        return mHandler;
    }

    public void setHandler(USBHandler mHandler) {
        this.mHandler = mHandler;
    }

    /** Registers the receiver for USB permission and attach/detach events */
    private void setFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            // Registration errors are ignored, so a failure here silently means no permission
            // result arrives.
            context.registerReceiver(usbReceiver, filter);
        } catch (final Exception ignored) {
        }
    }

    /** Dispatches the user dialog requesting comms with the USB device */
    private void requestUserPermission() {
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        // An explicit package is set so the mutable PendingIntent is delivered only to this app's
        // receiver.
        permissionIntent.setPackage(context.getPackageName());
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(
                        context,
                        0,
                        permissionIntent,
                        PendingIntent.FLAG_MUTABLE); // FLAG_MUTABLE
        usbManager.requestPermission(device, pendingIntent);
    }

    /** iDBio connection settings on serial port. */
    private class ConnectionThread extends Thread {
        @Override
        public void run() {
            // The serial port is reused if it already exists; it is cleared only in unregister().
            if (serialPort == null) {
                serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
            }

            if (serialPort != null) {
                if (serialPort.open()) {
                    serialPort.setBaudRate(BAUD_RATE);
                    serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                    serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                    serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                    serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);
                    // Reading starts before the state is set to CONNECTED, so early data can
                    // arrive while isConnected() is still false.
                    serialPort.read(mCallback);
                    // Serial port successfully opened
                    IDBio.getInstance().setConnected(EnumStatus.CONNECTED);
                    Log.d(IDBio.TAG, "Lendo USB");
                } else {
                    // serial port could not be opened
                    if (serialPort instanceof CDCSerialDevice) {
                        Log.d(IDBio.TAG, "USB driver não reconhecido"); // Unrecognized USB driver

                    } else {
                        Log.d(IDBio.TAG, "USB driver não reconhecido"); // Unrecognized USB driver
                    }
                }
            } else {
                // No driver for the device
                Log.d(IDBio.TAG, "USB driver não reconhecido (CDC)"); // Unrecognized USB driver
            }
        }
    }

    /** Writes the given bytes to the serial port if the device is connected. */
    public void sendData(byte[] bytesBody) {
        if (IDBio.getInstance().isConnected()) {
            // Writes are asynchronous; replies arrive through mCallback and USBHandler.
            serialPort.write(bytesBody);

        } else {
            // Command not sent, device disconnected
            Log.d(IDBio.TAG, "Command not send device disconnect");
        }
    }

    /**
     * Synchronously writes the given bytes and logs the reply. Not thread-safe: the port is opened
     * and closed without any locking.
     */
    public void receiveData(byte[] bytesBody) {
        if (IDBio.getInstance().isConnected()) {
            serialPort.syncOpen();
            serialPort.syncWrite(bytesBody, 0);
            // A reply longer than 100 bytes is truncated. A timeout of 0 means the read waits with
            // no time limit.
            byte[] bytes = new byte[100];
            int numBytes = serialPort.syncRead(bytes, 0);
            if (numBytes > 0) {
                byte[] filteredReceivedBytes = new byte[numBytes];

                System.arraycopy(bytes, 0, filteredReceivedBytes, 0, numBytes);

                String result = new String(filteredReceivedBytes);

                Log.d(IDBio.TAG, "SYNC ---- " + result);
            }

            serialPort.syncClose();

        } else {
            // Command not sent, device disconnected
            Log.d(IDBio.TAG, "Command not send, iDBio disconnect");
        }
    }
}
