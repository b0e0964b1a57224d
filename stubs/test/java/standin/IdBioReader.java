// Device stand-in: reader A, a fingerprint reader that speaks its text protocol over USB CDC-ACM. It keeps a
// template store, and matches the finger it is told lies on its sensor against it.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.usb.UsbStandIn;

public class IdBioReader extends UsbStandIn {
    private final Map<Long, String> templates = new ConcurrentHashMap<>();
    private final StringBuilder line = new StringBuilder();
    private volatile String finger;

    public IdBioReader() {
        super("/dev/bus/usb/001/002", 0x1209, 0x0001, UsbConstants.USB_CLASS_COMM, "Control iD", "iDBio",
                controlInterface(), bulkInterface(1, UsbConstants.USB_CLASS_CDC_DATA, 0x01, 0x82));
    }

    private static UsbInterface controlInterface() {
        UsbInterface control = new UsbInterface(0, 0, "control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[0]);
        return control;
    }

    /** Puts a finger, known by its template, on the sensor; null lifts it. */
    public void putFinger(String template) {
        finger = template;
    }

    @Override
    protected synchronized void fromHost(int endpoint, byte[] data) {
        line.append(new String(data, StandardCharsets.US_ASCII));
        for (int end; (end = line.indexOf("\n")) >= 0; line.delete(0, end + 1)) {
            toHost((answer(line.substring(0, end).split("\\|", -1)) + "\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    /** Replies as the reader does: the return code first, then the command's fields. */
    private String answer(String[] command) {
        switch (command[0]) {
            case "IdentifyBio":
                String onSensor = finger;
                if (onSensor == null) {
                    return "-21";
                }
                for (Map.Entry<Long, String> entry : templates.entrySet()) {
                    if (entry.getValue().equals(onSensor)) {
                        return "0|" + entry.getKey() + "|95|80";
                    }
                }
                return "-18";
            case "SaveTemplate":
                templates.put(Long.parseLong(command[1]), command[2]);
                return "0";
            case "DeleteBio":
                return templates.remove(Long.parseLong(command[1])) != null ? "0" : "-14";
            default:
                return "-16";
        }
    }
}
