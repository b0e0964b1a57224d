/*
 * Polls the printer from its own Looper thread and matches replies to the requests queued in
 * PrintManager. Each pass takes one of two paths. In the first branch, each read completes the
 * head request at once. Otherwise the read comes from USB or SPI, is added to reply, and the head
 * request completes once reply passes the check chosen by its read-buffer length. With no request
 * pending, the second path offers reply to the static StatusCallback on every fifth idle pass.
 * Every completion removes the head of printQueue and sets PrintThread.printIdle.
 */
package com.galvedex.print.status;

import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.print.bean.PortBean;
import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.buffer.PrintThread;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.print.serial.SpiPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.util.Arrays;

import static com.galvedex.print.buffer.PrintManager.printQueue;
import static com.galvedex.print.buffer.PrintManager.sendQueue;

/**
 * Polling loop that reads printer replies, merges them into one buffer and completes the request
 * at the head of printQueue. A request completes when the reply meets the check for its expected
 * length, or when pollBudget runs out.
 */
public class ReadThread implements Runnable {

    public static final String TAG = "IminPrintUtils_USBReadThread";
    /**
     * Checked at the top of each pass; once it is false the loop exits and the thread stays in
     * Looper.loop.
     */
    public boolean running = true;//是否循环运行
    /**
     * Static, so it is shared by all instances; it counts idle passes while sends are queued and
     * printing is false, starting from 8.
     */
    public static volatile int retryCount = 8;

    /**
     * pollBudget is reset to this value after every completion.
     */
    public static int maxRetry = 50;

    public int readBufferSize = 128;

    /**
     * Because the check is --pollBudget <= 1, a request starting from 50 completes on its 49th
     * unsatisfied pass.
     */
    public int pollBudget = maxRetry;

    public byte[] queryCommand = {16, 18};

    /**
     * Counts down only on second-path passes with printQueue empty. At 0 the last byte of reply is
     * checked and the count restarts at 5; any pass with a pending request also resets it.
     */
    public int idlePolls = 5;

    /**
     * Static, so one StatusCallback is shared by all ReadThread instances, and each setCallback
     * replaces it.
     */
    public static StatusCallback callback;

    public static void setCallback(StatusCallback callback) {
        ReadThread.callback = callback;
    }

    /**
     * Read by the retry countdown; in this class it is only ever set to true.
     */
    public boolean printing = true;

