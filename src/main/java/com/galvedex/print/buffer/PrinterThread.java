/*
 * Runs a background loop that drains print work to the printer, choosing one of two modes on each
 * pass from the shared static flag commitTransPrint. In normal mode it peeks the head of
 * printQueueListNor and turns that command into printer bytes with executeCommand. executeCommand
 * sends or queues the bytes through PrintManager and then removes the command. In transaction mode
 * it takes the command list for the first id in transIdList from transPrintMap, waits for a
 * printer status report, merges every command's bytes into transBytes, frames them and sends them
 * as one job. The printer's reply decides whether finishTransaction runs, which reports to the
 * head of callbackList and moves to the next id, or whether the whole transaction is retried after
 * a pause.
 */
package com.galvedex.print.buffer;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.util.BmpUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import com.galvedex.print.command.PrintCommand;
import com.galvedex.print.convert.BitmapByteConverter;
import com.galvedex.print.callback.PrintCallback;
import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.print.image.BitmapHelper;
import com.galvedex.print.status.BackgroundExecutor;
import com.galvedex.print.status.PrinterStatusListener;
import com.galvedex.print.status.PrinterStatusThread;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Meant to be the body of a dedicated thread; running is read once per pass, so setting it false
 * ends the loop after the current pass.
 */
public class PrinterThread implements Runnable {
    public static final String TAG = "IminPrintUtils_PrinterThread";

    /**
     * Holds the bytes produced by the latest executeCommand call and is returned from it; because
     * it is an instance field, each command overwrites the previous command's result.
     */
    public byte[] pendingBytes = new byte[0];
    public boolean running = true;
    /**
     * Holds the last bitmap that executeCommand built or processed; the converters read it right
     * after it is assigned, and it keeps that value afterwards.
     */
    public Bitmap bitmap;
    /**
     * Set when printTransaction starts a transaction, and cleared when finishTransaction empties
     * transPrintMap in transaction mode or when transIdList turns out empty; while it is true,
     * printTransBuffer does nothing. It is volatile so that writes made inside callbacks are
     * visible to the loop.
     */
    public static volatile boolean isPrinting;
    /**
     * Accumulates the current transaction's bytes; it is emptied before collection starts and
     * again after a send that the reply confirms.
     */
    public static volatile byte[] transBytes;
    /**
     * Guards printQueueNormal against starting a second command; executeCommand clears it on exit,
     * and finishTransaction clears it as well.
     */
    public boolean isBusy = false;

    @Override
    public void run() {
        // Attaches a message queue to this thread so that Android APIs needing a Looper can be
        // used from it; this call is allowed once per thread, and Looper.loop below is reached
        // only after running turns false.
        Looper.prepare();
        while (running) {
            try {
                // The mode is re-read on every pass, so committing a transaction switches the next
                // pass from the normal queue to the transaction buffer.
                if (IminPrintUtils.commitTransPrint) {
                    printTransBuffer();
                } else {
                    printQueueNormal();
                }
            } catch (Exception e) {
                // An exception from one pass is only printed, so a bad command doesn't end the
                // loop.
                e.printStackTrace();
            }

            // The 10 ms pause keeps the loop from spinning when neither mode has work.
            SystemClock.sleep(10);
        }
        Looper.loop();
    }

