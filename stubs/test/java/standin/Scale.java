// Device stand-in: a checkout scale that answers what the host sends, from the weight and unit price set on it:
// ENQ (05) gets the reading frame STX body ETX in the layout of the protocol the scale is set to, ENQ ETX (05 03)
// the tare frame, SOH + six price characters + ETX downloads the unit price, and 'T', 'Z', 'L' tare, zero and
// switch the display. It sits on a serial line (a pseudo-terminal) or on USB behind a CH34x or an FTDI adapter.
package standin;

import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.usb.UsbStandIn;

public class Scale implements AutoCloseable {
    /** Gross weight on the plate (kg), unit price, tare (kg), and the protocol whose frames it sends. */
    public volatile double weight;
    public volatile double price;
    public volatile double tare;
    public volatile int protocol;
    public volatile boolean displayOn = true;
    /** The baud rate the host set on the USB adapter, 0 before it did. */
    public volatile int adapterBaudRate;
    private final List<String> record = Collections.synchronizedList(new ArrayList<>());
    private PseudoTerminal line;
    private Path node;
    private UsbStandIn usb;

    /** What the scale was told since the last call (price downloads, tare, zero, display); then clears it. */
    public List<String> takeRecord() {
        synchronized (record) {
            List<String> taken = new ArrayList<>(record);
            record.clear();
            return taken;
        }
    }

    /** Commands from the host, as they arrive; returns the replies, or null for none. */
    byte[] command(byte[] data) {
        java.io.ByteArrayOutputStream replies = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            switch (data[i]) {
                case 0x05:
                    boolean tareRequest = i + 1 < data.length && data[i + 1] == 0x03;
                    replies.writeBytes(frame(tareRequest ? tareBody() : body()));
                    i += tareRequest ? 1 : 0;
                    break;
                case 0x01:
                    if (i + 7 < data.length && data[i + 7] == 0x03) {
                        price = Integer.parseInt(new String(data, i + 1, 6, StandardCharsets.US_ASCII).trim()) / 100.0;
                        record.add(String.format(Locale.ROOT, "price downloaded: %.2f", price));
                        i += 7;
                    }
                    break;
                case 'T':
                    tare = weight;
                    record.add("tare");
                    break;
                case 'Z':
                    weight = 0;
                    tare = 0;
                    record.add("zero");
                    break;
                case 'L':
                    record.add("display " + (displayOn ? "off" : "on"));
                    displayOn = !displayOn;
                    break;
                default:
                    record.add("unknown command " + (data[i] & 0xFF));
            }
        }
        return replies.size() == 0 ? null : replies.toByteArray();
    }

    private double net() {
        return weight - tare;
    }

    private static String comma(String format, double value) {
        return String.format(Locale.ROOT, format, value).replace('.', ',');
    }

    /** The reading frame's body: grams (protocols 0 and 2), kg (1), or weight, price and total (4: 20, 7: 23 chars). */
    private String body() {
        double total = Math.round(net() * price * 100) / 100.0;
        switch (protocol) {
            case 0:
            case 2:
                return String.format(Locale.ROOT, "%05d", Math.round(net() * 1000));
            case 4:
                return comma("%06.3f", net()) + " " + comma("%06.2f", price) + " " + comma("%06.2f", total);
            case 7:
                return "PESO: " + comma("%5.3f", net()) + comma("%06.2f", price) + comma("%06.2f", total);
            default:
                return comma("%06.3f", net());
        }
    }

    /** The tare frame's body: 14 characters, the tare in its last six. */
    private String tareBody() {
        return "TARA:   " + comma("%06.3f", tare);
    }

    private static byte[] frame(String body) {
        byte[] text = body.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[text.length + 2];
        frame[0] = 0x02;
        System.arraycopy(text, 0, frame, 1, text.length);
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /**
     * Puts the scale on a serial line at the device node the app opens: the android.serialport property for the
     * nodes the replacements open by name, and a link at the node itself where the app checks that it exists.
     */
    public Scale onSerial(String devicePath) throws IOException {
        line = new PseudoTerminal(data -> {
            byte[] reply = command(data);
            if (reply != null) {
                line.send(reply);
            }
        });
        System.setProperty("android.serialport." + devicePath, line.path());
        Path path = Paths.get(devicePath);
        if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            node = Files.createSymbolicLink(path, Paths.get(line.path()));
        }
        return this;
    }

    /** The pseudo-terminal the scale is on. */
    public String path() {
        return line.path();
    }

    /** Puts the scale on USB behind a CH34x (true) or an FTDI adapter, with the app's permission granted. */
    public Scale onUsb(boolean ch34x) {
        usb = new UsbScale(ch34x);
        usb.attach(true);
        return this;
    }

    @Override
    public void close() throws IOException {
        if (usb != null) {
            usb.detach();
        }
        if (node != null) {
            Files.deleteIfExists(node);
        }
        if (line != null) {
            line.close();
        }
    }

    /** The scale's USB-serial adapter: vendor bulk endpoints, and the control requests that set its baud rate. */
    private final class UsbScale extends UsbStandIn {
        private final boolean ch34x;
        private int ch34xDivisor = -1;

        UsbScale(boolean ch34x) {
            super("/dev/bus/usb/003/" + (ch34x ? 7 : 8), ch34x ? 6790 : 1027, ch34x ? 29987 : 24577, 0xFF,
                    ch34x ? "QinHeng" : "FTDI", "USB-Serial", vendorInterface());
            this.ch34x = ch34x;
        }

        @Override
        protected void fromHost(int endpoint, byte[] data) {
            byte[] reply = command(data);
            if (reply != null) {
                if (ch34x) {
                    toHost(reply);
                } else { // an FTDI adapter starts each packet with its two modem status bytes
                    // A real FTDI chip puts these two status bytes at the start of every 64-byte
                    // packet and also sends them alone when idle; here they come once, and only
                    // with a reply.
                    byte[] packet = new byte[reply.length + 2];
                    packet[0] = 0x01;
                    packet[1] = 0x60;
                    System.arraycopy(reply, 0, packet, 2, reply.length);
                    toHost(packet);
                }
            }
        }

        @Override
        protected int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
            if (ch34x && request == 0x9A && value == 0x1312) {
                ch34xDivisor = index;
            } else if (ch34x && request == 0x9A && value == 0x0F2C && ch34xDivisor >= 0) {
                long factor = 0x10000 - ((ch34xDivisor & 0xFF00) | index);
                adapterBaudRate = (int) Math.round(1532620800.0 / (factor << (3 * (3 - (ch34xDivisor & 3)))));
            } else if (!ch34x && request == 3) {
                int[] eighths = {0, 4, 2, 1, 3, 5, 6, 7}; // the fraction each code stands for
                int divisor = (value & 0x3FFF) * 8 + eighths[((value >> 14) | (index << 2)) & 7];
                // On a real FTDI chip a divisor field of 1 gives 2,000,000 baud; here it gives
                // 3,000,000, the same as 0.
                adapterBaudRate = divisor == 0 ? 3000000 : (int) Math.round(8.0 * 3000000 / divisor);
            }
            return length;
        }
    }

    private static UsbInterface vendorInterface() {
        UsbInterface intf = new UsbInterface(0, 0, "intf0", 0xFF, 0, 0);
        intf.setEndpoints(new android.hardware.usb.UsbEndpoint[]{new android.hardware.usb.UsbEndpoint(0x02, 2, 64, 0),
                new android.hardware.usb.UsbEndpoint(0x82, 2, 64, 0)});
        return intf;
    }
}
