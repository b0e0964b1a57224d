/*
 * Carries one command for the print queue: a type fixed at construction, and content fields read
 * back through getters. Only bytes and bitmap have setters here, and each returns this so calls
 * can be chained; every other field keeps its default of null, zero or false. bytes starts as an
 * empty array, so getBytes and toString never see null unless setBytes was passed null.
 */
package com.galvedex.print.command;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One queued printer command: its type selects what PrinterThread does with it, and the fields
 * that type reads carry its content.
 */
public class PrintCommand {
    /** Told the reply of a query command: success, 0 or -1, and the reply as text. */
    public interface ResultCallback {
        void printResult(boolean success, int code, String result);
    }

    /**
     * Final, so a command's kind cannot change after it is queued.
     */
    private final int type;
    private byte[] bytes = new byte[0];
    private Bitmap bitmap;
    private String[] texts;
    private int[] columnWidths;
    private int[] columnAligns;
    private int[] columnSizes;
    private String content;
    private int intValue;
    private float lineSpacing;
    private boolean enabled;
    private List<Bitmap> bitmaps;
    private int codeType;
    private int codeSize;
    private int format;
    private int extraData;
    private int responseType;
    private ResultCallback callback;

    public PrintCommand(int type) {
        this.type = type;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes to that array also change the
     * command.
     */
    public PrintCommand setBytes(byte[] bytes) {
        this.bytes = bytes;
        return this;
    }

    public PrintCommand setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public int getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Returns the same array as getBytes.
     */
    public byte[] getRawBytes() {
        return bytes;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String[] getTexts() {
        return texts;
    }

    public int[] getColumnWidths() {
        return columnWidths;
    }

    public int[] getColumnAligns() {
        return columnAligns;
    }

    public int[] getColumnSizes() {
        return columnSizes;
    }

    public String getContent() {
        return content;
    }

    public int getIntValue() {
        return intValue;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    /** The barcode's width. */
    public int getCodeType() {
        return codeType;
    }

    /** The barcode's height. */
    public int getCodeSize() {
        return codeSize;
    }

    public int getFormat() {
        return format;
    }

    /** The barcode's alignment. */
    public int getExtraData() {
        return extraData;
    }

    public int getResponseType() {
        return responseType;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Shows only the byte count and whether a bitmap is set, not their contents; a null bytes
        // array would throw here.
        return "PrintCommand{type=" + type + ", bytes=" + bytes.length + ", bitmap=" + (bitmap != null) + "}";
    }
}
