package com.altania.e1.Comunicacao;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The M11's printer service, as its AIDL interface: raw printer bytes, bitmaps, the cash drawer,
 * the customer display (LCD) and the QR scanner. Stub is what a service returns from onBind;
 * asInterface gives the caller a local object or a proxy to another process.
 */
public interface IM11PrinterService extends IInterface {

	/** Writes raw ESC/POS bytes; returns how many were taken. */
	int sendRawData(byte[] data) throws RemoteException;

	void printBitmap(Bitmap bitmap, int alignment, int size) throws RemoteException;

	void openCashBox() throws RemoteException;

	/** Customer display control: 0 status (0 = ready), 1 off, 2 clear, 3 on. */
	int configLcd(int command) throws RemoteException;

	int showLcdBitmap(Bitmap bitmap) throws RemoteException;

	/** Starts one read of the QR scanner; the code comes back in a broadcast. */
	int triggerQscScan() throws RemoteException;

	abstract class Stub extends Binder implements IM11PrinterService {
		static final String DESCRIPTOR = "com.altania.e1.Comunicacao.IM11PrinterService";
		static final int SEND_RAW_DATA = FIRST_CALL_TRANSACTION, PRINT_BITMAP = FIRST_CALL_TRANSACTION + 1,
				OPEN_CASH_BOX = FIRST_CALL_TRANSACTION + 2, CONFIG_LCD = FIRST_CALL_TRANSACTION + 3,
				SHOW_LCD_BITMAP = FIRST_CALL_TRANSACTION + 4, TRIGGER_QSC_SCAN = FIRST_CALL_TRANSACTION + 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IM11PrinterService asInterface(IBinder binder) {
			if (binder == null) return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IM11PrinterService ? (IM11PrinterService) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code < FIRST_CALL_TRANSACTION || code > TRIGGER_QSC_SCAN) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			int result = 0;
			switch (code) {
				case SEND_RAW_DATA: result = sendRawData(data.createByteArray()); break;
				case PRINT_BITMAP: printBitmap(data.readTypedObject(Bitmap.CREATOR), data.readInt(), data.readInt()); break;
				case OPEN_CASH_BOX: openCashBox(); break;
				case CONFIG_LCD: result = configLcd(data.readInt()); break;
				case SHOW_LCD_BITMAP: result = showLcdBitmap(data.readTypedObject(Bitmap.CREATOR)); break;
				default: result = triggerQscScan(); break;
			}
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}

		private static final class Proxy implements IM11PrinterService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			private interface Argumentos {
				void escrever(Parcel data);
			}

			private int chamar(int code, Argumentos argumentos) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					argumentos.escrever(data);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int sendRawData(byte[] bytes) throws RemoteException {
				return chamar(SEND_RAW_DATA, data -> data.writeByteArray(bytes));
			}

			@Override
			public void printBitmap(Bitmap bitmap, int alignment, int size) throws RemoteException {
				chamar(PRINT_BITMAP, data -> {
					data.writeTypedObject(bitmap, 0);
					data.writeInt(alignment);
					data.writeInt(size);
				});
			}

			@Override
			public void openCashBox() throws RemoteException {
				chamar(OPEN_CASH_BOX, data -> { });
			}

			@Override
			public int configLcd(int command) throws RemoteException {
				return chamar(CONFIG_LCD, data -> data.writeInt(command));
			}

			@Override
			public int showLcdBitmap(Bitmap bitmap) throws RemoteException {
				return chamar(SHOW_LCD_BITMAP, data -> data.writeTypedObject(bitmap, 0));
			}

			@Override
			public int triggerQscScan() throws RemoteException {
				return chamar(TRIGGER_QSC_SCAN, data -> { });
			}
		}
	}
}
