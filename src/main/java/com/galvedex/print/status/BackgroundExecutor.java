/*
 * A single daemon thread runs submitted tasks one at a time, in the order they arrive.
 */
package com.galvedex.print.status;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs callbacks off the printer threads, one after another. */
public final class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "IminPrintUtils_Background");
        // As a daemon, this thread does not keep the JVM alive once the other threads end.
        thread.setDaemon(true);
        return thread;
    });

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
