// Replacement for the outside serial-port library (android.serialport), which no registry here serves in a form
// that runs on this JVM: opens a serial device read/write, in raw mode at the given baud rate. The system property
// "android.serialport.<path>" points a device path the code names at another device of this machine (a
// pseudo-terminal that plays the device).
package android.serialport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;

public class SerialPort {
    private static final int S_IFMT = 0170000;
    private static final int S_IFCHR = 0020000;

    private final RandomAccessFile file;
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    /** flags are added to the open flags of the device; none but 0 is used. */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        device = new File(System.getProperty("android.serialport." + device.getPath(), device.getPath()));
        // This stub throws at once on missing access, whereas the android-serialport-api class
        // first tries to make the device accessible through su.
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("No read/write access to " + device);
        }
        file = new RandomAccessFile(device, "rw");
        if (((Integer) Files.getAttribute(device.toPath(), "unix:mode") & S_IFMT) == S_IFCHR) {
            setRaw(device, baudrate);
        }
        FileDescriptor fd = file.getFD();
        inputStream = new FileInputStream(fd);
        outputStream = new FileOutputStream(fd);
    }

    /** A terminal device is set to raw mode (8N1, no echo) at the baud rate, as termios would. */
    private void setRaw(File device, int baudrate) throws IOException {
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), "raw", "-echo", "cs8", "-cstopb",
                "-parenb", String.valueOf(baudrate)).redirectErrorStream(true).start();
        try {
            String output = new String(stty.getInputStream().readAllBytes());
            if (stty.waitFor() != 0) {
                file.close();
                throw new IOException("Cannot set " + device + " to " + baudrate + " baud: " + output.trim());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            file.close();
            throw new IOException("Interrupted while setting " + device);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            file.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
