/*
 * Connects the Flutter side to native hardware through one method channel: a receipt printer, two
 * fingerprint readers and a serial port. configureFlutterEngine builds the handlers, starts the
 * ControlID reader and replays the launch intent through onNewIntent. It then installs a handler
 * that dispatches each call by method name and answers through that call's Result. ControlID is
 * created once, but the Mivovex reader only exists after a "biometriaInit" call, so the other
 * "biometria" methods report failure until then. A USB-attach intent restarts the ControlID
 * connection.
 */
package com.example.pre_touch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.pre_touch.Biometria.ControlID;
import com.example.pre_touch.Biometria.Mivovex;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;

public class MainActivity extends FlutterActivity {
    MethodChannel methodChannel;
    PrinterHandler printerHandler;
    ControlID controlID;
    Mivovex mivovex;
    /**
     * Overwritten by every channel call, so it only refers to the Result of the most recent call.
     */
    public static MethodChannel.Result resultFlutter ;

    SerialPortHandler serialPortHandler;

    Bundle bundle = new Bundle();

    private String CHANNEL = "samples.flutter.sammi/Printer";

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        serialPortHandler = new SerialPortHandler();
        printerHandler = new PrinterHandler(this);

        controlID = new ControlID(this);
        controlID.init();

        // Sends the launching intent through the USB-attach check, so a reader that started the
        // app is connected as well; controlID is already assigned here.
        onNewIntent(getIntent());

        // Set up the method channel for Dart-native communication
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        methodChannel = new MethodChannel(binaryMessenger, CHANNEL);

        methodChannel.setMethodCallHandler((call, result) -> {

            bundle = new Bundle();

            // Guarda o Result da chamada atual no campo estático
            resultFlutter = result;

            if (call.method.equals("imprimirCupomTeste") ) {

                printerHandler.imprimirCupomTeste(result);

            } else if (call.method.equals("idbioInit") ) {

                controlID.init();
                result.success(null);

            } else if (call.method.equals("idbioIsConnected") ) {

                result.success(controlID.isConnected());

            } else if (call.method.equals("idbioCapture") ) {

                result.success(controlID.capture());

            } else if (call.method.equals("idbioInsertBio") ) {

                // Expects an "args" map with a numeric "id", widened to long whatever integer type
                // it arrives as, and a "digital" value passed on in its string form.
                HashMap argsMap = (HashMap) call.argument("args");
                long id = ((Number) argsMap.get("id")).longValue();
                String digital =  argsMap.get("digital").toString();

                result.success(controlID.saveTemplate(id, digital));

            } else if (call.method.equals("idbioDeleteBio") ) {

                long id = ( (Number) call.argument("id")).longValue();

                result.success(controlID.deleteTemplate(id));

            } else if (call.method.equals("biometriaInit") ) {

                // Errors are only logged; if the constructor throws, the field keeps any instance
                // from an earlier call, and the reply reflects that instance's readiness.
                try{
                    mivovex = new Mivovex(this);
                    mivovex.initData();
                    mivovex.openDevice();
                } catch (UnsatisfiedLinkError e) {
                    Log.e("JNI Error", "Biblioteca nativa não encontrada: " + e.getMessage());
                } catch (Exception e) {
                    Log.e("General Error", "Erro ao inicializar o dispositivo: " + e.getMessage());
                }

                if (mivovex != null && mivovex.isReady()) {
                    mivovex.setBrightness("100");
                }

                // Replies true only when an instance exists and reports ready, otherwise false,
                // never an error.
                result.success(mivovex != null && mivovex.isReady());

            } else if (call.method.equals("biometriaCapture") ) {

                // The reply is always a map whose "id" is a string, "-1" when the reader is not
                // ready.
                HashMap resultadoBio = new HashMap();
                if (mivovex != null && mivovex.isReady()) {
                    mivovex.setBrightness("100");
                    resultadoBio.put("id", String.valueOf(mivovex.identify(10000)));
                } else {
                    Log.w("MainActivity", "biometriaCapture ignorado: Mivovex nao conectado");
                    resultadoBio.put("id", "-1");
                }
                result.success(resultadoBio);

            } else if (call.method.equals("biometriaInsertBio") ) {
                HashMap argsMap = (HashMap) call.argument("args");

                if (mivovex != null && mivovex.isReady()) {
                    // The cast unboxes, so "id" must arrive as an Integer; the reply is true only
                    // when the reader was ready.
                    mivovex.addUsers((int) argsMap.get("id"), argsMap.get("digital").toString());
                    result.success(true);
                } else {
                    Log.w("MainActivity", "biometriaInsertBio ignorado: Mivovex nao conectado");
                    result.success(false);
                }

            } else{

                // Calls not matched above fall through to the serial-port methods, each answering
                // on the Result it is given; unknown names get notImplemented.
                switch (call.method) {

                    case "openSerialPort":
                        String port = call.argument("port");
                        // Unboxes into int, so "baudRate" must be present as an integer; flags are
                        // always passed as 0.
                        int baudRate = call.argument("baudRate");
                        serialPortHandler.openSerialPort(port, baudRate, 0, result);
                        break;

                    case "readData":
                        serialPortHandler.readData(result);
                        break;

                    case "writeData":
                        String data = call.argument("data");
                        serialPortHandler.writeData(data, result);
                        break;

                    case "closeSerialPort":
                        serialPortHandler.closeSerialPort(result);
                        break;

                    case "listAvailablePorts":
                        serialPortHandler.listAvailablePorts(result);
                        break;

                    default:
                        result.notImplemented();
                        break;
                }
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only USB-attach actions are handled, and the null check skips the reconnect while
        // controlID has not been created.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                Log.i("MainActivity", "iDBio USB reconectado via onNewIntent");
                if (controlID != null) {
                    controlID.startConnection();
                }
            }
        }
    }

}
