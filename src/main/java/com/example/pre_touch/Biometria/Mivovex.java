package com.example.pre_touch.Biometria;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.mivovex.SDK.AndroidBSP.NScanFM;

/**
 * Wraps the NScanFM fingerprint reader (reader B): opens the permitted reader on USB, and identifies or adds users
 * through its function commands. Without a ready reader every call is a no-op returning a neutral result.
 */
public class Mivovex {
    private static final String TAG = "Mivovex";
    /**
     * add always uses this fixed timeout, not one from the caller.
     */
    private static final int TIMEOUT_ADD_MS = 10000;

    private final Context context;
    private Scanner scanner;
    private boolean ready;

    public Mivovex(Context context) {
        this.context = context;
    }

    /** The reader's SDK calls, reached from outside its package. */
    private static class Scanner extends NScanFM {
        Scanner(Context context, UsbDeviceConnection connection, UsbInterface intf) {
            super(context, connection, intf);
        }

        boolean init() {
            return initDevice();
        }

        String version() {
            return getVersion();
        }

        void exposure(int level) {
            setExposure(level);
        }

        int identify(int timeoutMs) {
            return funcCommand(CMD_FP_IDENTIFY, 0, null, timeoutMs);
        }

        int add(int id, String template) {
            return funcCommand(CMD_DB_NEW_ADD_REC, id, template, TIMEOUT_ADD_MS);
        }
    }

    /**
     * Forgets the reader; openDevice must run again before calls reach it.
     */
    public void initData() {
        scanner = null;
        ready = false;
    }

    /** Opens the first permitted device whose first interface is the reader's vendor interface, and initialises it. */
    public void openDevice() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // getDeviceList is a HashMap, so with two readers which one opens first is not fixed.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            // Devices without permission are skipped, not asked; permission must be granted before
            // calling.
            if (device.getInterfaceCount() == 0 || !usbManager.hasPermission(device)) continue;
            UsbInterface intf = device.getInterface(0);
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_VENDOR_SPEC) continue;
            UsbDeviceConnection connection = usbManager.openDevice(device);
            // force true detaches any kernel driver holding the interface.
            if (connection == null || !connection.claimInterface(intf, true)) continue;
            scanner = new Scanner(context, connection, intf);
            // Stops at the first device opened, even if init fails; no other device is tried.
            ready = scanner.init();
            Log.i(TAG, "Leitor aberto: " + device.getProductName() + " versão " + scanner.version() + ", pronto=" + ready);
            return;
        }
        // scanner and ready keep their earlier values here.
        Log.w(TAG, "Nenhum leitor encontrado");
    }

    public boolean isReady() {
        return ready;
    }

    /** Brightness in percent, mapped onto the reader's three exposure levels (0 darkest to 2 brightest). */
    public void setBrightness(String brightness) {
        if (scanner != null) {
            // 0–33 gives 0, 34–67 gives 1, 68 and above 2; text that is not a whole number throws.
            scanner.exposure(Math.min(2, Integer.parseInt(brightness) / 34));
        }
    }

    /** The id of the user whose finger is on the reader, or -1 for none. */
    public int identify(int timeoutMs) {
        return scanner == null ? -1 : scanner.identify(timeoutMs);
    }

    /** Stores the template (hex text) under the user's id on the reader. */
    public boolean addUsers(int id, String digital) {
        // True only when the reader answers with the same id; any other reply is false.
        return scanner != null && scanner.add(id, digital) == id;
    }
}
