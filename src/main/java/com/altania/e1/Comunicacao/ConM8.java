package com.altania.e1.Comunicacao;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbManager;

/**
 * The MiniPDV M8/M10 built-in printer. No vendor API is named for it, so it is driven as what the
 * printer is on the device's bus: the first attached USB printer-class device.
 */
public class ConM8 {

	private final PortaUSB porta = new PortaUSB();

	public int abrir(Activity activity) {
		UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
		int result = porta.isAberta() ? 0 : porta.abrir(usbManager, PortaUSB.procurar(usbManager, 0, 0));
		if (result == 0) {
			Conexao.setTipo(Conexao.CONEXAO_M8);
			Conexao.setTipoAcoplada(Conexao.CONEXAO_M8);
		}
		return result;
	}

	public int escrever(byte[] buf) {
		return porta.escrever(buf);
	}
}