    @Override
    public void run() {

        // Looper.prepare throws if the thread already has a Looper, so run must start on a fresh
        // thread.
        Looper.prepare();
        // Kept across passes, so bytes from several reads build up until a request completes or
        // the reply is dropped.
        byte[] reply = new byte[0];//每次接受的数据集合
        byte[] readChunk;

        //主循环
        while (running) {
            try {
                //延迟50ms
                SystemClock.sleep(50);
                if (printQueue.size() == 0) {
                    LogUtils.e(TAG, "  ,printQueueList.size()==》 " + sendQueue.size() + "  ,isPrinting=>  " + printing + " ,resetPrint=>" + retryCount);
                    if (sendQueue.size() > 0 && !printing && !IminPrintUtils.exitTransPrintGetByte) {
                        // Example: starting from 8, the ninth such pass drops it to -1, sets
                        // printing to true and resets the count; each of these passes adds a 500
                        // ms sleep.
                        retryCount--;
                        SystemClock.sleep(500);

                        if (retryCount < 0) {
                            printing = true;
                            retryCount = 8;
                        }
                    } else
                        retryCount = 8;
                }

                //新建一个缓存区
                readChunk = new byte[readBufferSize];

                //兼容D1
                if ((!PrinterStatusManager.statusAvailable && (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().equals("D1 Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")))
                        || (!PrintManager.getInstance().isFalconModel() && !PrintManager.getInstance().isSpecialModel())) {
                    // This branch is taken for the listed models while
                    // PrinterStatusManager.statusAvailable is false, and for every model that is
                    // neither Falcon nor special. Here each pending request completes with
                    // whatever one USB read returned, with no length check.
                    LogUtils.d(TAG, "传入的参数===》1:  hhhhhhh888888 ,write 事务打印==>  " + Arrays.toString(reply) + "     " + printQueue.size());
                    if (PrintManager.printQueue.size() > 0) {
                        // A negative length still completes the request, with reply becoming one
                        // zero byte if it was empty, and it sets the printer status to -1 below.
                        int length = UsbPrinter.getInstance().readPacket(readChunk);

                        if (reply.length == 0) {
                            reply = Arrays.copyOf(readChunk, length < 0 ? 1 : length);
                        } else if (length > 0) {
                            byte[] buffer = Arrays.copyOf(readChunk, length);
                            reply = BytesUtil.byteNotNull(reply);
                            reply = BytesUtil.byteMerger(reply, buffer);
                        }

                        if (length < 0) {
                            int tempPriStu = -1;
                            PrinterStatusThread.printerStatus = tempPriStu;
                            IminPrintUtils.setPrinterStatus(tempPriStu);
                        }

                        PortBean portBean = printQueue.peek();
                        if (portBean != null) {
                            portBean.getCallback().printResult(true, reply);
                            printQueue.remove();
                            if (callback != null)
                                callback.statusCallback(true, reply, null);
                            reply = new byte[0];
                            pollBudget = maxRetry;
                            PrintThread.printIdle = true;
                        }
                        SystemClock.sleep(50);

                    } else {
                        // With no request pending, this path discards reply and sleeps a second;
                        // the idle status check further down never runs here.
                        SystemClock.sleep(1000);
                        reply = new byte[0];
                    }
                } else {
                    //读取byte，获取读取的byte的长度，并连接
                    int numRead;
                    if (!PrintManager.getInstance().isSpiDevice()) {
                        numRead = UsbPrinter.getInstance().readPacket(readChunk);
                    } else
                        numRead = SpiPrinter.getInstance().readPacket(readChunk);

                    if (reply.length == 0) {
                        // Example: a failed read (-1) into an empty reply gives {0}, which a
                        // 4-byte request treats as no answer yet; a read of 0 bytes leaves reply
                        // empty.
                        reply = Arrays.copyOf(readChunk, numRead < 0 ? 1 : numRead);
                    } else if (numRead > 0) {
                        byte[] buffer = Arrays.copyOf(readChunk, numRead);
                        reply = BytesUtil.byteNotNull(reply);
                        reply = BytesUtil.byteMerger(reply, buffer);
                    }
                    LogUtils.d(TAG, "传入的参数===》1:  hhhhhhh888888 ,write 事务打印==>  " + Arrays.toString(reply) + "     " + pollBudget + "   " + printQueue.size());


                    //如果printReadList数量大于0
                    if (printQueue != null && printQueue.size() > 0) {
                        idlePolls = 5;
                        //获取队列中的PortBean对象
                        PortBean portBean = printQueue.peek();
                        if (portBean != null) {
                            reply = BytesUtil.byteNotNull(reply);
                            LogUtils.d(TAG, "printReadList.size() hhhhhhh888888---== " + printQueue.size() + "  ，portBean.getReadBuffer().length==>" + portBean.getReadBuffer().length + " ，USB返回的数据  " + Arrays.toString(reply) +
                                    "   ,readBufferJM.length==>  " + reply.length + "   ,readCallbackJM==>  " + pollBudget);
                            // The expected reply is chosen by the length of the request's read
                            // buffer: 3, 4, 19 or 5. Any other length leaves the request at the
                            // head, untouched on this pass.
                            if (portBean.getReadBuffer().length == 3) {
                                // Completes once byte 114 appears anywhere in reply. If the budget
                                // runs out first, the request is reported as false and the global
                                // callback is not called.
                                if (BytesUtil.bytesToIndex(reply, (byte) 114) != -1) {
                                    portBean.getCallback().printResult(true, reply);
                                    printQueue.remove();

                                    if (callback != null)
                                        callback.statusCallback(true, reply, null);

                                    reply = new byte[0];
                                    pollBudget = maxRetry;
                                    PrintThread.printIdle = true;
                                } else if (--pollBudget <= 1) {
                                    portBean.getCallback().printResult(false, reply);
                                    printQueue.remove();
                                    reply = new byte[0];
                                    pollBudget = maxRetry;
                                    PrintThread.printIdle = true;
                                }

                            }
                            else if (portBean.getReadBuffer().length == 4)
                            {
                                // On models not matching this name, an empty reply or one whose
                                // first byte is 0 is held until the budget runs out, so later bytes
                                // can still be merged in. Any other first byte completes the
                                // request at once.
                                if (!PrintManager.getInstance().getModel().contains("Swift")) {
                                    if (reply.length == 0 || reply[0] == 0x00) {
                                        if (--pollBudget <= 1) {

                                            portBean.getCallback().printResult(true, reply);
                                            printQueue.remove();

                                            //发回调
                                            if (callback != null)
                                                callback.statusCallback(true, reply, null);

                                            reply = new byte[0];
                                            pollBudget = maxRetry;
                                            PrintThread.printIdle = true;
                                            // On SPI devices, a failed read on the pass that
                                            // exhausts the budget also sets the printer status to
                                            // -1.
                                            if (PrintManager.getInstance().isSpiDevice() && numRead == -1) {
                                                int tempPriStu = -1;
                                                PrinterStatusThread.printerStatus = tempPriStu;
                                                IminPrintUtils.setPrinterStatus(tempPriStu);
                                            }
                                        }
                                    } else {//这种情况为正常打印回调
                                        portBean.getCallback().printResult(true, reply);
                                        printQueue.remove();
                                        //发回调
                                        if (callback != null)
                                            callback.statusCallback(true, reply, null);
                                        reply = new byte[0];
                                        pollBudget = maxRetry;
                                        PrintThread.printIdle = true;
                                    }
                                } else {

                                    portBean.getCallback().printResult(true, reply);
                                    printQueue.remove();
                                    //发回调
                                    if (callback != null)
                                        callback.statusCallback(true, reply, null);
                                    reply = new byte[0];
                                    pollBudget = maxRetry;
                                    PrintThread.printIdle = true;
                                }
                            } else if (portBean.getReadBuffer().length == 19) {
                                // Completes once reply holds at least 12 bytes, or when the budget
                                // runs out; both cases report true, and neither this case nor the
                                // 5-byte case calls the global callback.
                                if (reply.length < 12) {
                                    if (--pollBudget <= 1) {
                                        portBean.getCallback().printResult(true, reply);
                                        printQueue.remove();
                                        reply = new byte[0];
                                        pollBudget = maxRetry;
                                        PrintThread.printIdle = true;
                                    }
                                } else {
                                    portBean.getCallback().printResult(true, reply);
                                    printQueue.remove();
                                    reply = new byte[0];
                                    pollBudget = maxRetry;
                                    PrintThread.printIdle = true;
                                }

                            } else if (portBean.getReadBuffer().length == 5) {
                                // Same rule as above, with a 2-byte minimum.
                                if (reply.length < 2) {
                                    if (--pollBudget <= 1) {
                                        portBean.getCallback().printResult(true, reply);
                                        printQueue.remove();
                                        reply = new byte[0];
                                        pollBudget = maxRetry;
                                        PrintThread.printIdle = true;
                                    }
                                } else {
                                    portBean.getCallback().printResult(true, reply);
                                    printQueue.remove();
                                    reply = new byte[0];
                                    pollBudget = maxRetry;
                                    PrintThread.printIdle = true;
                                }
                            }
                        } else {
                            printQueue.remove();
                        }
                    } else if (--idlePolls == 0) {
                        reply = BytesUtil.byteNotNull(reply);
                        if (callback != null && reply.length > 0) {
                            LogUtils.d(TAG, "传入的参数===》1: 读取==>  " + reply[reply.length - 1]);
                            // Only replies ending in one of these byte values reach the global
                            // callback; other replies are left in place for now.
                            if (reply[reply.length - 1] == 0x16 || reply[reply.length - 1] == 0x1a || reply[reply.length - 1] == 0x12
                                    || reply[reply.length - 1] == 0x31 || reply[reply.length - 1] == 0x32 || reply[reply.length - 1] == 0x34
                                    || reply[reply.length - 1] == 0x30 || reply[reply.length - 1] == 0x52 || reply[reply.length - 1] == 0x20
                                    || reply[reply.length - 1] == 0x40 || reply[reply.length - 1] == 0x56 || reply[reply.length - 1] == 0x08
                                    || reply[reply.length - 1] == 0x28) {
                                callback.statusCallback(true, reply, null);
                                // After forwarding, reply is kept only if it contains 0x72, the
                                // same value as the 114 checked for 3-byte requests, so a later
                                // 3-byte request can still find it.
                                int index = BytesUtil.bytesToIndex(reply, (byte) 0x72);
                                if (index == -1)
                                    reply = new byte[0];
                            }
                        }
                        idlePolls = 5;
                    }
                    // While sends are queued the pass is short. Otherwise a reply under 2 bytes is
                    // dropped, including a single byte held for a pending request, and the pass
                    // sleeps 100 ms.
                    if (sendQueue.size() > 0)
                        SystemClock.sleep(10);
                    else {

                        if (reply.length < 2) {
                            reply = new byte[0];
                        }
                        SystemClock.sleep(100);
                    }
                }
            } catch (Exception e) {
                // Exceptions are only logged, so one failed pass does not stop the loop.
                LogUtils.d(TAG, "传入的参数===》:,e.getMessage()==>  " + e.getMessage());
            }

            // Extra delay per pass: 10 ms for SPI devices and for models whose name contains
            // Swift, 50 ms otherwise, on top of the 50 ms at the start of each pass.
            if (PrintManager.getInstance().isSpiDevice() || PrintManager.getInstance().getModel().contains("Swift"))
                SystemClock.sleep(10);
            else SystemClock.sleep(50);
        }
        // Reached only after running turns false; from then on the thread serves its Looper's
        // messages until that Looper quits.
        Looper.loop();
    }
}
