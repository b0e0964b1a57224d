/*
 * Drives a USB printer through Android's USB host API. It finds a matching device, asks for
 * permission, claims an interface and records its bulk IN and OUT endpoints, then sends and reads
 * bytes with bulk transfers. One shared instance registers a broadcast receiver. Permission,
 * attach and detach events from that receiver lead back into openPrinter, openDevice and close, so
 * a connection can finish asynchronously after the user grants access. Static fields hold the
 * identity of the last device opened successfully, and the width checks and query-command builders
 * read them. Reads that must not overlap go through acquireLock/releaseLock on the busy flag.
 */
package com.galvedex.print.printer;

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
import android.icu.lang.UCharacter;
import android.icu.math.BigDecimal;
import android.os.Build;

import com.galvedex.print.callback.ConnectCallback;
import com.galvedex.print.listener.PrinterStatusListener;
import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.status.PrinterStatus;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements the BasePrinter operations getStatus, readStatusRetry, close, write and read on top
 * of a single claimed interface, its two bulk endpoints and the connected flag.
 */
public class UsbPrinter extends BasePrinter {
    public final Context context;
    public UsbManager usbManager;
    public UsbInterface usbInterface;
    public UsbDeviceConnection connection;
    public PendingIntent permissionIntent;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public boolean busy;
    /**
     * Both IDs are 0 until openDevice succeeds, then hold the last opened device's IDs. The
     * receiver compares attach and detach events against them, and the static model checks read
     * them too.
     */
    public static volatile int productId = 0;
    public static volatile int vendorId = 0;
    /**
     * Overwritten together with the IDs in openDevice. The width checks only test whether these
     * strings contain a given substring.
     */
    public static String productName = "";
    public static String manufacturerName = "";
    public static String BRAND_NAME = "iMin Technology";
    public PrinterStatusListener statusListener;
    /**
     * Vendor and product ID pairs that findPrinterDevice treats as known printers. Several vendor
     * constants share the same value.
     */
    public static final int PRODUCT_ID_8215 = 0x2017, VENDOR_ID_1305 = 0x519;
    public static final int PRODUCT_ID_8211 = 0x2013, VENDOR_ID_1305_ALT = 0x519;
    public static final int PRODUCT_ID_8213 = 0x2015, VENDOR_ID_1305_THIRD = 0x519;
    public static final int PRODUCT_ID_30016 = 0x7540, VENDOR_ID_1155 = 0x483;
    public static final int PRODUCT_ID_653 = 0x028D, VENDOR_ID_10473 = 0x28e9;
    public static final int PRODUCT_ID_4749 = 0x128d, VENDOR_ID_14569 = 0x38e9;
    public static final int PRODUCT_ID_4750 = 0x128e;
    public static final String TAG = "IminPrintUtils_UsbPrinter";
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    public ConnectCallback connectCallback;

    /**
     * Writes of this size or more are split into chunks. A 40000-byte write goes out as 16384,
     * 16384 and 7232 bytes.
     */
    public static final int BULK_CHUNK_SIZE = 16 * 1024;
    /**
     * Milliseconds allowed for each bulk IN read.
     */
    public static final int BULK_TIMEOUT = 5000;
    public static final String ACTION_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";

    /**
     * Replaced with a fresh 4096-byte array at the start of readBlocking, queryWithResponse and
     * readPacket.
     */
    public byte[] readBuffer = new byte[4096];
    /**
     * Write timeout for writeBulk. On Android a bulkTransfer timeout of 0 waits without limit.
     */
    public int timeout = 0;
    /**
     * Used for the vendor control request in readStatusRetry and for the OUT transfer that read
     * sends before reading.
     */
    public final int controlTimeout = 50000;
    public final String permissionExtra = "permission";
    /**
     * Clone of the last valid status taken by getStatusSnapshot. readStatusRetry derives the
     * sequence number it expects from it.
     */
    public PrinterStatus cachedStatus;
    public static final int PACKET_SIZE = 1024;
    public static volatile boolean logSuppressed = false;    // 是否取消日志打印
    /**
     * Set to true only when openDevice has both endpoints. Cleared by close, by writeData without
     * a connection and by negative bulk writes. openPrinter does nothing while it is true.
     */
    public boolean connected = false;
    /**
     * One-shot flag. The first permission denial or failed claimInterface clears it and retries.
     * The shown code never sets it back to true.
     */
    public boolean permissionRetry = true; // 授权失败时是否再重试一次
    public static UsbPrinter instance;

