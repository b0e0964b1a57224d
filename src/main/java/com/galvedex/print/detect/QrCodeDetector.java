/*
 * Searches a binarized image for two guard bars and returns their corners in a
 * PDF417DetectorResult: one bar matches FIRST_PATTERN_RATIOS, and the other matches
 * SECOND_PATTERN_RATIOS, searched from where the first ends. detect tries each rotation in turn,
 * and findCandidates repeats scanPatterns across the image. scanPatterns runs locatePattern once
 * for each bar, and locatePattern follows a row match up and down through matchRunPattern, which
 * scores run widths with patternVariance. Columns are x and rows are y, as in BitMatrix.get(x, y).
 */
package com.galvedex.print.detect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class QrCodeDetector {

    public static final int PATTERN_STEP = 5;
    public static final int MIN_PATTERN_SPAN = 10;
    public static final float TOLERANCE = 0.8f;
    public static final float FINDER_RATIO = 0.42f;
    /**
     * Used as a pixel tolerance: while tracking downward, a row's start and end columns must each
     * differ by fewer than 5 from the previous match.
     */
    public static final int MISSES_BEFORE_NEXT_PATTERN = 5;
    public static final int MAX_MISSES = 25;
    public static final int MAX_SKIP = 3;

    /**
     * locatePattern returns top start, top end, bottom start and bottom end, so the first bar's
     * left edge lands in slots 0 and 1 and its right edge in slots 4 and 5.
     */
    public static final int[] TOP_SLOTS = {0, 4, 1, 5};
    /**
     * The second bar's left edge lands in slots 6 and 7 and its right edge in slots 2 and 3, so
     * slots 0 to 3 frame the whole region.
     */
    public static final int[] BOTTOM_SLOTS = {6, 2, 7, 3};
    /**
     * Alternating black and white run widths, black first: 8 runs over 17 units, the PDF417 start
     * guard; the next line is the 9-run, 18-unit stop guard.
     */
    public static final int[] FIRST_PATTERN_RATIOS = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] SECOND_PATTERN_RATIOS = {7, 1, 1, 3, 1, 1, 1, 2, 1};
    public static final int[] MODEL_ROTATIONS = {0, 180, 270, 90};

    /**
     * NotFoundException can only come from getBlackMatrix; finding nothing in any rotation yields
     * an empty list on the unrotated matrix with rotation 0.
     */
    public static PDF417DetectorResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiImg) throws NotFoundException {
        BitMatrix bitMatrix = image.getBlackMatrix();
        for (int rotation : MODEL_ROTATIONS) {
            BitMatrix rotatedMatrix = rotate(bitMatrix, rotation);
            List<ResultPoint[]> patterns = findCandidates(multiImg, rotatedMatrix);
            if (!patterns.isEmpty()) {
                return new PDF417DetectorResult(rotatedMatrix, patterns, rotation);
            }
        }
        return new PDF417DetectorResult(bitMatrix, new ArrayList<>(), 0);
    }

    public static BitMatrix rotate(BitMatrix matrix, int rotation) {
        // Multiples of 360 return the source instance itself; other angles rotate a clone, leaving
        // the source unchanged for the next rotation detect tries.
        if (rotation % 360 == 0) {
            return matrix;
        }
        BitMatrix rotated = matrix.clone();
        rotated.rotate(rotation);
        return rotated;
    }

    // startX walks the rows, startY the columns
    public static List<ResultPoint[]> findCandidates(boolean multiImg, BitMatrix matrix) {
        // Single mode stops at the first hit. In multi mode a hit moves the next scan to the
        // second bar's top end, or to the first bar's top end if that is null. After a miss the
        // scan restarts at column 0, PATTERN_STEP rows below the lowest bottom corner so far, and
        // a second miss in a row ends the loop.
        List<ResultPoint[]> patterns = new ArrayList<>();
        int startX = 0;
        int startY = 0;
        boolean isAgain = false;
        int maxX = matrix.getHeight();

        while (startX < maxX) {
            ResultPoint[] finderPatterns = scanPatterns(matrix, startX, startY);
            if (finderPatterns[0] != null || finderPatterns[3] != null) {
                patterns.add(finderPatterns);
                if (multiImg) {
                    ResultPoint bottom = finderPatterns[2];
                    if (bottom == null) {
                        bottom = finderPatterns[4];
                        startY = (int) bottom.getX();
                        startX = (int) bottom.getY();
                    } else {
                        startY = (int) bottom.getX();
                        startX = (int) finderPatterns[2].getY();
                    }
                    isAgain = true;
                } else {
                    break;
                }
            } else if (isAgain) {
                for (ResultPoint[] item : patterns) {
                    ResultPoint p = item[1];
                    if (p != null) {
                        startX = (int) Math.max(startX, p.getY());
                    }
                    p = item[3];
                    if (p != null) {
                        startX = Math.max(startX, (int) p.getY());
                    }
                }
                startX += PATTERN_STEP;
                startY = 0;
                isAgain = false;
            } else {
                break;
            }
        }
        return patterns;
    }

    public static ResultPoint[] scanPatterns(BitMatrix matrix, int startX, int startY) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        ResultPoint[] finderPatterns = new ResultPoint[8];

        ResultPoint[] patterns = locatePattern(matrix, height, width, startX, startY, FIRST_PATTERN_RATIOS);
        placePatterns(finderPatterns, patterns, TOP_SLOTS);

        ResultPoint topRight = finderPatterns[4];
        // Without a first bar, the second search starts where the first one did; rows and columns
        // swap argument positions in the call below.
        int centerX = startY;
        int centerY = startX;
        if (topRight != null) {
            centerX = (int) topRight.getX();
            centerY = (int) topRight.getY();
        }

        patterns = locatePattern(matrix, height, width, centerY, centerX, SECOND_PATTERN_RATIOS);
        placePatterns(finderPatterns, patterns, BOTTOM_SLOTS);

        return finderPatterns;
    }

    public static void placePatterns(ResultPoint[] finderPatterns, ResultPoint[] patterns, int[] outSlots) {
        for (int i = 0; i < outSlots.length; i++) {
            finderPatterns[outSlots[i]] = patterns[i];
        }
    }

    /**
     * Corners come back null when no row matches, or when the last matching row is fewer than
     * MIN_PATTERN_SPAN rows below the first; the search moves down from row startX in PATTERN_STEP
     * steps.
     */
    public static ResultPoint[] locatePattern(BitMatrix matrix, int height, int width,
            int startX, int startY, int[] pattern) {
        ResultPoint[] cornerResult = new ResultPoint[4];

        // Scan rows downwards for the first row matching the pattern
        int[] centeredStartEnd;
        boolean foundPattern = false;
        int[] counters = new int[pattern.length];
        for (; startX < height; startX += PATTERN_STEP) {
            centeredStartEnd = matchRunPattern(matrix, startY, startX, width, pattern, counters);
            if (centeredStartEnd != null) {
                // Walk back up to the topmost row that still matches
                while (startX > 0) {
                    int nextStartX = startX - 1;
                    int[] nextSE = matchRunPattern(matrix, startY, nextStartX, width, pattern, counters);
                    if (nextSE != null) {
                        centeredStartEnd = nextSE;
                        startX = nextStartX;
                    } else {
                        break;
                    }
                }
                cornerResult[0] = new ResultPoint(centeredStartEnd[0], startX);
                cornerResult[1] = new ResultPoint(centeredStartEnd[1], startX);
                foundPattern = true;
                break;
            }
        }

        int stopX = startX + 1;
        // Follow the match downwards until too many rows in a row miss it
        if (foundPattern) {
            int skippedRows = 0;
            centeredStartEnd = new int[]{(int) cornerResult[0].getX(), (int) cornerResult[1].getX()};

            for (; stopX < height; stopX++) {
                int[] nextSE = matchRunPattern(
                        matrix, centeredStartEnd[0], stopX, width, pattern, counters);
                if (nextSE != null &&
                        Math.abs(centeredStartEnd[0] - nextSE[0]) < MISSES_BEFORE_NEXT_PATTERN &&
                        Math.abs(centeredStartEnd[1] - nextSE[1]) < MISSES_BEFORE_NEXT_PATTERN) {
                    centeredStartEnd = nextSE;
                    skippedRows = 0;
                } else {
                    if (skippedRows > MAX_MISSES) {
                        break;
                    }
                    skippedRows++;
                }
            }
            // Rewinds to the last matching row. With the last match on row 100, the 27th miss
            // breaks at row 127 with 26 misses counted, and 127 - 27 = 100; if the image ends at
            // height 110, 9 misses give 110 - 10 = 100.
            stopX -= skippedRows + 1;
            cornerResult[2] = new ResultPoint(centeredStartEnd[0], stopX);
            cornerResult[3] = new ResultPoint(centeredStartEnd[1], stopX);
        }

        // Discard matches that span too few rows
        if (stopX - startX < (MIN_PATTERN_SPAN)) {
            Arrays.fill(cornerResult, null);
        }
        return cornerResult;
    }


    /**
     * Scans row startX rightwards from column startY. Returns the first column of a matching
     * window and the column where its last run ended, or null if there is none; counters are
     * overwritten and must hold ratios.length entries.
     */
    public static int[] matchRunPattern(BitMatrix image, int startY, int startX, int width,
            int[] ratios, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);

        int skipped = 0;
        // Backs up through at most MAX_SKIP black pixels, never past column 0, so a start inside a
        // bar begins nearer its left edge.
        while (image.get(startY, startX) && startY > 0 && skipped < MAX_SKIP) {
            skipped++;
            startY--;
        }

        int noCounter = ratios.length;
        int noRatioIndex = 0;
        boolean isWhite = false;

        int firstStartX = startY;
        for (int x = startY; x < width; x++) {
            if (image.get(x, startX) != isWhite) {
                counters[noRatioIndex]++;
                continue;
            }

            if (noRatioIndex == noCounter - 1) {
                float variance = patternVariance(counters, ratios);
                if (variance < FINDER_RATIO) {
                    return new int[]{firstStartX, x};
                } else {
                    // A failed window drops its first black-white pair and slides. With 8 runs,
                    // counters 2..7 move to 0..5, counters 6 and 7 clear, and the new run starts
                    // in counter 6, which keeps black runs on even indexes.
                    firstStartX += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, noRatioIndex - 1);
                    counters[noRatioIndex - 1] = 0;
                    counters[noRatioIndex] = 0;
                    noRatioIndex--;
                }
            } else {
                noRatioIndex++;
            }
            counters[noRatioIndex] = 1;
            isWhite = !isWhite;
        }
        // A match touching the right edge has no closing colour change, so it is scored here and
        // ends at width - 1.
        if (noRatioIndex == noCounter - 1) {
            float variance = patternVariance(counters, ratios);
            if (variance < FINDER_RATIO) {
                return new int[]{firstStartX, width - 1};
            }
        }
        return null;
    }

    public static float patternVariance(int[] counters, int[] pattern) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        if (total < patternLength) {
            // If we don't even have one pixel per unit of bar width, assume this
            // is too small to reliably match, so fail:
            return Float.POSITIVE_INFINITY;
        }
        // Example with the first ratios: counters {17,2,2,2,2,2,2,5} total 34 over 17 units, so a
        // unit is 2 pixels and each run may be off by 1.6. Deviations of 1 and 1 give 2 / 34 ≈
        // 0.06, which is below FINDER_RATIO.
        float unitBarWidth = (float) total / patternLength;
        float maxIndividualVariance = TOLERANCE * unitBarWidth;

        float totalVariance = 0.0f;
        for (int i = 0; i < numCounters; i++) {
            int counter = counters[i];
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance = counter > scaledPattern ? (counter - scaledPattern) : (scaledPattern - counter);
            if (variance > maxIndividualVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
