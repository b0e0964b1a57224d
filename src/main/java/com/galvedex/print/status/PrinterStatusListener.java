package com.galvedex.print.status;

/** Told each printer status the status thread reads. */
public interface PrinterStatusListener {
    /**
     * Called with the status as an int.
     */
    void printerStatus(int status);
}
