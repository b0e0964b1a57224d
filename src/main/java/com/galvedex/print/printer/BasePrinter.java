/*
 * Declares what a printer connection must supply: closing it, writing a count of bytes, reading
 * into a buffer, and three ways to obtain a PrinterStatus.
 */
package com.galvedex.print.printer;

import com.galvedex.print.status.PrinterStatus;

/** What every printer connection offers. */
public abstract class BasePrinter {
    public abstract void close();

    public abstract void write(byte[] bytes, int size);

    public abstract int read(byte[] buffer, int length, int reserved);

    public abstract PrinterStatus getStatus();

    public abstract PrinterStatus getStatusSnapshot();

    public abstract PrinterStatus readStatusRetry();
}
