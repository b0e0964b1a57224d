/*
 * Runs a polling loop that keeps one shared printer status, printerStatus, current and passes it
 * to listeners. When isFalconModel() is true, each pass reads the status files through
 * PrinterStatusManager. Otherwise each pass sends a query job through PrintManager.sendPrintJob,
 * but only when no print data is queued. Replies come back through the printResult callback in
 * queryPrinterStatus, or through statusCallback, which is registered with ReadThread for special
 * models. Both parse the reply bytes into printerStatus and call setCallBack. setCallBack notifies
 * the single static listener, notifies the listeners in callbacks only for retried queries, and
 * copies the status into PrintUtils, PrintManager and the other status holders.
 */
package com.galvedex.print.status;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.callback.PrintCallback;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

public class PrinterStatusThread implements Runnable, StatusCallback {

    public static final String TAG = "IminPrintUtils_PrinterStatusThread";
    public boolean running = true;
    /**
     * A reply equal to this single 0xFF byte counts as an idle answer in statusCallback.
     */
    public byte[] commandByte = new byte[]{(byte) 0xff};
    public int idleReplyCount = 0;

    /**
     * Notified on every setCallBack. The listeners in callbacks hear only the replies to retried
     * queries.
     */
    public static PrinterStatusListener listener;
    /**
     * Keys are stamps that rise with each add, so iteration in setCallBack and removeCallback goes
     * oldest first. The concurrent map lets the loop iterate while other threads add or remove
     * entries.
     */
    volatile public static ConcurrentSkipListMap<Long, PrinterStatusListener> callbacks = new ConcurrentSkipListMap<>();
    volatile public static long signCallbackStamp = 0;
    /**
     * Allows only one forced query for waiting callbacks at a time. run() clears it when it sends
     * one, and setCallBack sets it again when a retried reply arrives.
     */
    public static boolean statusThreadRun = true;
    volatile public static long clearStatus = -1;

    /**
     * Only special models take raw replies from ReadThread. Other models get replies through the
     * sendPrintJob callback in queryPrinterStatus.
     */
    public PrinterStatusThread() {
        if (PrintManager.getInstance().isSpecialModel()) {
            ReadThread.setCallback(this);
        }
    }

    public static void setListener(PrinterStatusListener listener) {
        PrinterStatusThread.listener = listener;
    }

    /**
     * Starts at -1. It is written by the loop, by both reply paths and by setStatus, and read by
     * the API through getPrinterStatus.
     */
    volatile public static int printerStatus = -1;