    private void printQueueNormal() {
        try {
            // The mode is tested again here because commitTransPrint can change between run's
            // check and this one.
            if (!IminPrintUtils.commitTransPrint && !isBusy) {
                if (IminPrintUtils.printQueueListNor != null && IminPrintUtils.printQueueListNor.size() > 0) {
                    // peek leaves the command at the head of the queue; executeCommand removes it
                    // only after processing.
                    PrintCommand command = IminPrintUtils.printQueueListNor.peek();
                    if (command != null) {
                        isBusy = true;
                        executeCommand(command);
                    }
                } else {
                    // When the queue is missing or empty, this waits 50 ms before the next poll.
                    SystemClock.sleep(50);
                }
                SystemClock.sleep(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts one command into printer output according to its numeric type and returns the bytes
     * it produced, or an empty array for types that only change settings, queue raw bytes or start
     * asynchronous queries. Types that assign pendingBytes also send or queue those bytes here,
     * and then return them. Exceptions are printed and swallowed, and after the switch the command
     * is removed from the normal queue and isBusy is cleared. This happens even when
     * printTransaction calls in with a command that was never in that queue.
     */
    private byte[] executeCommand(PrintCommand command) {
        try {
            // Reset first, so a type that produces nothing returns an empty array instead of the
            // previous command's bytes.
            pendingBytes = new byte[0];
            if (IminPrintUtils.isOpenLog == 1) {
                LogUtils.d(TAG, "position:111   " + command.toString());
            }
            switch (command.getType()) {
                case 18:
                    // For the text type, PrintManager builds the bytes from the command's texts,
                    // and they are sent at once.
                    pendingBytes = PrintManager.getInstance().buildTextBytes(command.getTexts());
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 15:
                    // Columns are rendered to one bitmap from the texts, widths, aligns and sizes;
                    // a null result is only logged, and the converter below then throws on it,
                    // which the catch absorbs.
                    bitmap = PrintManager.getInstance().createMultiColumnBitmap(command.getTexts(), command.getColumnWidths(), command.getColumnAligns(), command.getColumnSizes());
                    LogUtils.d(TAG, "------> printColumnsText 3      " + (bitmap == null));
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 16:
                    bitmap = PrintManager.getInstance().createTextBitmapMode(command.getContent(), command.getIntValue());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 17:
                    bitmap = PrintManager.getInstance().createTextBitmapByMode(command.getContent(), command.getIntValue());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                // The setting types 5, 6, 7, 12, 13, 14, 9 and 10 change only PrintManager state
                // and leave pendingBytes empty.
                case 5:
                    PrintManager.getInstance().applyWidthForMode(command.getIntValue());
                    break;
                case 6:
                    PrintManager.getInstance().setLineSpacing(command.getLineSpacing());
                    break;
                case 7:
                    PrintManager.getInstance().setTextSize(command.getIntValue());
                    break;
                case 12:
                    PrintManager.getInstance().setBitmapWidth(command.getIntValue());
                    break;
                case 13:
                    PrintManager.getInstance().setTextWidth(command.getIntValue());
                    break;
                case 14:
                    PrintManager.getInstance().setTextStyle(command.getIntValue());
                    break;
                case 9:
                    PrintManager.getInstance().setUnderline(command.isEnabled());
                    break;
                case 10:
                    PrintManager.getInstance().setBold(command.isEnabled());
                    break;
                case 4:
                    // Types 4 and 8 pass raw bytes to queueBytes and type 11 sends them directly;
                    // none of them sets pendingBytes, so these bytes are never merged into a
                    // transaction's transBytes.
                    PrintManager.getInstance().queueBytes(command.getRawBytes());
                    break;
                case 11:
                    PrintManager.getInstance().sendRawData(command.getRawBytes());
                    break;
                case 8:
                    PrintManager.getInstance().queueBytes(command.getRawBytes());
                    break;
                case 3:
                    // Type 3 sends the command's bytes unchanged and also returns them.
                    pendingBytes = command.getBytes();
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 21:
                case 23:
                case 254:
                    // These image types compress the bitmap, run processBitmap on it, shrink it to
                    // the print width if it is wider, and convert it with alignment 0; bitmap ends
                    // up holding the processed image.
                    pendingBytes = scaledBitmapToBytes(bitmap = BitmapHelper.processBitmap(bitmap = BmpUtils.compressImage(command.getBitmap(), 200)), 0);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 26:
                    // Type 26 sends BMP file bytes from BmpUtils instead of using a
                    // BitmapByteConverter method.
                    pendingBytes = bitmapToBmpBytes(command.getBitmap());
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 33:
                    // Type 33 skips compression, uses the 'v' raster converter and queues the
                    // result instead of sending it, yet still returns the bytes.
                    pendingBytes = bitmapToBytes(bitmap = BitmapHelper.processBitmap(bitmap = command.getBitmap()));
                    PrintManager.getInstance().queueBytes(pendingBytes);
                    break;
                case 34:
                    // Types 34 and 35 differ only in the offset: 0 for type 34 and the command's
                    // int value for type 35.
                    pendingBytes = bitmapToBytesWithOffset(bitmap = BmpUtils.compressImage(command.getBitmap(), 200), 0);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 35:
                    pendingBytes = bitmapToBytesWithOffset(bitmap = BmpUtils.compressImage(command.getBitmap(), 200), command.getIntValue());
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 36:
                    // Same pipeline as types 21, 23 and 254, but the command's int value is used
                    // as the alignment.
                    pendingBytes = scaledBitmapToBytes(bitmap = BitmapHelper.processBitmap(bitmap = BmpUtils.compressImage(command.getBitmap(), 200)), command.getIntValue());
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 22:
                case 24:
                    // Each bitmap is compressed, processed and scaled, and its bytes are appended
                    // in list order, so one send carries every image; an empty list sends an empty
                    // array.
                    for (int i = 0; i < command.getBitmaps().size(); i++) {
                        Bitmap bitmap2 = command.getBitmaps().get(i);
                        bitmap2 = BmpUtils.compressImage(bitmap2, 200);
                        bitmap2 = BitmapHelper.processBitmap(bitmap2);
                        byte[] bytes = scaledBitmapToBytes(bitmap2, 0);
                        pendingBytes = BytesUtil.byteMerger(pendingBytes, bytes);
                    }
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 32:
                    // The barcode types 32, 30, 31 and 29 differ only in which PrintManager
                    // builder is called and which extra parameters it takes; each resulting bitmap
                    // goes through the default converter.
                    bitmap = PrintManager.getInstance().createBarCodeBitmap(command.getContent(), command.getCodeType(), command.getCodeSize(), command.getFormat());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 30:
                    bitmap = PrintManager.getInstance().createBarCodeBitmapEx(command.getContent(), command.getCodeType(), command.getCodeSize(), command.getExtraData());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 31:
                    bitmap = PrintManager.getInstance().createBarCodeBitmapWithFormat(command.getContent(), command.getCodeType(), command.getCodeSize(), command.getExtraData(), command.getFormat());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 29:
                    bitmap = PrintManager.getInstance().createBarCode39Bitmap(command.getContent(), command.getCodeType(), command.getCodeSize());
                    pendingBytes = bitmapToBytesDefault(bitmap);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 27:
                case 28:
                    pendingBytes = scaledBitmapToBytes(bitmap = BitmapHelper.processBitmap(bitmap = command.getBitmap()), 0);
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 1:
                    // Type 1 sends PrintManager's alternate empty bytes and returns them.
                    pendingBytes = PrintManager.getInstance().getEmptyBytesAlt();
                    PrintManager.getInstance().sendRawData(pendingBytes);
                    break;
                case 80:
                case 81:
                    // The query types pass the command's bytes to sendPrintJob and get the reply
                    // through a callback; pendingBytes stays empty, so nothing is returned.
                    PrintManager.getInstance().sendPrintJob(new byte[5], command.getBytes(), true, new PrintCallback() {
                        @Override
                        public void printResult(final boolean success, byte[] respBytes) {
                            // A null or empty reply becomes an empty string. Otherwise, printers
                            // of known width get the raw reply as a string in the platform
                            // charset, and other printers get it decoded by
                            // readBufferBytesAnalysis using the command's response type.
                            final String result = respBytes != null && respBytes.length > 0 ? (UsbPrinter.isKnownWidthPrinter() ? new String(respBytes) : BytesUtil.readBufferBytesAnalysis(command.getResponseType(), respBytes)) : "";
                            BackgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The user callback runs on BackgroundExecutor; success maps
                                    // to code 0 and failure to -1.
                                    command.getCallback().printResult(success, success ? 0 : -1, result);
                                }
                            });
                        }
                    });
                    break;
                case 82:
                    // Works like types 80 and 81 but passes false to sendPrintJob, and it stores
                    // the decoded reply in the shared serialNumber field before calling back.
                    PrintManager.getInstance().sendPrintJob(new byte[19],
                            command.getBytes(), false, new PrintCallback() {
                                @Override
                                public void printResult(final boolean success, byte[] bytes) {
                                    final String result = bytes != null && bytes.length > 0 ? (UsbPrinter.isKnownWidthPrinter() ? new String(bytes) : BytesUtil.readBufferBytesAnalysis(command.getResponseType(), bytes)) : "";
                                    BackgroundExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            IminPrintUtils.serialNumber = result;
                                            command.getCallback().printResult(success, success ? 0 : -1, result);
                                        }
                                    });
                                }
                            });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even after an exception, so a failing command is dropped instead of being
        // peeked and retried on every pass.
        IminPrintUtils.printQueueListNor.remove(command);
        isBusy = false;
        return pendingBytes;
    }

