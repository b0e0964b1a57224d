package com.galvedex.print.callback;

/** Told whether opening the USB printer succeeded. */
public interface ConnectCallback {
    /**
     * No cause is passed; a failure carries no detail.
     */
    void connectFail();

    void connectSuccess();
}
