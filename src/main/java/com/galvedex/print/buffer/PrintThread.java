/*
 * Runs a worker loop that takes print jobs one at a time from the head of PrintManager.sendQueue
 * and writes their bytes over the current connection type (USB, Bluetooth or SPI). The shared
 * printIdle flag gates the loop: run clears it before handing a job to printBytes, and printBytes
 * sets it again when the job ends, except where an async job with a next job is offered to
 * printQueue. Sync jobs report their outcome through the job's callback.
 */
package com.galvedex.print.buffer;

import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.print.job.PrintJob;
import com.galvedex.print.callback.PrintCallback;
import com.galvedex.print.printer.UsbPrinter;

public class PrintThread implements Runnable {
    public static final String TAG = "IminPrintUtils_PrintThread";
    /**
     * The loop in run repeats while this is true; setting it false ends the loop.
     */
    public boolean running = true;
    public byte[] lock = new byte[1];
    /**
     * True means run may take the next job from sendQueue; false while a job is being written.
     */
    public static volatile boolean printIdle = true;
    public static volatile int retryCount = 10;

    public PrintThread() {
        LogUtils.d(TAG, "线程初始化 =====");
    }

    /**
     * 真正进行打印的方法
     */
    private void printBytes(PrintJob printJob) {
        // Read before the try so the catch block can still report failure.
        PrintCallback printCallback = printJob.getCallback();
        LogUtils.e(TAG, "printbyteUSB   ," + "===》" + printJob.getName());
        try {
            // No reply is read over Bluetooth, so every job there is written and done as a sync one is.
            if (printJob.isSync() || IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == PrintManager.connectType) {//同步
                // SYNC
                if (IminPrintUtils.PrintConnectType.USB.getValue() == PrintManager.connectType) {
                    int usbResult = UsbPrinter.getInstance().writeData(printJob.getData(), printJob.getData().length);
                    if (printCallback != null) {
                        // Only a positive write count counts as success, so 0 or -1 reports false.
                        printCallback.printResult(usbResult > 0 ? true : false, null);
                    }
                    LogUtils.e(TAG, "  ," + "USB写入结果==》 " + usbResult);

                } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == PrintManager.connectType) {
                    BluetoothWriter writer = PrintManager.getWriter();
                    if (writer != null) {
                        writer.write(printJob.getData());
                    }
                    if (printCallback != null) {
                        // Success here only says a writer existed, since no reply is read.
                        printCallback.printResult(writer != null, null);
                    }
                } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == PrintManager.connectType) {
                    PrintUtils.getInstance().printSPISelfByte(printJob.getData());
                    if (printCallback != null) {
                        // SPI reports success whenever the write returns without throwing.
                        printCallback.printResult(true, null);
                    }
                }
                PrintManager.sendQueue.remove(printJob);
                printIdle = true;
            } else {// ASYNC
                if (IminPrintUtils.PrintConnectType.USB.getValue() == PrintManager.connectType) {
                    int ret = UsbPrinter.getInstance().writeData(printJob.getData(), printJob.getData().length);
                    LogUtils.i(TAG, "usb传入的参数===》:    ret==>" + ret);
                    if (ret > 0) {
                        //之后待传
                        if (printJob.getNextJob() != null) {
                            // With a next job, printIdle stays false here, so run takes no further
                            // job until printIdle is set true by other code.
                            PrintManager.printQueue.offer(printJob);
                            // remove() with no argument drops the head of sendQueue, which is the
                            // job run peeked if nothing else changed the queue meanwhile.
                            PrintManager.sendQueue.remove();
                        } else {
                            PrintManager.sendQueue.remove();
                            printIdle = true;
                        }
                    } else {
                        // A failed async USB write ends the job without chaining its next job.
                        if (printJob.getCallback() != null) {
                            printJob.getCallback().printResult(false, null);
                        }
                        PrintManager.sendQueue.remove();
                        printIdle = true;
                    }
                } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == PrintManager.connectType) {
                    PrintUtils.getInstance().printSPISelfByte(printJob.getData());
                    if (printJob.getNextJob() != null) {
                        PrintManager.printQueue.offer(printJob);
                        PrintManager.sendQueue.remove();
                    } else {
                        PrintManager.sendQueue.remove();
                        printIdle = true;
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "printbyteUSB   ," + "===》" + e.getMessage());
            // A write that threw ends the job as not printed, so the next one can be taken.
            if (printCallback != null) {
                printCallback.printResult(false, null);
            }
            PrintManager.sendQueue.remove(printJob);
            printIdle = true;
        }

    }

    @Override
    public void run() {
        // Gives this thread a Looper; the Looper.loop call after the while is reached only once
        // running turns false.
        Looper.prepare();
        while (running) {
            try {
                if (printIdle) {
                    if (PrintManager.sendQueue != null && (PrintManager.sendQueue.size() > 0)) {
                        printIdle = false;
                        // peek leaves the job queued; printBytes removes it when it finishes.
                        PrintJob printJob = PrintManager.sendQueue.peek();
                        if (printJob != null) {
                            this.printBytes(printJob);
                        } else {
                            printIdle = true;
                        }
                    } else {
                        printIdle = true;
                        // An empty queue costs about 15 ms per pass, this sleep plus the 5 ms one
                        // below.
                        SystemClock.sleep(10L);
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, " print exception ...." + e.getMessage());
            }
            // Runs on every pass, including while a job keeps printIdle false.
            SystemClock.sleep((long) 5);
        }
        Looper.loop();
    }
}
