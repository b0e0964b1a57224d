package com.melrizo.camera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import sdk.core.CameraSdk;

/**
 * Decides whether a USB device looks like a camera from its device descriptor fields.
 */
public class UsbCameraFilter {

    private final CameraSdk sdk = CameraSdk.getInstance();

    /**
     * Only the device class, subclass and protocol decide the result; the six-interface branch
     * reads values that never affect the return.
     */
    public boolean isCameraDevice(UsbDevice mdevice) {
        int deviceId;
        int mInterfaceCount = mdevice.getInterfaceCount();
        if (mInterfaceCount == 6) {
            deviceId = mdevice.getDeviceId();
            UsbInterface usbInterface = mdevice.getInterface(0);
            if (usbInterface != null) {
                int endpoint = usbInterface.getEndpointCount();
                int interFaceId = usbInterface.getId();
            }
        }
        // Miscellaneous device class (0xEF), common subclass, interface association protocol
        return mdevice.getDeviceClass() == 239 && mdevice.getDeviceSubclass() == 2 && mdevice.getDeviceProtocol() == 1;
    }
}
