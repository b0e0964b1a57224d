// Stand-in for the Flutter embedding (io.flutter), whose artifacts no registry here serves: only what the app calls.
package io.flutter.plugin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

/**
 * Method calls over a BinaryMessenger. The codec only has to agree with itself: Java serialization, which keeps
 * HashMap, ArrayList, Integer, Long, String and Boolean as they are, as the standard codec hands them to Java.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Object[] call = (Object[]) decode(message);
            // A second reply is passed on here, whereas Flutter throws IllegalStateException.
            Result result = new Result() {
                @Override
                public void success(Object value) {
                    reply.reply(encode(new Object[]{"ok", value}));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.reply(encode(new Object[]{"err", errorCode, errorMessage, errorDetails}));
                }

                @Override
                public void notImplemented() {
                    reply.reply(null);
                }
            };
            // Flutter's error reply for an escaping exception also carries the stack trace; here
            // the details are null.
            try {
                handler.onMethodCall(new MethodCall((String) call[0], call[1]), result);
            } catch (RuntimeException e) {
                // as the real embedding: an exception the handler lets through becomes an error reply
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /** Calls a method on the other side; its reply reaches callback (which may be null). */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, encode(new Object[]{method, arguments}), reply -> {
            if (callback == null) {
                return;
            }
            if (reply == null) {
                callback.notImplemented();
                return;
            }
            Object[] answer = (Object[]) decode(reply);
            if ("ok".equals(answer[0])) {
                callback.success(answer[1]);
            } else {
                callback.error((String) answer[1], (String) answer[2], answer[3]);
            }
        });
    }

    private static ByteBuffer encode(Object value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unsupported value: " + value, e);
        }
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    private static Object decode(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }
}
