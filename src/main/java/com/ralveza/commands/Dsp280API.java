/*
 * Builds byte command frames for a customer display and sends them with the write and read methods
 * inherited from Dsp220API. Each display command starts with 0x02, then a group byte and an
 * opcode. Text and file-name payloads end with a 0x00 byte. Most methods make one write and report
 * success as write returning 0. Picture upload is the longest exchange: it scales and serializes a
 * bitmap, sends a name, size and CRC header, waits for an OK reply, streams 256-byte packets, then
 * compares the CRC the device echoes back, reporting progress and error codes to an optional
 * UploadListener.
 */
package com.ralveza.commands;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.ralveza.utils.ByteUtils;
import com.ralveza.utils.CRC16X;
import com.ralveza.utils.ImageUtils;
import com.ralveza.utils.LogUtils;

import java.io.UnsupportedEncodingException;

/**
 * Adds LCD-specific commands (styles, pictures, QR codes, colour text, picture upload) on top of
 * the frame transport of Dsp220API.
 */
public class Dsp280API extends Dsp220API {
    private static final String TAG = "";

    /**
     * Optional upload progress callback; every notification checks for null first, so leaving it
     * unset just skips the callbacks.
     */
    private UploadListener mUploadListener;

    /**
     * All port and transport setup is delegated to the parent constructor.
     */
    public Dsp280API(Context context) {
        super(context);
    }

    /**
     * 获取固件版本号
     *
     * @return 返回固件版本号，获取失败返回0
     */
    public int DSP_GetFirmwareVersion_LCD() {
        byte sendData[] = {};
        byte receiveData[] = new byte[1];

        int result = write(sendData, 0, 4, 100);
        if (result == 0) {
            // One reply byte is read with a 200 ms timeout. The byte is returned as a signed value
            // widened to int, so 0 is returned both for a reply of 0x00 and for any write or read
            // failure.
            int recvLength = read(receiveData, 0, 1, 200, false, (byte) 0x00);
            if (recvLength > 0) {
                LogUtils.i(TAG, ByteUtils.bytesToAscii(receiveData));
                return receiveData[0];
            }
        }
        return 0;
    }

    /**
     * 切换当前风格，并存储为上电显示风格
     *
     * @param default_style - 待切换风格索引
     * @return true - 切换成功，false - 切换失败
     */
    public boolean DSP_SetDefaultStyle(int default_style) {
        // Formatting the value as hex and parsing it back as base 16 returns the same number for
        // non-negative input (for example 3 gives "3" and then 3). The byte cast below then keeps
        // only the low 8 bits.
        default_style = Integer.parseInt(Integer.toHexString(default_style), 16);
        // Opcode 0x07 switches to the style and stores it as the power-on style, while
        // DSP_SwitchStyle uses 0x00 for a switch that is not stored.
        byte sendData[] = new byte[]{0x02,
                0x08,
                0x07,
                (byte) default_style
        };

        int result = write(sendData, 0, 4, 100);
        return result == 0;
    }

    /**
     * 切换风格，不存储
     *
     * @param temp_style - 待切换风格索引
     * @return true - 切换成功，false - 切换失败
     */
    public boolean DSP_SwitchStyle(int temp_style) {
        temp_style = Integer.parseInt(Integer.toHexString(temp_style), 16);
        byte sendData[] = new byte[]{0x02,
                0x08,
                0x00,
                (byte) temp_style
        };

        int result = write(sendData, 0, 4, 100);
        return result == 0;
    }

