// Device stand-in: the PIX4 customer display on USB, behind its CP210x USB-serial bridge (Silicon Labs ids). It
// reads the frames the display SDK writes (colour text, pictures, QR codes, image uploads), keeps what is on the
// screen and the images stored, acknowledges an upload header with "OK" and answers a whole upload with the CRC of
// what arrived.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.usb.UsbStandIn;

public class Pix4Display extends UsbStandIn {
    /** What is on the screen, by what occupies it ("text <line id>", "picture x,y", "QR x,y"), described. */
    private final Map<String, String> screen = new ConcurrentHashMap<>();
    /** The images stored on the display, by file name. */
    public final Map<String, Bitmap> stored = new ConcurrentHashMap<>();
    /** The baud rate the host set on the bridge, 0 before it did. */
    public volatile int baudRate;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private String uploadName;
    private int uploadSize;
    private int uploadCrc;

    public Pix4Display() {
        super("/dev/bus/usb/004/002", 0x10C4, 0xEA60, 0, "Silicon Labs", "PIX4 display", bridge());
    }

    private static UsbInterface bridge() {
        UsbInterface intf = new UsbInterface(0, 0, "intf0", 0xFF, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        return intf;
    }

    /** The screen, one line a thing shown, sorted. */
    public List<String> screen() {
        List<String> shown = new ArrayList<>(screen.values());
        shown.sort(null);
        return shown;
    }

    @Override
    protected int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
        if (request == 0x1E && length == 4) { // SET_BAUDRATE, little-endian
            // Only the low three bytes of the four-byte rate are read here, so its top byte is
            // ignored, while a real CP210x takes the baud rate from all four bytes of this
            // request.
            baudRate = (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8 | (buffer[offset + 2] & 0xFF) << 16;
        }
        return length;
    }

    @Override
    protected synchronized void fromHost(int endpoint, byte[] data) {
        pending.write(data, 0, data.length);
        byte[] b = pending.toByteArray();
        int used = 0;
        while (used < b.length) {
            int n = frame(b, used);
            if (n == 0) {
                break;
            }
            used += n;
        }
        pending.reset();
        pending.write(b, used, b.length - used);
    }

    private static int u(byte[] b, int i) {
        return b[i] & 0xFF;
    }

    private static int end(byte[] b, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    /** The frame at b[at]; returns the bytes it used, or 0 when it is not whole yet. */
    private int frame(byte[] b, int at) {
        if (uploadName != null) {
            if (b.length - at < uploadSize) {
                return 0;
            }
            byte[] file = new byte[uploadSize];
            System.arraycopy(b, at, file, 0, uploadSize);
            Bitmap image = crc(file) == uploadCrc ? BitmapFactory.decodeByteArray(file, 0, file.length) : null;
            if (image != null) {
                stored.put(uploadName, image);
            }
            toHost((crc(file) + "\n").getBytes(StandardCharsets.US_ASCII)); // the CRC of what arrived, for the host to check
            uploadName = null;
            return uploadSize;
        }
        if (u(b, at) == 0x02 && b.length - at >= 3 && u(b, at + 1) == 0x08) {
            int kind = u(b, at + 2);
            if (kind == 0x07) {
                return b.length - at >= 4 ? 4 : 0;
            }
            int textAt = kind == 0x09 ? at + 12 : b.length - at > 3 && (u(b, at + 3) == 0x20 || u(b, at + 3) == 0x10) ? at + 9 : at + 8;
            int zero = end(b, textAt);
            if (zero < 0) {
                return 0;
            }
            String text = new String(b, textAt, zero - textAt, StandardCharsets.UTF_8);
            if (kind == 0x09) {
                String where = (u(b, at + 5) << 8 | u(b, at + 6)) + "," + (u(b, at + 7) << 8 | u(b, at + 8));
                screen.put("text " + u(b, at + 3), String.format("text line %02d at %s, font %d, colour #%02X%02X%02X: %s",
                        u(b, at + 3), where, u(b, at + 4), u(b, at + 9), u(b, at + 10), u(b, at + 11), text));
            } else if (textAt == at + 9) {
                String where = (u(b, at + 5) << 8 | u(b, at + 6)) + "," + (u(b, at + 7) << 8 | u(b, at + 8));
                String kindName = u(b, at + 3) == 0x20 ? "QR" : "barcode";
                screen.put(kindName + " " + where, kindName + " at " + where + ", size " + u(b, at + 4) + ": " + text);
            } else {
                String where = (u(b, at + 4) << 8 | u(b, at + 5)) + "," + (u(b, at + 6) << 8 | u(b, at + 7));
                Bitmap image = stored.get(text);
                screen.put("picture " + where, "picture " + text + " at " + where
                        + (image == null ? " (not stored)" : " (" + image.getWidth() + "x" + image.getHeight() + ")"));
            }
            return zero - at + 1;
        }
        int newline = -1;
        for (int i = at; i < b.length && newline < 0; i++) {
            newline = b[i] == '\n' ? i : -1;
        }
        String line = newline < 0 ? null : new String(b, at, newline - at, StandardCharsets.US_ASCII);
        if (line != null && line.matches("[^,]+,\\d+,\\d+")) { // an upload: name,size,crc
            String[] header = line.split(",");
            uploadName = header[0];
            uploadSize = Integer.parseInt(header[1]);
            uploadCrc = Integer.parseInt(header[2]);
            toHost(new byte[]{0x4F, 0x4B, 0x00});
            return newline - at + 1;
        }
        return b.length - at; // bytes of no command it knows
    }

    /** CRC-16/CCITT-FALSE, as the upload header states it. */
    private static int crc(byte[] data) {
        int crc = 0xFFFF;
        for (byte value : data) {
            crc ^= (value & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
