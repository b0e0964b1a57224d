// Device stand-in base: a USB device that Robolectric's UsbManager lists, whose transfers reach this object through
// ShadowStandInConnection. Subclasses play one device each: they read what the host sends and queue their replies.
package standin.usb;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

public abstract class UsbStandIn {
    private static final Map<String, UsbStandIn> ATTACHED = new ConcurrentHashMap<>();

    private final UsbDevice device;
    /** Whether the user grants the app's permission request for this device. */
    public volatile boolean userGrants = true;
    private final ByteArrayOutputStream toHost = new ByteArrayOutputStream();

    protected UsbStandIn(String name, int vendorId, int productId, int deviceClass, String manufacturer,
                         String product, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(interfaces);
        device = new UsbDevice.Builder(name, vendorId, productId, deviceClass, 0, 0, manufacturer, product, "1.0",
                new UsbConfiguration[]{configuration}, "SN-" + productId, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** An interface with a bulk OUT endpoint (address outAddress) and a bulk IN endpoint (address inAddress). */
    protected static UsbInterface bulkInterface(int id, int interfaceClass, int outAddress, int inAddress) {
        UsbInterface intf = new UsbInterface(id, 0, "intf" + id, interfaceClass, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(outAddress, 2, 512, 0), new UsbEndpoint(inAddress, 2, 512, 0)});
        return intf;
    }

    public UsbDevice device() {
        return device;
    }

    static UsbStandIn of(UsbDevice device) {
        return device == null ? null : ATTACHED.get(device.getDeviceName());
    }

    static void detachAll() {
        ATTACHED.clear();
    }

    /** Plugs the device in; permitted says whether the app already holds the user's permission for it. */
    public void attach(boolean permitted) {
        ATTACHED.put(device.getDeviceName(), this);
        usbManager().addOrUpdateUsbDevice(device, permitted);
    }

    public void detach() {
        ATTACHED.remove(device.getDeviceName());
        usbManager().removeUsbDevice(device);
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    /** Bytes the host wrote to a bulk OUT endpoint. */
    protected abstract void fromHost(int endpoint, byte[] data);

    /** A control transfer; returns the count of bytes transferred, or -1 to stall. Values come unsigned. */
    protected int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
        // Every control request succeeds with the full length and leaves the buffer as it is,
        // where a real device may stall.
        return length;
    }

    /** Queues bytes for the host's next bulk IN transfers, read as a stream. */
    protected void toHost(byte[] data) {
        synchronized (toHost) {
            toHost.write(data, 0, data.length);
            toHost.notifyAll();
        }
    }

    /** A bulk IN transfer: what is queued, up to length, waiting up to timeoutMs (0: no limit); -1 on timeout. */
    int readToHost(byte[] buffer, int offset, int length, int timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (toHost) {
            try {
                while (toHost.size() == 0) {
                    // A negative timeout, like 0, waits without limit.
                    long left = timeoutMs <= 0 ? 0 : end - System.currentTimeMillis();
                    if (timeoutMs > 0 && left <= 0) {
                        return -1;
                    }
                    toHost.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            byte[] queued = toHost.toByteArray();
            int n = Math.min(length, queued.length);
            System.arraycopy(queued, 0, buffer, offset, n);
            toHost.reset();
            toHost.write(queued, n, queued.length - n);
            return n;
        }
    }
}
