// Device stand-in: the mechanism of an ESC/POS thermal receipt printer, shared by the USB, serial and Bluetooth
// printer stand-ins. It reads the byte stream the host sends and records what a person would find on the paper
// (text lines, raster images, QR codes, cuts, stored images printed), and answers the status queries.
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class ThermalPrinter {
    /** A printed raster image: width x height dots, true where a dot is black. */
    public static final class Image {
        public final int width;
        public int height;
        public boolean[][] dots;

        public Image(int width, int height, boolean[][] dots) {
            this.width = width;
            this.height = height;
            this.dots = dots;
        }

        /** The text of the barcode or QR code this image shows, or null. */
        public String decode() {
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = dots[y][x] ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            try {
                return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels))), Map.of(DecodeHintType.TRY_HARDER, true)).getText();
            } catch (NotFoundException e) {
                return null;
            }
        }
    }

    /** The status byte answered to a status query: 0x12 is ready. */
    public volatile int status = 0x12;

    /** The code pages ESC t selects, by number. */
    private static final Map<Integer, Charset> CODE_PAGES = Map.of(0, Charset.forName("Cp437"),
            2, Charset.forName("Cp850"), 3, Charset.forName("Cp860"), 16, Charset.forName("Cp1252"));

    private Charset charset;
    private final Consumer<byte[]> replies;
    private final List<Object> paper = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private final StringBuilder lineText = new StringBuilder();
    private final Map<Integer, Image> storedImages = new ConcurrentHashMap<>();
    private int cuts;
    private int parsed;

    /** replies takes the bytes the printer sends back to the host. */
    public ThermalPrinter(Charset charset, Consumer<byte[]> replies) {
        this.charset = charset;
        this.replies = replies;
    }

    /** Everything printed so far, in order: String lines, Image pictures and "QR:payload" entries. */
    public List<Object> paper() {
        synchronized (paper) {
            return new ArrayList<>(paper);
        }
    }

    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (Object item : paper()) {
            if (item instanceof String) {
                lines.add((String) item);
            }
        }
        return lines;
    }

    public List<Image> images() {
        List<Image> images = new ArrayList<>();
        for (Object item : paper()) {
            if (item instanceof Image) {
                images.add((Image) item);
            }
        }
        return images;
    }

    public synchronized int cuts() {
        return cuts;
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public Image storedImage(int number) {
        return storedImages.get(number);
    }

    /** Bytes from the host. A command split across writes is taken once it is whole. */
    public synchronized void write(byte[] data) {
        received.write(data, 0, data.length);
        byte[] all = received.toByteArray();
        while (parsed < all.length) {
            int used = command(all, parsed);
            if (used == 0) {
                return; // incomplete: wait for more
            }
            parsed += used;
        }
    }

    private int need(byte[] b, int at, int count) {
        return at + count <= b.length ? count : 0;
    }

    private int u(byte[] b, int i) {
        return b[i] & 0xFF;
    }

    /** Handles the command at b[at]; returns the bytes it used, or 0 when it is not complete yet. */
    private int command(byte[] b, int at) {
        int c = u(b, at);
        if (c == 0x0A) {
            endLine();
            return 1;
        }
        if (c >= 0x20 || c == 0x09) {
            line.write(c);
            return 1;
        }
        if (at + 1 >= b.length) {
            return c == 0x1B || c == 0x1D || c == 0x1C || c == 0x10 || c == 0x13 ? 0 : 1;
        }
        int n = u(b, at + 1);
        switch (c) {
            case 0x1B: // ESC
                switch (n) {
                    case '@':
                        line.reset();
                        lineText.setLength(0);
                        return 2;
                    case 'J':
                    case 'd':
                        if (need(b, at, 3) > 0) {
                            endLine();
                        }
                        return need(b, at, 3);
                    case 'p':
                        return need(b, at, 5);
                    case 't': // code page of the text that follows
                        if (need(b, at, 3) > 0) {
                            decodePending();
                            Charset page = CODE_PAGES.get(u(b, at + 2));
                            charset = page != null ? page : charset;
                        }
                        return need(b, at, 3);
                    case '*':
                        if (need(b, at, 5) == 0) {
                            return 0;
                        }
                        int columns = u(b, at + 3) + 256 * u(b, at + 4);
                        return need(b, at, 5 + columns * (u(b, at + 2) >= 32 ? 3 : 1));
                    default:
                        return need(b, at, 3); // ESC with one parameter (a, E, !, -, M, 3, t, G, V, ...)
                }
            case 0x1D: // GS
                switch (n) {
                    case 'v':
                        return raster(b, at);
                    case '(':
                        return function(b, at);
                    case 'V':
                        if (need(b, at, 3) == 0) {
                            return 0;
                        }
                        synchronized (this) {
                            cuts++;
                        }
                        paper.add("---- cut ----");
                        return u(b, at + 2) >= 65 ? need(b, at, 4) : 3;
                    case 'k':
                        if (need(b, at, 3) == 0) {
                            return 0;
                        }
                        if (u(b, at + 2) <= 6) { // NUL-terminated
                            for (int i = at + 3; i < b.length; i++) {
                                if (b[i] == 0) {
                                    paper.add("BARCODE:" + new String(b, at + 3, i - at - 3, charset));
                                    return i - at + 1;
                                }
                            }
                            return 0;
                        }
                        if (need(b, at, 4) == 0 || need(b, at, 4 + u(b, at + 3)) == 0) {
                            return 0;
                        }
                        paper.add("BARCODE:" + new String(b, at + 4, u(b, at + 3), charset));
                        return 4 + u(b, at + 3);
                    case 'L':
                    case 'W':
                        return need(b, at, 4);
                    case 'r':
                        if (need(b, at, 3) > 0) {
                            replies.accept(new byte[]{(byte) status});
                        }
                        return need(b, at, 3);
                    default:
                        return need(b, at, 3); // GS with one parameter (!, B, H, h, w, f, a, ...)
                }
            case 0x1C: // FS
                if (n == 'q') {
                    return storeImages(b, at);
                }
                if (n == 'p') {
                    if (need(b, at, 4) == 0) {
                        return 0;
                    }
                    Image image = storedImages.get(u(b, at + 2));
                    if (image != null) {
                        paper.add(image);
                    }
                    return 4;
                }
                return 2;
            case 0x10: // DLE
                if (n == 0x04) { // DLE EOT n: real-time status
                    if (need(b, at, 3) > 0) {
                        replies.accept(new byte[]{(byte) status});
                    }
                    return need(b, at, 3);
                }
                if (n == 0x14) { // DLE DC4 fn a b: the SDK's status request
                    if (need(b, at, 5) > 0) {
                        replies.accept(new byte[]{(byte) status});
                    }
                    return need(b, at, 5);
                }
                return 2;
            case 0x13: // the SDK's counters: cutter count (x) and paper distance (y), 4 bytes big-endian
                if (n == 'x' || n == 'y') {
                    int value = n == 'x' ? cuts() : paper.size();
                    replies.accept(new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
                }
                return 2;
            default:
                return 1;
        }
    }

    /** Text bytes received so far are read in the code page they came in. */
    private void decodePending() {
        lineText.append(new String(line.toByteArray(), charset));
        line.reset();
    }

    /** A picture the printer was handed whole (not as a raster command), e.g. by a printer service. */
    public void picture(Image image) {
        paper.add(image);
    }

    private void endLine() {
        decodePending();
        paper.add(lineText.toString());
        lineText.setLength(0);
    }

    /** GS v 0 m xL xH yL yH data: consecutive slices of one width make one picture. */
    private int raster(byte[] b, int at) {
        if (need(b, at, 8) == 0) {
            return 0;
        }
        int bytesWide = u(b, at + 4) + 256 * u(b, at + 5);
        int height = u(b, at + 6) + 256 * u(b, at + 7);
        if (need(b, at, 8 + bytesWide * height) == 0) {
            return 0;
        }
        boolean[][] dots = new boolean[height][bytesWide * 8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesWide * 8; x++) {
                dots[y][x] = (b[at + 8 + y * bytesWide + x / 8] & (0x80 >> (x % 8))) != 0;
            }
        }
        synchronized (paper) {
            Object last = paper.isEmpty() ? null : paper.get(paper.size() - 1);
            if (last instanceof Image && ((Image) last).width == bytesWide * 8 && !storedImages.containsValue(last)) {
                Image image = (Image) last;
                boolean[][] joined = new boolean[image.height + height][];
                System.arraycopy(image.dots, 0, joined, 0, image.height);
                System.arraycopy(dots, 0, joined, image.height, height);
                image.dots = joined;
                image.height += height;
            } else {
                paper.add(new Image(bytesWide * 8, height, dots));
            }
        }
        return 8 + bytesWide * height;
    }

    /** GS ( k pL pH cn fn ...: a 2D code; "store data" keeps it, "print" puts it on paper. */
    private int function(byte[] b, int at) {
        if (need(b, at, 5) == 0) {
            return 0;
        }
        int length = u(b, at + 3) + 256 * u(b, at + 4);
        if (need(b, at, 5 + length) == 0) {
            return 0;
        }
        if (u(b, at + 2) == 'k' && length >= 3) {
            int fn = u(b, at + 6);
            if (fn == 0x50) {
                pendingCode = new String(b, at + 8, length - 3, charset);
            } else if (fn == 0x51 && pendingCode != null) {
                paper.add("QR:" + pendingCode);
            }
        }
        return 5 + length;
    }

    private String pendingCode;

    /** FS q n [xL xH yL yH column-major data]...: images kept in the printer's memory, numbered from 1. */
    private int storeImages(byte[] b, int at) {
        if (need(b, at, 3) == 0) {
            return 0;
        }
        int count = u(b, at + 2);
        int p = at + 3;
        List<Image> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (p + 4 > b.length) {
                return 0;
            }
            int x = u(b, p) + 256 * u(b, p + 1);
            int y = u(b, p + 2) + 256 * u(b, p + 3);
            if (p + 4 + x * y * 8 > b.length) {
                return 0;
            }
            boolean[][] dots = new boolean[y * 8][x * 8];
            for (int column = 0; column < x * 8; column++) {
                for (int row = 0; row < y; row++) {
                    int dotsByte = u(b, p + 4 + column * y + row);
                    for (int bit = 0; bit < 8; bit++) {
                        dots[row * 8 + bit][column] = (dotsByte & (0x80 >> bit)) != 0;
                    }
                }
            }
            images.add(new Image(x * 8, y * 8, dots));
            p += 4 + x * y * 8;
        }
        storedImages.clear();
        for (int i = 0; i < images.size(); i++) {
            storedImages.put(i + 1, images.get(i));
        }
        return p - at;
    }
}
