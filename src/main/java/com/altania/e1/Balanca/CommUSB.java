/*
 * Finds a USB serial adapter whose vendor and product ids are in VIRTUAL_SERIAL_IDS, gets
 * permission for it through a broadcast receiver, and talks to a scale over its bulk endpoints.
 * The constructor registers the receiver and asks for permission. abrir then scans the granted
 * devices: it claims the first vendor-specific interface, sets the baud rate through the chip
 * driver chosen by idDevice, and probes with 0x05, expecting a reply framed by 0x02 and 0x03 or
 * 0x0D. escrever and ler use the connection and endpoints left by that scan. fechar unregisters
 * the receiver and closes the connection.
 */
package com.altania.e1.Balanca;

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

import com.altania.e1.Balanca.drivers.driverCH34x;
import com.altania.e1.Balanca.drivers.driverFTDI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class CommUSB {

    private static final String TAG = "BalancaUSB";
    private static final String ACTION_USB_PERMISSION = "com.altania.e1.Balanca.USB_PERMISSION";
    /**
     * Set as a side effect of isVirtualSerialDevice to the first column of the matched row.
     * setBaudRate chooses the driver from it, so it holds the value for the last device that
     * matched.
     */
    int idDevice = 0;
    /**
     * Default rate. abrir replaces it through configBaudRate before scanning, and setBaudRate
     * applies it during the scan.
     */
    int baudRate = 2400;
    private static Context mContext;
    private UsbDeviceConnection connection;
    private PendingIntent usbPermissionIntent;
    private UsbManager usbManager;
    private static final int USB_TIMEOUT_RECEIVE = 1000;
    private static final int USB_TIMEOUT_SEND = 1000;
    /**
     * Static, so it is shared by all instances and is kept from one scan to the next.
     */
    private static UsbInterface intf;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private final int CONEXAO_OK = 0;
    private final int SEM_CONEXAO = -1;
    /**
     * Holds no real descriptor: it is CONEXAO_OK after a successful abrir and SEM_CONEXAO
     * otherwise.
     */
    private int fileDescriptor = SEM_CONEXAO;
    private ArrayList<Integer> baudrateList = new ArrayList<>(Arrays.asList(1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200));
    IntentFilter filter;
    private Comm con;
    private int continuousReadTime;
    /**
     * Bytes that ler drops from a reply once it has seen 0x02.
     */
    byte[] invalidBytes = new byte[]{0x00, 0x01, 0x60};

    /**
     * The context is kept in a static field. The receiver handles permission results and device
     * attachment, and it must be in place before abrir, because a scan only opens devices that
     * have already been granted.
     */
    public CommUSB(Context ctx) {
        mContext = ctx;
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        mContext.registerReceiver(usbReceiver, filter);
        requestPermission();
    }

    private void requestPermission() {
        // On Android 14 and later the receiver is registered as not exported and no permission is
        // requested here. On older versions the intent is mutable from Android 12 on and has flags
        // 0 below that, and each matching device is asked for permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            mContext.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
            } else {
                usbPermissionIntent = PendingIntent.getBroadcast(mContext, 0,
                        new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), 0);
            }

            mContext.registerReceiver(usbReceiver, filter);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            for (UsbDevice device : deviceList.values()) {
                if (isVirtualSerialDevice(device)) {
                    usbManager.requestPermission(device, usbPermissionIntent);
                }
            }
        }
    }

    /**
     * A permission result only shows a toast and writes a log entry; nothing is opened here. An
     * attach requests permission if it is missing. A detach matches no branch, so nothing happens.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                        Toast.makeText(mContext, "Permissão USB concedida.", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Permissão USB concedida.");
                    } else {
                        Toast.makeText(mContext, "Permissão USB negada para o dispositivo: " + device, Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "Permissão USB negada para o dispositivo: " + device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (!usbManager.hasPermission(device)) {
                        usbManager.requestPermission(device, usbPermissionIntent);
                    }
                }
            }
        }
    };

    private int configBaudRate(int iBaudRate) {
        baudRate = iBaudRate;
        return 0;
    }

    /**
     * A device without permission gets a request and is skipped on this pass, so abrir returns -14
     * until permission arrives and abrir is called again. The first device whose scan succeeds
     * ends the search.
     */
    private boolean procurarBalancaUSB() {
        boolean scan = false;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (isVirtualSerialDevice(device)) {
                if (!usbManager.hasPermission(device)) {
                    usbManager.requestPermission(device, usbPermissionIntent);
                } else {
                    if (scanUsbDevices(device)) {
                        return true;
                    } else {
                        scan = false;
                    }
                }
            } else {
                scan = false;
            }
        }
        return scan;
    }

    // {id do driver, vendorId, productId}
    private static final int[][] VIRTUAL_SERIAL_IDS = {
            {1, 6790, 29987},
            {2, 6790, 21795},

            {3, 1027, 24577},
            {4, 1027, 24592},
            {5, 1027, 24593},
            {6, 1027, 24596},
            {7, 1027, 24597}
    };

    /**
     * Check if a device is a virtual serial device.
     *
     * @param usbDevice USB device
     * @return boolean represent the USB device is a virtual serial device or not
     */
    private boolean isVirtualSerialDevice(UsbDevice usbDevice) {
        int vendor = usbDevice.getVendorId();
        int product = usbDevice.getProductId();

        // The first matching row wins, and its driver id goes into idDevice.
        for (int[] ids : VIRTUAL_SERIAL_IDS) {
            if (ids[1] == vendor && ids[2] == product) {
                idDevice = ids[0];
                return true;
            }
        }
        return false;
    }

    private boolean scanUsbDevices(UsbDevice device) {

        // Scan order: open the device, find the interface and both endpoints, reopen and claim,
        // set the baud rate, then probe. Each failing step returns false.
        connection = null;
        connection = usbManager.openDevice(device);
        if (connection == null)
            return false;

        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            // 0xff is the USB vendor-specific interface class; the first such interface is used.
            if (usbInterface.getInterfaceClass() == 0xff) {
                intf = usbInterface;
                break;
            }
        }
        if (intf == null)
            return false;

        // If there are several, the last bulk IN and the last bulk OUT endpoints are kept.
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint tmpEndpoint = intf.getEndpoint(i);
            if (tmpEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && tmpEndpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                endpointIn = tmpEndpoint;
            } else if (tmpEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && tmpEndpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpointOut = tmpEndpoint;
            }
        }
        if (endpointIn == null || endpointOut == null)
            return false;

        // The device is opened a second time here, after the earlier connection is closed.
        connection.close();
        connection = usbManager.openDevice(device);
        // With force set to true, a kernel driver bound to the interface is detached so the claim
        // can succeed.
        boolean devPermission = connection.claimInterface(intf, true);
        if (!devPermission) {
            connection.close();
            return false;
        }

        try {
            // A driver IOException is rethrown as a RuntimeException, so it leaves abrir instead
            // of becoming -14.
            setBaudRate(device, connection, baudRate);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Teste para saber se a balanca está conectada.
        int iBytesWritten = escrever(new byte[]{0x05}, 1);
        if (iBytesWritten < 0) {
            Toast.makeText(mContext, "Erro ao procurar balança. Verifique se a mesma está conectada.", Toast.LENGTH_LONG).show();
            connection.close();
            return false;
        }
        byte[] buffer = new byte[64];
        int iBytesRead = ler(buffer, 64, false);
        // No reply means no scale on this adapter, and its connection is closed.
        if (iBytesRead == 0) {
            connection.close();
            return false;
        }

        // Because ler keeps bytes only from 0x02 on, buffer[0] is 0x02 whenever anything was kept.
        // Example: the kept bytes 02 31 32 03 give iBytesRead 4 and buffer[3] 0x03, so the scale
        // is accepted and its connection stays open.
        if (buffer[0] == 0x02 && (buffer[iBytesRead - 1] == 0x03 || buffer[iBytesRead - 1] == 0x0D)) {
            Log.e(TAG, "Balança encontrada com sucesso");
            return true;
        } else {
            connection.close();
            return false;
        }
    }

    private void setBaudRate(UsbDevice usbDevice, UsbDeviceConnection usbDeviceConnection, int baudRate) throws IOException {
        // Rows 1 and 2 use the CH34x driver and rows 3 to 7 use the FTDI driver. Any other id
        // leaves the adapter's rate unchanged.
        switch (idDevice) {
            case 1:
            case 2:
                driverCH34x CH34x = new driverCH34x();
                CH34x.setBaudRate(usbDevice, usbDeviceConnection, baudRate);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                driverFTDI FTDI = new driverFTDI();
                FTDI.setBaudRate(usbDevice, usbDeviceConnection, baudRate);
                break;
            default:
                break;
        }
    }

    private int getFileDescriptor() {
        return fileDescriptor;
    }

    private void setFileDescriptor(int fileDescriptor) {
        this.fileDescriptor = fileDescriptor;
    }

    /**
     * Requests permission for every matching device, whether or not it is already granted; it does
     * not open anything.
     */
    public void ConfigBalancaUSB() {
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (isVirtualSerialDevice(device)) {
                usbManager.requestPermission(device, usbPermissionIntent);
            }
        }
    }

    /**
     * Returns -6 if already open and -815 for an unlisted rate. It then stores the rate and scans.
     * Success gives 0 and CONEXAO_OK; otherwise -14, and the state stays SEM_CONEXAO.
     */
    public int abrir(int iBaudRate) {
        if (getFileDescriptor() != SEM_CONEXAO)
            return -6;

        if (!baudrateList.contains(iBaudRate)) {
            return -815;
        }

        configBaudRate(iBaudRate);

        // Abre a comunicação.
        if (procurarBalancaUSB()) {
            setFileDescriptor(CONEXAO_OK);
            return 0;
        } else {
            return -14;
        }
    }

    /**
     * Checks no connection state, which lets scanUsbDevices call it before abrir has finished.
     */
    public int escrever(byte[] cBuffer, int iBuffTam) {
        // The first iBuffTam bytes of cBuffer are sent; success needs all of them written.
        int iBytesWritten = connection.bulkTransfer(endpointOut, cBuffer, iBuffTam, USB_TIMEOUT_SEND);
        if (iBuffTam == iBytesWritten)
            return iBuffTam;
        return -44;
    }

    public int ler(byte[] cAuxiliar, int iBuffTam, boolean bBlock) {

        if (bBlock) {
            return -9999;
        }

        int iBytesRead = 0;
        int iteLengthReceived = iBuffTam;
        byte dataLength[] = new byte[iteLengthReceived];
        byte endDataLength[] = new byte[iteLengthReceived];
        int lastIndexUsed = 0;
        boolean finished = false;
        // The loop ends at a terminator, after 5000 ms without a kept byte, or at the first
        // transfer that returns zero or less. Each transfer waits up to 1000 ms.
        long TIMEOUT = 5000;
        boolean receivedSTX = false;

        long lastDataTime = System.currentTimeMillis();
        while (!finished && System.currentTimeMillis() - lastDataTime <= TIMEOUT) {
            iBytesRead = connection.bulkTransfer(endpointIn, dataLength, iteLengthReceived, USB_TIMEOUT_RECEIVE);
            if (iBytesRead > 0) {
                for (int i = 0; i < iBytesRead; i++) {
                    if (dataLength[i] == 0x02) {
                        receivedSTX = true;
                    }

                    // Bytes are kept only from the first 0x02 on, and 0x00, 0x01 and 0x60 are
                    // dropped. Example: 00 02 31 01 32 03 keeps 02 31 32 03.
                    // Bytes past iBuffTam are not kept, as they would not fit the reply.
                    if (receivedSTX && !isInvalidByte(dataLength[i], invalidBytes) && lastIndexUsed < iteLengthReceived) {
                        lastDataTime = System.currentTimeMillis();
                        endDataLength[lastIndexUsed++] = dataLength[i];
                    }

                    // A terminator ends the loop even before 0x02 has been seen. Bytes after it in
                    // the same transfer are still checked and may be kept.
                    if ((dataLength[i] == 0x03) || (dataLength[i] == 0x0D)) {
                        finished = true;
                    }
                }
            } else {
                break;
            }
        }

        // The kept bytes are copied into cAuxiliar up to its length, and that count is returned.
        // Positions past the count are not cleared.
        byte result[] = new byte[lastIndexUsed];
        System.arraycopy(endDataLength, 0, result, 0, lastIndexUsed);

        for (iBytesRead = 0; iBytesRead < result.length && iBytesRead < cAuxiliar.length; iBytesRead++) {
            cAuxiliar[iBytesRead] = result[iBytesRead];
        }
        return iBytesRead;
    }

    private boolean isInvalidByte(byte currentByte, byte[] invalidBytes) {
        for (byte invalidByte : invalidBytes) {
            if (currentByte == invalidByte) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -4 if abrir never succeeded. Otherwise it unregisters the receiver, so later
     * permission results and attach events go unhandled, and then it closes the connection.
     */
    protected int fechar() {

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        mContext.unregisterReceiver(usbReceiver);

        if (connection != null) {
            connection.close();
            connection = null;
        }
        setFileDescriptor(SEM_CONEXAO);

        return 0;
    }

    protected int directIO(byte[] cBuffer, int iBuffTam, byte[] cAuxiliar, int iAuxTam, boolean bBlock) {

        int iRc;

        // Se não houver um dispositivo aberto, retorna.
        if (getFileDescriptor() == SEM_CONEXAO)
            return -4;

        iRc = escrever(cBuffer, iBuffTam);

        // When a reply is expected, the read count replaces the result of the write.
        if (iAuxTam > 0) {
            iRc = ler(cAuxiliar, iAuxTam, bBlock);
        }

        return iRc;
    }

    private int getContinuousReadTime() {
        return continuousReadTime;
    }

    /**
     * The value is only stored; nothing shown here reads it.
     */
    protected void setContinuousReadTime(int continuousReadTime) {
        this.continuousReadTime = continuousReadTime;
    }
}
