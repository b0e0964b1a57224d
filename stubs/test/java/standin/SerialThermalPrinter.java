// Device stand-in: a thermal receipt printer on a serial line, played on a pseudo-terminal whose slave side the
// app opens; ThermalPrinter records its paper. It sends its status byte back on its own, all the time, as the
// serial printers the SDK reads their status from do.
package standin;

import java.io.IOException;
import java.nio.charset.Charset;

public class SerialThermalPrinter implements AutoCloseable {
    /** Like the printer it plays, it sends its status byte back on its own, this often. */
    private static final int STATUS_INTERVAL_MS = 20;
    public final ThermalPrinter printer;
    private final PseudoTerminal line;

    public SerialThermalPrinter(Charset charset) throws IOException {
        ThermalPrinter[] mechanism = new ThermalPrinter[1];
        line = new PseudoTerminal(data -> mechanism[0].write(data));
        printer = mechanism[0] = new ThermalPrinter(charset, this::reply);
        Thread statusBack = new Thread(() -> {
            try {
                while (true) {
                    reply(new byte[]{(byte) printer.status});
                    Thread.sleep(STATUS_INTERVAL_MS);
                }
            } catch (InterruptedException | IllegalStateException e) {
                // the line is closed
            }
        }, "printer-status-back");
        statusBack.setDaemon(true);
        statusBack.start();
    }

    private void reply(byte[] data) {
        line.send(data);
    }

    /** The device the app opens, e.g. /dev/pts/4. */
    public String path() {
        return line.path();
    }

    /** Makes the app's serial port at the given path reach this printer (see android.serialport.SerialPort). */
    public SerialThermalPrinter at(String devicePath) {
        System.setProperty("android.serialport." + devicePath, path());
        return this;
    }

    @Override
    public void close() {
        line.close();
    }
}
