package com.altania.e1.Comunicacao;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * The printer interface (USB class 7) of a built-in printer: opened, written and read through its
 * bulk endpoints.
 */
final class PortaUSB {

	private static final String TAG = "PortaUSB";
	private UsbDeviceConnection conexao;
	private UsbInterface intf;
	private UsbEndpoint outEndpoint, inEndpoint;

	/** The first attached device, with vendorId and productId when they are not 0, that has a printer interface. */
	static UsbDevice procurar(UsbManager usbManager, int vendorId, int productId) {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if ((vendorId == 0 || device.getVendorId() == vendorId) && (productId == 0 || device.getProductId() == productId)
					&& interfaceImpressora(device) != null) {
				return device;
			}
		}
		return null;
	}

	private static UsbInterface interfaceImpressora(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
				return device.getInterface(i);
			}
		}
		return null;
	}

	/** Opens and claims the printer interface; 0 on success, -21 when the device is absent or refuses. */
	int abrir(UsbManager usbManager, UsbDevice device) {
		if (device == null || !usbManager.hasPermission(device)) {
			Log.e(TAG, "Impressora ausente ou sem permissão");
			return -21;
		}
		intf = interfaceImpressora(device);
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint end = intf.getEndpoint(i);
			if (end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (end.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = end;
				else outEndpoint = end;
			}
		}
		conexao = usbManager.openDevice(device);
		if (conexao == null || outEndpoint == null || !conexao.claimInterface(intf, true)) {
			Log.e(TAG, "Erro ao abrir a impressora USB");
			fechar();
			return -21;
		}
		return 0;
	}

	boolean isAberta() {
		return conexao != null;
	}

	/** Bytes written, or -175 when the printer is not open or the write fails. */
	int escrever(byte[] dados) {
		if (conexao == null) return -175;
		int escritos = conexao.bulkTransfer(outEndpoint, dados, dados.length, Conexao.USB_WTIMEOUT);
		return escritos < 0 ? -175 : escritos;
	}

	/** The bytes read within the timeout (stored with Conexao.setPrtData), 0 for none, -177 on error. */
	int ler(int timeout, int tamanhoMaximo) {
		if (conexao == null || inEndpoint == null) return -177;
		byte[] buffer = new byte[tamanhoMaximo];
		int lidos = conexao.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
		if (lidos <= 0) return 0;
		byte[] dados = new byte[lidos];
		System.arraycopy(buffer, 0, dados, 0, lidos);
		Conexao.setPrtData(dados);
		return lidos;
	}

	void fechar() {
		if (conexao != null) {
			conexao.releaseInterface(intf);
			conexao.close();
		}
		conexao = null;
		intf = null;
		outEndpoint = inEndpoint = null;
	}
}
