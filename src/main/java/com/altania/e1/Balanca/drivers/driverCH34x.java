package com.altania.e1.Balanca.drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * CH340/CH341 USB-serial adapter: sets its baud rate by writing the prescaler/divisor register pair (0x1312) and
 * register 0x0F2C with vendor control requests.
 */
public class driverCH34x {
	private static final int REQUEST_TYPE_OUT = 0x40; // vendor, host to device
	private static final int WRITE_REGISTER = 0x9A;
	private static final long BAUD_FACTOR = 1532620800L;
	private static final int TIMEOUT = 1000;

	public void setBaudRate(UsbDevice device, UsbDeviceConnection connection, int baudRate) throws IOException {
		if (baudRate <= 0) {
			throw new IOException("Invalid baud rate " + baudRate);
		}
		long factor = BAUD_FACTOR / baudRate;
		int divisor = 3;
		while (factor > 0xFFF0 && divisor > 0) {
			factor >>= 3;
			divisor--;
		}
		if (factor > 0xFFF0) {
			throw new IOException("Baud rate " + baudRate + " not supported by the adapter");
		}
		factor = 0x10000 - factor;
		// bit 7 of the divisor makes the adapter send each byte at once instead of filling its buffer first
		controlOut(connection, 0x1312, (int) ((factor & 0xFF00) | divisor | 0x80));
		controlOut(connection, 0x0F2C, (int) (factor & 0xFF));
	}

	private static void controlOut(UsbDeviceConnection connection, int value, int index) throws IOException {
		if (connection.controlTransfer(REQUEST_TYPE_OUT, WRITE_REGISTER, value, index, null, 0, TIMEOUT) < 0) {
			throw new IOException("CH34x control transfer failed");
		}
	}
}
