/*
 * Base for a serial link to a printer: open() builds a SerialPort from portName and baudRate and
 * takes its streams, and close() releases it. Every write goes through writeBytes, which sends
 * only while the static ready flag is true. ReadThread keeps reading replies, wraps each in a
 * ResponseData, passes it to the listener and onDataReceived, then recomputes ready. PollThread
 * resends queryCommand every interval ms while resumed, and a main-looper handler drives short
 * read/poll cycles. open() and a ready reply must come before any write reaches the port.
 */
package com.galvedex.print.serial;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.serialport.SerialPort;
import android.util.Log;

import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.print.job.PrintJob;
import com.galvedex.print.status.DataListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.Arrays;

public abstract class SpiConfig {
    public SerialPort port;
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * Shared by every instance and thread: ReadThread sets it from each reply and SpiPrinter.reset
     * clears it. While it is false, writeBytes drops data silently.
     */
    public static volatile boolean ready = false;
    public String portName = "/dev/ttyMT1";
    public int baudRate = 115200;
    /**
     * Set only by open() and cleared by close(). While it is true, setPortName and setBaudRate
     * refuse changes.
     */
    public boolean opened = false;

    /**
     * PollThread writes these bytes each pass. Like all writes, they are dropped until ready.
     */
    public byte[] queryCommand = {0x30};
    public byte[] selfTestCommand = {0x10, 0x04, 0x01};
    public DataListener listener;

    public int interval = 500;
    public String logTag = "IminPrintUtils_SPI SerialHelper";
    public int state = 0;
    public byte[] resetCommand = {0x1d, 0x72, 0x30};

    public void onStart() {

    }

    public void onStop() {

    }


    /**
     * Called on ReadThread for every non-empty read, after the listener and before ready is
     * recomputed.
     */
    public abstract void onDataReceived(final ResponseData data);


    public SpiConfig() {
        this("/dev/ttyMT1", 115200);
    }

    public SpiConfig(String sPort) {
        this(sPort, 115200);
    }

    /**
     * Non-numeric text throws NumberFormatException.
     */
    public SpiConfig(String sPort, String sBaudRate) {
        this(sPort, Integer.parseInt(sBaudRate));
    }

    /**
     * @param sPort      串口
     * @param iBaudRate 波特率
     */
    public SpiConfig(String sPort, int iBaudRate) {

        this.portName = sPort;
        this.baudRate = iBaudRate;

    }

