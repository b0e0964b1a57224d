/*
 * A status block copied from the printer, with its length, flags and a sequence number.
 */
package com.galvedex.print.status;

/** A status block read from the USB printer. */
public class PrinterStatus implements Cloneable {
    public byte[] buffer = new byte[100];
    public int length;
    public boolean valid;
    public boolean failed;
    public int sequence;

    @Override
    public PrinterStatus clone() {
        try {
            PrinterStatus copy = (PrinterStatus) super.clone();
            // super.clone copies fields shallowly, so the buffer is cloned to keep each copy's
            // bytes separate.
            copy.buffer = buffer.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
