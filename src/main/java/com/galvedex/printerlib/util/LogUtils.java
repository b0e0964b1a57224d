/*
 * Logging helpers that stay silent unless IminPrintUtils.isOpenLog is 1. Debug and info text goes
 * through pLog, which splits long strings into 1024-character logcat entries, while error text
 * goes straight to Log.e. Command bytes are logged as hex. When PrintManager.saveLogFlag is also
 * 1, they are written to a file under logDateFile, and the static counter i gives each saved entry
 * a new file name.
 */
package com.galvedex.printerlib.util;

import android.util.Log;

import com.galvedex.print.buffer.PrintManager;
import com.galvedex.print.file.FileUtils;
import com.galvedex.printerlib.IminPrintUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils   { 
    public static final String SPACE = " ";
    public static final String COLON = ": ";
    public static final String OBLIQUE_LINE = "/";
    public static String logFile = "";    
    public static String logDateFile = "/storage/emulated/0/logs/";
    /**
     * Incremented by both saveLogFile overloads and never reset while the class stays loaded.
     */
    public static int i;
    /**
     * 格式化当前时间
     */
    public static String getCurrentTime() {
        Date date = new Date();
        // The pattern ends in a space, so the returned text ends with a space as well.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
        return sdf.format(date);
    }

    /**
     * 格式化当前时间目录名
     */
    public static String getCurrentDateTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(date);
    }
    public static String getCurrentDateTime1() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    public static void e(String tag, String message){
        if(IminPrintUtils.isOpenLog==1) {
            Log.e(tag, message);
        }
    }
    public static void d(String tag, String message){
        if(IminPrintUtils.isOpenLog==1) {
            pLog(tag, message);
        }
    }
    public static void i(String tag, String message){
        if(IminPrintUtils.isOpenLog==1) {
            pLog(tag, message);
        }
    }
    public static void dHex(String tag, byte[] message){
        if(IminPrintUtils.isOpenLog==1) {
            pLog(tag, BytesUtil.byte2Hex(message));
        }
    }

    /**
     * 解决logcat打印一行数据太多时显示不全的问题
     */
    public static void pLog(String tag, String s) {
        // A 2500-character string is logged as numbered parts of 1024, 1024 and 452 characters.
        // After the loop i is at most 1024, so the remainder is always logged. A string of 1024 or
        // fewer characters goes out as one unnumbered entry, and a null string throws.
        int length = s.length();

        int maxLogLength = 1024;

        int max = maxLogLength ;
        int count = 0;

        if (length > max) {
            int i;
            for (i = length + 1; i > max; i = s.length()) {
                count++;
                Log.d(tag, "-------------->[" + count + "] \n" + s.substring(0, max));
                s = s.substring(max);
            }
            if (i <= max) {
                count++;
                Log.d(tag, "-------------->[" + count + "] \n" + s);
            }
        } else {
            Log.d(tag, "-------------->" + s );
        }
    }

    public static void showLogCompletion(String tag, byte[] cmd) {
        
        if(IminPrintUtils.isOpenLog==1) {
            String temp = BytesUtil.bytesToHex(cmd);

            pLog("IminPrintUtils_" + tag, temp);
                // Goes through the byte[] overload, which adds the saveLogFlag check on top of the
                // isOpenLog check above.
                saveLogFile("",cmd);
        }  
    }

    /**
     * 将日志保存到文件
     */
    public static void saveLogFile(String tag, String data){
       
        // Unlike the byte[] overload, this one checks neither isOpenLog nor saveLogFlag before
        // writing.
        i++;
        // Every call moves the counter on, so the third saved entry goes to
        // printer_jar_<yyyyMMdd>_3.log, giving one file per entry.
        logFile = "printer_jar_" + getCurrentDateTime1() + "_" +  i+ ".log";
        FileUtils.writeFile(logDateFile, logFile, data + "\n");
    }

    /**
     * 将日志保存到文件
     */
    public static void saveLogFile(String tag, byte[] cmd){
        boolean isOn = PrintManager.saveLogFlag == 1;
        if(isOn) {
            String data = BytesUtil.bytesToHex1(cmd);
           
            i++;
            logFile = "printer_jar_" + getCurrentDateTime1() + "_" +  i+ ".log";
            FileUtils.writeFile(logDateFile, logFile, data + "\n");
        }
    }


}
