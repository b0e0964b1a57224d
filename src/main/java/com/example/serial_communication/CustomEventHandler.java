/*
 * Bridges native events to a Flutter EventChannel. onListen stores the sink in a static field
 * shared by every instance, and onCancel clears it. sendEvent delivers maps through that sink on
 * the main thread, while onReceive, as a broadcast receiver, forwards a fixed string.
 */
package com.example.serial_communication;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import java.util.Map;

class CustomEventHandler extends BroadcastReceiver implements EventChannel.StreamHandler {
    @SuppressLint("StaticFieldLeak")
    static EventChannel.EventSink events;

    /**
     * Bound to the main looper, so sendEvent's posts run on the main thread whichever thread calls
     * it.
     */
    final static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        CustomEventHandler.events = events;
    }


    @Override
    public void onCancel(Object arguments) {
        CustomEventHandler.events = null;
    }

    /**
     * Events sent while no listener is attached are dropped, not queued.
     */
    static void sendEvent(Map<String, String> boardName) {
        final Runnable runnable = () -> {
            // The listener may have cancelled before the post runs
            EventChannel.EventSink sink = CustomEventHandler.events;
            if (sink != null) {
                sink.success(boardName);
            }
        };
        mainHandler.post(runnable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sends the fixed string "Hello" rather than anything from the intent, and only while a
        // listener is attached.
        if (events != null) {
            events.success("Hello");
        }
    }

}