    public enum PrinterType {
        PRINTER, VENDOR, EITHER
    }

    /**
     * True when the stored IDs match one of the known model pairs and the product name contains
     * "80". For example, product 0x128d with vendor 0x38e9 fails the first test, passes the second
     * and returns true if the name contains "80".
     */
    public static boolean is80mmPrinter() {
        boolean result = false, matched;
        matched = (productId == PRODUCT_ID_4750 && vendorId == VENDOR_ID_14569 || (productId == PRODUCT_ID_8211 && vendorId == VENDOR_ID_1305_ALT && manufacturerName.contains(BRAND_NAME)));
        if (matched && productName.contains("80")) {
            result = true;
        } else {
            matched = (productId == PRODUCT_ID_4749 && vendorId == VENDOR_ID_14569 || (productId == PRODUCT_ID_8211 && vendorId == VENDOR_ID_1305_ALT && manufacturerName.contains(BRAND_NAME)));
            if (matched && productName.contains("80")) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }


    /**
     * Mirror of is80mmPrinter with "58" as the name test. The two ID checks are tried in the
     * opposite order.
     */
    public static boolean is58mmPrinter() {
        boolean result = false, matched;
        matched = (productId == PRODUCT_ID_4749 && vendorId == VENDOR_ID_14569 || (productId == PRODUCT_ID_8211 && vendorId == VENDOR_ID_1305_ALT && manufacturerName.contains(BRAND_NAME)));
        if (matched && productName.contains("58")) {
            result = true;
        } else {
            matched = (productId == PRODUCT_ID_4750 && vendorId == VENDOR_ID_14569 || (productId == PRODUCT_ID_8211 && vendorId == VENDOR_ID_1305_ALT && manufacturerName.contains(BRAND_NAME)));
            if (matched && productName.contains("58")) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * When true, the command builders below return empty arrays instead of two-byte queries.
     */
    public static boolean isKnownWidthPrinter() {
        return is80mmPrinter() || is58mmPrinter();
    }


    /**
     * Pure ID and manufacturer-name test with no width check in the product name.
     */
    public static boolean isModel4750() {
        boolean matched;
        matched = (productId == PRODUCT_ID_4750 && vendorId == VENDOR_ID_14569 || (productId == PRODUCT_ID_8211 && vendorId == VENDOR_ID_1305_ALT && manufacturerName.contains(BRAND_NAME) && manufacturerName.contains("")));
        return matched;
    }



    /**
     * Receives the permission answer and device attach/detach broadcasts, and turns them into
     * openDevice, openPrinter or close calls.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "初始化打印机     usbPrinter 当前监听到的USB广播=====》    " + action);
            // Synchronizes on the receiver object, not the printer, so it does not contend with
            // acquireLock or writeSynced.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // "permission" is the key under which the platform puts the grant flag in the
                    // permission answer.
                    if (intent.getBooleanExtra(permissionExtra, false)) {
                        if (device != null) {
                            // A device whose vendor and product IDs are both in the Utils lists is
                            // opened directly. Any other granted device triggers a fresh search
                            // through openPrinter, which does nothing if already connected.
                            if (Utils.getInstance().getVidList().contains(device.getVendorId()) &&
                                    Utils.getInstance().getPidList().contains(device.getProductId())) {
                                connectWithDevice(UsbPrinter.this, device);
                            } else {
                                openPrinter();
                            }
                        }
                    } else {
                        // On the first denial openDevice runs again, and since permission is still
                        // missing it asks again. With the flag cleared, a second denial is only
                        // logged.
                        if (isPermissionRetry(UsbPrinter.this)) {
                            setPermissionRetry(UsbPrinter.this, false);
                            LogUtils.e(TAG, "permission denied for accessory retry again!");
                            connectWithDevice(UsbPrinter.this, device);
                        } else {
                            LogUtils.e(TAG, "onReceive:Connect" + "\t" + isPermissionRetry(UsbPrinter.this));
                        }
                    }
                }
            } else if (ACTION_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    if (device.getProductId() == getProductId() && device.getVendorId() == getVendorId()) {
                        connectWithDevice(UsbPrinter.this, device);
                    } else {
                        openPrinter();
                    }
                }
            } else if (ACTION_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    if (device.getProductId() == getProductId() && device.getVendorId() == getVendorId()) {
                        close();
                    }
                }
            } else if ("accessory".equals(action)) {

            }
        }
    };

    /**
     * Both notify helpers do nothing beyond logging when no callback is set.
     */
    private void notifyConnectFail() {
        LogUtils.i(TAG, "initPrinter init fail");
        if (connectCallback != null) {
            connectCallback.connectFail();
        }
    }

    private void notifyConnectSuccess() {
        LogUtils.i(TAG, "initPrinter init success");
        if (connectCallback != null) {
            connectCallback.connectSuccess();
        }
    }


    /**
     * Performs one bulk read of up to 4096 bytes into readBuffer while holding the busy lock.
     * Returns -1 without a connection or either endpoint, the transfer result otherwise, or 0 if
     * the transfer throws. The lock is released after the catch, so an exception never leaves busy
     * set.
     */
    public int readBlocking() {
        readBuffer = new byte[4096];

        int bufRead = 0;
        LogUtils.d(TAG, (connection == null || inEndpoint == null || outEndpoint == null) + "");
        if (connection == null || inEndpoint == null || outEndpoint == null) {
            return -1;
        }
        acquireLock();
        try {
            bufRead = connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, BULK_TIMEOUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseLock();
        return bufRead;
    }

    /**
     * Uses this object's monitor, and wait releases it while another thread holds busy. Interrupts
     * are swallowed and the loop keeps waiting.
     */
    public synchronized void acquireLock() {
        while (busy) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
        busy = true;
    }

    /**
     * Wakes every waiter. Only the first one to re-enter sees busy false and takes it, and the
     * others wait again.
     */
    public synchronized void releaseLock() {
        busy = false;
        notifyAll();
    }

    /**
     * Static entry points the anonymous receiver uses to reach openDevice and the retry flag.
     * setPermissionRetry returns the value it was given.
     */
    public static void connectWithDevice(UsbPrinter usbPrinter, UsbDevice device) {
        usbPrinter.openDevice(device);
    }

    public static boolean isPermissionRetry(UsbPrinter usbPrinter) {
        return usbPrinter.permissionRetry;
    }

    public static boolean setPermissionRetry(UsbPrinter usbPrinter, boolean permissionRetry) {
        usbPrinter.permissionRetry = permissionRetry;
        return permissionRetry;
    }

    /**
     * Takes the UsbManager from the given context but registers the receiver on the Utils context.
     * Any failure while building the intent or registering is only logged, leaving the object
     * usable without broadcasts.
     */
    public UsbPrinter(Context context) {
        this.context = context;
        // Initialize UsbManager
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        try {
            // Create a permission intent
            permissionIntent = createPermissionIntent();
            // 注册广播接收器
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(ACTION_DEVICE_ATTACHED);
            filter.addAction(ACTION_DEVICE_DETACHED);
            Utils.getInstance().getContext().registerReceiver(usbReceiver, filter);
        } catch (Exception e) {
            LogUtils.e(TAG, "error" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when no listener is set. Otherwise, when the model branch runs, it pauses 200 ms
     * and asks the listener once for the log line and again for the value it returns.
     */
    public int queryStatus() {
        LogUtils.d(TAG, "" + (statusListener != null));
        if (statusListener != null) {
            if (Utils.getModel().startsWith("")) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "usbPrinter" + statusListener.getPrinterStatus(this));
            }
            int printerStatus = statusListener.getPrinterStatus(this);
            return printerStatus;
        } else {
            return -1;
        }
    }


    /**
     * Serializes writers on this object's monitor. Returns -1 when there is no connection or the
     * write result is negative, otherwise the byte count sent.
     */
    public int writeSynced(byte[] bytes, int size) {
        synchronized (this) {
            int actualLength;
            if (connection == null) {
                actualLength = -1;
            } else {
                actualLength = writeData(bytes, size);
            }
            return actualLength < 0 ? -1 : actualLength;
        }
    }


    /**
     * The byte count sent is size, not tmpBuf.length. A zero-length array is rejected before any
     * transfer, and a missing connection or endpoint also clears connected.
     */
    public int writeData(byte[] tmpBuf, int size) {
        LogUtils.showLogCompletion("USB_print_", tmpBuf);
        if (connection == null || inEndpoint == null || outEndpoint == null) {
            LogUtils.d(TAG, "connection is null");
            connected = false;
            return -1;
        }

        if (tmpBuf.length <= 0) { //空数据直接不处理
            LogUtils.d(TAG, "no data");
            return -1;
        }
        return writeBulk(tmpBuf, size);


    }

    /**
     * Returns the bytes sent, or -1 when any chunk fails or a transfer throws. A negative result
     * clears connected.
     */
    public int writeBulk(byte[] data, int size) {
        LogUtils.d(TAG, "writeUsbPort > datBuf ===> " + size);
        int offset = -1;
        try {
            // Writes of exactly BULK_CHUNK_SIZE bytes go through the loop as a single chunk.
            if (size < BULK_CHUNK_SIZE) {
                offset = connection.bulkTransfer(outEndpoint, data, size, timeout);
                LogUtils.d(TAG, "writeUsbPort > offset ===> " + offset + "    " + (connection == null));
            } else {
                byte[] temp = new byte[BULK_CHUNK_SIZE];
                int sent = 0;
                while (sent < size) {
                    // The last chunk takes only what is left. With size 20000 the chunks are 16384
                    // and then 3616 bytes.
                    int length = (sent + BULK_CHUNK_SIZE > size) ? (size - sent) : BULK_CHUNK_SIZE;

                    System.arraycopy(data, sent, temp, 0, length);

                    int mCount = connection.bulkTransfer(outEndpoint, temp,
                            length, timeout);
                    LogUtils.d(TAG, "writeUsbPort > actual_length===> " +
                            mCount);
                    if (mCount < 0) {
                        // a failed chunk fails the whole write
                        sent = -1;
                        break;
                    }
                    // Advances by the count actually transferred, so after a partial chunk the
                    // next copy starts at the first unsent byte.
                    sent += mCount;
                }
                offset = sent;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "writeUsbPort Exception===> " + e.getMessage());
        }
        LogUtils.d(TAG, "writeUsbPort > offset 2===> " +
                offset);

        if (offset < 0)
            connected = false;
        return offset;
    }

    /**
     * The intent the permission answer comes back in. From Android 12 it is mutable, so the grant can add the
     * device, and it names this app's package, so only this app receives it.
     */
    private PendingIntent createPermissionIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //与安卓12以上兼容
            return PendingIntent.getBroadcast(Utils.getInstance().getContext(), 0, new Intent(ACTION_USB_PERMISSION).setPackage(Utils.getInstance().getContext().getPackageName()),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        // Before Android 12 no flags are needed for the system to fill in the device and the grant
        // flag.
        return PendingIntent.getBroadcast(Utils.getInstance().getContext(), 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    /**
     * Without permission it only sends the request. The answer arrives in usbReceiver, which calls
     * back here. With permission it picks an interface, opens and force-claims it (which detaches
     * a kernel driver if needed), then stores the bulk endpoints.
     */
    private void openDevice(UsbDevice device) {

        try {
            if (!usbManager.hasPermission(device)) {  // 授权
                permissionIntent = createPermissionIntent();
                usbManager.requestPermission(device, permissionIntent);// 发请求
                LogUtils.i(TAG, "connectUsbPrinter: requestPermission");
            } else {
                LogUtils.i(TAG, "connectUsbPrinting");
                UsbInterface intf = null;
                // Stops at the first interface of class 7, the printer class. If none has that
                // class, intf is left as the last interface examined and that one is used.
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    intf = device.getInterface(i);
                    if (intf.getInterfaceClass() == 7) {
                        break;
                    }
                }
                if (intf != null) {
                    usbInterface = intf;
                    connection = usbManager.openDevice(device);
                    if (connection != null) {
                        if (connection.claimInterface(usbInterface, true)) {
                            // 循环遍历所有端点，找到输出端点和读取端点
                            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                                // Bulk OUT goes to outEndpoint and any other bulk endpoint to
                                // inEndpoint. If several match, the last one wins.
                                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        outEndpoint = endpoint;
                                    } else {
                                        inEndpoint = endpoint;
                                    }
                                }
                            }
                        } else {
                            LogUtils.e(TAG, "claimInterface error");
                            // The first claim failure retries through openPrinter, which does
                            // nothing while connected is still true. A second failure reports
                            // failure.
                            if (permissionRetry) {
                                permissionRetry = false;
                                LogUtils.e(TAG, "permission denied for accessory retry again!");
                                openPrinter();
                            } else {
                                LogUtils.e(TAG, "onReceive:Connect" + "\t" + permissionRetry);
                                notifyConnectFail();
                            }
                        }

                    } else {
                        LogUtils.i(TAG, "connection is null ");
                    }
                }
                // Success needs both endpoints. Only then are the device's IDs and names copied
                // into the static fields that the width checks and receiver use.
                if (inEndpoint != null && outEndpoint != null) {
                    productId = device.getProductId();
                    vendorId = device.getVendorId();
                    productName = device.getProductName();
                    manufacturerName = device.getManufacturerName();
                    connected = true;
                    notifyConnectSuccess();
                } else {
                    notifyConnectFail();
                }
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "connectUsbPrinter Exception " + e.getMessage());
            notifyConnectFail();

        }
    }


    /**
     * openPrinter first, which does nothing when connected. A read into a scratch buffer comes
     * before the status read. A status of 7 or more bytes is parsed by Utils.BuildParsedStatus;
     * otherwise it writes, waits 200 ms and tries once more. If the second try also falls short,
     * the status comes back unparsed with its short or negative length.
     */
    @Override
    public PrinterStatus getStatus() {
        openPrinter();
        PrinterStatus status = new PrinterStatus();
        byte[] data = new byte[100];
        read(data, 100, 0);

        status.length = read(status.buffer, status.buffer.length, 0);
        if (status.length >= 7) {
            Utils.BuildParsedStatus(status);
            return status;
        } else {
            write(new byte[]{}, 4);
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            LogUtils.i(TAG, "Firmware check firmware");
        }
        read(data, 100, 0);
        status.length = read(status.buffer, status.buffer.length, 0);
        if (status.length >= 7) {
            Utils.BuildParsedStatus(status);
        } else {
            LogUtils.i(TAG, "unable to read status");
        }
        return status;
    }


    /**
     * Repeats 1 ms reads while each returns a full 20 bytes and stops at the first short, empty or
     * failed read. With 45 pending bytes it reads 20, 20, then 5.
     */
    public void drainInput() {
        if (!isConnected()) return;
        byte[] tmp = new byte[20];
        int n;
        do {
            n = connection.bulkTransfer(inEndpoint, tmp, tmp.length, 1);
        } while (n == tmp.length);
    }

    /**
     * requestPermission only shows the request and returns at once, so the check right after it
     * normally still reports no permission. The grant arrives later through usbReceiver.
     */
    public boolean ensurePermission(UsbDevice usbDevice) {
        if (usbDevice == null) {
            return false;
        }
        if (usbManager.hasPermission(usbDevice)) {
            return true;
        }
        usbManager.requestPermission(usbDevice, permissionIntent);
        return usbManager.hasPermission(usbDevice);
    }

    /**
     * Polls getStatus until its sequence equals the expected one or it reports failed. Between
     * polls a one-byte vendor control read is checked. The loop ends with close and a failed
     * status if that read fails, the pending bit is clear, the online bit is clear or the
     * paper-end bit is set.
     */
    @Override
    public PrinterStatus readStatusRetry() {
        write(new byte[]{}, 1);

        // Sequence numbers wrap at 32, so a previous value of 31 expects 0. With no cached status,
        // getStatusSnapshot runs a full getStatus round first.
        short sequence = (short) (((cachedStatus == null ? getStatusSnapshot() : cachedStatus).sequence + 1) % 32);

        while (true) {
            PrinterStatus localStatus = new PrinterStatus();
            try {
                // An exception leaves localStatus as a fresh status and falls through to the
                // control-transfer check.
                localStatus = getStatus();
                if (localStatus.sequence == sequence || localStatus.failed) {
                    return localStatus;
                }
            } catch (Exception e) {
            }
            byte[] returnData = new byte[1];
            if (connection == null || connection.controlTransfer(
                    0xC0, 1, 0, 0, returnData, 1, controlTimeout) < 0) {
                close();
                localStatus.failed = true;
                return localStatus;
            }

            // The byte is sign-extended to int, which does not change the low bits being tested.
            int status = returnData[0];
            boolean pending = 0 != (status & 0x08);
            boolean onLine = 0 != (status & 0x10);
            boolean paperEnd = 0 != (status & 0x20);
            if (!pending || !onLine || paperEnd) {
                close();
                localStatus.failed = true;
                return localStatus;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                LogUtils.i(TAG, "Unfinished checked block");
            }
        }
    }

    /**
     * Releases and closes only when both the connection and interface exist, then clears every
     * handle. The static IDs are kept, so the receiver can still recognise the same device when it
     * is re-attached.
     */
    @Override
    public void close() {
        LogUtils.i(TAG, "close Printer");
        if (connection != null && usbInterface != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connected = false;
        usbInterface = null;
        connection = null;
        inEndpoint = null;
        outEndpoint = null;
    }


    /**
     * The result of writeData is discarded. Callers that need the byte count use writeSynced or
     * writeData.
     */
    @Override
    public void write(byte[] bytes, int size) {
        if (logSuppressed != true) {
            LogUtils.showLogCompletion(TAG + "_writePort", bytes);
        }
        LogUtils.d(TAG, "writePort > 0 写入USB 口 的字节数 size===> " + size);
        writeData(bytes, size);
    }

    // the third argument is not used
    @Override
    public int read(byte[] buffer, int length, int reserved) {
        // A bulk OUT transfer must succeed before the IN read is attempted. The read result is the
        // byte count or a negative value on failure.
        if (connection == null || connection.bulkTransfer(outEndpoint, new byte[]{}, 3, controlTimeout) < 0) {
            return -1;
        }
        return connection.bulkTransfer(inEndpoint, buffer, length, BULK_TIMEOUT);
    }


    /**
     * Sends length bytes from offset 0 with the caller's timeout. It checks only outEndpoint
     * before using connection.
     */
    public int writeRaw(byte[] data, int length, int timeout) {
        if (outEndpoint == null) {
            return -1;
        }
        int bytesWritten = connection.bulkTransfer(outEndpoint, data, 0, length, timeout);
        if (bytesWritten == length) {
            LogUtils.i(TAG, bytesWritten + "   " + new Object[0]);
        }
        return bytesWritten;
    }

    /**
     * Sends the cutter query and reads up to 4 bytes, which BytesUtil turns into a hex string and
     * then an int. Bytes not filled by the read stay zero. Returns "0" when nothing was read or
     * the query failed.
     */
    public String getCutterCount(){
        LogUtils.d(TAG, "getPrinterCutterNumbers    usbPrinter   EEE");
        byte[] cutCommand = getCutCommand();
        byte[] response = new byte[4];
        int length = queryWithResponse(response, cutCommand);
        String count = "";
        if (length > 0) {
            LogUtils.d(TAG, "getPrinterCutterNumbers    usbPrinter   切刀次数 read1==>" + Arrays.toString(response));
            count = String.valueOf(BytesUtil.HexToInt(BytesUtil.bytes2HexString(response))).trim();
            return count;
        } else {
            count = String.valueOf(0);
            return count;
        }
    }

    /**
     * Same flow as getCutterCount, using the paper-feed query.
     */
    public String getPaperDistance(){
        LogUtils.d(TAG, "getPrinterPaperDistance    usbPrinter   rrr");
        byte[] cutCommand = getPaperFeedCommand();
        byte[] response = new byte[4];
        int length = queryWithResponse(response, cutCommand);
        String count = "";
        if (length > 0) {
            LogUtils.d(TAG, "getPrinterPaperDistance    usbPrinter   走纸距离 read1==>" + Arrays.toString(response));
            count = String.valueOf(BytesUtil.HexToInt(BytesUtil.bytes2HexString(response))).trim();
            return count;
        } else {
            count = String.valueOf(0);
            return count;
        }
    }


    /**
     * Discards stale input with a 100 ms read, then writes the command outside the lock and reads
     * the reply under acquireLock. Returns the read count, or -1 without a connection or either
     * endpoint.
     */
    public int queryWithResponse(byte[] responseBuffer, byte[] cmdBuffer) {
        readBuffer = new byte[4096];

        LogUtils.d(TAG, (connection == null || inEndpoint == null || outEndpoint == null) + "");
        if (connection == null || inEndpoint == null || outEndpoint == null) {
            return -1;
        }
        //先清空 读端点的数据
        connection.bulkTransfer(inEndpoint, readBuffer, readBuffer.length, 100);
        LogUtils.d(TAG, (readBuffer[0] & 0xFF) + "");

        int len = writeBulk(cmdBuffer, cmdBuffer.length);

        LogUtils.d(TAG, "11111------222> len==  " + len + "     " + responseBuffer.length + "   , bufRead==> " + Arrays.toString(responseBuffer));

        acquireLock();
        try {
            len = connection.bulkTransfer(inEndpoint, responseBuffer, responseBuffer.length, BULK_TIMEOUT);
            LogUtils.d(TAG,  Arrays.toString(responseBuffer) + "   ,len==>  " + len);
            if (len > 0) {
                LogUtils.d(TAG, (responseBuffer[0]& 0xFF) + "");
            } else {
                LogUtils.d(TAG, " no data ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseLock();
        return len;
    }


    /**
     * Reads up to 19 bytes and decodes them as UTF-8. If only 12 bytes arrive, the 7 zero bytes
     * left become NUL characters in the string. Returns "" when nothing was read.
     */
    public String getProductInfo(){
        byte[] buffer = new byte[19];
        int length = queryWithResponse(buffer, new byte[]{});
        String info = "";
        if (length > 0) {
            LogUtils.d(TAG, Arrays.toString(buffer));
            info =  bytesToString(buffer);
        }
        LogUtils.d(TAG, info);
        return info;
    }

    /**
     * UTF-8 is always supported by Java, so the catch does not run in practice. A null array gives
     * a fixed message.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "Failed to get printer product information!";
        }
        String result = "";
        try {
            result = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns the fresh status. Only a valid one replaces cachedStatus, so readStatusRetry
     * keeps the last good sequence.
     */
    @Override
    public PrinterStatus getStatusSnapshot() {
        PrinterStatus status = getStatus();
        if (status.valid) {
            cachedStatus = (PrinterStatus) status.clone();
        }
        return status;
    }

    /**
     * Each builder returns a two-byte query, or an empty array for the 58/80 mm models. The result
     * depends on the static device identity set by the last successful open.
     */
    public static byte[] getCutCommand() {
        byte[] sCutCmd = new byte[]{0x13, 0x78};
        if (isKnownWidthPrinter()){ // 58/80 mm 机型不发送查询指令
            sCutCmd = new byte[]{};
        }
        return sCutCmd;
    }

    public static byte[] getPaperFeedCommand() {
        byte[] sPaperFeedCmd = new byte[]{0x13, 0x79};
        if (isKnownWidthPrinter()){ // 58/80 mm 机型不发送查询指令
            sPaperFeedCmd = new byte[]{};
        }
        return sPaperFeedCmd;
    }

    public static byte[] getStatusCommand() {
        byte[] sStatusCmd = new byte[]{0x13, 0x76};
        if (isKnownWidthPrinter()){ // 58/80 mm 机型不发送查询指令
            sStatusCmd = new byte[]{};
        }
        return sStatusCmd;
    }

    /**
     * Creates the single instance on first use with the Utils context. Every receiver and status
     * path works on that shared object.
     */
    public static UsbPrinter getInstance() {
        if (instance == null) {
            synchronized (UsbPrinter.class) {
                if (instance == null) {
                    instance = new UsbPrinter(Utils.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The search uses a UsbManager it fetches itself and stores in usbManager. Devices are
     * examined in map order. Either of two specific ID pairs ends the search with a failure when
     * it is reached. A device earlier in the order can already have been returned by then.
     */
    private UsbDevice findPrinterDevice(UsbManager manager) {
        // 获取当前连接的USB设备列表
        usbManager = (UsbManager) Utils.getInstance().getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceCollect = usbManager.getDeviceList();
        if (!deviceCollect.isEmpty()) {
            for (UsbDevice usbDevice : deviceCollect.values()) {
                if ((usbDevice.getVendorId() == 1504 && usbDevice.getProductId() == 5889) || (usbDevice.getVendorId() == 44953 && usbDevice.getProductId() == 32771)) {
                    notifyConnectFail();
                    connected = false;
                    return null;
                } else {
                    // With PrintManager enabled, only the known ID pairs are accepted. Otherwise
                    // those pairs are skipped and the first other device of class 7 is returned.
                    if (PrintManager.getInstance().isEnabled()) {
                        if ((usbDevice.getVendorId() == VENDOR_ID_1305 && usbDevice.getProductId() == PRODUCT_ID_8211) || (usbDevice.getVendorId() == VENDOR_ID_1305 && usbDevice.getProductId() == PRODUCT_ID_8213)
                                || (usbDevice.getVendorId() == VENDOR_ID_1155 && usbDevice.getProductId() == PRODUCT_ID_30016) || (usbDevice.getVendorId() == VENDOR_ID_10473 && usbDevice.getProductId() == PRODUCT_ID_653) ||
                                (usbDevice.getVendorId() == VENDOR_ID_14569 && usbDevice.getProductId() == PRODUCT_ID_4749) || (usbDevice.getVendorId() == VENDOR_ID_14569 && usbDevice.getProductId() == PRODUCT_ID_4750)) {
                            return usbDevice;
                        }
                    } else {
                        if ((usbDevice.getVendorId() == VENDOR_ID_1305 && usbDevice.getProductId() == PRODUCT_ID_8211) || (usbDevice.getVendorId() == VENDOR_ID_1305 && usbDevice.getProductId() == PRODUCT_ID_8213)
                                || (usbDevice.getVendorId() == VENDOR_ID_1155 && usbDevice.getProductId() == PRODUCT_ID_30016) || (usbDevice.getVendorId() == VENDOR_ID_10473 && usbDevice.getProductId() == PRODUCT_ID_653) || (usbDevice.getVendorId() == VENDOR_ID_14569 && usbDevice.getProductId() == PRODUCT_ID_4749) || (usbDevice.getVendorId() == VENDOR_ID_14569 && usbDevice.getProductId() == PRODUCT_ID_4750)) {
                            continue;
                        } else {
                            if (usbDevice.getDeviceClass() == 7) {// 设备类为打印机
                                return usbDevice;
                            }
                        }
                    }
                }
            }
        } else {
            // An empty device list reports failure here. A non-empty list with no match returns
            // null without notifying, and openPrinter reports failure in that case.
            LogUtils.i(TAG, "Cannot find any printer  deviceCollect ------- " + deviceCollect.isEmpty());
            notifyConnectFail();
            connected = false;
            return null;
        }
        return null;
    }

    /**
     * Uses the constructor's context, while registration used the Utils context. Any exception,
     * such as unregistering a receiver that is not registered, is swallowed.
     */
    public void unregisterUsbReceiver() {
        try {
            if (context != null) {
                context.unregisterReceiver(usbReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while connected is true. Without permission it only sends the request, and the
     * connection completes in usbReceiver. When no device is found the failure callback can fire
     * twice, once here and once inside findPrinterDevice.
     */
    public void openPrinter() {
        LogUtils.d(TAG, "");
        if (!connected) {
            UsbDevice usbDevice = findPrinterDevice(usbManager = (UsbManager) Utils.getInstance().getContext().getSystemService(Context.USB_SERVICE));
            if (usbDevice != null) {
                if (!usbManager.hasPermission(usbDevice)) {  // 授权
                    permissionIntent = createPermissionIntent();
                    usbManager.requestPermission(usbDevice, permissionIntent);

                } else {
                    openDevice(usbDevice);
                }
            } else {
                notifyConnectFail();
                LogUtils.e(TAG, "no printer");
            }
        } else {
            LogUtils.i(TAG, "Printer is opened");
        }
    }

    /**
     * Reflects only the connection handle, so it can differ from the connected flag after a failed
     * write.
     */
    public boolean isConnected() {
        return connection != null;
    }

    /**
     * Upper-cases the address with ICU before the prefix checks, so the match ignores case.
     */
    public static boolean isUsbAddress(String address) {
        if (UCharacter.toUpperCase(address).startsWith("USB:")) {
            return true;
        } else if (UCharacter.toUpperCase(address).startsWith("USBVEN:")) {
            return true;
        } else return UCharacter.toUpperCase(address).startsWith("");
    }


    /**
     * Both getters return 0 until a device has been opened successfully.
     */
    public static int getProductId() {
        return productId;
    }

    public static int getVendorId() {
        return vendorId;
    }


    /**
     * Reads straight into the caller's array without the busy lock. The log shows only the bytes
     * received. Returns -1 without a connection or either endpoint, or 0 if the transfer throws.
     */
    public int readPacket(byte[] b) {
        readBuffer = new byte[4096];

        int bufRead = 0;
        if (connection == null || inEndpoint == null || outEndpoint == null) {
            return -1;
        }
        try {
            bufRead = connection.bulkTransfer(inEndpoint, b, b.length, BULK_TIMEOUT);
            if (bufRead > 0) {
                LogUtils.d(TAG, "" + Arrays.toString(Arrays.copyOf(b, bufRead)) + "   ,len==>  " + bufRead);
            } else {
                LogUtils.d(TAG, " no data ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bufRead;
    }



    /**
     * Divides w by h at scale 0 with ICU rounding mode 0 (round up), then multiplies by
     * bytesPerPixel. For w=10, h=3, bytesPerPixel=2, 10/3 rounds up to 4, giving 8. Zero w,
     * negative w or a failed division (h=0) returns bytesPerPixel.
     */
    public static int computeByteSize(int w, int h, int bytesPerPixel) {
        if (w > 0) {
            BigDecimal BS = null;
            try {
                BS = new BigDecimal(w).divide(new BigDecimal(h), 0);
            } catch (Exception e) {
                LogUtils.d(TAG, "getByteSize  Exception-->" + e.getMessage());
                return bytesPerPixel;
            }
            return BS.intValue() * bytesPerPixel;
        }
        return bytesPerPixel;
    }

    /**
     * Returns true for an empty string. Character.isDigit also accepts non-ASCII Unicode digits.
     */
    private boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
