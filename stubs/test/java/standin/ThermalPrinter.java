// Device stand-in: the mechanism of an ESC/POS thermal receipt printer, shared by the USB, serial, network and
// Bluetooth printer stand-ins. It reads the byte stream the host sends and records what a person would find on the
// paper (text lines with their style and alignment, raster images, barcodes and 2D codes, page-mode pages, cuts,
// stored images printed), the drawer pulses and beeps, and answers the status queries.
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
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

        /** A picture's dots: those darker than mid-grey are black. */
        public static Image of(android.graphics.Bitmap bitmap) {
            boolean[][] dots = new boolean[bitmap.getHeight()][bitmap.getWidth()];
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int pixel = bitmap.getPixel(x, y);
                    dots[y][x] = android.graphics.Color.red(pixel) + android.graphics.Color.green(pixel)
                            + android.graphics.Color.blue(pixel) < 3 * 128;
                }
            }
            return new Image(bitmap.getWidth(), bitmap.getHeight(), dots);
        }

        /** This picture with each dot widened x times and heightened y times. */
        Image scaled(int x, int y) {
            boolean[][] scaled = new boolean[height * y][width * x];
            for (int row = 0; row < height * y; row++) {
                for (int column = 0; column < width * x; column++) {
                    scaled[row][column] = dots[row / y][column / x];
                }
            }
            return new Image(width * x, height * y, scaled);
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
    /** What DLE EOT 1 (drawer) and DLE EOT 2 (cover) report in their bit 2; a drawer pulse opens the drawer. */
    public volatile boolean drawerOpen;
    public volatile boolean coverOpen;

    /** The barcode systems of GS k, by m (0 to 6 and 65 to 73). */
    private static final String[] BARCODES = {"UPC-A", "UPC-E", "EAN-13", "EAN-8", "CODE39", "ITF", "CODABAR",
            "CODE93", "CODE128"};
    private static final String[] ALIGNMENTS = {"left", "centre", "right"};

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
    private final Map<String, Image> keptImages = new ConcurrentHashMap<>();
    /** The picture the last GS v 0 slice went into; the next slice of its width continues it. */
    private Image lastSlice;
    private final List<String> record = Collections.synchronizedList(new ArrayList<>());
    private int cuts;
    private int parsed;
    /** The print mode: alignment, bold, underline, inverse, small font, size (GS ! n) and ESC ! bits. */
    private int alignment, bold, underline, inverse, smallFont, size, printMode;
    private String lineStyle;
    /** Page mode: its lines (with the position they were put at) until the page is printed. */
    private boolean pageMode;
    private final List<String> page = new ArrayList<>();
    private String pageArea = "whole page", pagePosition = "";
    private int pageDirection;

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

    /** What the mechanism understood since the last call, one entry a thing it did; then clears it. */
    public List<String> takeRecord() {
        synchronized (record) {
            List<String> taken = new ArrayList<>(record);
            record.clear();
            return taken;
        }
    }

    /** Something the printer did besides printing, for the record (e.g. a service opening its drawer). */
    public void note(String what) {
        record.add(what);
    }

    private void printed(Object item, String description) {
        paper.add(item);
        record.add(description);
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public Image storedImage(int number) {
        return storedImages.get(number);
    }

    /** Puts a picture into the printer's memory under a two-character key, as its maker's utility keeps a logo there. */
    public void keep(String key, Image image) {
        keptImages.put(key, image);
    }

    /** Prints what arrives on a stream (a socket the app writes to), until it ends. */
    void writeAll(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            write(Arrays.copyOf(buffer, n));
        }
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
        // A real printer wraps text at the paper width and moves HT to the next tab stop; here a
        // line grows until LF, and a tab stays a tab character in it.
        if (c >= 0x20 || c == 0x09) {
            if (lineStyle == null) {
                lineStyle = style();
            }
            line.write(c);
            return 1;
        }
        if (c == 0x0C) { // FF: prints the page and returns to standard mode
            printPage();
            pageMode = false;
            return 1;
        }
        if (c == 0x18) { // CAN: clears the page
            page.clear();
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
                        alignment = bold = underline = inverse = smallFont = size = printMode = 0;
                        lineStyle = null;
                        pageMode = false;
                        page.clear();
                        return 2;
                    case 'L': // page mode
                        pageMode = true;
                        page.clear();
                        pageArea = "whole page";
                        pagePosition = "";
                        pageDirection = 0;
                        return 2;
                    case 'S': // standard mode: an unprinted page is lost
                        pageMode = false;
                        page.clear();
                        return 2;
                    case 0x0C: // ESC FF: prints the page and stays in page mode
                        printPage();
                        return 2;
                    case 'W':
                        if (need(b, at, 10) > 0) {
                            pageArea = "area " + word(b, at + 2) + "," + word(b, at + 4) + " " + word(b, at + 6) + "x"
                                    + word(b, at + 8);
                        }
                        return need(b, at, 10);
                    // In standard mode a real printer moves its print position; here ESC $ only
                    // labels lines put on a page.
                    case '$':
                        if (need(b, at, 4) > 0) {
                            pagePosition = "x " + word(b, at + 2);
                        }
                        return need(b, at, 4);
                    case 'T':
                        if (need(b, at, 3) > 0) {
                            pageDirection = u(b, at + 2) & 3;
                        }
                        return need(b, at, 3);
                    case 'a':
                        if (need(b, at, 3) > 0) {
                            alignment = u(b, at + 2) & 3;
                        }
                        return need(b, at, 3);
                    case 'E':
                        if (need(b, at, 3) > 0) {
                            bold = u(b, at + 2) & 1;
                        }
                        return need(b, at, 3);
                    case '-':
                        if (need(b, at, 3) > 0) {
                            underline = u(b, at + 2) & 3;
                        }
                        return need(b, at, 3);
                    case '!':
                        if (need(b, at, 3) > 0) {
                            printMode = u(b, at + 2);
                        }
                        return need(b, at, 3);
                    case 'M':
                        if (need(b, at, 3) > 0) {
                            smallFont = u(b, at + 2) & 1;
                        }
                        return need(b, at, 3);
                    case '(': // ESC ( A pL pH fn ...: the beeper
                        if (need(b, at, 5) == 0 || need(b, at, 5 + word(b, at + 3)) == 0) {
                            return 0;
                        }
                        if (u(b, at + 2) == 'A' && word(b, at + 3) == 5) { // fn 'a', 'd', then times, on and off
                            beep(b, at + 7);
                        }
                        return 5 + word(b, at + 3);
                    // The feed amount is ignored: a real printer also feeds n dots (J) or n lines
                    // (d), but no blank lines reach the paper here.
                    case 'J':
                    case 'd':
                        if (need(b, at, 3) > 0) {
                            endLine();
                        }
                        return need(b, at, 3);
                    case 'p': // ESC p m t1 t2: a pulse on the drawer's pin
                        if (need(b, at, 5) > 0) {
                            drawerOpen = true;
                            record.add("drawer pulse: pin " + (u(b, at + 2) & 1) + ", on " + 2 * u(b, at + 3)
                                    + " ms, off " + 2 * u(b, at + 4) + " ms");
                        }
                        return need(b, at, 5);
                    case 't': // code page of the text that follows
                        if (need(b, at, 3) > 0) {
                            decodePending();
                            Charset page = CODE_PAGES.get(u(b, at + 2));
                            charset = page != null ? page : charset;
                        }
                        return need(b, at, 3);
                    // A real printer prints this bit image; here its data is only skipped, and
                    // nothing goes on the paper.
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
                        printed("---- cut ----", (u(b, at + 2) % 65 == 0 || u(b, at + 2) % 65 == 48 ? "full" : "partial") + " cut");
                        return u(b, at + 2) >= 65 ? need(b, at, 4) : 3;
                    // A real printer refuses data that does not fit the barcode system, such as a
                    // wrong length or wrong characters; here any text is recorded.
                    case 'k':
                        if (need(b, at, 3) == 0) {
                            return 0;
                        }
                        int m = u(b, at + 2);
                        String system = m <= 6 ? BARCODES[m] : m >= 65 && m <= 73 ? BARCODES[m - 65] : "type " + m;
                        if (m <= 6) { // NUL-terminated
                            for (int i = at + 3; i < b.length; i++) {
                                if (b[i] == 0) {
                                    barcode(system, new String(b, at + 3, i - at - 3, charset));
                                    return i - at + 1;
                                }
                            }
                            return 0;
                        }
                        if (need(b, at, 4) == 0 || need(b, at, 4 + u(b, at + 3)) == 0) {
                            return 0;
                        }
                        barcode(system, new String(b, at + 4, u(b, at + 3), charset));
                        return 4 + u(b, at + 3);
                    case 'B':
                        if (need(b, at, 3) > 0) {
                            inverse = u(b, at + 2) & 1;
                        }
                        return need(b, at, 3);
                    case '!':
                        if (need(b, at, 3) > 0) {
                            size = u(b, at + 2);
                        }
                        return need(b, at, 3);
                    case '$':
                        if (need(b, at, 4) > 0) {
                            pagePosition = (pagePosition.startsWith("x") ? pagePosition.split(",")[0] + ", " : "")
                                    + "y " + word(b, at + 2);
                        }
                        return need(b, at, 4);
                    // Left margin and print area width are skipped; a real printer shifts and
                    // narrows what follows.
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
                // The scale mode m is ignored, so an image meant for double width or height is
                // recorded at normal size, unlike on a real printer.
                if (n == 'p') {
                    if (need(b, at, 4) == 0) {
                        return 0;
                    }
                    Image image = storedImages.get(u(b, at + 2));
                    if (image != null) {
                        printed(image, "stored " + describe(image));
                    }
                    return 4;
                }
                return 2;
            case 0x10: // DLE
                if (n == 0x04) { // DLE EOT n: real-time status (n 1 the drawer's bit 2, n 2 the cover's)
                    if (need(b, at, 3) > 0) {
                        // Only n 1 and 2 are played; a real printer answers n 3 (errors) and n 4
                        // (paper sensor) with their own bits, and here they get the plain status
                        // byte.
                        int kind = u(b, at + 2);
                        boolean bit = kind == 1 ? drawerOpen : coverOpen;
                        replies.accept(new byte[]{(byte) (kind == 1 || kind == 2 ? (status & ~0x04) | (bit ? 0x04 : 0) : status)});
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

    private int word(byte[] b, int i) {
        return u(b, i) + 256 * u(b, i + 1);
    }

    /** The print mode the text that starts now is printed in, as a person reads it; "" when plain. */
    private String style() {
        List<String> parts = new ArrayList<>();
        if (alignment > 0) parts.add(ALIGNMENTS[Math.min(alignment, 2)]);
        if (bold != 0 || (printMode & 0x08) != 0) parts.add("bold");
        if (underline != 0 || (printMode & 0x80) != 0) parts.add("underline");
        if (inverse != 0) parts.add("inverse");
        if (smallFont != 0 || (printMode & 0x01) != 0) parts.add("small");
        int width = ((size >> 4) & 7) + 1 + ((printMode & 0x20) != 0 ? 1 : 0);
        int height = (size & 7) + 1 + ((printMode & 0x10) != 0 ? 1 : 0);
        if (width > 1 || height > 1) parts.add("size " + width + "x" + height);
        return String.join(", ", parts);
    }

    private void barcode(String system, String data) {
        printed("BARCODE:" + data, "barcode " + system + ": " + data);
    }

    /** times, on and off (in units of 100 ms) at b[at]. */
    private void beep(byte[] b, int at) {
        record.add("beep: " + u(b, at) + " times, on " + 100 * u(b, at + 1) + " ms, off " + 100 * u(b, at + 2) + " ms");
    }

    /** The page built in page mode goes onto the paper as one piece. */
    private void printPage() {
        if (line.size() > 0 || lineText.length() > 0) {
            endLine();
        }
        paper.addAll(page);
        record.add("page (" + pageArea + ", direction " + pageDirection + "): " + page);
        page.clear();
    }

    /** Text bytes received so far are read in the code page they came in. */
    private void decodePending() {
        lineText.append(new String(line.toByteArray(), charset));
        line.reset();
    }

    /** A picture the printer was handed whole (not as a raster command), e.g. by a printer service. */
    public void picture(Image image) {
        printed(image, describe(image));
    }

    private static String describe(Image image) {
        String code = image.decode();
        return "picture " + image.width + "x" + image.height + " dots" + (code == null ? "" : ", reads: " + code);
    }

    private void endLine() {
        decodePending();
        String text = lineText.toString();
        String style = lineStyle == null ? style() : lineStyle;
        lineStyle = null;
        lineText.setLength(0);
        if (pageMode) {
            page.add(pagePosition.isEmpty() ? text : "[" + pagePosition + "] " + text);
            return;
        }
        printed(text, "text" + (style.isEmpty() ? "" : " (" + style + ")") + ": " + text);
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
            if (lastSlice != null && last == lastSlice && lastSlice.width == bytesWide * 8) {
                Image image = lastSlice;
                boolean[][] joined = new boolean[image.height + height][];
                System.arraycopy(image.dots, 0, joined, 0, image.height);
                System.arraycopy(dots, 0, joined, image.height, height);
                image.dots = joined;
                image.height += height;
                synchronized (record) {
                    if (!record.isEmpty() && record.get(record.size() - 1).startsWith("picture " + image.width + "x")) {
                        record.set(record.size() - 1, describe(image));
                    }
                }
            } else {
                Image image = new Image(bytesWide * 8, height, dots);
                lastSlice = image;
                printed(image, describe(image));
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
            int cn = u(b, at + 5);
            int fn = u(b, at + 6);
            // Any cn other than 48 is called QR, though ESC/POS gives other values to other
            // symbols (50 is MaxiCode). The size and error-correction settings a real printer
            // applies change nothing that is recorded.
            String kind = cn == 48 ? "PDF417" : "QR";
            if (fn == 0x50) {
                pendingCodes.put(cn, new String(b, at + 8, length - 3, charset));
            } else if (fn == 0x51 && pendingCodes.containsKey(cn)) {
                printed(kind + ":" + pendingCodes.get(cn), "2D code " + kind + ": " + pendingCodes.get(cn));
            }
        } else if (u(b, at + 2) == 'L' && length >= 6 && u(b, at + 6) == 0x45) { // GS ( L fn 69: kc1 kc2 x y
            String key = new String(b, at + 7, 2, charset);
            Image image = keptImages.get(key);
            int x = u(b, at + 9) % 48, y = u(b, at + 10) % 48; // 1 or 2, also sent as '1' or '2'
            if (image == null) {
                record.add("stored image " + key + ": none kept under that key");
            } else if (x < 1 || x > 2 || y < 1 || y > 2) {
                record.add("stored image " + key + ": scale " + x + "x" + y + " refused");
            } else {
                Image scaled = image.scaled(x, y);
                printed(scaled, "stored image " + key + " at scale " + x + "x" + y + ": " + describe(scaled));
            }
        }
        return 5 + length;
    }

    private final Map<Integer, String> pendingCodes = new ConcurrentHashMap<>();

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
