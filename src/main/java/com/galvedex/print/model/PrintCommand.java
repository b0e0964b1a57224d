package com.galvedex.print.model;

/** A block of printer bytes held until it is merged with the others and sent. */
public class PrintCommand {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        // Stored by reference, so later changes to the array show in the command.
        this.data = data;
    }
}
