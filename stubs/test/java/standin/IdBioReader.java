// Device stand-in: reader A, a fingerprint reader that speaks its text protocol over USB CDC-ACM. It keeps a
// template store and its parameters, and answers each command from them and from the finger it is told lies on its
// sensor (known by its template): the image it makes of that finger (the template's bytes as grey levels), the
// template it extracts, and scores from comparing templates (0 to 20000, by the characters they share in place).
// A command it doesn't know gets -16, a capture with no finger -21; an error comes in the command's own field
// layout (zeros in the other fields), as the SDK's parsers read it.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.usb.UsbStandIn;

public class IdBioReader extends UsbStandIn {
    private static final int IMAGE_WIDTH = 32;
    private final Map<Long, String> templates = new TreeMap<>();
    private final Map<String, String> parameters = new ConcurrentHashMap<>(Map.of("bio_id|similiarity_threshold_1ton",
            "12000", "bio_id|template_format", "ICS", "buzzer|on", "1", "bio_id|max_rotation_1ton", "180",
            "bio_module|min_var", "100", "bio_module|finger_detect_timeout", "5000"));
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
            String reply = answer(line.substring(0, end).split("\\|", -1));
            if (reply != null) {
                toHost((reply + "\n").getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    /** Replies as the reader does: the return code first, then the command's fields; null for none. */
    private String answer(String[] command) {
        String onSensor = finger;
        switch (command[0]) {
            case "GetDedo":
            case "GetDedoImmediate":
                return onSensor == null ? "-21|0|0|0|AAAA" : "0|" + image(onSensor);
            case "GetFingerprint":
                return onSensor == null ? "-21|0|0|0|AAAA|0|0|0"
                        : "0|" + image(onSensor) + "|" + quality(onSensor) + "|" + withChecksum(onSensor);
            case "GetAdjustedImage": // capture and enroll
                if (onSensor == null) return "-21";
                return templates.put(Long.parseLong(command[1]), onSensor) != null ? "3" : "0";
            case "MatchFingerprint": {
                String stored = templates.get(Long.parseLong(command[1]));
                if (stored == null) return "-14|0|0";
                return onSensor == null ? "-21|0|0" : "0|" + score(stored, onSensor) + "|" + quality(onSensor);
            }
            case "IdentifyBio": {
                if (onSensor == null) return "-21|0|0|0";
                long best = -1;
                int bestScore = -1;
                for (Map.Entry<Long, String> entry : templates.entrySet()) {
                    int score = score(entry.getValue(), onSensor);
                    if (score > bestScore) {
                        best = entry.getKey();
                        bestScore = score;
                    }
                }
                return best >= 0 && bestScore >= Integer.parseInt(parameters.get("bio_id|similiarity_threshold_1ton"))
                        ? "0|" + best + "|" + bestScore + "|" + quality(onSensor) : "-18|0|0|0";
            }
            case "GetTemplate": {
                String stored = templates.get(Long.parseLong(command[1]));
                return stored == null ? "-14|0|0" : "0|" + withChecksum(stored);
            }
            case "ReadBio":
                return templates.isEmpty() ? "2|0" : "0|" + templates.size() + "|" + String.join("|",
                        templates.keySet().stream().map(String::valueOf).toArray(String[]::new));
            case "SaveTemplate":
                return templates.put(Long.parseLong(command[1]), command[2]) != null ? "3" : "0";
            case "DeleteBio":
                return templates.remove(Long.parseLong(command[1])) != null ? "0" : "-14";
            case "DeleteAll":
                templates.clear();
                return "0";
            case "MergeTemplates": // three reads of one finger make its template
                return score(command[1], command[2]) >= 12000 && score(command[1], command[3]) >= 12000
                        ? "0|" + withChecksum(command[1]) : "-10|0|0";
            case "MatchTemplates":
                return "0|" + score(command[1], command[2]);
            case "MatchTemplateByID": {
                String stored = templates.get(Long.parseLong(command[1]));
                return stored == null ? "-14|0" : "0|" + score(stored, command[2]);
            }
            case "ExtractTemplate": {
                String template = fromImage(command[3]);
                return template == null ? "-22|0|0|0" : "0|" + quality(template) + "|" + withChecksum(template);
            }
            case "GetConfig": {
                String value = parameters.get(command[1] + "|" + command[2]);
                return value == null ? "-4|0" : "0|" + value;
            }
            case "SetConfig":
                parameters.put(command[1] + "|" + command[2], command[3]);
                return "0";
            case "UpdateFirmware": // the path and its checksum
                return checksum(command[1]) == Long.parseLong(command[2]) && new File(command[1]).isFile() ? "0" : "-12";
            case "GetDeviceIdentification":
                return "0|1.4.2|IDB-0001|iDBio";
            case "CancelCapture":
                return null;
            default:
                return "-16";
        }
    }

    /** The image the sensor makes of a finger: width|height|checksum|base64, the template's bytes as grey levels. */
    private static String image(String template) {
        byte[] bytes = template.getBytes(StandardCharsets.US_ASCII);
        int height = (bytes.length + IMAGE_WIDTH - 1) / IMAGE_WIDTH;
        byte[] pixels = java.util.Arrays.copyOf(bytes, IMAGE_WIDTH * height);
        return IMAGE_WIDTH + "|" + height + "|" + withChecksum(Base64.getEncoder().encodeToString(pixels));
    }

    /** The template in an image the sensor made; null for one it did not. */
    private static String fromImage(String base64) {
        try {
            String template = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.US_ASCII).replace("\0", "");
            return template.isEmpty() || !template.chars().allMatch(c -> c >= 0x21 && c < 0x7F && c != '|') ? null : template;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int quality(String template) {
        return (int) Math.min(100, template.chars().distinct().count() * 10);
    }

    private static int score(String a, String b) {
        int same = 0;
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            same += a.charAt(i) == b.charAt(i) ? 1 : 0;
        }
        return 20000 * same / Math.max(1, Math.max(a.length(), b.length()));
    }

    private static String withChecksum(String text) {
        return checksum(text) + "|" + text;
    }

    /** CRC-32, MSB first, polynomial 0x04C11DB7, from 0, as the reader's protocol checks its payloads. */
    private static long checksum(String text) {
        int crc = 0;
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }
}
