package com.galvedex.printerlib.util;

/**
 * Starts the printer's workers. Each one loops until stopped and then parks in its own
 * Looper.loop(), so every worker gets a thread of its own: a shared pool would starve.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        // Daemon, so a worker parked in its Looper never keeps the process alive on exit.
        thread.setDaemon(true);
        thread.start();
    }
}