    /**
     * 显示图片
     *
     * @param picName - 图片文件名
     * @param xPosition - x轴位置
     * @param yPosition - y轴位置
     * @param attribute - 显示属性 0~1
     * @return true - 成功，false - 失败
     */
    public boolean DSP_ShowPicture(String picName, int xPosition, int yPosition, int attribute) {
        // Attribute is clamped into the documented range 0..1, so any value of 2 or more is sent
        // as 1.
        if (attribute < 0) {
            attribute = 0;
        }
        if (attribute > 0x01) {
            attribute = 0x01;
        }

        byte data[] = {};
        try {
            // If the ASCII encoding is unavailable, data stays empty and the frame carries no
            // name, only the terminator.
            data = picName.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte x[] = ByteUtils.intToBytes2(xPosition);
        byte y[] = ByteUtils.intToBytes2(yPosition);
        // The 8 header bytes (start, group, opcode, attribute, two x bytes, two y bytes), the name
        // and a trailing 0x00. For example, "a.bmp" gives a 14-byte frame.
        int length = 9 + data.length;
        byte sendData[] = new byte[length];

        sendData[0] = 0x02;
        sendData[1] = 0x08;
        sendData[2] = 0x06;
        sendData[3] = (byte) attribute;
        sendData[4] = x[0];
        sendData[5] = x[1];
        sendData[6] = y[0];
        sendData[7] = y[1];
        System.arraycopy(data, 0, sendData, 8, data.length);
        sendData[(data.length + 8)] = 0x00;

        int result = write(sendData, 0, length, 100);

        return result == 0;
    }

    /**
     * 显示二维码
     *
     * @param text - 文本
     * @param size - 二维码大小 15~255
     * @param x - x轴位置
     * @param y - y轴位置
     * @return true - 成功，false - 失败
     */
    public boolean DSP_ShowQrCode(String text, int size, int x, int y) {
        byte data[] = null;

        try {
            data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Size is clamped to 15..255 so it fits the single unsigned size byte; 300 is sent as
        // 0xFF.
        if (size < 15) {
            size = 15;
        }
        if (size > 255) {
            size = 255;
        }

        int code_size = Integer.parseInt(Integer.toHexString(size), 16);
        byte x_p[] = ByteUtils.intToBytes2(x);
        byte y_p[] = ByteUtils.intToBytes2(y);
        // There are 9 header bytes, the UTF-8 payload and a 0x00 terminator, so multibyte
        // characters make the frame longer than the character count.
        int length = 10 + data.length;
        byte sendData[] = new byte[length];

        sendData[0] = 0x02;
        sendData[1] = 0x08;
        sendData[2] = 0x06;
        // Subtype 0x20 under opcode 0x06 selects QR drawing, while DSP_ShowText uses 0x10 under
        // the same opcode for plain text.
        sendData[3] = 0x20;
        sendData[4] = (byte) code_size;
        sendData[5] = x_p[0];
        sendData[6] = x_p[1];
        sendData[7] = y_p[0];
        sendData[8] = y_p[1];
        System.arraycopy(data, 0, sendData, 9, data.length);
        sendData[(data.length + 9)] = 0x00;
        int result = write(sendData, 0, sendData.length, 100);
        return result == 0;
    }

    /**
     * 显示文本
     *
     * @param text - 文本
     * @param size - 字体大小
     * @param x - x轴位置
     * @param y - y轴位置
     * @return true - 成功，false - 失败
     */
    private boolean DSP_ShowText(String text, int size, int x, int y) {
        byte data[] = null;

        try {
            data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        size = Integer.parseInt(Integer.toHexString(size), 16);
        byte x_p[] = ByteUtils.intToBytes2(x);
        byte y_p[] = ByteUtils.intToBytes2(y);
        int length = 10 + data.length;
        byte sendData[] = new byte[length];

        sendData[0] = 0x02;
        sendData[1] = 0x08;
        sendData[2] = 0x06;
        sendData[3] = 0x10;
        sendData[4] = (byte) size;
        sendData[5] = x_p[0];
        sendData[6] = x_p[1];
        sendData[7] = y_p[0];
        sendData[8] = y_p[1];
        System.arraycopy(data, 0, sendData, 9, data.length);
        sendData[(data.length + 9)] = 0x00;
        int result = write(sendData, 0, sendData.length, 100);
        return result == 0;
    }

    /**
     * 显示彩色文本
     *
     * @param text - 文本
     * @param size - 字体大小
     * @param style - 字体样式
     * @param x - x轴位置
     * @param y - y轴位置
     * @param color - 颜色 RGB888
     * @return true - 成功，false - 失败
     */
    public boolean DSP_ShowColorText(String text, int size, int style, int x, int y, int color) {
        byte data[] = null;

        try {
            data = text.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Colour is split from RGB888 into three bytes; for example 0xFF8000 gives r=255, g=128,
        // b=0, placed at offsets 9 to 11 after size, style and position.
        byte xP[] = ByteUtils.intToBytes2(x);
        byte yP[] = ByteUtils.intToBytes2(y);
        //color
        int r = (color & 0xFF0000) >> 16;
        int g = (color & 0xFF00) >> 8;
        int b = color & 0xFF;
        // The frame is 12 header bytes plus the text and a terminating 0x00.
        int length = 13 + data.length;
        byte sendData[] = new byte[length];

        sendData[0] = 0x02;
        sendData[1] = 0x08;
        sendData[2] = 0x09;
        sendData[3] = (byte) Integer.parseInt(Integer.toHexString(size), 16);
        sendData[4] = (byte) Integer.parseInt(Integer.toHexString(style), 16);
        sendData[5] = xP[0];
        sendData[6] = xP[1];
        sendData[7] = yP[0];
        sendData[8] = yP[1];
        sendData[9] = (byte) r;
        sendData[10] = (byte) g;
        sendData[11] = (byte) b;
        System.arraycopy(data, 0, sendData, 12, data.length);
        sendData[data.length + 12] = 0x00;

        int result = write(sendData, 0, sendData.length, 100);
        return result == 0;
    }

    /**
     * 删除图片
     *
     * @param pictureName - 图片文件名
     * @return true - 成功，false - 失败
     */
    private boolean DSP_DeletePicture(String pictureName) {
        // Frame is 0x02 0x07 0x05 0x04, then the name and a 0x00 terminator, so length is 5 plus
        // the name bytes.
        byte data[] = ByteUtils.stringToBytes(pictureName);
        int length = 5 + data.length;
        byte sendData[] = new byte[length];

        sendData[0] = 0x02;
        sendData[1] = 0x07;
        sendData[2] = 0x05;
        sendData[3] = 0x04;
        System.arraycopy(data, 0, sendData, 4, data.length);
        sendData[(data.length + 4)] = 0x00;
        int result = write(sendData, 0, sendData.length, 100);
        return result == 0;
    }

    //图片上传 超时时间
    private static final int UP_TIMEOUT = 200;   //启动上传时，命令操作的超时时间
    private static final int POST_TIMEOUT = 100; //数据发送，命令操作的超时时间
    private static final int PACKET_SIZE = 256;  // 数据包大小

    /**
     * 上传图片
     *
     * @param fileName - 文件名
     * @param filePath - 文件路径
     * @param width - 宽度
     * @param height - 高度
     * @return 结果
     */
    public synchronized int DSP_UploadPicture(String fileName, String filePath, int width, int height) {
        // Synchronized so that only one upload on this instance drives the port at a time. Return
        // codes are 0 on success, -1 when the header write or handshake fails, -2 when the image
        // is empty or a packet write fails, and -3 when the CRC reply cannot be read or does not
        // match. The listener receives the same code together with the current percent.
        LogUtils.i(TAG, serialPort + " **上传图片到客显 FileName:" + fileName + " FilePath:" + filePath + " Width:" + width + " Height:" + height);
        //加载图片
        Bitmap orgBitmap = BitmapFactory.decodeFile(filePath);
        //按要求尺寸缩放
        Bitmap newBitmap = ImageUtils.scaleImageTo(orgBitmap, width, height);
        //转换byte格式
        byte[] bitmapByte = ImageUtils.bitmapToByte(newBitmap);
        //最终的图片大小
        int FileSize = bitmapByte.length;
        // An empty serialized image is rejected before anything is sent to the device.
        if (FileSize == 0) {
            //通知上传
            if (mUploadListener != null) {
                mUploadListener.onUpload(0, -2);
            }
            LogUtils.e(TAG, "  上传文件 加载文件失败");
            return -2;
        }

        //计算CRC
        int CRC = CRC16X.crc_16_CCITT_False(bitmapByte, bitmapByte.length);

        LogUtils.i(TAG, serialPort + " 图片 OrgWidth:" + orgBitmap.getWidth() + " OrgHeight:" + orgBitmap.getHeight() + " NewWidth:" + newBitmap.getWidth() + " NewHeight:" + newBitmap.getHeight());
        LogUtils.i(TAG, serialPort + " 图片 FileSize:" + FileSize + "" + CRC);

        try {
            // The CRC computed above is CRC-16/CCITT-FALSE over the whole byte array. The device
            // checks the data against this value at the end.
            SystemClock.sleep(100); //打开文件前，有一个短暂延时
            //1、启动上传
            byte[] sendeData = {};
            //文件名,大小,CRC16
            String sFileName = fileName + ",";
            // Header is ASCII text of the form name,size,crc followed by a line feed, for example
            // "logo.bmp,600,12345\n" for a 600-byte image.
            String sFileSize = sFileName + String.valueOf(FileSize);

            String sCRC = sFileSize + ",";
            sCRC += String.valueOf(CRC);

            sCRC += '\n';

            byte[] sendData = null;
            try {
                sendData = sCRC.getBytes("ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            LogUtils.i(TAG, serialPort + "  上传文件 打开文件");
            //2、打开库文件
            clearbuffer();
            // Three bytes are enough for the expected "OK" reply and one more byte.
            byte[] recvBuffer = new byte[3];
            byte[] sendFile = ByteUtils.byteMerger(sendeData, sendData);
            // The header write uses the longer UP_TIMEOUT; the packet writes below use
            // POST_TIMEOUT.
            int writeSum = write(sendFile, 0, sendFile.length, UP_TIMEOUT);

            if (writeSum != 0) {
                //通知上传
                if (mUploadListener != null) {
                    mUploadListener.onUpload(0, -1);
                }
                return -1;
            }

            int len = read(recvBuffer, 0, 3, UP_TIMEOUT, false, (byte) 0x00);

            if (len < 0) {
                //通知上传
                if (mUploadListener != null) {
                    mUploadListener.onUpload(0, -1);
                }
                return -1;
            }


            // 0x4F 0x4B are ASCII 'O' and 'K'. Any other reply aborts with -1 before any image
            // data is sent.
            if (recvBuffer[0] == 0x4F && recvBuffer[1] == 0x4B) {
                LogUtils.i(TAG, serialPort + "  打开文件成功");
                //通知上传
                if (mUploadListener != null) {
                    mUploadListener.onUpload(0, 0);
                }
            } else {
                LogUtils.i(TAG, serialPort + "  打开文件失败");
                //通知上传
                if (mUploadListener != null) {
                    mUploadListener.onUpload(0, -1);
                }
                return -1;
            }

            int uploadPosition = 0;
            int uploadPercent = 0;
            //上传数据
            while (true) {
                // Remaining bytes decide termination: a 600-byte image is sent as packets of 256,
                // 256 and 88 bytes.
                int subSize = FileSize - uploadPosition;

                if (subSize <= 0) {
                    break;
                }

                int head = PACKET_SIZE;
                byte[] body = new byte[head];

                // Only the final packet is shorter than PACKET_SIZE, so the copy below never reads
                // past the end of bitmapByte.
                if (subSize < PACKET_SIZE) {
                    body = new byte[subSize];
                }


                //发送数据包
                System.arraycopy(bitmapByte, uploadPosition, body, 0, body.length);

                LogUtils.i(TAG, serialPort + "" + ByteUtils.bytesToHexString(body));

                // Any failed packet write stops the upload at once with the last reported percent
                // and -2, with no retry.
                writeSum = write(body, 0, body.length, POST_TIMEOUT);

                if (writeSum != 0) {
                    LogUtils.e(TAG, serialPort + "");

                    //通知
                    if (mUploadListener != null) {
                        mUploadListener.onUpload(uploadPercent, -2);
                    }

                    return -2;
                }

                recvBuffer = new byte[20];
                // The CRC check runs only after the packet that reaches the end of the data.
                if (uploadPosition + body.length >= FileSize) { // the last packet is sent
                    //读设备返回的CRC
                    SystemClock.sleep(500);
                    // After a 500 ms pause, up to 20 bytes are read with a 500 ms timeout, passing
                    // 0x0A as the terminator byte, so the device is expected to answer with a line
                    // of text.
                    len = read(recvBuffer, 0, 20, 500, true, (byte) 0x0A);

                    if (len < 0) {
                        //通知上传
                        if (mUploadListener != null) {
                            mUploadListener.onUpload(uploadPercent, -3);
                        }
                        return -3;
                    }

                    //确认CRC
                    try {
                        String Ss;
                        // The last byte read, expected to be the line feed, is dropped. The rest
                        // is compared as decimal text with the locally computed CRC.
                        Ss = ByteUtils.bytesToAscii(ByteUtils.copy(recvBuffer, 0, len - 1));

                        //检测上传包是否有丢包
                        if (!Ss.equals(String.valueOf(CRC))) {
                            LogUtils.e(TAG, serialPort + " 上传失败 CRC错误: 上位机:" + CRC + "" + Ss);

                            //通知
                            if (mUploadListener != null) {
                                mUploadListener.onUpload(uploadPercent, -3);
                            }

                            return -3;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, serialPort + " 上传失败，读CRC错误: " + e.toString());

                        //通知
                        if (mUploadListener != null) {
                            mUploadListener.onUpload(uploadPercent, -3);
                        }

                        return -3;
                    }
                }

                // Position always advances by a full PACKET_SIZE, so after the short last packet
                // it overshoots the file size; the loop still ends because the remaining size
                // becomes negative.
                uploadPosition += PACKET_SIZE;

                // Percent is derived from the position; for 600 bytes it goes 42, 85, then 768/600
                // gives 128, which is clamped to 100.
                uploadPercent = (int) (uploadPosition * 1.0 / FileSize * 100 );

                if (uploadPercent > 100) {
                    uploadPercent = 100;
                }


                //通知上传
                if (mUploadListener != null) {
                    mUploadListener.onUpload(uploadPercent, 0);
                }

                // A 10 ms pause separates consecutive packets.
                SystemClock.sleep(10);
            }
        } finally {
            // The one-second pause runs on every exit after the header is built, including the
            // early error returns.
            SystemClock.sleep(1000);
        }

        LogUtils.i(TAG, serialPort + "");
        // The port buffer is cleared after a successful upload, as it was before the header was
        // sent.
        clearbuffer();

        return 0;
    }

    /**
     * Replaces any earlier listener; passing null turns progress callbacks off.
     */
    public void setUploadListener(UploadListener uploadListener) {
        this.mUploadListener = uploadListener;
    }

    /**
     * Callback for DSP_UploadPicture: percent is 0 to 100, and errorCode is 0 for progress or
     * success, or -1, -2 or -3, matching the method's return codes.
     */
    public interface UploadListener {
        /**
         * 上传回调
         *
         * @param percent:当前进度
         * @param errorCode:        错误码，0：成功
         */
        void onUpload(int percent, int errorCode);


    }

}
