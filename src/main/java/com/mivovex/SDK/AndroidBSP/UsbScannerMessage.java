/*
 * Holds reusable byte buffers for talking to a USB device: an 8-byte control setup record, a
 * 4-byte control data block and a larger bulk block, all little-endian. A caller fills the setup
 * record, and optionally the data block, with a setCommand overload and then calls sendCommand,
 * which reads the fields back by absolute index and issues a control transfer. Bulk data is staged
 * with setBulkData and sent either at once with sendBulk or asynchronously with sendBulkQueue.
 * Every call reuses the same buffers, so each message overwrites whatever the previous one left.
 */
package com.mivovex.SDK.AndroidBSP;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UsbScannerMessage{
	/**
	 * Default bulk size in bytes. The no-argument constructor uses it, and the one-argument
	 * sendBulkQueue always uses it.
	 */
	private static final int BULK_VAL_LEN       = 16384;
	/**
	 * Android's transfer calls take milliseconds, so this is 10 seconds.
	 */
	private static final int TIMEOUT_DEFAULT	= 10000;
		
	/**
	 * Setup record layout is type (byte 0), request (1), value (2-3), index (4-5), length byte (6)
	 * and a zero byte (7).
	 */
	private static final byte COMMAND_REQ_VAL_LEN   = 8;
	private static final byte COMMAND_DATA_VAL_LEN  = 4;	
	
	private final ByteBuffer mCommandReqBuffer  = ByteBuffer.allocate(COMMAND_REQ_VAL_LEN);
	private final ByteBuffer mCommandDataBuffer = ByteBuffer.allocate(COMMAND_DATA_VAL_LEN);
	private final ByteBuffer mBulkBuffer;

	public UsbScannerMessage(){
		mCommandReqBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mCommandDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mBulkBuffer = ByteBuffer.allocate(BULK_VAL_LEN);
		mBulkBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public UsbScannerMessage(int bulkBufferSize){
		mCommandReqBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mCommandDataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		mBulkBuffer = ByteBuffer.allocate(bulkBufferSize);
		mBulkBuffer.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	/**
	 * The shorts are stored little-endian, so wValue 0x0102 becomes bytes 0x02,0x01 and
	 * sendCommand reads it back unchanged. The length byte is fixed at 4, the data buffer's size,
	 * and the data buffer is left as it was.
	 */
	protected void setCommand(byte bmRequestType, byte bRequest, short wValue, short wIndex){
		((Buffer) mCommandReqBuffer).position(0);
		mCommandReqBuffer.put(bmRequestType);
		mCommandReqBuffer.put(bRequest);
		mCommandReqBuffer.putShort(wValue);
		mCommandReqBuffer.putShort(wIndex);
		mCommandReqBuffer.put(COMMAND_DATA_VAL_LEN);
		mCommandReqBuffer.put((byte)0x00);
	}
	
	/**
	 * Bytes go in the given order, hi first. Because sendCommand reads them with a little-endian
	 * getShort, wValue_hi=0x12 and wValue_low=0x34 arrive as the value 0x3412.
	 */
	protected void setCommand(byte bmRequestType, byte bRequest, byte wValue_hi, byte wValue_low, byte wIndex_hi, byte wIndex_low){
		((Buffer) mCommandReqBuffer).position(0);
		mCommandReqBuffer.put(bmRequestType);
		mCommandReqBuffer.put(bRequest);
		mCommandReqBuffer.put(wValue_hi);
		mCommandReqBuffer.put(wValue_low);
		mCommandReqBuffer.put(wIndex_hi);
		mCommandReqBuffer.put(wIndex_low);
		mCommandReqBuffer.put(COMMAND_DATA_VAL_LEN);
		mCommandReqBuffer.put((byte)0x00);
	}

	/**
	 * Also copies wDataOut into the 4-byte data buffer from position 0. More than 4 bytes throws
	 * BufferOverflowException, and fewer leave earlier bytes in the tail. wDataLen is stored only
	 * in the setup record.
	 */
	protected void setCommand(byte bmRequestType, byte bRequest, short wValue, short wIndex, byte[] wDataOut, byte wDataLen) {
		((Buffer) mCommandReqBuffer).position(0);
		mCommandReqBuffer.put(bmRequestType);
		mCommandReqBuffer.put(bRequest);
		mCommandReqBuffer.putShort(wValue);
		mCommandReqBuffer.putShort(wIndex);
		mCommandReqBuffer.put(wDataLen);
		mCommandReqBuffer.put((byte)0x00);

		((Buffer) mCommandDataBuffer).position(0);
		mCommandDataBuffer.put(wDataOut);
	}
	
	protected void setCommand(byte bmRequestType, byte bRequest, byte wValue_hi, byte wValue_low, byte wIndex_hi, byte wIndex_low, byte[] wDataOut, byte wDataLen){
		((Buffer) mCommandReqBuffer).position(0);
		mCommandReqBuffer.put(bmRequestType);
		mCommandReqBuffer.put(bRequest);
		mCommandReqBuffer.put(wValue_hi);
		mCommandReqBuffer.put(wValue_low);
		mCommandReqBuffer.put(wIndex_hi);
		mCommandReqBuffer.put(wIndex_low);
		mCommandReqBuffer.put(wDataLen);
		mCommandReqBuffer.put((byte)0x00);
		
		((Buffer) mCommandDataBuffer).position(0);
		mCommandDataBuffer.put(wDataOut);
	}
	
	/**
	 * The data stage is always the whole 4-byte array, whatever length byte was stored.
	 * controlTransfer returns a byte count or a negative value on failure, so zero or more counts
	 * as success.
	 */
	protected boolean sendCommand(UsbDeviceConnection connection, int timeout){
		boolean retVal = false;
		if(mCommandReqBuffer == null){
			retVal = false;
		}else{
			int ret = connection.controlTransfer(
				mCommandReqBuffer.get(0), 
				mCommandReqBuffer.get(1), 
				mCommandReqBuffer.getShort(2), 
				mCommandReqBuffer.getShort(4), 
				mCommandDataBuffer.array(), 
				mCommandDataBuffer.array().length, 
				timeout);
			
			if(ret >= 0)
				retVal = true;
			else
				retVal = false;
		}
		
		return retVal;
	}
	
	protected boolean sendCommand(UsbDeviceConnection connection){
		return this.sendCommand(connection, TIMEOUT_DEFAULT);	
	}
	
	
    /**
     * Returns the buffer itself, whose array controlTransfer used. A reply from a device-to-host
     * request is therefore read from here.
     */
    protected ByteBuffer getCommandData(){
    	return mCommandDataBuffer;
    }
	
	/**
	 * Writes from the start of the bulk buffer. Data larger than the buffer throws
	 * BufferOverflowException, and bytes past data.length keep their old contents.
	 */
	protected void setBulkData(byte[] data){
		((Buffer) mBulkBuffer).position(0);
		mBulkBuffer.put(data);
	}
	
	/**
	 * Transfers the full backing array, not just the bytes staged by setBulkData.
	 */
	protected boolean sendBulk(UsbDeviceConnection connection, UsbEndpoint endpoint, int timeout){
		boolean retVal = false;
		if(mBulkBuffer == null){
			retVal = false;
		}else{
			int ret = connection.bulkTransfer(endpoint, mBulkBuffer.array(), mBulkBuffer.array().length, timeout);

			if(ret >= 0)
				retVal = true;
			else
				retVal = false;
		}
		
		return retVal;		
	}
	
	protected boolean sendBulk(UsbDeviceConnection connection, UsbEndpoint endpoint){
		return this.sendBulk(connection, endpoint, TIMEOUT_DEFAULT);
	}
	
	/**
	 * Tags the request with this message so that, once requestWait returns the request,
	 * getClientData leads back to the buffer the data was queued on.
	 */
	protected boolean sendBulkQueue(UsbRequest request, int length){
		request.setClientData(this);
		return request.queue(mBulkBuffer, length);
	}
	
	/**
	 * Queues BULK_VAL_LEN bytes even when the instance was built with a different bulk size.
	 */
	protected boolean sendBulkQueue(UsbRequest request){
		request.setClientData(this);
		return request.queue(mBulkBuffer, BULK_VAL_LEN);
	}

	/**
	 * Returns the backing array itself, not a copy.
	 */
	protected byte[] getBulkData(){
		return mBulkBuffer.array();
	}
}