    /**
     * Runs on the main thread. MSG_START does one readAvailable. MSG_POLL removes any queued copy
     * and reschedules itself 30 ms later, so only one is pending. The cycle continues until those
     * messages are removed or inputStream is null.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    pollRead(SpiConfig.this);
                    break;
                case MSG_POLL:
                    try {
                        if (null == inputStream) {
                            return;
                        }
                        int size = inputStream.available();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SpiConfig.handlerOf(SpiConfig.this).removeMessages(MSG_POLL);
                    SpiConfig.handlerOf(SpiConfig.this).sendEmptyMessageDelayed(MSG_POLL, 30);
                default:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Blocks in read on the calling thread, which is the main thread via MSG_START. Any bytes
     * cancel pending START and POLL messages and queue one MSG_POLL after 20 ms.
     */
    private void readAvailable() {
        try {
            byte[] readBytes = new byte[512];
            int readCount = inputStream.read(readBytes);
            if (readCount > 0) {
                String sTJson = new String(readBytes);
                if (sTJson.length() > 0) {
                    handler.removeMessages(MSG_START);
                    handler.removeMessages(MSG_POLL);
                    handler.sendEmptyMessageDelayed(MSG_POLL, 20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendStatus() {
        PrintUtils.getInstance().printSPISelfBytePrint(selfTestCommand);
        Log.d(logTag, "sendStatus: bOutArray = " + Arrays.toString(selfTestCommand));
    }


    public final int MSG_START = 100;
    public final int MSG_POLL = 200;// 轮询读
    public final int MSG_STOP = 300;

    /**
     * Static accessors the inner threads and handler use to reach the enclosing instance.
     */
    public static void pollRead(SpiConfig config) {
        config.readAvailable();
    }

    public static int intervalOf(SpiConfig config) {
        return config.interval;
    }

    public static String tagOf(SpiConfig config) {
        return config.logTag;
    }

    public static String portOf(SpiConfig config) {
        return config.portName;
    }

    public static Handler handlerOf(SpiConfig config) {
        return config.handler;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean isOpen() {
        return opened;
    }

    public String getPortName() {
        return portName;
    }

    /**
     * While the port is open, this returns false and keeps the old name. Call close() first to
     * switch ports.
     */
    public boolean setPortName(String portName) {
        if (opened) {
            return false;
        }
        this.portName = portName;
        return true;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public boolean setBaudRate(int baudRate) {
        if (opened) {
            return false;
        }
        this.baudRate = baudRate;
        return true;
    }

    public boolean setBaudRateText(String baudRate) {
        int iRet = Integer.parseInt(baudRate);
        return setBaudRate(iRet);
    }

    public byte[] getQueryCommand() {
        return queryCommand;
    }

    public void setQueryCommand(byte[] queryCommand) {
        this.queryCommand = queryCommand;
    }

    public void setQueryHex(String queryHex) {
        this.queryCommand = StringCodec.hexToBytes(queryHex);
    }

    /**
     * Uses the platform default charset, unlike writeText, which encodes GB18030.
     */
    public void setQueryText(String queryCommand) {
        this.queryCommand = queryCommand.getBytes();
    }

    /**
     * The streams are taken before opened is set, so a throwing SerialPort constructor leaves
     * opened false. It starts no thread and leaves ready unchanged.
     */
    public void open() throws SecurityException, IOException, InvalidParameterException {
        LogUtils.d(logTag, "open: sPort= " + portName + ", iBaudRate= " + baudRate);
        port = new SerialPort(new File(portName), baudRate, 0);

        outputStream = port.getOutputStream();
        inputStream = port.getInputStream();
        opened = true;
    }

    /**
     * 关闭串口
     */
    public void close() {
        // Calling it again, or before open(), only resets opened. The stream fields keep their
        // last values.
        if (port != null) {
            port.close();
            port = null;
        }
        opened = false;
    }

    /**
     * 发送字符串，以 GB18030 编码发送
     *
     * @param command 字符串命令内容
     */
    public void writeText(String command) {
        try {
            String encoding = "GB18030";
            // An unsupported charset is only printed, and nothing is sent.
            byte[] sendBytes = command.getBytes(encoding);
            writeBytes(sendBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送字符串，以十六进制内容形式发送
     *
     * @param command 十六进制字符命令串
     */
    public void writeHex(String command) {
        byte[] sendBytes = StringCodec.hexToBytes(command);
        writeBytes(sendBytes);
    }


    /**
     * 发送二进制数据
     *
     * @param command 二进制数据
     */
    public void writeBytes(byte[] command) {
        // Failures, including a null outputStream before open(), are printed and swallowed.
        // Callers get no signal whether data went out, here or when ready is false.
        try {
            // 仅在打印机返回就绪状态后写入
            if (ready) {
                command.toString().getBytes("GB18030");
                outputStream.write(command);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送二进制数据
     *
     * @param command 二进制内容
     */
    public void sendBytes(byte[] command) {
        // Same as writeBytes, so the ready gate applies.
        writeBytes(command);
    }

    /**
     * 注册接收数据处理接口
     *
     * @param l 数据接受接口对象
     */
    public void setListener(DataListener l) {
        listener = l;
    }


    /**
     * Returns -1 in four cases: no stream, nothing available, a read with no bytes, or an
     * exception. Otherwise it returns the byte count. Checking available() first keeps it from
     * waiting on an idle port.
     */
    public int readBytes(byte[] buf) {
        if (inputStream == null) {
            return -1;
        }
        try {
            if (inputStream.available() > 0) {
                int size = inputStream.read(buf);
                if (size > 0) {
                    LogUtils.d(logTag, "read text :" + Arrays.toString(Arrays.copyOf(buf, size > 0 ? size : 1)) + " len : " + size);

                    if (null == buf) {
                        return 0;
                    }
                    return size;
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } catch (Exception e) {
            LogUtils.d(logTag, "isSpiPrinter ret SpiPrinter Exception = " + e.getMessage());
            return -1;
        }
    }

    /**
     * 循环不断读取串口
     */
    public class ReadThread extends Thread {
        public PrintJob printJob;
        /**
         * Reused for every read of up to 128 bytes. ResponseData copies what it keeps, so the next
         * read may overwrite it.
         */
        public byte[] readBytes = new byte[128];
        public int readCount = -1;

        @Override
        public void run() {
            super.run();
            try {
                // Each pass sleeps 10 ms while transPrintMap has entries and 50 ms otherwise, plus
                // 300 ms while there is no stream. Only a Throwable ends the loop.
                while (true) {
                    if (inputStream != null) {
                        if (inputStream.available() > 0) {
                            readCount = inputStream.read(readBytes);
                            String tag = SpiConfig.tagOf(SpiConfig.this);
                            StringBuilder builder = new StringBuilder()
                                    .append("SPI 8888 sendStatus run:  mInputStream==null ===>")
                                    .append(inputStream.available()).append("  ,串口返回    ");
                            // Arrays.copyOf rejects a negative length, so an end-of-stream -1 is
                            // logged as one byte instead.
                            int logCount = readCount > 0 ? readCount : 1;
                            LogUtils.d(tag, builder.append(Arrays.toString(Arrays.copyOf(readBytes, logCount)))
                                    .append("  ，获取事务打印结果队列==》").toString());
                            // A positive count is dispatched, then ready is set if the reply's hex
                            // has 12 at an even offset, which with two digits per byte means a
                            // whole 0x12 byte. For example, 00 12 gives "0012" and matches, but 01
                            // 23 gives "0123" and does not.
                            if (readCount > 0) {
                                final ResponseData md = new ResponseData(portOf(SpiConfig.this), readBytes, readCount);

                                if (listener != null) {
                                    listener.onDataReceived(md);
                                }
                                onDataReceived(md);
                                // ready is recomputed on every reply, so a later reply without
                                // a 0x12 byte blocks writes again.
                                SpiConfig.ready = StringCodec.bytesToHex(md.data).matches("(..)*12.*");
                            }
                        }
                    } else {
                        SystemClock.sleep(300);
                    }
                    if (IminPrintUtils.transPrintMap.size() > 0) {
                        SystemClock.sleep(10);
                        continue;
                    }
                    SystemClock.sleep(50);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 循环发送命令，时隔（interval）MS，发送一次数据
     */
    public class PollThread extends Thread { // 串口轮询线程
        /**
         * Starts true, so a started thread waits until resumePolling is called. pausePolling takes
         * effect only after the current write and sleep.
         */
        public boolean isPause = true; // 线程暂停标识，true：线程暂停，false：线程开启

        public synchronized void resumePolling() {
            isPause = false;
            notify();
        }

        public void pausePolling() {
            isPause = true;
        }

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) { // 线程没打断的情况
                synchronized (this) {
                    while (isPause) {
                        try {
                            // An interrupt while paused is caught, and the thread waits again as
                            // long as isPause stays true.
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 循环发送命令
                SpiConfig config = SpiConfig.this;
                // Each pass writes queryCommand, which is dropped unless ready, then sleeps
                // interval ms. SystemClock.sleep does not throw on interrupt, so the isInterrupted
                // check at the loop head is what stops the thread.
                config.writeBytes(config.getQueryCommand());
                SystemClock.sleep(SpiConfig.intervalOf(SpiConfig.this));
            }
        }
    }

    /**
     * 以读取行的方式读取输入流字符串
     */
    public String readLines(InputStream input, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            // Reads to end of stream, dropping line breaks. On an exception it returns the text
            // read so far. Closing the reader also closes input.
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, encoding));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
