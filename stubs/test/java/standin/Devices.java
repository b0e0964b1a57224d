// The device stand-ins a start attaches, and the '@' lines that act on them (shared by AppStart and LibraryCalls):
//   @usbAttached               delivers USB_DEVICE_ATTACHED to the running activity
//   @finger idbio <template>   puts a finger on reader A (the template it was saved with)
//   @finger nscan <hex>        puts a finger on reader B (the template it was added with)
//   @lift idbio|nscan          lifts it
//   @scan <text>               holds a code to the M11's scanner (read once a scan was asked for)
//   @device                    prints what the device's controls were told (bars, power key, management service)
package standin;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.example.pre_touch.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

public final class Devices implements AutoCloseable {
    public final String model;
    public final BuiltInPrinter printer;
    public final IdBioReader readerA = new IdBioReader();
    public final NScanReader readerB = new NScanReader();
    public final String serial;
    public final DeviceControl control;
    private final PseudoTerminal echo;

    /** The iMin brand's models; their board platform (ro.board.platform) comes from -Dplatform where the model doesn't name it. */
    private static final List<String> IMIN = List.of("D1", "D4-503", "D4-504", "I22T01", "Swift 1", "rk3568_r", "M2-203", "M2-Pro");

    /**
     * The device model of -Dmodel (with its brand and board platform) with its built-in printer, both readers, and
     * -Dserial or an echoing line.
     */
    public Devices() throws IOException {
        model = System.getProperty("model", "EP5855");
        ShadowBuild.setModel(model);
        // the device name: -Ddevice, else the one Core.Utils knows the MiniPDV M10 by, else the model
        ShadowSystemProperties.override("ro.product.device", System.getProperty("device",
                model.equals("MiniPDV M10") ? "Pace_2_Lite" : model));
        if (model.equals("EP5855")) {
            ShadowSystemProperties.override("ro.wp.product.model", "Q2");
        }
        control = DeviceControl.install(model.equals("M11Pro"));
        if (IMIN.contains(model)) {
            ShadowBuild.setBrand("iMin");
        }
        String platform = System.getProperty("platform", model.equals("M11Pro") ? "rk3562" : model.equals("rk3568_r") ? "rk3568" : "");
        if (!platform.isEmpty()) {
            ShadowSystemProperties.override("ro.board.platform", platform);
        }
        printer = BuiltInPrinter.attach(model);
        readerA.attach(false);
        readerB.attach(true);
        PseudoTerminal[] line = new PseudoTerminal[1];
        String path = System.getProperty("serial");
        if (path == null) {
            line[0] = new PseudoTerminal(data -> line[0].send(data));
            path = line[0].path();
        }
        echo = line[0];
        serial = path;
        System.out.println("model: " + model + (printer == null ? " (no built-in printer)" : ""));
        System.out.println("serial port: " + serial);
    }

    /** Acts on a device for an '@' line; false for a line it doesn't know. */
    public boolean act(String line, ActivityController<MainActivity> app) {
        String[] words = line.split("\\s+", 3);
        if (words[0].equals("@usbAttached")) {
            app.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            System.out.println("delivered " + UsbManager.ACTION_USB_DEVICE_ATTACHED);
        } else if (words[0].equals("@finger") && words.length == 3) {
            if (words[1].equals("idbio")) readerA.putFinger(words[2]);
            else readerB.putFinger(hex(words[2]));
            System.out.println("finger on " + words[1]);
        } else if (words[0].equals("@lift") && words.length == 2) {
            if (words[1].equals("idbio")) readerA.putFinger(null);
            else readerB.putFinger(null);
            System.out.println("finger lifted from " + words[1]);
        } else if (words[0].equals("@scan") && words.length >= 2 && printer != null && printer.m11 != null) {
            String code = line.substring(line.indexOf(words[1]));
            System.out.println(printer.m11.present(code) ? "scanned " + code : "the scanner is not reading");
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        } else if (words[0].equals("@device")) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println(control);
        } else {
            return false;
        }
        return true;
    }

    /** What a driver does with a line of input: true when it took the line. */
    public interface Line {
        boolean take(String line) throws Exception;
    }

    /**
     * Reads standard input one line a time until it ends: blank lines and '#' comments are skipped, '@' lines act on
     * the devices (or on what the driver adds, more), the others go to call.
     */
    public void readInput(ActivityController<MainActivity> app, Line more, Line call) throws Exception {
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (!line.startsWith("@")) {
                call.take(line);
            } else if (!act(line, app) && !more.take(line)) {
                System.out.println("unknown device command: " + line);
            }
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Override
    public void close() throws Exception {
        if (printer != null) {
            printer.close();
        }
        if (echo != null) {
            echo.close();
        }
    }
}
