/*
 * Drives a USB fingerprint scanner over one UsbDeviceConnection. Vendor control requests are
 * framed and sent through the shared UsbScannerMessage. The bulk endpoints found by the
 * constructor carry sensor images, EEPROM bytes, firmware sectors and the packets of function
 * commands. A caller constructs the object, runs initDevice, and calls readEEPROM and an image
 * fetch before restoreWidthHeightSimultaneously, which reads the crop points and the width and
 * height those calls store. Each command rewrites the one message object and reads its reply back
 * from it, so commands have to run one after another.
 */
package com.mivovex.SDK.AndroidBSP;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Only the same package or subclasses can create instances, because the constructor is protected;
 * every method then talks to the device through the endpoints fixed at construction.
 */
public class NScanFM {

    /**
     * Context of application
     */
    Context context;

    /**
     * Connection for Mivovex USB Nscan
     */
    protected UsbDeviceConnection mUsbDeviceConnection;

    /**
     * Bulk OUT endpoint that ioWrite uses; set once in the constructor.
     */
    private final UsbEndpoint mEndpointOut;
    /**
     * Bulk IN endpoint that ioRead uses for all image, EEPROM and reply data.
     */
    private final UsbEndpoint mEndpointIn;
    /**
     * Shared control-request builder; every command overwrites its contents, and reply bytes are
     * read from it right after sendCommand.
     */
    protected UsbScannerMessage message;
    /**
     * 0xC0 as a USB bmRequestType means device-to-host, vendor type, device recipient; every
     * control request here is sent with it.
     */
    private byte CTL_BM_REQUEST_TYPE_IN = (byte) 0xC0;
    /**
     * Request codes that are passed to message.setCommand after the request type.
     */
    private byte CTL_GET_OPTION = (byte) 0xC1;
    private byte CTL_BOARD_INIT = (byte) 0xC2;
    private byte CTL_CMOS_INIT = (byte) 0xC3;
    private byte CTL_SET_LED = (byte) 0xC4;
    private byte CTL_LOAD_SENSOR_EEPROM = (byte) 0xD2;
    private byte CTL_SET_LEDPWM = (byte) 0xD7;
    private byte CTL_GET_LEDPWM = (byte) 0xD8;
    private byte CTL_GET_CIMAGE = (byte) 0xD9;
    private byte CTL_SET_FUNC_COMMAND = (byte) 0xE0;
    private byte CTL_GET_EXTRA_DATA = (byte) 0xE1;

    /**
     * Filled by boardInit as "major.minor" and stays empty until boardInit succeeds.
     */
    private String version = "";
    /**
     * Stay -1 until an image fetch sets them; restoreWidthHeightSimultaneously uses width as the
     * source row stride.
     */
    private int width =  -1;
    private int height =  -1;
    /**
     * Eight halved 16-bit values from readEEPROM, read by restoreWidthHeightSimultaneously as four
     * (x, y) points: (0,1), (2,3), (4,5) and (6,7).
     */
    private int[] cropSizeArr = new int[8];
    /**
     * Bulk read chunk size of 16384 bytes, used for images and for large extra data.
     */
    private int IMG_LEN = 16 * 1024;

    /***
     * USB command
     */

    private byte CMD_GET_VERSION = 0x05;
    private byte CMD_IS_ROOT_MASTER = 0x06;
    private byte CMD_DEVICE_RESET = 0x11;
    private byte CMD_DEVICE_PVERSION = 0x38;        //Get device product version

    private byte CMD_SET_SYSTEM_INFO = 0x20;
    private byte CMD_SET_CAPTURE_TIMEOUT = 0x28;
    private byte CMD_SET_CHECK_SIMILAR_FP_REGISTER = 0x29;
    private byte CMD_GET_SYSTEM_INFO = 0x30;
    private byte SI_USING_MASTER_AUTHENTICATION = 0x00;

    private byte SI_SECURITY_LEVEL = 0x02;
    private byte SI_SECURITY_LEVEL_IDENTIFY  = 0x08;

    private byte SI_LFD_LEVEL = 0x1A;        //Live finger detector level

    private byte SI_TEMPLATE_TYPE = 0x26;        //Get or set template type

    private byte SI_REGISTER_QUALITY  = 0x0B;
    private byte SI_VERIFY_QUALITY = 0x0C;

