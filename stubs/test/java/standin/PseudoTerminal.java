// Device stand-in: a serial device played by a Linux pseudo-terminal. The app opens its slave side (path()) as a
// serial port; this class holds the master side, through a small python3 relay, as the device at the other end.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

public final class PseudoTerminal implements AutoCloseable {
    /**
     * A pseudo-terminal carries bytes at once, whatever baud rate, parity or stop bits the app
     * sets, unlike a real serial line.
     */
    private static final String RELAY = String.join("\n",
            "import os, pty, select, sys, tty",
            "m, s = pty.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "while True:",
            "    r = select.select([m, 0], [], [])[0]",
            "    if m in r:",
            "        os.write(1, os.read(m, 4096))",
            "    if 0 in r:",
            "        d = os.read(0, 4096)",
            "        if not d:",
            "            break",
            "        os.write(m, d)");

    private final Process relay;
    private final String path;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public PseudoTerminal() throws IOException {
        this(null);
    }

    /** A device that hands each chunk from the app to sink, instead of keeping it for receive(). */
    public PseudoTerminal(Consumer<byte[]> sink) throws IOException {
        relay = new ProcessBuilder("python3", "-c", RELAY).start();
        InputStream out = relay.getInputStream();
        path = new BufferedReader(new InputStreamReader(out)).readLine();
        if (path == null) {
            throw new IOException("python3 could not open a pseudo-terminal");
        }
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = out.read(buffer)) > 0; ) {
                    if (sink != null) {
                        sink.accept(Arrays.copyOf(buffer, n));
                        continue;
                    }
                    synchronized (received) {
                        received.write(buffer, 0, n);
                        received.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // relay ended
            }
        }, "pty-master");
        reader.setDaemon(true);
        reader.start();
    }

    /** The slave device, e.g. /dev/pts/3, that the app opens as its serial port. */
    public String path() {
        return path;
    }

    /** Sends bytes from the device to the app. */
    public synchronized void send(byte[] data) {
        try {
            OutputStream in = relay.getOutputStream();
            in.write(data);
            in.flush();
        } catch (IOException e) {
            throw new IllegalStateException("the pseudo-terminal relay has ended", e);
        }
    }

    /** Waits up to timeoutMs for at least minBytes from the app, and takes all that arrived. */
    public byte[] receive(int minBytes, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            for (long left; received.size() < minBytes && (left = end - System.currentTimeMillis()) > 0; ) {
                received.wait(left);
            }
            byte[] data = received.toByteArray();
            received.reset();
            return data;
        }
    }

    @Override
    public void close() {
        relay.destroy();
        try {
            relay.waitFor(); // the line is down once the relay holding its master side is gone
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
