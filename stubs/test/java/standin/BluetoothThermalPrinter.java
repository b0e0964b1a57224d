// Device stand-in: a thermal receipt printer on Bluetooth (serial port profile), paired with the device through
// Robolectric's Bluetooth host. ShadowPairedBluetoothDevice hands each RFCOMM socket opened to its address to this
// printer, whose ThermalPrinter records the paper and answers on the socket.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

public class BluetoothThermalPrinter {
    static final Map<String, BluetoothThermalPrinter> PAIRED = new ConcurrentHashMap<>();
    public final ThermalPrinter printer;
    public final String address;

    public BluetoothThermalPrinter(String address, Charset charset) {
        this.address = address;
        ShadowBluetoothSocket[] socket = new ShadowBluetoothSocket[1];
        printer = new ThermalPrinter(charset, reply -> {
            try {
                socket[0].getInputStreamFeeder().write(reply);
            } catch (IOException | NullPointerException e) {
                // not connected
            }
        });
        this.socket = socket;
    }

    private final ShadowBluetoothSocket[] socket;

    /** Pairs the printer with the device (and lets the app connect to Bluetooth devices). */
    public BluetoothThermalPrinter pair() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        PAIRED.put(address, this);
        return this;
    }

    /** The printer end of a socket the app opened to it. */
    void connect(BluetoothSocket opened) {
        ShadowBluetoothSocket shadow = shadowOf(opened);
        socket[0] = shadow;
        InputStream air = shadow.getOutputStreamSink();
        Thread radio = new Thread(() -> {
            try {
                printer.writeAll(air);
            } catch (IOException e) {
                // the socket was closed
            }
        }, "bluetooth-printer");
        radio.setDaemon(true);
        radio.start();
    }
}
