/*
 * Decodes a MaxiCode symbol from a binarized image without searching for finder patterns. The
 * smallest rectangle that holds every black pixel is treated as the whole symbol. That rectangle
 * is sampled into a 30-by-33 module grid, with odd rows shifted half a module to follow the
 * hexagonal layout, and the grid is passed to the ZXing MaxiCode decoder. The result carries no
 * corner points and gets an error correction level entry only when the decoder reports one. The
 * reader keeps no per-image state, so reset has nothing to clear.
 */
package com.galvedex.print.maxicode;

import com.google.zxing.maxicode.decoder.Decoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import java.util.Map;

public final class MaxiCodeReader implements Reader {
    public static final int MATRIX_HEIGHT = 33;
    /**
     * Shared empty point array, because the sampler never locates the corners of the symbol.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    public static final int MATRIX_WIDTH = 30;
    /**
     * One decoder instance serves every decode call on this reader.
     */
    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException,
                                                    ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public void reset() {
       // do nothing
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        
      
        // 对输入图像的位矩阵进行采样
        BitMatrix sampledMatrix = sampleBitMatrix(image.getBlackMatrix());
        // 使用解码器对采样后的位矩阵进行解码
        DecoderResult decoderResult = decoder.decode(sampledMatrix, hints);
        // 创建结果对象，并设置条形码内容和格式
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
                                   NO_POINTS, BarcodeFormat.MAXICODE);
        // 从解码结果中获取错误纠正级别，并将其添加到结果中
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /** 
    * 将位矩阵中符号所在的区域采样为 30x33 的模块矩阵，奇数行向右偏移半个模块。
    * 
    * @param image 输入的位矩阵。
    * @return 返回采样后的位矩阵。
    * @throws NotFoundException 如果找不到符号的包围矩形，则抛出此异常。
    */
    public static BitMatrix sampleBitMatrix(BitMatrix image) throws NotFoundException {
    // 获取符号的包围矩形。
    int[] rect = image.getEnclosingRectangle();
    // getEnclosingRectangle yields null when the image has no black pixel at all, and that case is
    // reported as not found.
    if (rect == null) {
    // 找不到包围矩形时抛出NotFoundException异常。
    throw NotFoundException.getNotFoundInstance();
    }
    int left = rect[0];
    int top = rect[1];
    int width = rect[2];
    int height = rect[3];
    
    // 创建一个新的位矩阵，用于存储采样后的位矩阵。
    BitMatrix bits = new BitMatrix(MATRIX_WIDTH, MATRIX_HEIGHT);
    for (int y = 0; y < MATRIX_HEIGHT; y++) {
    // 计算采样点的y坐标，偏移量不超过 height - 1。
    int iy = top + Math.min((y * height + height / 2) / MATRIX_HEIGHT, height - 1);
    for (int x = 0; x < MATRIX_WIDTH; x++) {
    // 计算采样点的x坐标，偏移量不超过 width - 1。
    int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / MATRIX_WIDTH, width - 1);
    // 如果采样点的像素值为1，则将其设置为采样后的位矩阵中的像素。
    if (image.get(ix, iy)) {
    bits.set(x, y);
    }
    }
    }
    // 返回经过处理的位矩阵。
    return bits;
    }
    
}
