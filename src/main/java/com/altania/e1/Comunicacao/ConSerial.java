package com.altania.e1.Comunicacao;

import android.serialport.SerialPort;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * A printer on a serial port: the device path (e.g. /dev/ttyS1) at the given baud rate, raw 8N1.
 */
final class ConSerial {

	private static final String TAG = "ConSerial";
	private static final int RTIMEOUT = 1000, MAX_RETURN_LENGTH = 1024;
	private static Fluxo fluxo;

	/** modelo is the printer model (unused by the port), porta the device path; 0 or -21. */
	static int abrir(String modelo, String porta, int baudRate) {
		try {
			SerialPort serial = new SerialPort(new File(porta), baudRate, 0);
			fluxo = new Fluxo(serial::close, serial.getInputStream(), serial.getOutputStream());
		} catch (SecurityException | IOException e) {
			Log.e(TAG, "Erro ao abrir " + porta, e);
			return -21;
		}
		Fluxo.registrar(Conexao.CONEXAO_SERIAL, "", 0);
		return 0;
	}

	static int fechar() {
		return fluxo == null ? -4 : fluxo.fechar();
	}

	static int escrever(byte[] buf) {
		return fluxo == null ? -4 : fluxo.escrever(buf);
	}

	static int ler() {
		return fluxo == null ? -4 : fluxo.ler(RTIMEOUT, MAX_RETURN_LENGTH);
	}
}
