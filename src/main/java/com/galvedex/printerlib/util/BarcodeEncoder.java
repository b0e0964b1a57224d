/*
 * Turns text into ZXing bit matrices and then into Android ARGB_8888 bitmaps, painting set modules
 * opaque black and the rest opaque white. The static Create2DCode path encodes only QR codes and
 * reports any failure by returning null. The instance methods accept any format, surface failures
 * as WriterException, and crop the rendered bitmap through createCenterBitmap to the span of set
 * modules. barCodeFormat lets callers pick a format by the integer keys 0 to 16.
 */
package com.galvedex.printerlib.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

public class BarcodeEncoder {
    /**
     * Fully opaque ARGB colour ints, in the packed form that Bitmap.setPixels takes for ARGB_8888.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;

    /**
     * Public and mutable; get with a key outside the filled range 0 to 16 returns null.
     */
    public static Map<Integer, BarcodeFormat> barCodeFormat = new HashMap<>();

    static {
        barCodeFormat.put(0,BarcodeFormat.AZTEC);
        barCodeFormat.put(1,BarcodeFormat.CODABAR);
        barCodeFormat.put(2,BarcodeFormat.CODE_39);
        barCodeFormat.put(3,BarcodeFormat.CODE_93);
        barCodeFormat.put(4,BarcodeFormat.CODE_128);
        barCodeFormat.put(5,BarcodeFormat.DATA_MATRIX);
        barCodeFormat.put(6,BarcodeFormat.EAN_8);
        barCodeFormat.put(7,BarcodeFormat.EAN_13);
        barCodeFormat.put(8,BarcodeFormat.ITF);
        barCodeFormat.put(9,BarcodeFormat.MAXICODE);
        barCodeFormat.put(10,BarcodeFormat.PDF_417);
        barCodeFormat.put(11,BarcodeFormat.QR_CODE);
        barCodeFormat.put(12,BarcodeFormat.RSS_14);
        barCodeFormat.put(13,BarcodeFormat.RSS_EXPANDED);
        barCodeFormat.put(14,BarcodeFormat.UPC_A);
        barCodeFormat.put(15,BarcodeFormat.UPC_E);
        barCodeFormat.put(16,BarcodeFormat.UPC_EAN_EXTENSION);
    }

    /**
     * 创建二维码图片
     */
    public static Bitmap Create2DCode(String str, int widthPix, int heightPix) {
        // Stays null if encoding or bitmap creation throws, so callers receive null rather than an
        // exception.
        Bitmap bitmap = null;
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            //生成二维码矩阵信息
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
                    widthPix, heightPix);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Row-major packing: module (x, y) lands at y*width + x, so in a 200-wide matrix the
            // module at (3, 2) goes to index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        //记录黑块信息
                        pixels[y * width + x] = BLACK;
                    } else {pixels[y * width + x] = WHITE;}
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            bitmap= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Offset 0 and a stride of width copy the array row by row into the whole bitmap.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 将位图裁剪到矩阵中黑色模块所在的区域，参数不合适时返回原位图
     */
    public static Bitmap createCenterBitmap(BitMatrix bitMatrix, Bitmap srcBmp) {
        try {
            // 获取裁剪参数
            int[] tl = bitMatrix.getTopLeftOnBit();
            int[] br = bitMatrix.getBottomRightOnBit();
            int left = tl[0];
            int top = tl[1];
            int right = br[0];
            int bottom = br[1];
            // 参数检查
            if (left <= 0 
            || top <= 0 
            || left >= right 
            || top >= bottom) {
                // No crop happens when the first set bit sits on row 0 or column 0, or when the
                // corners give no positive width or height. Otherwise, with top-left (10, 10) and
                // bottom-right (189, 189), the crop starts at (10, 10) and is 179 by 179.
                return srcBmp;
            }
            // 根据裁剪参数对位图进行裁剪
            Bitmap dstBmp = Bitmap.createBitmap(srcBmp, left, top, right - left, bottom - top);
            return dstBmp;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in this method, such as a crop rectangle that reaches past the bitmap,
            // falls back to the uncropped bitmap.
            return srcBmp;
        }
    }
    public Bitmap createBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
          int offset = y * width;
          for (int x = 0; x < width; x++) {
            pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
          }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The crop coordinates come from the matrix, which works because the bitmap was built one
        // pixel per module at the matrix's own size.
        return createCenterBitmap(matrix, bitmap);
      }

    /**
     * Rethrows WriterException unchanged and wraps any other exception, such as
     * MultiFormatWriter's IllegalArgumentException for an unsupported format, so callers handle a
     * single checked type.
     */
    public BitMatrix encode(String data, BarcodeFormat barcodeFormat, int width, int height)  throws WriterException {
        try {
            MultiFormatWriter barcodeWriter = new MultiFormatWriter();
            return barcodeWriter.encode(data, barcodeFormat, width, height);
        } catch (WriterException e) {
            throw e;
        }catch (Exception e) {
            throw new WriterException(e);   
        }
    }

    /**
     * Encodes without hints, then renders and crops the matrix through createBitmap.
     */
    public Bitmap encodeBitmap(String data, BarcodeFormat barcodeFormat, int width, int height)  throws WriterException{
        BitMatrix matrix = encode(data, barcodeFormat, width, height);
        Bitmap bitmap=createBitmap(matrix);
        return bitmap;
    }

    public Bitmap encodeBitmap(String data, BarcodeFormat barcodeFormat, int width, int height,Map<EncodeHintType, ?> hints)  throws WriterException{
        BitMatrix matrix = encode(data, barcodeFormat, width, height, hints);
        Bitmap bitmap=createBitmap(matrix);
        return bitmap;
    }

    /**
     * Same contract as the hint-free encode, with the hints passed through to the writer.
     */
    public BitMatrix encode(String data, BarcodeFormat barcodeFormat, int width, int height, Map<EncodeHintType, ?> hints)  throws WriterException {
        try {
            MultiFormatWriter barcodeWriter = new MultiFormatWriter();
            return barcodeWriter.encode(data, barcodeFormat, width, height, hints);
        } catch (WriterException e) {
            throw e;
        }catch (Exception e) {
            throw new WriterException(e);   
        }
    }
}
