package com.galvedex.print.listener;

import com.galvedex.print.printer.UsbPrinter;

/** Reads the status of a USB printer for UsbPrinter.queryStatus. */
public interface PrinterStatusListener {
    /**
     * Asked for a status here, whereas status.PrinterStatusListener is told one.
     */
    int getPrinterStatus(UsbPrinter printer);
}
