// Device stand-in: a thermal receipt printer on the network, listening on a port of this machine (never a fixed
// address); ThermalPrinter records its paper and its replies go back on the connection.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class NetworkThermalPrinter implements AutoCloseable {
    public final ThermalPrinter printer;
    private final ServerSocket server;
    private volatile OutputStream toHost;

    public NetworkThermalPrinter(Charset charset) throws IOException {
        server = new ServerSocket(0);
        printer = new ThermalPrinter(charset, reply -> {
            try {
                toHost.write(reply);
            } catch (IOException | NullPointerException e) {
                // nobody connected
            }
        });
        Thread network = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    toHost = socket.getOutputStream();
                    printer.writeAll(socket.getInputStream());
                } catch (IOException e) {
                    // the host closed, or the printer was switched off
                }
            }
        }, "network-printer");
        network.setDaemon(true);
        network.start();
    }

    /** The port it listens on, on this machine. */
    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