    /**
     * Converts with BitmapByteConverter.toBytes at the current PrintManager bitmap width, using
     * mode 'b' and the flag true; resized must not be null, because its width is read for the log
     * first.
     */
    public static byte[] bitmapToBytesDefault(Bitmap resized) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + resized.getWidth());
        return BitmapByteConverter.toBytes(resized, PrintManager.getBitmapWidth(), 'b', true);
    }

    /**
     * Entry point for transaction mode, called on each loop pass. It acts only while no
     * transaction is in flight: it prunes buffered lists and starts printTransaction. When nothing
     * is buffered it waits 100 ms. If exitTransPrint is set and the map is empty, it then clears
     * commitTransPrint so that the next pass returns to normal mode.
     */
    public void printTransBuffer() {
        if (IminPrintUtils.isOpenLog == 1) {
            LogUtils.d(TAG, "printTrans() == 事务开始打印==> " + IminPrintUtils.transIdList.size() + "  isPrinting ==  " + isPrinting + "      " + IminPrintUtils.commitTransPrint + "     " + IminPrintUtils.transPrintMap.size() + "    " + IminPrintUtils.callbackList.size());
        }
        try {
            if (!isPrinting) {
                if (IminPrintUtils.commitTransPrint) {
                    if (IminPrintUtils.transPrintMap != null && IminPrintUtils.transPrintMap.size() > 0
                            && IminPrintUtils.transIdList != null && IminPrintUtils.transIdList.size() > 0) {
                        // Drop buffered transactions whose id is no longer pending
                        final Iterator<String> iterator = IminPrintUtils.transPrintMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            final String next = iterator.next();
                            if (!IminPrintUtils.transIdList.contains(next)) {
                                // Removing through the iterator is what makes deletion during
                                // keySet iteration allowed; calling the map's own remove here
                                // would make standard java.util maps throw
                                // ConcurrentModificationException.
                                iterator.remove();
                            }
                        }
                        // printTransaction always works on transIdList.get(0), so transactions
                        // print in the order of that list.
                        printTransaction();
                    } else {
                        SystemClock.sleep(100);
                        // exitTransPrint alone doesn't end transaction mode; the map must also be
                        // empty, so buffered transactions are finished first.
                        if (IminPrintUtils.exitTransPrint && IminPrintUtils.transPrintMap.size() == 0) {
                            IminPrintUtils.exitTransPrintGetByte = false;
                            IminPrintUtils.commitTransPrint = false;
                        }
                    }
                    SystemClock.sleep(10);
                }
            }
        } catch (Exception e) {
            // Only the message is logged; the next loop pass simply tries again.
            LogUtils.d("IminPrintUtils_Buffer", " printTransBuffer ==>    " + e.getMessage());
        }
    }

    /**
     * Prints the transaction whose id is first in transIdList. It sets isPrinting, waits one
     * second and registers a one-shot status listener. A status of 0 starts conversion; any other
     * status waits two seconds and calls this method again. The listener builds and frames
     * transBytes, sends them, and lets the reply choose between finishTransaction and another
     * attempt. Each retry re-enters from inside a callback and converts the whole command list
     * again.
     */
    private void printTransaction() {
        try {
            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印 isPrinting ==>    " + isPrinting + "  " + IminPrintUtils.transIdList.size() + "   " + IminPrintUtils.callbackList.size());
            // With no pending id, isPrinting is cleared so that printTransBuffer can act again.
            if (IminPrintUtils.transIdList != null && IminPrintUtils.transIdList.size() > 0) {
                isPrinting = true;
                LogUtils.d("IminPrintUtils_Buffer", "开始转换byte数据 ==>    " + IminPrintUtils.transPrintMap.size());
                List<PrintCommand> commandList = IminPrintUtils.transPrintMap.get(IminPrintUtils.transIdList.get(0));
                // A missing or empty list for the head id counts as done: finishTransaction
                // removes the id and moves on.
                if (commandList != null && commandList.size() > 0) {
                    SystemClock.sleep(1000);
                    PrinterStatusThread.addCallback(new PrinterStatusListener() {
                        @Override
                        public void printerStatus(final int printerStatus) {
                            // The listener unregisters itself on its first call, so it acts on a
                            // single status report.
                            PrinterStatusThread.removeCallback(this);
                            LogUtils.d("IminPrintUtils_Buffer", "当前打印机状态 开始转换byte数据 ==>    " + printerStatus);
                            if (printerStatus == 0) {
                                transBytes = new byte[0];
                                for (int i = 0; i < commandList.size(); i++) {
                                    PrintCommand command = commandList.get(i);
                                    pendingBytes = new byte[0];
                                    // Besides returning bytes, executeCommand sends or queues them
                                    // immediately for many types, removes the command from the
                                    // normal queue and clears isBusy.
                                    byte[] bytes = executeCommand(command);
                                    // Only non-empty results are merged, so setting-only commands
                                    // add nothing to transBytes.
                                    if (null != bytes && bytes.length > 0) {
                                        transBytes = BytesUtil.byteMerger(transBytes, bytes);
                                    }
                                }
                                LogUtils.d("IminPrintUtils_Buffer", "ransPrintBytes.length ==>    " + transBytes.length);
                                // If no command produced bytes, the transaction is treated as
                                // finished without any send.
                                if (transBytes.length > 0) {
                                    // The send is framed as the startPrintTicket bytes, then the
                                    // merged content, then PrintManager's empty bytes.
                                    transBytes = BytesUtil.combineArrays(IminPrintUtils.startPrintTicket(), transBytes, PrintManager.getInstance().getEmptyBytes());
                                    // isTran picks the send path: the sendPrintJob path parses the
                                    // reply below, while the sendRawWithCallback path ignores the
                                    // reply and queries the status again.
                                    if (Utils.getInstance().isTran()) {
                                        PrintManager.getInstance().sendPrintJob(new byte[3], transBytes, true, new PrintCallback() {
                                            @Override
                                            public void printResult(boolean result, byte[] respBytes) {
                                                LogUtils.d("IminPrintUtils_Buffer", "hhhhhhh888888------>返回值事务打印返回结果  " + result + "    " + Arrays.toString(respBytes));
                                                // A false result means the job itself failed, and
                                                // the else branch reports -1 and retries the whole
                                                // transaction after two seconds.
                                                if (result) {
                                                    // SPI devices and other devices encode the reply
                                                    // differently, so each has its own parser below.
                                                    if (PrintManager.getInstance().isSpiDevice()) {
                                                        BytesUtil.bytesContains(respBytes, (byte) 0x72);
                                                        BytesUtil.bytesContains(respBytes, (byte) 0x16);
                                                        BytesUtil.bytesContains(respBytes, (byte) 0x12);

                                                        // The last response byte carries the printer status
                                                        byte messageByte = respBytes[respBytes.length - 1];
                                                        // The default of 3 makes any unmatched byte fall to
                                                        // the final branch; for example, a last byte of 0x30
                                                        // gives 0 and 0x1A gives 5. setStatus stores the
                                                        // value in PrintManager.
                                                        int status = 3;
                                                        if (messageByte == 0X12 || messageByte == 0X30) {
                                                            status = 0;
                                                        } else if (messageByte == 0X34 || messageByte == 0X1A) {
                                                            status = 5;
                                                        }
                                                        PrintManager.setStatus(status);
                                                        // Status 0 finishes the transaction. Status 5, and
                                                        // any other status, waits two seconds and retries,
                                                        // and notifyCallback (with 1 or 2) runs only after
                                                        // the retried printTransaction call returns.
                                                        if (status == 0) {
                                                            transBytes = new byte[0];
                                                            finishTransaction();
                                                        } else if (status == 5) {
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                            notifyCallback(1, "Printer overheating");
                                                        } else {
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                            notifyCallback(2, "The printer is out of paper or the cover is opened");
                                                        }
                                                    } else {
                                                        // bytesContains's result is used as an index below
                                                        // and tested against -1 for absence; code locates
                                                        // 0x72, b locates 0x91 and q locates 0x16.
                                                        int code = BytesUtil.bytesContains(respBytes, (byte) 0x72);
                                                        int b = BytesUtil.bytesContains(respBytes, (byte) 0x91);
                                                        int q = BytesUtil.bytesContains(respBytes, (byte) 0x16);

                                                        // On this branch there is no 0x72 marker, the first
                                                        // byte isn't 0x61, b is 0 and q isn't; callbacks get
                                                        // 3, the transaction is retried after two seconds,
                                                        // and return skips the parsing below.
                                                        if (code == -1 && respBytes[0] != 0X61 && b == 0 && q != 0) {
                                                            notifyCallback(3, "The printer is out of paper or the cover is opened or the other error");
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                            return;
                                                        }
                                                        // Reads the byte that follows the 0x72 marker.
                                                        byte messageByte = respBytes[code + 1];
                                                        // The transaction counts as done if that byte is
                                                        // 0x30 or 0, if the first byte is 0x61 with b at 0,
                                                        // or if q is non-zero with b at 0. The byte 0x34
                                                        // retries with code 1, and anything else retries
                                                        // with code 2.
                                                        if (messageByte == 0X30 || messageByte == 0 || (respBytes[0] == 0X61 && b == 0) || (q != 0 && b == 0)) {
                                                            transBytes = new byte[0];
                                                            finishTransaction();
                                                        } else if (messageByte == 0X34) {
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                            notifyCallback(1, "Printer overheating");
                                                        } else {
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                            notifyCallback(2, "The printer is out of paper or the cover is opened");
                                                        }
                                                    }
                                                } else {
                                                    notifyCallback(-1, "The printer is out of paper or the cover is opened or the other error");
                                                    SystemClock.sleep(2000);
                                                    printTransaction();
                                                }
                                            }
                                        });
                                    } else {
                                        PrintManager.getInstance().sendRawWithCallback(transBytes, new PrintCallback() {
                                            @Override
                                            public void printResult(boolean result, byte[] respBytes) {
                                                LogUtils.d("IminPrintUtils_Buffer", "hhhhhhh888888事务打印---获取当前打印机状态--------" + result);
                                                // The send's own reply is only logged; a new
                                                // one-shot status listener decides instead. Status 0
                                                // finishes, and any other status reports 3 and
                                                // retries after two seconds.
                                                PrinterStatusThread.addCallback(new PrinterStatusListener() {
                                                    @Override
                                                    public void printerStatus(final int printerStatus) {
                                                        PrinterStatusThread.removeCallback(this);
                                                        LogUtils.d("IminPrintUtils_Buffer", "------>事务打印返回值 打印机状态 ==》" + "USB      " + printerStatus);
                                                        if (printerStatus == 0) {
                                                            finishTransaction();
                                                        } else {
                                                            notifyCallback(3, "The printer is out of paper or the cover is opened or the other error");
                                                            SystemClock.sleep(2000);
                                                            printTransaction();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    // Reached when transBytes stayed empty, so no job is sent
                                    // before moving on.
                                    finishTransaction();
                                }
                            } else {
                                // A non-zero status before conversion delays two seconds and
                                // retries without notifying any callback.
                                SystemClock.sleep(2000);
                                printTransaction();
                            }
                        }
                    });
                } else {
                    finishTransaction();
                }
            } else {
                isPrinting = false;
            }
            // This runs right after the listener is registered, not after printing, because the
            // rest of the work continues inside callbacks.
            SystemClock.sleep(50);
        } catch (Exception e) {
            LogUtils.d("IminPrintUtils_Buffer", "printTrans ==>    " + e.getMessage());
        }
    }

    /**
     * Reports a result to the callback at the head of callbackList on BackgroundExecutor, so
     * callbacks pair with transactions by order. Only result 0 removes the head, so after a
     * failure the same callback also receives the retry's outcome. A null head is removed at once
     * without a report. When the map is empty in transaction mode, the whole list is cleared after
     * reporting.
     */
    private void notifyCallback(final int result, String msg) {
        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 111 callbackList.size()==> " + IminPrintUtils.callbackList.size());
        if (IminPrintUtils.callbackList != null && IminPrintUtils.callbackList.size() > 0) {
            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 111 ==> " + IminPrintUtils.callbackList.size() + "   " + (IminPrintUtils.callbackList.get(0) != null));

            if (IminPrintUtils.callbackList.get(0) != null) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 222 33==>  " + result + "  ,callbackList.size()  " + IminPrintUtils.callbackList.size());
                        // Size and null are checked again because the list can change between
                        // scheduling this task and running it.
                        if (IminPrintUtils.callbackList.size() > 0) {
                            if (IminPrintUtils.callbackList.get(0) != null) {
                                IminPrintUtils.callbackList.get(0).printResult(result);
                            }
                        }
                        if (result == 0) {
                            if (IminPrintUtils.callbackList.size() > 0) {
                                LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 移除 ==> ");
                                IminPrintUtils.callbackList.remove(0);
                            }
                        }
                        if (IminPrintUtils.commitTransPrint && IminPrintUtils.transPrintMap.size() == 0) {
                            IminPrintUtils.callbackList.clear();
                        }
                    }
                });
            } else {
                IminPrintUtils.callbackList.remove(0);
            }
        }
    }

    /**
     * Marks the head transaction done: it reports 0, then removes the head id's commands and then
     * the id. That order matters because the map key is read from transIdList.get(0). If
     * transaction mode is on and the map is now empty, it resets the flags; otherwise it calls
     * printTransaction for the next id, which clears isPrinting if none remain.
     */
    private void finishTransaction() {
        notifyCallback(0, "Print successful");
        if (IminPrintUtils.transPrintMap.size() > 0) {
            IminPrintUtils.transPrintMap.remove(IminPrintUtils.transIdList.get(0));
        }

        if (IminPrintUtils.transIdList.size() > 0) {
            IminPrintUtils.transIdList.remove(IminPrintUtils.transIdList.get(0));
        }

        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印完成  开始打印缓存的内容==> " + IminPrintUtils.commitTransPrint + " ,transPrintMap.size()===>  " + IminPrintUtils.transPrintMap.size() + "   exitTransPrint ==>" + IminPrintUtils.exitTransPrint);
        if (IminPrintUtils.commitTransPrint) {
            if (IminPrintUtils.transPrintMap.size() == 0) {
                isPrinting = false;
                isBusy = false;
                IminPrintUtils.transIdList.clear();

                // Transaction mode ends here only if exitTransPrint was requested; otherwise the
                // mode stays on and waits for new transactions.
                if (IminPrintUtils.exitTransPrint) {
                    IminPrintUtils.commitTransPrint = false;
                    IminPrintUtils.exitTransPrintGetByte = false;
                }
                LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印完成  开始打印缓存的内容==> " + IminPrintUtils.commitTransPrint + " ,transPrintMap.size()===>  " + IminPrintUtils.transPrintMap.size() + "   exitTransPrint ==>" + IminPrintUtils.exitTransPrint + "  ,exitTransPrintGetByte==> " + IminPrintUtils.exitTransPrintGetByte);
            } else {
                printTransaction();
            }
        } else {
            printTransaction();
        }
    }

    public static byte[] bitmapToBytes(Bitmap resized) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + resized.getWidth());
        // Uses the 'v' raster form of BitmapByteConverter at the PrintManager bitmap width; within
        // executeCommand, only type 33 uses it.
        return BitmapByteConverter.toRasterBytes(resized, PrintManager.getBitmapWidth(), 'v');
    }

    public static byte[] bitmapToBytesWithOffset(Bitmap resized, int alignment) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + resized.getWidth());

        // alignment is passed through to toBytesWithOffset unchanged; types 34 and 35 supply it.
        return BitmapByteConverter.toBytesWithOffset(resized, PrintManager.getBitmapWidth(), 'b', true, alignment);
    }

    /**
     * Shrinks an image wider than the print width before conversion, keeping its aspect ratio;
     * narrower images keep their size. For example, a print width of 380 and a 760x200 image give
     * newWidth 384 and newHeight 384*200/760 = 101 after integer division.
     */
    public static byte[] scaledBitmapToBytes(Bitmap bitmap, int alignment) {
        int imgWidth = PrintManager.getBitmapWidth();
        LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth " + imgWidth + "     " + bitmap.getWidth());
        if (bitmap.getWidth() > imgWidth) {
            // (x + 7) / 8 * 8 rounds up to a multiple of 8, so the result can exceed the print
            // width by up to 7 pixels; a width already divisible by 8 is unchanged.
            int newWidth = (imgWidth + 7) / 8 * 8;
            int newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();
            LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 2  " + imgWidth + "     " + bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 3 " + imgWidth + "     " + bitmap.getWidth());
        return BitmapByteConverter.toAlignedBytes(bitmap, PrintManager.getBitmapWidth(), 'b', true, alignment);
    }

    /**
     * Applies the same width reduction as scaledBitmapToBytes, then encodes the image as BMP file
     * bytes with BmpUtils; for example, a print width of 576 and a 1152x300 image become 576x150.
     */
    public static byte[] bitmapToBmpBytes(Bitmap resized) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte1 3      " + resized.getWidth());
        int newWidth = PrintManager.getBitmapWidth();
        if (resized.getWidth() > newWidth) {

            int scaledWidth = (newWidth + 7) / 8 * 8;
            int newHeight = scaledWidth * resized.getHeight() / resized.getWidth();
            LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 2  " + newWidth + "     " + resized.getWidth());
            resized = Bitmap.createScaledBitmap(resized, scaledWidth, newHeight, true);
        }
        return BmpUtils.getBMPByte(resized);
    }

}
