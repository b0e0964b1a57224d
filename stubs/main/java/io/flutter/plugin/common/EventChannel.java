// Stand-in for the Flutter embedding (io.flutter), whose artifacts no registry here serves: only what the app calls.
package io.flutter.plugin.common;

public final class EventChannel {
    /**
     * Cannot be built, unlike Flutter's.
     */
    private EventChannel() {
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