    /**
     * Command byte that checkSpoofFinger sends; setFuncCommand checks for it in replies to size
     * image data from width and height.
     */
    private byte CMD_GET_IMAGE = 0x43;
    private byte CMD_GET_REC_COUNT = 0x46;
    private byte CMD_GET_MASTER_COUNT = 0x47;
    private byte CMD_GET_CAPTURE_TIMEOUT = 0x48;
    private byte CMD_GET_CHECK_SIMILAR_FP_REGISTER = 0x49;
    private byte CMD_GET_USER_FPREC_COUNT = 0x4E;
    private byte CMD_GET_TPREC_COUNT = 0x4D;
    private byte CMD_GET_FPREC_COUNT = 0x4F;
    private byte CMD_GET_FP_MIN_SAVE = (byte) 0xAC;

    private byte CMD_FP_REGISTER_START = 0x50;
    private byte CMD_FP_REGISTER_END = 0x51;
    private byte CMD_FP_VERIFY = 0x55;
    protected byte CMD_FP_IDENTIFY = 0x56;
    private byte CMD_FP_IDENTIFY_MASTER = 0x57;
    private byte CMD_FP_IDENTIFY_MASTER_END = 0x58;


    private byte CMD_FP_MIN_VERIFY = 0x5C;

    private byte CMD_FP_ADD_START = 0x5E;
    private byte CMD_FP_ADD_END = 0x5F;
    private byte CMD_FP_IDELETE = (byte) 0x9C;
    private byte CMD_IS_REGISTERED_USER = 0x60;
    private byte CMD_GET_PW = 0x6C;
    private byte CMD_PW_VERIFY = 0x6D;
    private byte CMD_PW_ADD = 0x6E;
    private byte CMD_PW_DELETE = 0x6F;
    private byte CMD_DB_DELETE_REC = 0x72;
    private byte CMD_DB_GET_REC = 0x73;
    private byte CMD_DB_GET_FIRSTREC = 0x74;
    private byte CMD_DB_GET_NEXTREC = 0x75;
    private byte CMD_DB_DELETE_ALL = 0x76;
    private byte CMD_DB_VERIFY = 0x78;
    private byte CMD_DB_IDENTIFY = 0x79;
    private byte CMD_DB_IDENTIFY_MASTER = 0x7B;
    private byte CMD_DB_IDENTIFY_MASTER_END = 0x7C;
    private byte CMD_DB_GET_ID_LIST = 0x7D;
    private byte CMD_DB_GET_MASTER_LIST = 0x7E;
    private byte CMD_DEVICE_INITIALIZE = (byte) 0x88;
    private byte CMD_DB_NEW_ADD_REC_EX = (byte) 0xAF;
    protected byte CMD_DB_NEW_ADD_REC = (byte) 0xB0;

    /**
     * Bulk transfer timeouts in milliseconds; the longer one is passed for commands that wait on a
     * finger.
     */
    private final static int TIMEOUT_DEFAULT = 10000;
    private final static int TIMEOUT_FINGER = 30000;

    /**
     * Start byte written into each HeaderPacket.
     */
    static final byte START = 0x02;

    /**
     * Raw sensor frame size: 316 * 412 = 130192 bytes at one byte per pixel.
     */
    static final int RAW_WIDTH = 316;
    static final int RAW_HEIGHT = 412;

