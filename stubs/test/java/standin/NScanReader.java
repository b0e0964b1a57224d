// Device stand-in: reader B, a fingerprint reader driven by vendor control requests and 20-byte function-command
// headers over bulk endpoints. It keeps the templates added to it and matches the finger it is told lies on its
// sensor; it checks both checksums of every command.
package standin;

import android.hardware.usb.UsbConstants;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.usb.UsbStandIn;

public class NScanReader extends UsbStandIn {
    private static final int BOARD_INIT = 0xC2;
    private static final int GET_LEDPWM = 0xD8;
    private static final int SET_LEDPWM = 0xD7;
    private static final int IDENTIFY = 0x56;
    private static final int ADD_RECORD = 0xB0;
    /** Error codes of the reply header. */
    private static final int NOT_FOUND = 1;
    private static final int BAD_CHECKSUM = 2;
    private static final int UNKNOWN_COMMAND = 3;

    private final Map<Integer, byte[]> templates = new ConcurrentHashMap<>();
    private final List<String> ledPwm = new ArrayList<>();
    private volatile byte[] finger;

    public NScanReader() {
        super("/dev/bus/usb/001/003", 0x1209, 0x0002, 0, "Scanner", "Fingerprint",
                bulkInterface(0, UsbConstants.USB_CLASS_VENDOR_SPEC, 0x02, 0x81));
    }

    /** Puts a finger, known by its template bytes, on the sensor; null lifts it. */
    public void putFinger(byte[] template) {
        finger = template;
    }

    /** The LED PWM settings received, as "channel:pwm". */
    public synchronized List<String> ledPwm() {
        return new ArrayList<>(ledPwm);
    }

    @Override
    protected synchronized int control(int requestType, int request, int value, int index, byte[] buffer, int offset,
                                       int length) {
        switch (request) {
            case BOARD_INIT:
                buffer[offset] = 1; // firmware 1.0
                buffer[offset + 1] = 0;
                return length;
            case GET_LEDPWM:
                buffer[offset] = 1; // the two LED channels
                buffer[offset + 2] = 2;
                return length;
            case SET_LEDPWM:
                ledPwm.add(value + ":" + index);
                buffer[offset + 1] = (byte) value;
                buffer[offset + 2] = (byte) index;
                return length;
            default:
                return length;
        }
    }

    @Override
    protected void fromHost(int endpoint, byte[] data) {
        ByteBuffer command = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int code = data[1] & 0xFF;
        int param1 = command.getInt(4);
        byte[] extra = Arrays.copyOfRange(data, 20, 20 + command.getShort(12));
        int error = 0;
        if ((sum(data, 0, 18) & 0xFF) != (data[18] & 0xFF) || (extra.length > 0 && (sum(extra, 0, extra.length) & 0xFF) != (data[19] & 0xFF))) {
            error = BAD_CHECKSUM;
        } else if (code == ADD_RECORD) {
            templates.put(param1, extra);
        } else if (code == IDENTIFY) {
            param1 = -1;
            for (Map.Entry<Integer, byte[]> entry : templates.entrySet()) {
                if (finger != null && Arrays.equals(entry.getValue(), finger)) {
                    param1 = entry.getKey();
                }
            }
            error = param1 < 0 ? NOT_FOUND : 0;
        } else {
            error = UNKNOWN_COMMAND;
        }
        ByteBuffer reply = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        reply.put(0, (byte) 0x02).put(1, (byte) code).putInt(4, param1).putShort(16, (short) error);
        reply.put(18, (byte) sum(reply.array(), 0, 18));
        toHost(reply.array());
    }

    private static int sum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }
}
