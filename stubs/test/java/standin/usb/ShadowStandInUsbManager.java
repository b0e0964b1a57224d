// Stand-in for the Android USB host service's permission dialog, which Robolectric does not play: a permission
// request is granted or refused, as the user of the device's stand-in does, and the result is broadcast through
// the caller's PendingIntent.
package standin.usb;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowStandInUsbManager extends ShadowUsbManager {

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
        UsbStandIn standIn = UsbStandIn.of(device);
        boolean granted = standIn == null || standIn.userGrants;
        if (granted) {
            addOrUpdateUsbDevice(device, true);
        }
        Intent result = new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pendingIntent.send(RuntimeEnvironment.getApplication(), 0, result);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
