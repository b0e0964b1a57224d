// Stand-in for the USB host's transfers: Robolectric's own UsbDeviceConnection shadow ignores the endpoint
// direction, so this one hands each transfer, by direction, to the UsbStandIn that plays the connected device.
package standin.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Routes each control and bulk transfer on a connection to the UsbStandIn registered under its
 * device's name, and fails it with -1 once the connection is closed or the device is detached.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInConnection extends ShadowUsbDeviceConnection {
    @RealObject
    private UsbDeviceConnection realConnection;
    private volatile boolean closed;

    @Resetter
    public static void reset() {
        UsbStandIn.detachAll();
    }

    private UsbStandIn device() {
        UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
        return closed ? null : UsbStandIn.of(usbDevice);
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return device() != null;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        // Always true, whatever the interface, unlike Android, which returns false when the
        // release fails.
        return true;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset,
                                  int length, int timeout) {
        UsbStandIn device = device();
        return device == null ? -1 : device.control(requestType & 0xFF, request & 0xFF, value & 0xFFFF,
                index & 0xFFFF, buffer, offset, length);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbStandIn device = device();
        if (device == null) {
            // gone or closed: the transfer fails once its timeout has passed
            try {
                Thread.sleep(Math.max(0, Math.min(timeout, 100)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return device.readToHost(buffer, offset, length, timeout);
        }
        device.fromHost(endpoint.getAddress(), Arrays.copyOfRange(buffer, offset, offset + length));
        return length;
    }
}
