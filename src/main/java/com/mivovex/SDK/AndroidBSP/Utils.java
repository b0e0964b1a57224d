/*
 * Static helpers for image and byte data: expanding an 8-bit grayscale frame into a Bitmap,
 * encoding a Bitmap as JPEG, parsing hex text into bytes and logging byte arrays ten bytes to a
 * line.
 */
package com.mivovex.SDK.AndroidBSP;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class Utils {
	/*
	 * Get bitmap with byte array(capture result image)
	 */
	protected static Bitmap getBitmap(byte[] grayImage, int width, int height){
		// Each gray byte becomes four bytes, gray in the three colour channels and 255 in the
		// fourth, so a 2x2 image fills a 16-byte buffer. A grayImage longer than width*height runs
		// past the buffer. A shorter one leaves the remaining pixels all zero.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		ByteBuffer buffer = ByteBuffer.allocate(width * height * 4);
		
		byte[] array = buffer.array();
		
		for(int i=0; i<grayImage.length; i++){
			array[(i*4)]   = grayImage[i];
			array[(i*4)+1] = grayImage[i];
			array[(i*4)+2] = grayImage[i];
			array[(i*4)+3] = (byte) 255;
		}
		
		((Buffer) buffer).position(0);
		
		// copyPixelsFromBuffer reads from the buffer's current position, hence the reset just
		// above.
		result.copyPixelsFromBuffer(buffer);
		
		return result;
	}
	
	/*
	 * Compress bitmap to JPEG byte array
	 */
	protected static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// 100 is the highest JPEG quality setting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		
		return stream.toByteArray();
	}

	/*
	 * Change hex string to bytes array 
	 */
    protected static byte[] hexToByteArray(String hex){
    	byte[] result = null;
    	
    	if(hex != null && hex.length() != 0){
    		// Two characters make one byte, so an odd last character is ignored: "0aF" gives the
    		// single byte 0x0a, and "FF" gives (byte)0xFF, which is -1. Null or empty input
    		// returns null, and a non-hex pair throws NumberFormatException.
    		int byteArrayCount = hex.length() / 2;
    		result = new byte[byteArrayCount];
    		
    		for(int i=0; i<byteArrayCount; i++){
    			int index = i * 2;
    			int value = Integer.parseInt(hex.substring(index, index+2), 16);
    			result[i] = (byte)value;
    		}
    	}
    	
    	return result;
    }

    protected static void printByteArray(String title,String description, byte[] buffers){
        StringBuilder builder = new StringBuilder(buffers.length);
        int i;
        for (i=0; i<buffers.length; i++) {
            // A line break goes before bytes 0, 10, 20 and so on.
            if(i%10==0){
                builder.append("\n"+String.format("", buffers[i]));
            }else{
                builder.append(String.format("", buffers[i]));
            }
        }
        Log.d(title, description + builder.toString());
    }
}
