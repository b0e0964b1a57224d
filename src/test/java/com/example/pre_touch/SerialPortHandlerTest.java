package com.example.pre_touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PseudoTerminal;

/** The serial-port jobs through a MethodChannel on the stand-in messenger, against a real pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortHandlerTest {
    private MethodChannel dart;

    @Before
    public void setUp() {
        DartExecutor messenger = new DartExecutor();
        SerialPortHandler handler = new SerialPortHandler();
        new MethodChannel(messenger, "serial").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "openSerialPort":
                    String port = call.argument("port");
                    int baudRate = call.argument("baudRate");
                    handler.openSerialPort(port, baudRate, 0, result);
                    break;
                case "readData":
                    handler.readData(result);
                    break;
                case "writeData":
                    handler.writeData(call.argument("data"), result);
                    break;
                case "closeSerialPort":
                    handler.closeSerialPort(result);
                    break;
                case "listAvailablePorts":
                    handler.listAvailablePorts(result);
                    break;
                default:
                    result.notImplemented();
            }
        });
        dart = new MethodChannel(messenger, "serial");
    }

    private String call(String method, Object arguments) {
        List<String> reply = new ArrayList<>();
        dart.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.add("success: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.add("error: " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply.add("notImplemented");
            }
        });
        assertEquals(1, reply.size());
        return reply.get(0);
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void roundTripWithTheDevice() throws Exception {
        try (PseudoTerminal device = new PseudoTerminal()) {
            assertEquals("success: Serial port opened successfully",
                    call("openSerialPort", args("port", device.path(), "baudRate", 9600)));
            assertEquals("success: Data written successfully", call("writeData", args("data", "PING\n")));
            assertArrayEquals("PING\n".getBytes(), device.receive(5, 5000));

            device.send("PONG".getBytes());
            StringBuilder read = new StringBuilder();
            for (long end = System.currentTimeMillis() + 5000; read.length() < 4 && System.currentTimeMillis() < end; ) {
                read.append(call("readData", null).substring("success: ".length()));
                Thread.sleep(20);
            }
            assertEquals("PONG", read.toString());
            assertEquals("success: ", call("readData", null));
            assertEquals("success: Serial port closed successfully", call("closeSerialPort", null));
        }
    }

    @Test
    public void listsTheTerminalDevices() {
        String reply = call("listAvailablePorts", null);
        assertTrue(reply, reply.startsWith("success: [/dev/tty"));
    }

    @Test
    public void errorsBeforeOpenAndOnBadPorts() throws Exception {
        assertEquals("error: ERROR Serial port not open", call("writeData", args("data", "x")));
        assertEquals("error: ERROR Serial port not open", call("closeSerialPort", null));
        assertTrue(call("openSerialPort", args("port", "/dev/no-such-port", "baudRate", 9600))
                .startsWith("error: ERROR SecurityException: "));
        try (PseudoTerminal device = new PseudoTerminal()) {
            assertTrue(call("openSerialPort", args("port", device.path(), "baudRate", 12345))
                    .startsWith("error: ERROR IOException: "));
        }
        // an exception the handler lets through (readData before open) becomes an error reply
        assertTrue(call("readData", null).startsWith("error: error "));
        assertEquals("notImplemented", call("noSuchMethod", null));
    }
}
