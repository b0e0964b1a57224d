package com.SyreRix.serialPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.IUsbSerialReader;

import com.melrizo.camera.UsbCameraFilter;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.Scale;

/** The native serial port on an iMin board's port (a pseudo-terminal with a scale on it), and the USB camera filter. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {
    @Test
    public void opensWritesReadsAndClosesTheBoardsPort() throws Exception {
        ShadowSystemProperties.override("ro.board.platform", "rk3568");
        try (Scale scale = new Scale().onSerial("/dev/ttyS3")) {
            scale.weight = 1.25;
            SerialPort port = new SerialPort();
            assertTrue(port.getIsImin());
            assertFalse(SerialPort.isM11());
            assertEquals(-815, port.abrir(1000, 8, 'N', 1));
            assertEquals(0, port.abrir(9600, 8, 'N', 1));
            assertEquals(-6, port.abrir(9600, 8, 'N', 1));
            assertEquals(1, port.escrever(new byte[]{0x05, 0x03}, 1));
            byte[] reply = new byte[16];
            assertEquals(7, port.ler(reply, 16, false)); // the weight in grams
            assertEquals("\u000201250\u0003", new String(reply, 0, 7, StandardCharsets.US_ASCII));
            assertEquals(0, port.fechar());
            assertEquals(-4, port.ler(reply, 16, false));

            SerialPort again = new SerialPort();
            assertEquals(0, again.abrir(9600, 8, 'N', 1));
            again.close(); // the native close: the descriptor is gone, so nothing more is read
            assertEquals(0, again.ler(reply, 16, false));
        }
        ShadowSystemProperties.override("ro.board.platform", "msm8953");
        assertEquals(-12, new SerialPort().abrir(9600, 8, 'N', 1)); // a board without a known port
    }

    private static UsbDevice device(int deviceClass, int subclass, int protocol) {
        return new UsbDevice.Builder("/dev/bus/usb/005/00" + deviceClass % 10, 0x1234, 0x5678, deviceClass, subclass, protocol,
                "maker", "device", "1.0", new UsbConfiguration[0], "SN", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    @Test
    public void camerasAreTheMiscellaneousClassWithInterfaceAssociation() {
        UsbCameraFilter filter = new UsbCameraFilter();
        assertTrue(filter.isCameraDevice(device(239, 2, 1)));
        assertFalse(filter.isCameraDevice(device(7, 1, 2))); // a printer
    }
}
