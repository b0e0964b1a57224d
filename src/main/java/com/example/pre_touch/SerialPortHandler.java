/*
 * Holds one serial port at a time and exposes open, read, write, close and port listing to the
 * method channel, each answering on the Result it is handed. openSerialPort stores the port and
 * its two streams in fields that readData and writeData use later. Those two reply "Serial port
 * not open" while their stream is null. Every method answers with a success message or with error
 * code "ERROR" and a message.
 */
package com.example.pre_touch;

import android.serialport.SerialPort;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortHandler {
    private SerialPort serialPort;
    private FileInputStream fileInputStream;
    private FileOutputStream fileOutputStream;

    public void openSerialPort(String port, int baudRate, int flags, MethodChannel.Result result) {
        try {
            File device = new File(port);
            // A SecurityException or IOException while opening becomes an error reply; the streams
            // are cast to file streams so later calls can use them directly.
            serialPort = new SerialPort(device, baudRate, flags);
            fileInputStream = (FileInputStream) serialPort.getInputStream();
            fileOutputStream = (FileOutputStream) serialPort.getOutputStream();
            result.success("Serial port opened successfully");
        } catch (SecurityException e) {
            result.error("ERROR", "SecurityException: " + e.getMessage(), null);
        } catch (IOException e) {
            result.error("ERROR", "IOException: " + e.getMessage(), null);
        }
    }

    public void writeData(String data, MethodChannel.Result result) {
        try {
            if (fileOutputStream != null) {
                // getBytes uses the platform default charset, and flush pushes the bytes out
                // before success is reported.
                fileOutputStream.write(data.getBytes());
                fileOutputStream.flush();
                result.success("Data written successfully");
            } else {
                result.error("ERROR", "Serial port not open", null);
            }
        } catch (IOException e) {
            result.error("ERROR", "Failed to write data: " + e.getMessage(), null);
        }
    }

    public void readData(MethodChannel.Result result) {
        if (fileInputStream == null) {
            result.error("ERROR", "Serial port not open", null);
            return;
        }
        try {
            // The buffer is sized to the bytes available right now, so the read returns only what
            // has already arrived, and an empty string when nothing has.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            String data = new String(buffer);
            result.success(data);
        } catch (IOException e) {
            result.error("ERROR", "Failed to read data: " + e.getMessage(), null);
        }
    }

    public void closeSerialPort(MethodChannel.Result result) {
        try {
            if (serialPort != null) {
                serialPort.close();
                result.success("Serial port closed successfully");
            } else {
                result.error("ERROR", "Serial port not open", null);
            }
        } catch (Exception e) {
            result.error("ERROR", "Failed to close serial port: " + e.getMessage(), null);
        }
    }
    public void listAvailablePorts(MethodChannel.Result result) {
        try {
            File dev = new File("/dev");
            File[] files = dev.listFiles();
            List<String> ports = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    // Any /dev entry whose name starts with "tty" is listed, which already covers
                    // ttyUSB names; if /dev cannot be listed, listFiles gives null and the reply
                    // is an empty list.
                    if (file.getName().startsWith("tty") || file.getName().startsWith("ttyUSB")) {
                        ports.add(file.getAbsolutePath());
                    }
                }
            }
            result.success(ports);
        } catch (Exception e) {
            result.error("ERROR", "Failed to list available ports: " + e.getMessage(), null);
        }
    }
}
