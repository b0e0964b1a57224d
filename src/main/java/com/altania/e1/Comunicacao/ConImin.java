package com.altania.e1.Comunicacao;

import android.content.Context;

import com.galvedex.print.printer.UsbPrinter;
import com.galvedex.print.serial.SpiPrinter;
import com.galvedex.printerlib.IminPrintUtils;

/**
 * The iMin built-in printers, through the printer SDK: on USB, or on the serial ("SPI") port of the
 * M2 models.
 */
public class ConImin {

	private IminPrintUtils imin;

	/** tipo "usb" or "spi"; 0 once the SDK has the printer open, -21 otherwise. */
	public int abrir(Context context, String tipo) {
		boolean spi = "spi".equals(tipo);
		imin = IminPrintUtils.getInstance(context);
		imin.initPrinter(spi ? IminPrintUtils.PrintConnectType.SPI : IminPrintUtils.PrintConnectType.USB);
		if (!(spi ? SpiPrinter.getInstance().isConnected() : UsbPrinter.getInstance().isConnected())) {
			return -21;
		}
		Conexao.setTipo(Conexao.CONEXAO_IMIN);
		Conexao.setTipoAcoplada(Conexao.CONEXAO_IMIN);
		return 0;
	}

	/** Queues the bytes for the printer; returns their count. */
	public int escrever(byte[] buf) {
		if (imin == null) return -4;
		imin.sendRAWData(buf);
		return buf.length;
	}

	public IminPrintUtils getImin() {
		return imin;
	}
}
