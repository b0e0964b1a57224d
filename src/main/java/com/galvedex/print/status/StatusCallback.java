package com.galvedex.print.status;

/** Receives the raw status bytes the printer answered. */
public interface StatusCallback {
    /**
     * value and err arrive as raw bytes, not decoded here.
     */
    void statusCallback(boolean isSuccess, byte[] value, byte[] err);
}
