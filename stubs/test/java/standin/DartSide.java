// Stand-in for the Dart side of the app (its Flutter screens): calls methods on the app's channel and waits for
// each reply, running the main looper meanwhile as the engine would.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicReference;

public final class DartSide {
    private static final long REPLY_TIMEOUT_MS = 30000;
    private final MethodChannel channel;

    public DartSide(FlutterActivity activity, String channelName) {
        channel = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getBinaryMessenger(), channelName);
    }

    /** The reply: "success: value", "error: code message details" or "notImplemented". */
    public String call(String method, Object arguments) {
        AtomicReference<String> reply = new AtomicReference<>();
        shadowOf(Looper.getMainLooper()).idle(); // what the devices posted meanwhile
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.set("success: " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.set("error: " + errorCode + " " + errorMessage + " " + errorDetails);
            }

            @Override
            public void notImplemented() {
                reply.set("notImplemented");
            }
        });
        // the main thread runs what the call posted, and waits for a reply posted from another thread
        for (long end = System.currentTimeMillis() + REPLY_TIMEOUT_MS; ; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply.get() != null) {
                return reply.get();
            }
            if (System.currentTimeMillis() > end) {
                return "error: TIMEOUT no reply to " + method + " null";
            }
        }
    }
}
