package com.galvedex.print.bean;

import com.galvedex.print.callback.PrintCallback;

/**
 * A request waiting for the printer's reply: the length of its read buffer tells ReadThread which
 * reply to wait for, and the callback receives it.
 */
public class PortBean {
    /**
     * Empty, not null, by default; with no setter, a subclass gives it its length.
     */
    protected byte[] readBuffer = new byte[0];
    protected PrintCallback callback;

    public byte[] getReadBuffer() {
        return readBuffer;
    }

    public PrintCallback getCallback() {
        return callback;
    }

    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }
}
