/*
 * Classifies a USB device as a camera from its device descriptor alone, returning true only when
 * class, subclass and protocol are exactly 239, 2 and 1; any other device gives false.
 */
package com.melrizo.camera;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import sdk.core.CameraSdk;

public class UsbCameraFilter {

    private final CameraSdk sdk = CameraSdk.getInstance();

    /**
     * A device that declares its class per interface reports class 0 here, so it is rejected.
     */
    public boolean isCameraDevice(UsbDevice device) {
        int deviceId;
        int mInterfaceCount = device.getInterfaceCount();
        if (mInterfaceCount == 6) {
            deviceId = device.getDeviceId();
            UsbInterface usbInterface = device.getInterface(0);
            if (usbInterface != null) {
                int endpoint = usbInterface.getEndpointCount();
                int interfaceId = usbInterface.getId();
            }
        }
        // Miscellaneous device class (0xEF), common subclass, interface association protocol
        return device.getDeviceClass() == 239 && device.getDeviceSubclass() == 2 && device.getDeviceProtocol() == 1;
    }
}
