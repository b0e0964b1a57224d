/*
 * Wraps a fixed 20-byte little-endian command header made of a start byte, a command byte, a
 * 16-bit wParam, two 32-bit parameters, an extra-data length, an error code and two checksum
 * bytes. Getters and setters use absolute offsets into one ByteBuffer, so the order in which
 * fields are set does not matter, except for setHeaderCheckSum, which sums the bytes present when
 * it is called. getBytes exposes the backing array for sending, and the byte[] constructor or
 * setBytes loads a received header.
 */
package com.mivovex.SDK.AndroidBSP;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class HeaderPacket {

    /**
     * Field widths in bytes, which add up to the 20-byte PACKET_SIZE: 1+1+2+4+4+4+1+1+2.
     */
    static final int SIZE_START = 1;
    static final int SIZE_COMMAND = 1;
    static final int SIZE_WPARAM = 2;
    static final int SIZE_PARAM1 = 4;
    static final int SIZE_PARAM2 = 4;
    static final int SIZE_EXTRA_DATA_LEN = 4;
    static final int SIZE_EXTRA_DATA_CHECKSUM = 1;
    static final int SIZE_HEADER_CHECKSUM = 1;
    static final int SIZE_ERROR_CODE = 2;

    // Header
    protected static final int PACKET_SIZE = SIZE_START + SIZE_COMMAND + SIZE_WPARAM + SIZE_PARAM1 + SIZE_PARAM2 + SIZE_EXTRA_DATA_LEN + SIZE_HEADER_CHECKSUM + SIZE_EXTRA_DATA_CHECKSUM + SIZE_ERROR_CODE;

    ByteBuffer byteBuffer = null;

    protected static final int IDX_START = 0;
    protected static final int IDX_COMMAND = SIZE_START;
    protected static final int IDX_WPARAM = IDX_COMMAND + SIZE_COMMAND;
    /**
     * Width and height overlay the two halves of param1, at offsets 4 and 6.
     */
    protected static final int IDX_WIDTH = IDX_WPARAM + SIZE_WPARAM;
    protected static final int IDX_HEIGHT = IDX_WPARAM + SIZE_WPARAM + 2;

    /**
     * The resulting offsets are param1 at 4, param2 at 8, extra-data length at 12, error code at
     * 16, header checksum at 18 and extra checksum at 19.
     */
    protected static final int IDX_PARAM1 = IDX_WPARAM + SIZE_WPARAM;
    protected static final int IDX_PARAM2 = IDX_PARAM1 + SIZE_PARAM1;
    protected static final int IDX_EXTRA_DATA_LEN = IDX_PARAM2 + SIZE_PARAM2;
    protected static final int IDX_ERROR_CODE = IDX_EXTRA_DATA_LEN + SIZE_EXTRA_DATA_LEN;
    protected static final int IDX_HEADER_CHECKSUM = IDX_ERROR_CODE + SIZE_ERROR_CODE;
    protected static final int IDX_EXTRA_CHECKSUM = IDX_HEADER_CHECKSUM + SIZE_HEADER_CHECKSUM;//19

    /**
     * allocate already zero-fills the buffer; writing the zero array only moves the position to
     * 20, which the absolute accessors ignore.
     */
    protected HeaderPacket() {
        byte[] raw = new byte[PACKET_SIZE];
        byteBuffer = ByteBuffer.allocate(PACKET_SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(raw);
    }

    protected HeaderPacket(byte[] raw) {
        byteBuffer = ByteBuffer.allocate(PACKET_SIZE);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // raw must hold at least 20 bytes or put throws; any bytes past the first 20 are ignored.
        byteBuffer.put(raw, 0, PACKET_SIZE);
    }

    protected byte[] getBytes() {
        ((Buffer) byteBuffer).position(0);
        // This is the backing array itself, so later setter calls change the bytes the caller
        // holds.
        return byteBuffer.array();
    }

    protected void setBytes(byte[] buffer) {
        ((Buffer) byteBuffer).position(0);
        // A buffer longer than 20 bytes throws BufferOverflowException, and a shorter one
        // overwrites only the leading bytes.
        byteBuffer.put(buffer);
    }

    protected int getStart() {
        return byteBuffer.get(IDX_START) & 0xFF;
    }

    protected void setStart(int start) {
        byteBuffer.put(IDX_START, (byte) start);
    }

    protected int getCommand() {
        return byteBuffer.get(IDX_COMMAND) & 0xFF;
    }

    protected void setCommand(int command) {
        byteBuffer.put(IDX_COMMAND, (byte) command);
    }

    protected int getwParam() {
        // The value is sign-extended, so bytes FF FF read as -1, not 65535.
        return byteBuffer.getShort(IDX_WPARAM);
    }

    protected void setwParam(int wParam) {
        ((Buffer) byteBuffer).position(0);
        byteBuffer.putShort(IDX_WPARAM, (short) wParam);
    }

    protected int getParam1() {
        return byteBuffer.getInt(IDX_PARAM1);
    }

    protected byte[] getParam1byteArray() {
        byte[] buffer = new byte[4];
        // Returns param1 with the most significant byte first, the reverse of its little-endian
        // layout in the buffer.
        buffer[0] = byteBuffer.get(IDX_PARAM1 + 3);
        buffer[1] = byteBuffer.get(IDX_PARAM1 + 2);
        buffer[2] = byteBuffer.get(IDX_PARAM1 + 1);
        buffer[3] = byteBuffer.get(IDX_PARAM1);
        return buffer;
    }

    protected short getWidth() {//short형 
        return byteBuffer.getShort(IDX_WIDTH);
    }

    protected short getHeight() {//short형 
        return byteBuffer.getShort(IDX_HEIGHT);
    }

    protected void setParam1(int param1) {
        ((Buffer) byteBuffer).position(0);
        byteBuffer.putInt(IDX_PARAM1, param1);
    }

    protected void setParam1(byte[] param1) {
        ((Buffer) byteBuffer).position(0);
        // Takes the array with the most significant byte first: {0x00, 0x00, 0x01, 0x02} is stored
        // as 02 01 00 00, and getParam1 then returns 258.
        byteBuffer.put(IDX_PARAM1, param1[3]);
        byteBuffer.put(IDX_PARAM1 + 1, param1[2]);
        byteBuffer.put(IDX_PARAM1 + 2, param1[1]);
        byteBuffer.put(IDX_PARAM1 + 3, param1[0]);
    }

    protected int getParam2() {
        return byteBuffer.getInt(IDX_PARAM2);
    }

    protected void setParam2(int param2) {
        ((Buffer) byteBuffer).position(0);
        byteBuffer.putInt(IDX_PARAM2, param2);
    }

    protected void setParam2(byte[] param2) {
        ((Buffer) byteBuffer).position(0);
        byteBuffer.put(IDX_PARAM2, param2[3]);
        byteBuffer.put(IDX_PARAM2 + 1, param2[2]);
        byteBuffer.put(IDX_PARAM2 + 2, param2[1]);
        byteBuffer.put(IDX_PARAM2 + 3, param2[0]);
    }

    protected int getExtraDataLen() {//short형 

        // Only the low 16 bits of the four-byte field at offset 12 are read, as a signed short.
        return byteBuffer.getShort(IDX_EXTRA_DATA_LEN);
    }

    protected void setExtraDataLen(int extraDataLen) {//int형 

        ((Buffer) byteBuffer).position(0);
        byteBuffer.putShort(IDX_EXTRA_DATA_LEN, (short) 0);
        // Writes two bytes at offset 12; bytes 14 and 15 of the field keep whatever they held.
        byteBuffer.putShort(IDX_EXTRA_DATA_LEN, (short) extraDataLen);
    }

    protected short getErrorCode() {//short형 

        return byteBuffer.getShort(IDX_ERROR_CODE);
    }


    protected void setErrorCode(String errorCode) {

        byte[] errorCodeBytes = new byte[errorCode.length()];
        for (int i = 0; i < errorCode.length(); i++) {
            errorCodeBytes[i] = (byte) errorCode.charAt(i);
        }

        ((Buffer) byteBuffer).position(IDX_ERROR_CODE);
        // Each character is truncated to a byte and written from offset 16 onward, so "AB" stores
        // 0x41, 0x42, which getErrorCode reads as 0x4241. Three or four characters run into the
        // checksum bytes, and more than four throw BufferOverflowException.
        byteBuffer.put(errorCodeBytes, 0, errorCodeBytes.length);
    }

    protected int getHeaderCheckSum() {

        return byteBuffer.get(IDX_HEADER_CHECKSUM) & 0xFF;
    }

    protected void setHeaderCheckSum() {
        // Sums all 20 bytes, including the current contents of this byte and of the extra
        // checksum, so every other field has to be set first.
        byteBuffer.put(IDX_HEADER_CHECKSUM, (byte) getCheckSum(byteBuffer.array()));
    }

    protected int getExtraCheckSum() {
        return byteBuffer.get(IDX_EXTRA_CHECKSUM) & 0xFF;
    }

    protected void setExtraCheckSum(int extraCheckSum) {
        byteBuffer.put(IDX_EXTRA_CHECKSUM, (byte) extraCheckSum);
    }

    private String convertHexToString(String hex) {
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        for (int i = 0; i < hex.length() - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);

            sb.append((char) decimal);
            temp.append(decimal);
        }
        return sb.toString();
    }

    /**
     * 非负数 求和 & 0xff操作
     */
    public int getCheckSum(byte[] data) {
        // Adds each byte as unsigned and keeps only the low 8 bits: {0xFF, 0x02} gives 255, then
        // 257 & 0xff = 1. A null array gives 0.
        int checksum = 0;
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                checksum += data[i] & 0xff;
                checksum = checksum & 0xff;
            }
        }
        return checksum;
    }
}