    /**
     * For file-reading models this reads the files again and stores the result even when it is -1
     * or 99, unlike the loop, which keeps the old value for those. Other models get whatever the
     * loop or the last reply stored.
     */
    public static int getPrinterStatus() {
        LogUtils.d(TAG, "api 调用 打印机状态  getPrinterStatus fd = " + printerStatus);

        if (PrintManager.getInstance().isFalconModel()) {
            if (Utils.getModelId().contains("P4")) {
                printerStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readD4StatusValue());
            } else {
                printerStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readV3IOStatus());
            }
        }

        return printerStatus;
    }

    /**
     * Holds the latest file reading apart from printerStatus, so that a -1 or 99 reading does not
     * overwrite a known status.
     */
    volatile public static int detectedStatus = -1;

    public static boolean testStatus = true;

    @Override
    public void run() {
        Looper.prepare();
        while (running) {
            try {
                LogUtils.d(TAG, "IminPrintUtils------> PrinterStatusThread  " + UsbPrinter.getInstance().connected + "   " + printerStatus + "    是否存在打印数据=》 " + (IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && callbacks.size() == 0 && PrintManager.sendQueue.size() == 0));

                // Polling continues while status reading is still available, or the model is none
                // of the listed names, and only for Falcon or special models. Once this fails, the
                // break leaves the loop and the thread goes on to Looper.loop().
                if ((PrinterStatusManager.statusAvailable || (!Utils.getModel().equals("D1") && !Utils.getModel().equals("D1-Pro") && !Utils.getModel().contains("Max") && !Utils.getModel().contains("MAX")))
                        && (PrintManager.getInstance().isFalconModel() || PrintManager.getInstance().isSpecialModel())) {

                    if (PrintManager.getInstance().isFalconModel()) {

                        if (Utils.getModelId().contains("P4")) {
                            //d4
                            detectedStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readD4StatusValue());
                        } else {
                            //v3
                            detectedStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readV3IOStatus());
                        }
                        // A -1 or 99 reading keeps the old printerStatus. If nothing is queued,
                        // committing or waiting, a retried query asks the printer directly, and
                        // its reply also reaches the waiting callbacks.
                        if (detectedStatus == -1 || detectedStatus == 99) {
                            if (IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && callbacks.size() == 0 && PrintManager.sendQueue.size() == 0) {
                                //检测到初始状态
                                queryPrinterStatus(true);
                            }
                        } else {
                            printerStatus = detectedStatus;
                        }
                        // Republishes printerStatus to the listener on every pass, even when it
                        // has not changed.
                        setCallBack(false, printerStatus);
                    } else {
                        // Non-file models query only when no transaction bytes are pending, both
                        // print queues are empty, no commit is running and no callbacks are
                        // waiting.
                        if (!IminPrintUtils.exitTransPrintGetByte && IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && callbacks.size() == 0 && PrintManager.sendQueue.size() == 0) {
                            Log.i(TAG, "SPI 传入的参数===》: 正常情况下获取打印机状态 ");
                            queryPrinterStatus(false);
                        }
                    }
                    // While callbacks wait, one retried query is sent. statusThreadRun then stays
                    // false until its reply runs setCallBack with true, so later passes do not
                    // send more queries.
                    if (callbacks != null && callbacks.size() > 0) {
                        Log.i(TAG, "SPI 传入的参数===》: 事务打印获取打印机状态 === " + statusThreadRun);
                        if (statusThreadRun) {
                            statusThreadRun = false;
                            queryPrinterStatus(true);
                        }
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "IminPrintUtils------> PrinterStatusThread e " + e.getMessage());
            }

            // The first check is repeated because statusAvailable can be cleared during the pass.
            // One second between passes is the normal rate.
            if ((PrinterStatusManager.statusAvailable || (!Utils.getModel().equals("D1") && !Utils.getModel().equals("D1-Pro") && !Utils.getModel().contains("Max") && !Utils.getModel().contains("MAX")))
                    && (PrintManager.getInstance().isFalconModel() || PrintManager.getInstance().isSpecialModel())) {
                SystemClock.sleep(1000);
            } else {
                SystemClock.sleep(2000);
            }
        }
        Looper.loop();
    }

    @Override
    public void statusCallback(boolean isSuccess, byte[] value, byte[] err) {
        try {
            LogUtils.d(TAG, "StatusThread 查询打印机状态或者 查询打印结果指令 getPrinterStatus --> \n接收到的指令==》 " + Arrays.toString(value));
            if (isSuccess && value != null && value.length > 0) {
                int all = value.length;
                if (!BytesUtil.bytesEquals1(value, commandByte)) idleReplyCount = 0;
                // The status byte follows the 0x72 marker, so a marker in the last byte is not read.
                if (BytesUtil.bytesToIndex(value, (byte) 0x72) != -1 && value.length >= 2 && (value.length > BytesUtil.bytesToIndex(value, (byte) 0x72) + 1)) {
                    // A byte of 48 after the marker gives 0, 52 gives 5, and any other value gives
                    // 7. The raw byte is also passed to PrintManager.setStatus.
                    if (value[BytesUtil.bytesToIndex(value, (byte) 0x72) + 1] == 48) {
                        printerStatus = 0;
                    } else if (value[BytesUtil.bytesToIndex(value, (byte) 0x72) + 1] == 52) {
                        printerStatus = 5;
                    } else {
                        printerStatus = 7;
                    }
                    PrintManager.setStatus(value[BytesUtil.bytesToIndex(value, (byte) 0x72) + 1]);
                } else if (BytesUtil.bytesEquals1(value, commandByte)) {
                    LogUtils.d(TAG, " StatusThread getPrinterStatus values = " + value[0] + " anInt:次数" + idleReplyCount);
                    idleReplyCount++;
                    // Replies of 0xFF only are counted, and after more than 50 of them the status
                    // is set to -1 and the SPI printer is initialised again. Any other reply
                    // starts the count from zero.
                    if (idleReplyCount > 50) {
                        setCallBack(false, -1);
                        idleReplyCount = 0;
                        printerStatus = -1;
                        PrintManager.setStatus(-1);
                        PrintManager.getInstance().initSpiPrinter();
                    }
                } else {
                    // SPI devices map the last byte through convertRawStatus. Other devices pass
                    // the last byte to parseStatus only when the reply contains neither 0x12 nor
                    // 0x31, and pass 0 otherwise. For example, a reply ending in 0x12 gives
                    // parseStatus(0).
                    if (PrintManager.getInstance().isSpiDevice()) {
                        printerStatus = convertRawStatus(value[all - 1]);
                    } else {
                        int printingPosition = BytesUtil.bytesToIndex(value, (byte) 0x12);
                        int printCount = BytesUtil.bytesToIndex(value, (byte) 0x31);
                        printerStatus = PrintManager.getInstance().parseStatus(printingPosition == -1 && printCount == -1 ? value[all - 1] : 0);
                    }
                }

                PrintUtils.setPrintStatus(printerStatus);
                IminPrintUtils.setPrinterStatus(printerStatus);

                LogUtils.d(TAG, "监听器是否是null statusstatusstatusstatus==>  " + printerStatus + "    " + (listener != null));

                // The holders above have just been given 104, but setCallBack below overwrites
                // them, so listeners and holders all end with 0.
                if (printerStatus == 104) {
                    printerStatus = 0;
                }
            }

            // Runs even for a failed or empty reply, republishing the previous printerStatus.
            // Because isRetriedPrint is false here, the waiting callbacks are not notified.
            setCallBack(false, printerStatus);
            LogUtils.d(TAG, " StatusThread getPrinterStatus values = " + value[0] + " printerStatus:" + printerStatus);
        } catch (Exception e) {
            LogUtils.d(TAG, "onDataReceived " + e.getMessage());

        }
    }

    /**
     * setCallBack stores the status through this method.
     */
    public static synchronized void setStatus(int status) {
        printerStatus = status;
    }

    private void resetIfQueueFull() {

        try {
            if (callbacks == null || callbacks.size() <= 6) {
                return;
            }
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    PrintUtils.setPrintStatus(-1);
                    PrintManager.setLastStatus(-1);
                    IminPrintUtils.setPrinterStatus(-1);
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "查询打印机状态或者 查询打印结果指令 StatusThread getPrinterStatus   IOException " + e.getMessage());
        }
    }

    /**
     * Stores the listener under signCallbackStamp and then advances it. clearStatus records the
     * stamp just used. When the stamp equals clearStatus it is advanced first, so the last key
     * handed out is not overwritten. Example: with stamp 0 and clearStatus -1, the listener is
     * stored at 0, clearStatus becomes 0 and the stamp becomes 1.
     */
    public static void addCallback(PrinterStatusListener listener) {
        if (signCallbackStamp == clearStatus) {
            signCallbackStamp += 1;
        }
        callbacks.put(signCallbackStamp, listener);
        clearStatus = signCallbackStamp;
        signCallbackStamp += 1;
    }

    /**
     * Removes only the oldest entry holding this same listener object, matched by identity and
     * then equals. If the listener was added twice, the newer entry stays. A null listener or an
     * empty map does nothing.
     */
    public static void removeCallback(PrinterStatusListener listener) {
        try {
            if (callbacks == null || callbacks.size() <= 0) {
                return;
            }
            if (listener == null) {
                return;
            }
            Set<Long> keys = callbacks.keySet();
            if (keys != null && keys.size() > 0) {
                for (Long time : keys) {
                    PrinterStatusListener call = callbacks.get(time);
                    if (call != null && listener != null && call == listener) {
                        if (call.equals(listener)) {
                            Log.d(TAG, "8899898 clearCallback clearCallback  = ");
                            callbacks.remove(time);
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.d(TAG, " clearCallback error  = " + e.getMessage());
        }
    }

    /**
     * Notifies the listener if one is set. Only when isRetriedPrint is true does it notify every
     * waiting callback and reopen statusThreadRun. It then writes the status here and into the
     * three other holders. Callbacks are not removed. An exception from any listener skips the
     * remaining notices and the status writes.
     */
    private void setCallBack(boolean isRetriedPrint, int thisStatus) {

        try {

            if (listener != null) {
                listener.printerStatus(thisStatus);
            }

            LogUtils.d(TAG, "setCallBack==> " + thisStatus);
            if (isRetriedPrint) {
                statusThreadRun = true;
                if (callbacks != null && callbacks.size() > 0) {
                    Set<Long> keys = callbacks.keySet();
                    if (keys != null && keys.size() > 0) {
                        for (Long time : keys) {
                            PrinterStatusListener call = callbacks.get(time);
                            if (call != null) {
                                call.printerStatus(thisStatus);
                            }
                        }
                    }
                }
            }
            setStatus(thisStatus);
            IminPrintUtils.setPrinterStatus(thisStatus);
            PrintUtils.setPrintStatus(thisStatus);
            PrintManager.setLastStatus(thisStatus);
        } catch (Exception e) {
            Log.d(TAG, " setCallBack error  = " + e.getMessage());
        }

    }

    private void queryPrinterStatus(final boolean isRetriedPrint) {
        // Sends a new four-byte array with the alternate empty bytes. The answer arrives later in
        // printResult, where errorData carries the printer's reply bytes.
        PrintManager.getInstance().sendPrintJob(new byte[4], PrintManager.getInstance().getEmptyBytesAlt(), true, new PrintCallback() {
            @Override
            public void printResult(boolean isSuccess, byte[] errorData) {
                boolean success = isSuccess;
                LogUtils.d(TAG, "返回值 0 " + success + "    " + Arrays.toString(errorData));
                if (errorData != null && errorData.length > 0) {
                    // A byte of 48 after the 0x72 marker gives 0, 52 gives 5, and anything else
                    // gives 7.
                    if (BytesUtil.bytesToIndex(errorData, (byte) 0x72) != -1 && errorData.length >= 2 && (errorData.length > BytesUtil.bytesToIndex(errorData, (byte) 0x72))) {
                        if (errorData[BytesUtil.bytesToIndex(errorData, (byte) 0x72) + 1] == 48) {
                            printerStatus = 0;
                        } else if (errorData[BytesUtil.bytesToIndex(errorData, (byte) 0x72) + 1] == 52) {
                            printerStatus = 5;
                        } else {
                            printerStatus = 7;
                        }
                    } else if (PrintManager.getInstance().isSpiDevice()) {
                        printerStatus = convertRawStatus(errorData[errorData.length - 1]);
                    } else {
                        int printingPosition = BytesUtil.bytesToIndex(errorData, (byte) 0x12);
                        int printCount = BytesUtil.bytesToIndex(errorData, (byte) 0x31);
                        printerStatus = PrintManager.getInstance().parseStatus(printingPosition == -1 && printCount == -1 ? errorData[errorData.length - 1] : 0);

                        // For file-reading models, a valid non-zero file reading overrides the
                        // reply. A -1 or 99 reading copies the reply into detectedStatus instead.
                        // Examples: reply 0 and file 3 give 3, while reply 7 and file 0 stay 7.
                        if (PrintManager.getInstance().isFalconModel()) {
                            if (Utils.getModelId().contains("P4")) {
                                //d4
                                detectedStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readD4StatusValue());
                            } else {
                                //v3
                                detectedStatus = PrinterStatusManager.toPrinterStatus(PrinterStatusManager.readV3IOStatus());
                            }
                            if (detectedStatus != -1 && detectedStatus != 99) {
                                if (printerStatus != detectedStatus && detectedStatus != 0) {
                                    printerStatus = detectedStatus;
                                }
                            } else {
                                detectedStatus = printerStatus;
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "返回值 " + success + "    " + Arrays.toString(errorData) + "    " + printerStatus);
                // Passes isRetriedPrint through, so the reply to a forced query reaches every
                // waiting callback and reopens statusThreadRun. An empty reply republishes the old
                // status.
                setCallBack(isRetriedPrint, printerStatus);
            }
        });
    }

    /**
     * 0x00 gives -1, 0x12 gives 0, 0x1A gives 5, and 0x16 and 0x32 give 99. The bytes 0x01, 0x03,
     * 0x07 and 0x08 keep their value, as does any unlisted value. Callers pass a signed Java byte,
     * so a reply byte of 0xFF arrives here as -1 and is returned as -1.
     */
    public static int convertRawStatus(int intValue) {
        LogUtils.d(TAG, "返回值 0 1 " + intValue);
        switch (intValue) {
            case 0x00:
                return -1;
            case 0x01:
                return 1;
            case 0x03:
                return 3;
            case 0x07:
                return 7;
            case 0x08:
                return 8;
            case 0x1A:
                return 5;
            case 0x12:
                return 0;
            case 0x16:
                return 99;
            case 0x32:
                return 99;
            default:
                return intValue;
        }
    }
}
