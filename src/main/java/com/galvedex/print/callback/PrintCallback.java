package com.galvedex.print.callback;

/**
 * Result of one print job: whether it was written and, for a job that waits for a reply, the
 * bytes the printer answered (null otherwise).
 */
public interface PrintCallback {
    /**
     * isSuccess reflects only the write; the reply, if any, is in data.
     */
    void printResult(boolean isSuccess, byte[] data);
}