    /**
     * Keeps the last bulk OUT and the last bulk IN endpoint of the interface and ignores other
     * transfer types; an interface lacking either one throws IllegalArgumentException.
     */
    protected NScanFM(Context context, UsbDeviceConnection connection, UsbInterface intf) {
        Trace.d("NScanFM");
        this.context = context;
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        mUsbDeviceConnection = connection;
        for (int i=0; i<intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT)
                    epOut = ep;
                else
                    epIn = ep;
            }
        }

        if ((epIn == null || epOut == null)) {
            throw new IllegalArgumentException("not all endpoints found");
        }
        mEndpointOut = epOut;
        mEndpointIn = epIn;
        message = new UsbScannerMessage();
    }

    /**
     * Runs board init, sensor init, LED PWM read and two LED PWM writes in this order; the first
     * failure returns false and skips the remaining steps. The channel numbers come from bytes 0
     * and 2 of the getLedPwm reply.
     */
    protected boolean initDevice(){
        Trace.d("initDevice");
        if(!boardInit()) return false;
        if(!CMOSInit()) return false;
        byte[] led = getLedPwm();
        if(led == null) return false;
        if(!setLedPwm(led[0],(byte) 0x32)) return false;
        if(!setLedPwm(led[2],(byte) 0x1E)) return false;
        return true;
    }

    protected String getVersion(){
        return version;
    }

    /**
     * Initialize Board
     *
     * @return True -&gt; succeed FALSE -&gt; fail
     */
    private boolean boardInit() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_BOARD_INIT, (short) 0, (short) 0);
        boolean result = message.sendCommand(mUsbDeviceConnection);
        if (result == true) {
            byte[] data = message.getCommandData().array();
            // Bytes are masked so that values above 127 print unsigned; for example, reply bytes 1
            // and 4 give "1.4".
            version = (data[0] & 0xff) + "." + (data[1] & 0xff);
        }
        return result;
    } //// BoardInit()

    /**
     * Sends the sensor init request; true only when the control transfer succeeds.
     */
    private boolean CMOSInit() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_CMOS_INIT, (short) 0, (short) 0);
        return message.sendCommand(mUsbDeviceConnection);
    } //// CMOSInit()

    /**
     * Returns null when the request fails; otherwise initDevice reads reply bytes 0 and 2 from the
     * result.
     */
    private byte[] getLedPwm() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_LEDPWM, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        boolean result = message.sendCommand(mUsbDeviceConnection);
        byte[] data = null;
        if (result == true) {
            // The clone is a separate array, so later commands that reuse message cannot change
            // what the caller holds.
            data = message.getCommandData().array().clone();
        }
        return data;
    } //// GetLedPWM()

    /**
     * Succeeds only when the device echoes the same channel in reply byte 1 and the same PWM value
     * in reply byte 2.
     */
    private boolean setLedPwm(byte ch, byte pwm) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LEDPWM, ch, (byte) 0, pwm, (byte) 0);
        boolean result = false;


        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();
            byte Ch = data[1];
            byte Pwm = data[2];
            if (Ch == ch && Pwm == pwm) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    } //// SetLedPWM()

    /**
     * set exposure
     *
     * @param value 0: darkest ~ 2:brightest
     */
    protected void setExposure(int value) {
        // Channel 1 always gets 0x32 and only channel 2 changes (0x0A, 0x1E, 0x37); any other
        // value sends nothing, and the setLedPwm results are discarded.
        switch (value) {
            case 0:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x0A);
                break;
            case 1:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x1E);
                break;
            case 2:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x37);
                break;
        }
    } //// setExposure()

    /**
     * read eeprom and store cropSize
     */
    protected boolean readEEPROM() {
        boolean ret = false;
        // The fifth argument, 0x1C, asks for 28 bytes; those 28 bytes are then read from bulk IN,
        // not from the control reply.
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_LOAD_SENSOR_EEPROM, (byte) 0x00, (byte) 0x00, (byte) 0x1C, (byte) 0x00);
        ret = message.sendCommand(mUsbDeviceConnection);
        if (ret == true) {
            byte[] data = new byte[28];
            ioRead(data);
            // One two-byte little-endian buffer is reused: for each pair, it is filled, rewound,
            // read as a signed short, halved and cleared. For example, bytes 0x40 0x01 give 320,
            // stored as 160.
            ByteBuffer bf = ByteBuffer.allocate(2);
            bf.order(ByteOrder.LITTLE_ENDIAN);

            bf.put(data[12]);
            bf.put(data[13]);
            ((Buffer) bf).position(0);
            // Bytes 12..27 supply all eight values; bytes 0..11 of the EEPROM block are not read.
            cropSizeArr[0] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[14]);
            bf.put(data[15]);
            ((Buffer) bf).position(0);
            cropSizeArr[1] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[16]);
            bf.put(data[17]);
            ((Buffer) bf).position(0);
            cropSizeArr[2] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[18]);
            bf.put(data[19]);
            ((Buffer) bf).position(0);
            cropSizeArr[3] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[20]);
            bf.put(data[21]);
            ((Buffer) bf).position(0);
            cropSizeArr[4] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[22]);
            bf.put(data[23]);
            ((Buffer) bf).position(0);
            cropSizeArr[5] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[24]);
            bf.put(data[25]);
            ((Buffer) bf).position(0);
            cropSizeArr[6] = bf.getShort() / 2;
            ((Buffer) bf).position(0);
            ((Buffer) bf).clear();

            bf.put(data[26]);
            bf.put(data[27]);
            ((Buffer) bf).position(0);
            cropSizeArr[7] = bf.getShort() / 2;
        }
        return ret;
    } //// readEEPROM()

    /**
     * The flag becomes the first value byte, 1 for on and 0 for off.
     */
    protected boolean setLED(boolean flag) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LED, (byte) (flag ? 0x01 : 0x00), (byte) 0x00, (byte) 0x00, (byte) 0x00);
        return message.sendCommand(mUsbDeviceConnection);
    } //// setLED()

    /**
     * A finger counts as present when reply byte 2 is zero; a failed request also returns false.
     */
    protected boolean onTouch() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_OPTION, (byte) 0x00, (byte) 0xFF, (byte) 0x00, (byte) 0x00);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();
            return data[2] == 0;
        } else {
            return false;
        }
    }

    protected byte[] getLFDImage(){
        byte[] fingerImg = null;
        Trace.e("getLFDImage");
        // Unlike getCImage, the frame size here does not come from the reply; the size is fixed at
        // the raw sensor dimensions.
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, (byte) 0xDC, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00);
        if (message.sendCommand(mUsbDeviceConnection)) {
            width = RAW_WIDTH;
            height = RAW_HEIGHT;
            byte[] rawImage = new byte[width * height];
            Arrays.fill(rawImage, (byte) 0xff);
            // 130192 / 16384 gives 7 full chunks (114688 bytes) and a rest of 15504. The final
            // read still uses a full 16384-byte buffer, and only the first 15504 bytes are copied.
            int nRowCount = width * height / IMG_LEN;
            int nRest = width * height % IMG_LEN;
            for (int i = 0; i < nRowCount; i++) {
                byte[] readData = new byte[IMG_LEN];
                ioRead(readData);
                System.arraycopy(readData, 0, rawImage, i * IMG_LEN, IMG_LEN);
            }
            if (nRest != 0) {
                byte[] readData = new byte[IMG_LEN];
                ioRead(readData);
                System.arraycopy(readData, 0, rawImage, nRowCount * IMG_LEN, nRest);
            }
            fingerImg = rawImage;
        } else { 
            Trace.d("Image is null!!!!");
        }
        return fingerImg;

    }

    @Deprecated
    protected byte[] getCImage() {
        byte[] fingerImg = null;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_CIMAGE, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();
            // Reply bytes 2 and 3 give width and height in units of 8 pixels; for example, 40 and
            // 52 give 320 x 416 = 133120 bytes.
            width = data[2] * 8;
            height = data[3] * 8;
            Trace.d("width:" + width + " height:" + height);
            // The returned array is always 1920 * 1080 bytes; only the first width * height bytes
            // come from the device, and the rest keep 0xFF.
            byte[] rawImage = new byte[1920 * 1080];
            Arrays.fill(rawImage, (byte) 0xff);

            int nRowCount = width * height / IMG_LEN;
            int nRest = width * height % IMG_LEN;
            for (int i = 0; i < nRowCount; i++) {
                byte[] readData = new byte[IMG_LEN];
                ioRead(readData);
                System.arraycopy(readData, 0, rawImage, i * IMG_LEN, IMG_LEN);
            }
            if (nRest != 0) {
                byte[] readData = new byte[IMG_LEN];
                ioRead(readData);
                System.arraycopy(readData, 0, rawImage, nRowCount * IMG_LEN, nRest);
            }
            fingerImg = rawImage;
        }
        return fingerImg;
    }

    /**
     * Maps each pixel of a 412-wide, 316-tall output grid, centred on (0, 0), back into the
     * cropped source frame. It adds a trapezoid correction from the EEPROM edge slopes and a
     * vertical term that grows with distance from the centre row, and samples bilinearly. It then
     * rotates the result 90 degrees and inverts it. The source row stride is the width left by the
     * last image fetch.
     */
    protected byte[] restoreWidthHeightSimultaneously(byte[] oneLineImage) {
        double dGrad = 0.07;        // per-row vertical correction gradient
        // dPara = 0.07 * 158 = 11.06.
        double dPara = dGrad * (RAW_WIDTH / 2);

        byte[] correctedImage;
        byte[] sourceImage;
        int nWidth = width;
        int nHeight = height;
        int nHW = nWidth / 2;
        int nHH = nHeight / 2;

        int sx = cropSizeArr[0];
        int sy = cropSizeArr[1];
        int ex = cropSizeArr[2];
        int ey = cropSizeArr[5];

        int nSCX = (ex - sx) / 2;
        int nSCY = (ey - sy) / 2;
        // For example, sy = 30 gives (int)(30 - 10.56) = 19 rows of top offset.
        int nTopOffset = (int) (sy - (dPara - 0.5));
        // The crop width is stretched over the 412 output columns: ex - sx = 300 gives a scale of
        // about 1.373, so output x from -206 to 205 samples about ±150 source pixels around the
        // crop centre.
        float fScaleX = (float) RAW_HEIGHT / (ex - sx);
        float fScaleY = (float) RAW_WIDTH / (ey - sy);
        sourceImage = oneLineImage;
        correctedImage = new byte[RAW_WIDTH * RAW_HEIGHT];
        Arrays.fill(correctedImage, (byte) 0x00);
        int ptX, ptY, outValue;
        double fLeftSlope, fRightSlope, dOffsetX, dX, dY, dFractionY, dFractionX;
        // y covers -158..157 (316 rows) and x covers -206..205 (412 columns).
        for (int y = -RAW_WIDTH / 2; y < RAW_WIDTH / 2; y++) {
            for (int x = -RAW_HEIGHT / 2; x < RAW_HEIGHT / 2; x++) {
                // Both slopes depend only on cropSizeArr, so they have the same value for every
                // pixel of a call.
                fLeftSlope = (float) (cropSizeArr[4] - cropSizeArr[0]) / (float) (cropSizeArr[5] - cropSizeArr[1]);
                fRightSlope = (float) (cropSizeArr[6] - cropSizeArr[2]) / (float) (cropSizeArr[7] - cropSizeArr[3]);

                // The horizontal shift grows with the output row (y + 158) and with |x| / 206,
                // using the right edge slope for positive x and the left edge slope otherwise,
                // with an extra -0.5 on the left.
                if (x > 0) {
                    dOffsetX = fRightSlope * (y + RAW_WIDTH / 2) * ((float) x / (RAW_HEIGHT / 2));
                } else {
                    dOffsetX = -fLeftSlope * (y + RAW_WIDTH / 2) * ((float) x / (RAW_HEIGHT / 2)) - 0.5;
                }

                dX = x / fScaleX + dOffsetX;
                // Each row is pushed down by 0.07 per row of distance from the centre; for
                // example, y = -100 gets 7 added after scaling.
                dY = y / fScaleY + (y < 0 ? -y : y) * dGrad;

                // The cast truncates toward zero, so subtracting 1 for non-positive values gives
                // the floor, e.g. -2.3 becomes -3 with fraction 0.7. At exactly 0.0 the result is
                // -1 with fraction 1.0, which weights the next pixel fully and samples the same
                // place.
                if (dY > 0.0) {
                    ptY = (int) dY;
                } else {
                    ptY = (int) dY - 1;
                }

                if (dX > 0.0) {
                    ptX = (int) dX;
                } else {
                    ptX = (int) dX - 1;
                }

                dFractionY = dY - ptY;
                dFractionX = dX - ptX;

                // Points outside the half-size bounds become 0, which turns into 255 after the
                // inversion below.
                if (ptY >= -nHH && ptY < nHH && ptX >= -nHW && ptX < nHW) {
                    // bilinear interpolation of the four neighbouring source pixels
                    double dInvX = 1.0 - dFractionX;
                    // Source row = ptY + crop centre row + top offset; source column = ptX + crop
                    // centre column + sx; rows are nWidth bytes apart.
                    int nIndex0 = (ptY + nSCY + nTopOffset) * nWidth + ptX + nSCX + sx;
                    int nIndex1 = (ptY + 1 + nSCY + nTopOffset) * nWidth + ptX + nSCX + sx;
                    outValue = (int) ((1.0 - dFractionY) * ((sourceImage[nIndex0] & 0xFF) * dInvX + (sourceImage[nIndex0 + 1] & 0xFF) * dFractionX)
                            + dFractionY * (dInvX * (sourceImage[nIndex1] & 0xFF) + dFractionX * (sourceImage[nIndex1 + 1] & 0xFF)));
                } else {
                    outValue = 0;
                }
                // Clamps the interpolated grey level to the unsigned byte range before it is stored.
                if (outValue < 0) {
                    outValue = 0;
                }
                if (outValue > 255) {
                    outValue = 255;
                }
                // The intermediate image is row-major, with RAW_HEIGHT columns and RAW_WIDTH rows.
                correctedImage[(y + RAW_WIDTH / 2) * RAW_HEIGHT + x + RAW_HEIGHT / 2] = (byte) outValue;
            }
        }

        // rotate by 90 degrees and invert the pixel values
        byte[] bRotateImage = new byte[RAW_WIDTH * RAW_HEIGHT];
        // Pixel (row yy, column xx) moves to row xx, column 315 - yy, a clockwise turn that yields
        // 412 rows of 316 bytes. The bitwise NOT maps 0 to 255 and 200 to 55.
        for (int yy = 0; yy < RAW_WIDTH; yy++) {
            for (int xx = 0; xx < RAW_HEIGHT; xx++) {
                bRotateImage[xx * RAW_WIDTH + (RAW_WIDTH - 1 - yy)] = (byte) (~correctedImage[yy * RAW_HEIGHT + xx]);
            }
        }
        return bRotateImage;
    }

    /**
     * Sends CMD_GET_IMAGE with param1 1 under the 30-second finger timeout. The image part of the
     * reply is ignored: only the 20-byte header is decoded, and its error code is returned, or 1
     * when there is no reply.
     */
    protected int checkSpoofFinger() {
        HeaderPacket header = new HeaderPacket();
        header.setStart(START);
        header.setCommand(CMD_GET_IMAGE);
        header.setParam1(1);
        header.setHeaderCheckSum();

        byte[] data = setFuncCommand(header, null,TIMEOUT_FINGER);
        if (data != null) {
            //딱 20바이트만 필요
            byte[] tmp = new byte[20];
            System.arraycopy(data, 0, tmp, 0, 20);
            header.setBytes(tmp);
            return header.getErrorCode();
        } else {
            return 1;
        }
    }

    /**
     * Sends a function command with param1 and, when given, extra data written as hex text; returns
     * the reply's param1 when its error code is 0, else -1 (also when the device does not answer).
     */
    protected int funcCommand(byte command, int param1, String hexExtra, int timeout) {
        HeaderPacket header = new HeaderPacket();
        header.setStart(START);
        header.setCommand(command);
        header.setParam1(param1);
        // When hexToByteArray yields null, no extra length is set and only the header is sent.
        byte[] extra = Utils.hexToByteArray(hexExtra);
        if (extra != null) header.setExtraDataLen(extra.length);
        header.setHeaderCheckSum();
        byte[] reply = setFuncCommand(header, extra, timeout);
        if (reply == null) return -1;
        HeaderPacket answer = new HeaderPacket(reply);
        // The command byte is masked to compare unsigned: 0xB0 is -80 as a byte but 176 after &
        // 0xFF. A mismatched echo or a non-zero error code both give -1.
        return answer.getCommand() == (command & 0xFF) && answer.getErrorCode() == 0 ? answer.getParam1() : -1;
    }

    /**
     * Same as the three-argument form, using the 10-second default timeout.
     */
    private byte[] setFuncCommand(HeaderPacket header, byte[] data) {
        return setFuncCommand(header,data,TIMEOUT_DEFAULT);
    }

    /**
     * Announces the total packet length with a control request, writes header and extra data in
     * one bulk write, reads a 20-byte reply header, then fetches any extra reply data with
     * getExtraData. It returns header plus data, only the header, or null when a transfer fails.
     */
    private byte[] setFuncCommand(HeaderPacket header, byte[] data, int timeout) {
        byte[] result = null;
        byte[] sendValue;
        if (data != null) {
            // The extra-data checksum goes into the header before the header bytes are taken for
            // sending.
            header.setExtraCheckSum(header.getCheckSum(data));
            // The length is packed big-endian into four bytes; for example, 20 + 64 = 84 gives 00
            // 00 00 54, which is sent as the two shorts 0x0000 and 0x0054.
            sendValue = ByteBuffer.allocate(4).putInt(header.getBytes().length + data.length).array();
        } else {
            sendValue = ByteBuffer.allocate(4).putInt(20).array();
        }
        byte[] value1 = new byte[2];
        byte[] value2 = new byte[2];

        System.arraycopy(sendValue, 0, value1, 0, 2);
        System.arraycopy(sendValue, 2, value2, 0, 2);
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_FUNC_COMMAND, byteToShort(value1), byteToShort(value2));
        if (message.sendCommand(mUsbDeviceConnection)) {
            // Header and extra data are joined so they travel in a single bulk write.
            if (header.getBytes() != null && data != null) {
                byte[] tmp = new byte[header.getBytes().length + data.length];
                System.arraycopy(header.getBytes(), 0, tmp, 0, header.getBytes().length);
                System.arraycopy(data, 0, tmp, header.getBytes().length, data.length);
                ioWrite(tmp);
                Trace.e("요청 : " + getHexString(header.getBytes()) + " + " + data.length + "Byte");
            } else if (header.getBytes() != null && data == null) {
                ioWrite(header.getBytes());
                Trace.e("요청 : " + getHexString(header.getBytes()));
            }

            byte[] tempHeader = new byte[20];
            // No reply within the timeout is no reply, not an all-zero header.
            if (ioRead(tempHeader,timeout) < 0) return null;
            HeaderPacket tempHeaderPacket = new HeaderPacket(tempHeader);

            if (tempHeaderPacket.getExtraDataLen() != 0) {
                // For image replies, the data size is width * height from the header rather than
                // the extra length field; the new width and height are also kept for later
                // correction.
                if (tempHeaderPacket.getCommand() == CMD_GET_IMAGE) {
                    width = tempHeaderPacket.getWidth();
                    height = tempHeaderPacket.getHeight();
                    int m_nImageSize = width * height;
                    // getExtraData returns null when the echoed command byte did not match; then
                    // there is no reply.
                    byte[] tempData = getExtraData((byte) tempHeaderPacket.getCommand(), m_nImageSize);
                    if (tempData == null) return null;
                    Trace.e("응답 : " + getHexString(tempHeaderPacket.getBytes()) + " + " + tempData.length + "Byte");
                    // The returned array holds the 20 header bytes first and the extra data after
                    // them, so callers re-parse the header from offset 0.
                    byte[] tempResult = new byte[m_nImageSize + 20];
                    System.arraycopy(tempHeader, 0, tempResult, 0, 20);
                    System.arraycopy(tempData, 0, tempResult, 20, tempData.length);
                    result = tempResult;
                } else {
                    byte[] tempData = getExtraData((byte) tempHeaderPacket.getCommand(), tempHeaderPacket.getExtraDataLen());
                    if (tempData == null) return null;
                    Trace.e("응답 : " + getHexString(tempHeaderPacket.getBytes()) + " + " + tempData.length + "Byte");
                    byte[] tempResult = new byte[tempHeaderPacket.getExtraDataLen() + 20];
                    System.arraycopy(tempHeader, 0, tempResult, 0, 20);
                    System.arraycopy(tempData, 0, tempResult, 20, tempData.length);
                    result = tempResult;
                }
            } else {
                Trace.e("응답 : " + getHexString(tempHeaderPacket.getBytes()));
                // A reply without extra data is returned as the bare 20-byte header.
                result = tempHeader;
            }
        }
        return result;
    }

    /**
     * Requests the pending extra data for a command byte; the device must echo that byte in reply
     * byte 1, otherwise the result is null. Data larger than one chunk is read as full 16384-byte
     * chunks plus one exact-size read for the rest.
     */
    private byte[] getExtraData(byte data, int dataLen) {
        byte[] result = null;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_EXTRA_DATA, data, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        if (message.sendCommand(mUsbDeviceConnection) && data == message.getCommandData().array()[1]) {
            if (dataLen > IMG_LEN) {
                // For example, dataLen 40000 reads two 16384-byte chunks (32768 bytes) and then
                // 7232 bytes.
                int nRowCount = dataLen / IMG_LEN;
                int nRest = dataLen % IMG_LEN;
                byte[] tempResult = new byte[dataLen];
                for (int i = 0; i < nRowCount; i++) {
                    byte[] readData = new byte[IMG_LEN];
                    ioRead(readData);
                    System.arraycopy(readData, 0, tempResult, i * IMG_LEN, IMG_LEN);
                }
                byte[] readData = new byte[nRest];
                ioRead(readData);
                System.arraycopy(readData, 0, tempResult, nRowCount * IMG_LEN, nRest);
                result = tempResult;
            } else {
                // Up to 16384 bytes, one full-chunk read is made and trimmed to dataLen.
                byte[] tempResult = new byte[IMG_LEN];
                ioRead(tempResult);

                result = new byte[dataLen];
                System.arraycopy(tempResult, 0, result, 0, dataLen);
            }

        }
        return result;
    }

    /**
     * Reads with the 10-second default timeout.
     */
    private int ioRead(byte[] data) {
        return ioRead(data,TIMEOUT_DEFAULT);
    }
    /**
     * Returns the bulkTransfer result, which is the byte count or a negative value on failure, or
     * -1 when there is no connection.
     */
    private int ioRead(byte[] data, int timeout) {
        int ret;
        if (mUsbDeviceConnection == null) return -1;
        ret = mUsbDeviceConnection.bulkTransfer(mEndpointIn, data, data.length, timeout);
        return ret;
    }

    /**
     * Writes the whole array to bulk OUT with the default timeout; the return value follows the
     * same rule as ioRead.
     */
    private int ioWrite(byte[] data) {
        int ret;
        if (mUsbDeviceConnection == null) return -1;
        ret = mUsbDeviceConnection.bulkTransfer(mEndpointOut, data, data.length, TIMEOUT_DEFAULT);
        return ret;
    }

    /**
     * Big-endian: a[0] is the high byte and a[1] the low byte, so {0x00, 0x54} gives 0x0054.
     */
    private short byteToShort(byte[] a) {
        short mask = (short) 0xff;
        short ret = (short) (a[0] << 8 & 0xff00);

        short retTemp = (short) (a[1] & mask);
        ret = (short) (ret | retTemp);

        return ret;
    }


    /**
     * Each byte becomes two uppercase hex digits and a space, e.g. {0x02, 0xB0} gives "02 B0 ".
     */
    String getHexString(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length);
        for (byte b : buffer) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * Announces the firmware length with request 0xCA, then streams the buffer in 512-byte bulk
     * writes. The result depends only on that control request succeeding.
     */
    private boolean firmwarePre(byte[] buffer) {
        boolean result = false;
        if (buffer == null || buffer.length <= 0) {
            Trace.d("Firmware file error!!!");
            return false;
        }
        Trace.d("firmwarePre:" + buffer.length);
        short low = (short) (buffer.length & 0xffff);
        // The length is split into 16-bit halves; 70000 (0x11170) gives high 1 and low 0x1170.
        short high = (short) ((buffer.length & 0xffff0000) >> 16);

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, (byte) 0xCA, high, low);
        if (message.sendCommand(mUsbDeviceConnection)) {
            // Sectors round up: 1300 bytes give 3 writes of 512, 512 and 276 bytes.
            int sector = buffer.length / 512;
            if (buffer.length % 512 != 0) {
                sector += 1;
            }
            for (int i = 0; i < sector; i++) {
                byte[] tempData;
                if (i == sector - 1) {
                    tempData = new byte[buffer.length - i * 512];
                    System.arraycopy(buffer, i * 512, tempData, 0, buffer.length - i * 512);
                } else {
                    tempData = new byte[512];
                    System.arraycopy(buffer, i * 512, tempData, 0, 512);
                }
                ioWrite(tempData);
            }
            result = true;
        }
        return result;
    }

    /**
     * Sends request 0xCF with all-zero values and returns only whether that control transfer
     * succeeded.
     */
    private boolean firmwareUpdate() {
        Trace.d("firmwareUpdate");
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, (byte) 0xCF, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00);
        if (message.sendCommand(mUsbDeviceConnection)) {
            return true;
        }
        return false;
    }


}
