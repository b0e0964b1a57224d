package com.altania.e1.Comunicacao;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.altania.e1.Impressora.Config.dsImpressora;
import com.altania.e1.Impressora.Impressoras.AndroidDevices;

/**
 * The SmartPOS (EP5855) built-in printer: a USB printer with the ids dsImpressora lists for it.
 */
final class ConSmartPOS {

	private static final PortaUSB porta = new PortaUSB();

	static int abrir(Context context) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		dsImpressora.infoHW info = new dsImpressora().getIDHardwareImpressora(AndroidDevices.ID_SMARTPOS);
		int result = porta.abrir(usbManager, PortaUSB.procurar(usbManager, info.VID, info.PID));
		if (result == 0) {
			Conexao.setTipo(Conexao.CONEXAO_SMARTPOS);
			Conexao.setTipoAcoplada(Conexao.CONEXAO_SMARTPOS);
		}
		return result;
	}

	static int fechar() {
		porta.fechar();
		return 0;
	}

	static int escrever(byte[] buf) {
		return porta.escrever(buf);
	}

	/** Writes buf and reads the printer's answer into Conexao.getPrtData(); 0 when it answered. */
	static int escreverLer(byte[] buf) {
		int result = porta.escrever(buf);
		if (result < 0) return result;
		result = porta.ler(Conexao.SMARTPOS_RTIMEOUT, Conexao.SMARTPOS_MAX_RETURN_LENGTH);
		return result > 0 ? 0 : result == 0 ? -81 : result;
	}
}
