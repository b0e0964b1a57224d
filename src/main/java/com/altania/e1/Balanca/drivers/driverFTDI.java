package com.altania.e1.Balanca.drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * FTDI USB-serial adapter: sets its baud rate with the SET_BAUDRATE vendor request, whose value and index carry
 * the divisor of its 3 MHz clock in eighths (the fraction coded in bits 14 to 16).
 */
public class driverFTDI {
	private static final int REQUEST_TYPE_OUT = 0x40; // vendor, host to device
	private static final int SET_BAUDRATE = 3;
	private static final int CLOCK = 3000000;
	private static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};
	private static final int TIMEOUT = 1000;

	public void setBaudRate(UsbDevice device, UsbDeviceConnection connection, int baudRate) throws IOException {
		if (baudRate <= 0 || baudRate > CLOCK) {
			throw new IOException("Invalid baud rate " + baudRate);
		}
		int eighths = (int) ((8L * CLOCK + baudRate / 2) / baudRate);
		int encoded = (eighths >> 3) | (FRACTION_CODE[eighths & 7] << 14);
		// 3 and 2 Mbaud have codes of their own
		if (encoded == 1) {
			encoded = 0;
		} else if (encoded == 0x4001) {
			encoded = 1;
		}
		if (connection.controlTransfer(REQUEST_TYPE_OUT, SET_BAUDRATE, encoded & 0xFFFF, encoded >> 16, null, 0,
				TIMEOUT) < 0) {
			throw new IOException("FTDI control transfer failed");
		}
	}
}
