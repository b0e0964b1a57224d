/*
 * Delivers QR code readings from the device's built-in reader to one static listener. init stores
 * the activity and listener, opens the ConM11 connection and builds a receiver without registering
 * it. iniciaScanner registers that receiver and asks the printer service, on a background thread,
 * to start a scan. A broadcast carrying the "qsc" extra goes to the listener and then unregisters
 * the receiver, so each iniciaScanner call yields at most one reading. All state is shared, and
 * init must run before iniciaScanner or desativaScanner.
 */
package com.altania.e1.Scanner;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;

import com.altania.e1.Comunicacao.ConM11;
import com.exemplo.Scanner.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scanner {

    private static final String TAG = "SCANNER M11";
    /**
     * One worker thread, so scan triggers run off the caller's thread and one after another in
     * submission order.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final ConM11 conM11 = new ConM11();

    private static Activity mActivity;
    private static BroadcastReceiver receiver;
    private static OnScanListener onScanListener;

    public interface OnScanListener {
        void onScanResult(String data);
    }

    public static Intent getScanner (Context context) {
        return new Intent(context, MainActivity.class);
    }

    // Inicializa e configura o recebimento de QR Code
    public static void init(Activity activity, OnScanListener listener) {
        mActivity = activity;
        onScanListener = listener;

        conM11.abrir(activity);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.android.NYX_QSC_DATA".equals(intent.getAction())) {
                    String qscData = intent.getStringExtra("qsc");
                    if (qscData != null) {

                        // The listener runs before unregistering; a broadcast without the "qsc"
                        // extra leaves the receiver armed for the next one.
                        if (onScanListener != null) onScanListener.onScanResult(qscData);
                        desativaScanner();
                    }
                }
            }
        };}

    // Ativa o recebimento de QR Code
    private static void ativaScanner() {
        IntentFilter filter = new IntentFilter("com.android.NYX_QSC_DATA");
        mActivity.registerReceiver(receiver, filter);
    }

    // Desativa o recebimento
    public static void desativaScanner() {
        // Android throws IllegalArgumentException for a receiver that is not registered, for
        // example after a reading has already disarmed it, so a second call only logs a warning.
        try {
            mActivity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w("Scanner", "Receiver já estava desativado.");
            e.printStackTrace();
        }
    }

    public static void iniciaScanner() {

        // Registering first puts the receiver in place before the triggered scan can answer.
        ativaScanner();

        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("Scanner", "Scanner M11: " + conM11.getPrinterService().triggerQscScan());
                } catch (RemoteException e) {
                    // If the remote call fails, the receiver registered above is removed, so
                    // nothing waits for a reading that was never requested.
                    desativaScanner();
                    e.printStackTrace();
                }
            }
        });
    }

    // Simula digitação como teclado
    private static void sendTextAsKeystrokes(String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Instrumentation inst = new Instrumentation();
                for (char c : text.toCharArray()) {
                    inst.sendCharacterSync(c);
                }
                inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
            }
        }).start();
    }

}
