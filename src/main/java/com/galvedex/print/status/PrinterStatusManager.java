/*
 * Reads the printer's state from files under /sys and /dev and turns it into an integer status.
 * readD4StatusValue maps a single digit to a three-character bit string. readV3IOStatus joins the
 * lines of three IO state files into such a string. toPrinterStatus turns that string into a
 * number. The static statusAvailable flag is shared by all three: once a file cannot be opened, or
 * certain codes are seen, it is cleared, and while it is false both readers return "" at once,
 * which toPrinterStatus maps to -1. lastStatusValue holds the last string from either reader, so
 * only changes are logged.
 */
package com.galvedex.print.status;

import android.util.Log;

import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class PrinterStatusManager {
    public static final String TAG = "IminPrintUtils_PrinterStatusManager";
    public static final String PRINTER_IO1_PATH = "/sys/extcon-usb-gpio/printerIO1_state";
    public static final String PRINTER_IO2_PATH = "/sys/extcon-usb-gpio/printerIO2_state";
    public static final String PRINTER_IO3_PATH = "/sys/extcon-usb-gpio/printerIO3_state";
    /**
     * Three-character bit strings. readV3IOStatus builds them from three IO lines, and
     * readD4StatusValue builds them from a digit 0 to 6 written as three binary digits. No
     * constant exists for "101", which readD4StatusValue writes as a literal.
     */
    public static final String STATUS_CODE_000 = "000";
    public static final String STATUS_CODE_001 = "001";
    public static final String STATUS_CODE_010 = "010";
    public static final String STATUS_CODE_011 = "011";
    public static final String STATUS_CODE_100 = "100";
    public static final String STATUS_CODE_110 = "110";
    public static final String STATUS_CODE_111 = "111";

    /**
     * Results of toPrinterStatus for matching codes, for example "001" gives 7, "010" gives 5 and
     * "011" gives 3.
     */
    public static final int STATUS_VALUE_0 = 0;
    public static final int STATUS_VALUE_3 = 3;
    public static final int STATUS_VALUE_5 = 5;
    public static final int STATUS_VALUE_7 = 7;
    public static final int STATUS_VALUE_4 = 4;
    public static final int STATUS_VALUE_6 = 6;

    /**
     * d4机型
     */
    public static final String PRINTER_STATUS_PATH = "/dev/imin/printer_status";
    public int statusValue;
    public static final int TIMEOUT_MS = 1000;

    public static PrinterStatusManager INSTANCE = null;

    /**
     * Shared by both readers and compared only to decide whether to log. It never changes what a
     * reader returns.
     */
    public static String lastStatusValue = "";

    public List<PrinterStatusListener> listeners = new ArrayList<>();

    public static PrinterStatusManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PrinterStatusManager();
        }
        return INSTANCE;
    }


    public PrinterStatusManager() {
    }

    /**
     * Volatile, so a clear made on the status thread is seen by API callers on other threads, and
     * the reverse.
     */
    public static volatile boolean statusAvailable = true;

    /**
     * Reads only the first line of the status file. The digits "0" to "6" map to a code string,
     * and any other line, or no line, leaves "". An exception whose message contains "open failed"
     * clears statusAvailable, so later calls skip the file; any other exception just returns ""
     * for this call.
     */
    public static String readD4StatusValue() {
        if (!statusAvailable) {
            return "";
        }
        String statusValue = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(PRINTER_STATUS_PATH));
            String line = reader.readLine();
            try {
                reader.close();
            } catch (Exception e) {
                Log.d(TAG, " readD4StatusValue Exception1=====》  " + e.getMessage());
                return "";
            }
            // Example: the line "3" gives "011", which toPrinterStatus turns into 3. The line "5"
            // gives "101", which matches no case there and yields 99.
            if (!Utils.isEmpty(line)) {
                switch (line) {
                    case "0":
                        statusValue = STATUS_CODE_000;
                        break;
                    case "1":
                        statusValue = STATUS_CODE_001;
                        break;
                    case "2":
                        statusValue = STATUS_CODE_010;
                        break;
                    case "3":
                        statusValue = STATUS_CODE_011;
                        break;
                    case "4":
                        statusValue = STATUS_CODE_100;
                        break;
                    case "5":
                        statusValue = "101";
                        break;
                    case "6":
                        statusValue = STATUS_CODE_110;
                        break;
                }
            }
            if (!lastStatusValue.equals(statusValue)) {
                lastStatusValue = statusValue;
                LogUtils.d(TAG, " readD4StatusValue value=====》  " + statusValue + "  ");
            }
            return statusValue;
        } catch (Exception e) {
            Log.d(TAG, " readD4StatusValue Exception=====》  " + e.getMessage());
            // Only a failure to open the file disables status reading for good. A failed read
            // leaves the flag set, so the next call tries again.
            if (!Utils.isEmpty(e.getMessage()) && e.getMessage().contains("open failed")) {
                statusAvailable = false;
            }
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.d(TAG, " readD4StatusValue Exception1=====》  " + e.getMessage());
                    return "";
                }
            }
        }
    }

    /**
     * v3机型
     */
    public static String readV3IOStatus() {
        if (!statusAvailable) {
            return "";
        }
        BufferedReader reader1 = null;
        BufferedReader reader2 = null;
        BufferedReader reader3 = null;
        try {

            // The three files are read one after another. If any of them cannot be opened, the
            // catch below returns "", and for an open failure it also disables reading.
            reader1 = new BufferedReader(new FileReader(PRINTER_IO1_PATH));
            String io1 = reader1.readLine();
            reader2 = new BufferedReader(new FileReader(PRINTER_IO2_PATH));
            String io2 = reader2.readLine();
            reader3 = new BufferedReader(new FileReader(PRINTER_IO3_PATH));
            String io3 = reader3.readLine();

            try {
                reader1.close();
                reader2.close();
                reader3.close();
            } catch (Exception e) {
                Log.d(TAG, " readV3IOStatus Exception=====》  " + e.getMessage());
                return "";
            }

            // 合并三个IO的值作为状态字符串
            String status = "";
            // When is58mmPrinter() is true, the bits are joined IO3 first. For example, IO1 "1",
            // IO2 "0" and IO3 "0" give "001" here and "100" otherwise.
            if (UsbPrinter.is58mmPrinter()) {
                status = io3 + io2 + io1;
            } else {
                status = io1 + io2 + io3;
            }

            if (!lastStatusValue.equals(status)) {
                lastStatusValue = status;
                LogUtils.d(TAG, " readV3IOStatus 11111 value=====》  " + status + "  ");
            }
            // The change is logged first. All three lines at "1" then disables reading and returns
            // "", so every later toPrinterStatus call on these readers yields -1.
            if (status.equals("111")) {
                statusAvailable = false;
                return "";
            }
            return status;
        } catch (Exception e) {
            Log.d(TAG, " readV3IOStatus Exception=====》  " + e.getMessage());
            if (!Utils.isEmpty(e.getMessage()) && e.getMessage().contains("open failed")) {
                statusAvailable = false;
            }
            return "";
        } finally {
            try {
                if (null != reader1) {
                    reader1.close();
                }
                if (null != reader2) {
                    reader2.close();
                }
                if (null != reader3) {
                    reader3.close();
                }
            } catch (Exception e) {
                Log.d(TAG, " readV3IOStatus Exception=====》  " + e.getMessage());
                return "";
            }
        }
    }

    /**
     * An empty or null code gives -1, a listed code gives its value, and any other string, such as
     * "101", gives 99. The status thread treats both -1 and 99 as "no reading" and keeps its
     * previous status.
     */
    public static int toPrinterStatus(String statusValue) {

        if (Utils.isEmpty(statusValue)) {
            return -1;
        }

        switch (statusValue) {
            case STATUS_CODE_000:
                return STATUS_VALUE_0;
            case STATUS_CODE_001:
                return STATUS_VALUE_7;
            case STATUS_CODE_010:
                return STATUS_VALUE_5;
            case STATUS_CODE_011:
                return STATUS_VALUE_3;
            // For "100", "110" and "111", a model matching any of the listed names clears
            // statusAvailable and returns -1. This means a call that looks like a pure mapping can
            // switch off all further file reads. On other models "100" gives 4 and "110" gives 6.
            case STATUS_CODE_100:
                if (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().equals("D1 Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) {
                    statusAvailable = false;
                    return -1;
                }
                return STATUS_VALUE_4;
            case STATUS_CODE_110:
                if (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().equals("D1 Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) {
                    statusAvailable = false;
                    return -1;
                }
                return STATUS_VALUE_6;
            case STATUS_CODE_111:
                if (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().equals("D1 Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) {
                    statusAvailable = false;
                    return -1;
                }
                return -1;
        }
        //初始值保持
        return 99;
    }
}
