package com.altania.e1.Comunicacao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The M11 built-in printer, customer display and scanner: all reached through the device's bound
 * printer service.
 */
public class ConM11 {

	private static final String TAG = "ConM11";
	/** The action the device's printer service answers to. */
	public static final String ACAO_SERVICO = "com.android.NYX_PRINTER_SERVICE";
	private static final int TEMPO_LIGACAO_MS = 3000;

	private volatile IM11PrinterService printerService;
	private volatile CountDownLatch ligado = new CountDownLatch(1);
	private Activity activity;

	private final ServiceConnection conexao = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			printerService = IM11PrinterService.Stub.asInterface(service);
			ligado.countDown();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			printerService = null;
		}
	};

	/**
	 * Binds the printer service. Off the main thread it waits for the binding; on the main thread the
	 * binding completes once the call returns. 0 when bound or binding, -21 when there is no service.
	 */
	public int abrir(Activity activity) {
		if (printerService == null) {
			this.activity = activity;
			ligado = new CountDownLatch(1);
			Intent intent = new Intent(ACAO_SERVICO);
			List<ResolveInfo> servicos = activity.getPackageManager().queryIntentServices(intent, 0);
			if (servicos.isEmpty()) {
				Log.e(TAG, "Serviço de impressão não encontrado");
				return -21;
			}
			intent.setClassName(servicos.get(0).serviceInfo.packageName, servicos.get(0).serviceInfo.name);
			if (!activity.bindService(intent, conexao, Context.BIND_AUTO_CREATE)) {
				Log.e(TAG, "Serviço de impressão não encontrado");
				return -21;
			}
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					if (!ligado.await(TEMPO_LIGACAO_MS, TimeUnit.MILLISECONDS)) return -21;
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return -21;
				}
			}
		}
		Conexao.setTipo(Conexao.CONEXAO_M11);
		Conexao.setTipoAcoplada(Conexao.CONEXAO_M11);
		return 0;
	}

	public int fechar() {
		if (activity != null && printerService != null) {
			activity.unbindService(conexao);
		}
		printerService = null;
		return 0;
	}

	/** Bytes taken by the printer, -175 when the service is not bound or fails. */
	public int escrever(byte[] buf) {
		try {
			return printerService == null ? -175 : printerService.sendRawData(buf);
		} catch (RemoteException e) {
			Log.e(TAG, "Erro ao escrever", e);
			return -175;
		}
	}

	public IM11PrinterService getPrinterService() {
		return printerService;
	}
}
