/*
 * Builds command packets for a character display and pushes them through the inherited write call,
 * treating a return of 0 as success and anything else as failure. Text methods first turn the
 * string into bytes, either with a named charset or character by character through
 * CharsetMap.cp866Map. They then wrap those bytes in a command prefix and sometimes a terminator.
 * Numeric settings are packed into a single parameter byte after a two-byte prefix. The two query
 * methods write a request and then read the reply with the inherited read, and the private upload
 * routine streams a file in 256-byte blocks.
 */
package com.ralveza.commands;

import android.content.Context;

import com.ralveza.utils.ByteUtils;
import com.ralveza.utils.CharsetMap;
import com.ralveza.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Dsp220API extends LedAPI {
    private static final String TAG = "";

    public Dsp220API(Context context){
        super(context);
    }

    /**
     * In the charset branch, getBytes(charset) is used. An unknown charset name throws
     * UnsupportedEncodingException, an IOException, which is caught here and gives false.
     */
    public boolean DSP_Dispay(String _str, String _charset){
        boolean result = false;
        try {
            byte[] buffer = null;
            if(_charset.equalsIgnoreCase("")){
                buffer = new byte[_str.length()];
                char ch;
                for (int i =0 ;i<_str.length(); i++){
                    ch = _str.charAt(i);
                    // Each char is looked up as a one-character string. A char with no map entry,
                    // such as 'A', falls back to the first byte of its platform default encoding.
                    // Either way the output has exactly one byte per char, so a char that encodes
                    // to several bytes keeps only the first.
                    if(CharsetMap.cp866Map.containsKey(String.valueOf(ch))){
                        buffer[i]=CharsetMap.cp866Map.get(String.valueOf(ch));
                    }else{
                        buffer[i]=String.valueOf(ch).getBytes()[0];
                    }
                }
            }else{
                buffer = _str.getBytes(_charset);
            }
            // The text is written bare, with no prefix or terminator.
            int ret = this.write(buffer, 0, buffer.length, 100);
            result = ret==0?true:false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DSP_Dispay_At(String _str, String _charset,int _x,int _y){
        boolean result = false;
        try {
            byte[] tempBuf = null;
            if(_charset.equalsIgnoreCase("")){
                tempBuf = new byte[_str.length()];
                char ch;
                for (int i =0 ;i<_str.length(); i++){
                    ch = _str.charAt(i);
                    if(CharsetMap.cp866Map.containsKey(String.valueOf(ch))){
                        tempBuf[i]=CharsetMap.cp866Map.get(String.valueOf(ch));
                    }else{
                        tempBuf[i]=String.valueOf(ch).getBytes()[0];
                    }
                }
            }else{
                tempBuf = _str.getBytes(_charset);
            }

            // Packet is 0x1f 0x24, then y, then x, then the text, four bytes longer than the text.
            // For example, "OK" at x=3, y=1 gives 1f 24 01 03 'O' 'K'.
            byte[] buffer = new byte[tempBuf.length + 4];
            buffer[0] = 0x1f;
            buffer[1] = 0x24;
            // The toHexString/parseInt round trip returns a non-negative int unchanged, and the
            // cast keeps its low 8 bits: 20 becomes 0x14 and 300 becomes 0x2C. A negative int
            // gives an eight-digit hex string that parseInt rejects with NumberFormatException.
            // That exception is not an IOException, so it passes the catch below. The same packing
            // is used by every numeric setter in this class.
            buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_y), 16);
            buffer[3] = (byte)Integer.parseInt(Integer.toHexString(_x), 16);

            for (int i =0 ;i<tempBuf.length; i++){
                buffer[i + 4] = tempBuf[i];
            }

            int ret = this.write(buffer, 0, buffer.length, 100);
            result = ret==0?true:false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DSP_Dispay_UpperLineScroll(String _str, String _charset){
        boolean result = false;
        try {
            byte[] tempBuf = null;
            if(_charset.equalsIgnoreCase("")){
                tempBuf = new byte[_str.length()];
                char ch;
                for (int i =0 ;i<_str.length(); i++){
                    ch = _str.charAt(i);
                    if(CharsetMap.cp866Map.containsKey(String.valueOf(ch))){
                        tempBuf[i]=CharsetMap.cp866Map.get(String.valueOf(ch));
                    }else{
                        tempBuf[i]=String.valueOf(ch).getBytes()[0];
                    }
                }
            }else{
                tempBuf = _str.getBytes(_charset);
            }

            // Three prefix bytes, then the text, then 0x0d, so the array is the text length plus
            // 4. For example, "HI" gives 1b 51 44 'H' 'I' 0d.
            byte[] buffer = new byte[tempBuf.length + 4];
            buffer[0] = 0x1b;
            buffer[1] = 0x51;
            buffer[2] = 0x44;

            for (int i =0 ;i<tempBuf.length; i++){
                buffer[i + 3] = tempBuf[i];
            }

            buffer[tempBuf.length + 3] = 0x0d;

            int ret = this.write(buffer, 0, buffer.length, 100);
            result = ret==0?true:false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DSP_MoveCursorLeft(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorRight(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorUp(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 2, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorDown(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorHome(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorEndLeft(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorEndRight(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 2, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursorEnd(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 2, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_MoveCursor(int _x, int _y){
        boolean result = true;

        // Packed as in DSP_Dispay_At and placed y first, giving the same 0x1f 0x24 prefix as that
        // method but with no text after it.
        byte xValue = (byte)Integer.parseInt(Integer.toHexString(_x), 16);
        byte yValue = (byte)Integer.parseInt(Integer.toHexString(_y), 16);

        byte[] buffer = new byte[4];
        buffer[0] = 0x1f;
        buffer[1] = 0x24;
        buffer[2] = yValue;
        buffer[3] = xValue;

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_Init(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 2, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_ClearScreen(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_ClearLine(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 1, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetWelMessage_1(String _str, String _charset){
        boolean result = false;
        try {
            _str = String.format("" , _str);

            byte[] tempBuf = null;
            if(_charset.equalsIgnoreCase("")){
                tempBuf = new byte[20];
                char ch;
                // The per-character branch reads exactly 20 chars, so the formatted string must be
                // at least 20 long. Otherwise charAt throws StringIndexOutOfBoundsException, which
                // the IOException catch does not take. The charset branch keeps the whole string.
                for (int i =0 ;i<20; i++){
                    ch = _str.charAt(i);
                    if(CharsetMap.cp866Map.containsKey(String.valueOf(ch))){
                        tempBuf[i]=CharsetMap.cp866Map.get(String.valueOf(ch));
                    }else{
                        tempBuf[i]=String.valueOf(ch).getBytes()[0];
                    }
                }
            }else{
                tempBuf = _str.getBytes(_charset);
            }

            // Packet is 02 07 16 06, then the text, then a 0x00 terminator. Twenty text bytes
            // therefore make a 25-byte write.
            byte[] buffer = new byte[tempBuf.length + 5];
            buffer[0] = 0x02;
            buffer[1] = 0x07;
            buffer[2] = 0x16;
            buffer[3] = 0x06;

            for (int i =0 ;i<tempBuf.length; i++){
                buffer[i + 4] = tempBuf[i];
            }

            buffer[tempBuf.length + 4] = 0x00;

            int ret = this.write(buffer, 0, buffer.length, 100);
            result = ret==0?true:false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DSP_SetWelMessage_2(String _str, String _charset){
        boolean result = false;
        try {
            _str = String.format("" , _str);

            byte[] tempBuf = null;
            if(_charset.equalsIgnoreCase("")){
                // Same layout as DSP_SetWelMessage_1 except 0x07 as the fourth byte and 60 chars
                // in the per-character branch, giving 65 bytes in all.
                tempBuf = new byte[60];
                char ch;
                for (int i =0 ;i<60; i++){
                    ch = _str.charAt(i);
                    if(CharsetMap.cp866Map.containsKey(String.valueOf(ch))){
                        tempBuf[i]=CharsetMap.cp866Map.get(String.valueOf(ch));
                    }else{
                        tempBuf[i]=String.valueOf(ch).getBytes()[0];
                    }
                }
            }else{
                tempBuf = _str.getBytes(_charset);
            }

            byte[] buffer = new byte[tempBuf.length + 5];
            buffer[0] = 0x02;
            buffer[1] = 0x07;
            buffer[2] = 0x16;
            buffer[3] = 0x07;

            for (int i =0 ;i<tempBuf.length; i++){
                buffer[i + 4] = tempBuf[i];
            }

            buffer[tempBuf.length + 4] = 0x00;

            int ret = this.write(buffer, 0, buffer.length, 100);
            result = ret==0?true:false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean DSP_SetWelMessage_2_Scroll(boolean _scroll){
        boolean result = true;

        byte scrollType = 0;
        if(_scroll)
            scrollType = 0x00;		//ENABLE
        else
            scrollType = 0x02;		//DISABLE

        // Enabled gives 0x04 and disabled gives 0x04|0x02 = 0x06.
        byte configVal = (byte)(0x04 | scrollType);

        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 5, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetCommandSet(int _index){
        boolean result = true;

        // Adding to '0' maps 0..9 onto the ASCII digits 0x30..0x39, so 3 is sent as 0x33. An index
        // of 10 goes past the digits to 0x3A.
        int commandVal = '0' + _index;

        byte[] buffer = new byte[3];
        buffer[0] = 0x02;
        buffer[1] = 0x43;
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(commandVal), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetCharset(int _index){
        boolean result = true;

        byte[] buffer = new byte[3];
        buffer[0] = 0x02;
        buffer[1] = 0x05;
        // The parameter byte follows the 02 05 prefix.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_index), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_ChangeCharset(int _index){
        boolean result = true;

        byte[] buffer = new byte[3];
        buffer[0] = 0x1b;
        buffer[1] = 0x52;
        // Same shape as DSP_SetCharset but with the 1b 52 prefix.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_index), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetCodepage(int _index){
        boolean result = true;

        byte[] buffer = new byte[3];
        buffer[0] = 0x02;
        buffer[1] = 0x06;
        // Same shape as DSP_SetCharset but with the 02 06 prefix.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_index), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_ChangeCodepage(int _index){
        boolean result = true;

        byte[] buffer = new byte[3];
        buffer[0] = 0x1b;
        buffer[1] = 0x74;
        // Same shape as DSP_SetCharset but with the 1b 74 prefix.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_index), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetBlink(int _value){
        boolean result = true;

        byte[] buffer = new byte[3];
        buffer[0] = 0x1f;
        buffer[1] = 0x45;
        // The upload routine calls this with 30 while it shows its completion text and with 0
        // afterwards.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(_value), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_Restart(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 4, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_Restore(){
        boolean result = true;
        byte[] buffer = new byte[0];

        int ret = this.write(buffer, 0, 5, 100);
        result = ret==0?true:false;

        return result;
    }

    /**
     * Reads the whole file into memory, then in mode 0 or 1 sends it in fixed 256-byte blocks. Any
     * other mode returns false without writing, as does a path that is missing, unreadable or not
     * a regular file.
     */
    private boolean DSP_UploadChars(String _filePath, int _uploadMode){
        boolean result = false;

        File binFile = null;
        try{
            binFile = new File(_filePath);
        }catch(Exception e){
            e.printStackTrace();
            result = false;
            return result;
        }

        if(!binFile.exists() || !binFile.isFile() || !binFile.canRead())
            return result;

        /*----------------------------------------*
         *	Read BIN file data					  *
         *----------------------------------------*/
        byte[] binData = null;
        // The file is read in 1024-byte chunks until read returns 0 or less. If reading throws,
        // the trace is printed and binData stays null, and the block loop below then throws
        // NullPointerException.
        try{
            FileInputStream fis = new FileInputStream(binFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = 0;
            while((len = fis.read(b)) > 0){
                bos.write(b, 0, len);
            }

            binData = bos.toByteArray();

            fis.close();
            bos.flush();
            bos.close();
        }catch(Exception e){
            e.printStackTrace();
        }


        /*----------------------------------------*
         *	Write uploading data				  *
         *----------------------------------------*/
        if(_uploadMode == 0 || _uploadMode == 1){
            this.write(new byte[0], 0, 5, 100);

            this.write(new byte[0], 0, 3, 100);

            if(_uploadMode == 0){
                int ret = 0;
                byte[] sendData;

                boolean writeResult = false;

                DSP_ClearLine();
                DSP_Dispay("Downloading","ASCII");
                sendData = new byte[256 + 4];
                sendData[0] = 0x1b;
                sendData[1] = 0x53;
                sendData[2] = 0x02;

                // Mode 0 sends 1536/256 = 6 blocks. Each block is 1b 53 02, a block number from 1
                // to 6, and 256 file bytes, 260 bytes per write. The file must hold at least 1536
                // bytes, otherwise the binData index throws ArrayIndexOutOfBoundsException.
                for(int i=0; i<(int)1536 / 256; i++){
                    sendData[3] = (byte)(i + 1);

                    for(int j=0; j<256; j++){
                        sendData[j+4] = binData[(i*256)+j];
                    }

                    ret = this.write(sendData, 0, sendData.length, 100);

                    // writeResult is overwritten by every block, so the method's result reflects
                    // only the last block's write.
                    if(ret == 0)
                        writeResult = true;
                    else
                        writeResult = false;

                    // An empty counting loop used as a delay between blocks. How long it takes
                    // depends on the processor and runtime.
                    for(int j=0; j<400000000; j++);
                }

                DSP_ClearScreen();
                DSP_Dispay("Download Complete!","ASCII");
                // Blinks the display while the completion text shows, waits on another counting
                // loop, then stops the blink and re-initialises.
                DSP_SetBlink(30);
                for(int j=0; j<300000000; j++);

                DSP_SetBlink(0);
                DSP_Init();

                if(writeResult){
                    result = true;
                }
            }else{
                int ret = 0;
                byte[] sendData;

                boolean writeResult = false;

                DSP_ClearScreen();
                DSP_Dispay("Downloading","ASCII");
                sendData = new byte[256 + 4];
                sendData[0] = 0x1b;
                sendData[1] = 0x53;
                sendData[2] = 0x03;

                // Mode 1 sends 2048/256 = 8 blocks with 0x03 as the third byte, so the file must
                // hold at least 2048 bytes.
                for(int i=0; i<(int)2048 / 256; i++){
                    sendData[3] = (byte)(i + 1);

                    for(int j=0; j<256; j++){
                        sendData[j+4] = binData[(i*256)+j];
                    }

                    ret = this.write(sendData, 0, sendData.length, 100);

                    if(ret == 0)
                        writeResult = true;
                    else
                        writeResult = false;

                    for(int j=0; j<400000000; j++);
                }

                DSP_ClearScreen();
                DSP_Dispay("Download Complete!","ASCII");
                DSP_SetBlink(30);
                for(int j=0; j<300000000; j++);

                DSP_SetBlink(0);
                DSP_Init();

                if(writeResult){
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean DSP_SetBrightness(int _value){
        boolean result = true;

        int brightnessVal = _value;

        byte[] buffer = new byte[3];
        buffer[0] = 0x1f;
        buffer[1] = 0x58;
        // The brightness value is packed into one byte in the same way as the other numeric
        // setters.
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(brightnessVal), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public boolean DSP_SetBaudRate(int _rate){
        boolean result = true;

        // Uses the same '0' offset as DSP_SetCommandSet, so rate 5 is sent as 0x35.
        int baudrateVal = '0' + _rate;

        byte[] buffer = new byte[3];
        buffer[0] = 0x02;
        buffer[1] = 0x42;
        buffer[2] = (byte)Integer.parseInt(Integer.toHexString(baudrateVal), 16);

        int ret = this.write(buffer, 0, buffer.length, 100);
        result = ret==0?true:false;

        return result;
    }

    public String DSP_GetModel(){
        String result = "";

        int ret = -1;
        byte[] responseBuffer = new byte[20];

        // The reply is read only when this request write returns 0.
        ret = this.write(new byte[0], 0, 4, 100);
        if(ret == 0){
            // Accepts up to 20 reply bytes with a 200 timeout. Only a positive count leads on to a
            // result.
            ret = this.read(responseBuffer, 0, 20, 200, true, (byte)0x00);

            if(ret > 0){
                // The reply is copied with ret - 1 as the end argument, logged as hex and as
                // ASCII, and returned as ASCII text. Any failed step returns the initial result.
                byte[] temp = ByteUtils.copy(responseBuffer, 0, ret - 1);
                LogUtils.i(TAG, ByteUtils.bytesToHexString(temp));
                LogUtils.i(TAG, ByteUtils.bytesToAscii(temp));

                return ByteUtils.bytesToAscii(temp);
            }
        }

        return result;
    }

	public int DSP_GetFirmwareVersion_VFD(){
		int result = 0;

		byte[] receiveData = new byte[2];
		// The request is the two bytes 02 0E, and the reply is expected to be two bytes.
		byte[] sendData = {(byte)0x02, (byte)0x0E};

		int ret = this.write(sendData, 0, sendData.length, 100);
		if(ret == 0){
			ret = this.read(receiveData, 0, receiveData.length, 200, false, (byte)0x00);
			if(ret > 0){
				LogUtils.i(TAG, ByteUtils.bytesToHexString(receiveData));

				// The version is the value ByteUtils.bytesToInt builds from the reply, second byte
				// passed first, minus the value it builds from the two request bytes in the same
				// order. If the write or the read fails, 0 is returned.
				result = (ByteUtils.bytesToInt(receiveData[1], receiveData[0]) - ByteUtils.bytesToInt(sendData[1], sendData[0]));
			}
		}

		return result;
	}
}
