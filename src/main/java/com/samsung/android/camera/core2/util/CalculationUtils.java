/*
 * Static helpers for camera geometry and arithmetic: they move rectangles and face bounds between
 * pixel coordinates, a -1000..1000 normalized space and sensor active-array coordinates, pick and
 * align picture sizes by aspect ratio and area, and do exact integer and decimal math through
 * BigInteger and BigDecimal. No state is kept between calls. The Rect converters change the passed
 * Rect in place and return false when a checked argument is null. The size pickers share a 0.02
 * tolerance on ImageUtils.getRatio, and the two picture-size planners are built from the lower
 * helpers such as minAreaSize, maxAreaSize, getProportionalSizes, getAlignedSizeWithinBoundary and
 * getNearestSizeInRatio.
 */
package com.samsung.android.camera.core2.util;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * CalculationUtils is a utility class which implements some size, rect and number calculations.
 */
public class CalculationUtils {
    private static final CLog.Tag TAG = new CLog.Tag(CalculationUtils.class.getSimpleName());

    /**
     * Maps each edge from pixels to the -1000..1000 range, using width for left and right and
     * height for top and bottom; the int cast truncates toward zero. Example: width 4000, left
     * 1000 gives 1000 / 4000 * 2000 - 1000 = -500.
     */
    public static boolean convertRectImageBaseToNormalizeArrayBase(Rect rect, int width, int height) {
        if (rect == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }
        // Calculate new offset rect corresponding to -1000 to 1000
        rect.left = (int) (((float) rect.left / width * 2000) - 1000);
        rect.right = (int) (((float) rect.right / width * 2000) - 1000);
        rect.top = (int) (((float) rect.top / height * 2000) - 1000);
        rect.bottom = (int) (((float) rect.bottom / height * 2000) - 1000);
        return true;
    }

    /**
     * Same mapping for four x,y points packed in one array: even indices are x and are scaled by
     * width, odd indices are y and are scaled by height.
     */
    public static boolean convertRectImageBaseToNormalizeArrayBase(int[] pixelPoint, int width, int height) {
        if (pixelPoint == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - pixelPoint is null");
            return false;
        }

        // Calculate new offset rect corresponding to -1000 to 1000
        for (int i = 0; i < 8; i += 2) {
            pixelPoint[i] = (int) (((float) pixelPoint[i] / width * 2000) - 1000);
            pixelPoint[i + 1] = (int) (((float) pixelPoint[i + 1] / height * 2000) - 1000);
        }
        return true;
    }

    /**
     * Inverse of the Rect mapping above: (v + 1000) / 2000 * size, truncated. Example: left -500
     * with width 4000 gives 500 / 2000 * 4000 = 1000.
     */
    public static boolean convertRectNormalizeArrayBaseToImageBase(Rect rect, int width, int height) {
        if (rect == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }
        // Calculate new offset rect corresponding to image size
        rect.left = (int) (((rect.left + 1000f) / 2000) * width);
        rect.right = (int) (((rect.right + 1000f) / 2000) * width);
        rect.top = (int) (((rect.top + 1000f) / 2000) * height);
        rect.bottom = (int) (((rect.bottom + 1000f) / 2000) * height);
        return true;
    }

    /**
     * Applies the same inverse formula to each edge of face.getBounds(), with imageWidth for left
     * and right and imageHeight for top and bottom.
     */
    public static boolean convertFaceNormalizeArrayBaseToImageBase(Face face, int imageWidth, int imageHeight) {
        if (face == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }
        // Calculate new offset rect corresponding to image size
        face.getBounds().left = (int) (((face.getBounds().left + 1000f) / 2000) * imageWidth);
        face.getBounds().right = (int) (((face.getBounds().right + 1000f) / 2000) * imageWidth);
        face.getBounds().top = (int) (((face.getBounds().top + 1000f) / 2000) * imageHeight);
        face.getBounds().bottom = (int) (((face.getBounds().bottom + 1000f) / 2000) * imageHeight);
        return true;
    }

    /**
     *    Simulate the center cropping when convert active array base to image base.
     */
    public static boolean convertRectActiveArrayBaseToImageBase(Rect rect, Size imageSize,
                                                                Rect sensorArraySize, Rect cropRegion) {
        // Maps a rect in active-array coordinates into pixel coordinates of an image that was
        // center-cropped from the sensor to the image's aspect ratio, then clamps the result to
        // the image.
        if (rect == null || imageSize == null || sensorArraySize == null || cropRegion == null) {
            return false;
        }

        // An all-zero rect stands for the whole sensor, so it is widened to (0, 0, sensor width,
        // sensor height) before the mapping.
        if (rect.left == 0 && rect.top == 0 && rect.bottom == 0 && rect.right == 0) {
            rect.right = sensorArraySize.width();
            rect.bottom = sensorArraySize.height();
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: " +
                    "rect.right (%d), rect.bottom (%d)", rect.right, rect.bottom);
        }

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: imageSize = [%d, %d] ",
                imageSize.getWidth(), imageSize.getHeight());
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: sensorArraySize = [%d, %d, %d, %d] ",
                sensorArraySize.left, sensorArraySize.top, sensorArraySize.right, sensorArraySize.bottom);
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: cropRegion = [%d, %d, %d, %d] ",
                cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom);
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: input rect = [%d, %d, %d, %d] ",
                rect.left, rect.top, rect.right, rect.bottom);

        // Runs only when both width and height differ from the crop region. The rect is stretched
        // about the crop center by the smaller sensor-to-crop ratio and re-centered on the sensor.
        // Example: sensor 4000x3000, crop 2000x1500 centered at (2000,1500), ratio 2, left 1500
        // gives 2000 + 2 * (1500 - 2000) = 1000.
        if (!Objects.equals(sensorArraySize.width(), cropRegion.width())
                && !Objects.equals(sensorArraySize.height(), cropRegion.height())) {
            // adjust to the original active array size
            final float maxArraySizeRatio = Math.min(
                    (float) sensorArraySize.width() / cropRegion.width(),
                    (float) sensorArraySize.height() / cropRegion.height());
            rect.left = (int) (sensorArraySize.width() / 2.0f +
                    maxArraySizeRatio * (rect.left - cropRegion.centerX()));
            rect.top = (int) (sensorArraySize.height() / 2.0f +
                    maxArraySizeRatio * (rect.top - cropRegion.centerY()));
            rect.right = (int) (sensorArraySize.width() / 2.0f +
                    maxArraySizeRatio * (rect.right - cropRegion.centerX()));
            rect.bottom = (int) (sensorArraySize.height() / 2.0f +
                    maxArraySizeRatio * (rect.bottom - cropRegion.centerY()));
        }

        // simulate center cropping.
        final float minImageSizeRatio = Math.min(
                (float) sensorArraySize.width() / imageSize.getWidth(),
                (float) sensorArraySize.height() / imageSize.getHeight());
        // The smaller sensor-per-image-pixel ratio gives the sensor window that keeps the image
        // aspect; top and left are the margins cut off on each side. Example: sensor 4000x3000,
        // image 1920x1080, ratio 2.0833, window 4000x2250, so top is 375 and left is 0.
        int top = (int) ((sensorArraySize.height() -
                minImageSizeRatio * imageSize.getHeight()) / 2);
        int left = (int) ((sensorArraySize.width() -
                minImageSizeRatio * imageSize.getWidth()) / 2);
        // The margins are subtracted first so that coordinates are relative to the cropped window
        // before scaling.
        rect.left -= left;
        rect.top -= top;
        rect.right -= left;
        rect.bottom -= top;
        // Integer math: the product is formed before dividing by the window size (sensor minus
        // both margins), so results truncate. Continuing the example, bottom 1875 becomes 1500 *
        // 1080 / 2250 = 720.
        rect.left = rect.left * imageSize.getWidth() /
                (sensorArraySize.width() - 2 * left);
        rect.top = rect.top * imageSize.getHeight() /
                (sensorArraySize.height() - 2 * top);
        rect.right = rect.right * imageSize.getWidth() /
                (sensorArraySize.width() - 2 * left);
        rect.bottom = rect.bottom * imageSize.getHeight() /
                (sensorArraySize.height() - 2 * top);

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect = [%d, %d, %d, %d] ",
                rect.left, rect.top, rect.right, rect.bottom);
        // Only left and top are clamped at 0 and only right and bottom at the image size; a rect
        // lying fully outside the image can still come out inverted.
        if (rect.left < 0) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.left(%d) is less than 0", rect.left);
            rect.left = 0;
        }
        if (rect.top < 0) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.top(%d) is less than 0", rect.top);
            rect.top = 0;
        }
        if (rect.right > imageSize.getWidth()) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.right(%d) is bigger than image width(%d)",
                    rect.right, imageSize.getWidth());
            rect.right = imageSize.getWidth();
        }
        if (rect.bottom > imageSize.getHeight()) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: " +
                            "converted rect.bottom(%d) is bigger than image height(%d)",
                    rect.bottom, imageSize.getHeight());
            rect.bottom = imageSize.getHeight();
        }

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: modified rect = [%d, %d, %d, %d] ",
                rect.left, rect.top, rect.right, rect.bottom);
        return true;
    }

    /**
     *    Simulate the center cropping when convert image base to active array base
     */
    public static boolean convertRectImageBaseToActiveArrayBase(Rect rect, Size imageSize, Rect activeArraySize) {
        // Reverse of the center-crop mapping: scales the image rect by the smaller array-to-image
        // ratio, adds the centering margins, then adds the array's own left/top offset. Example:
        // array 4000x3000 at (0,0), image 1920x1080, ratio 2.0833, y 720 gives 1500 + 375 = 1875.
        if(rect == null || imageSize == null || activeArraySize == null) {
            return false;
        }

        final Float ratio = Math.min(
                (float) activeArraySize.width() / imageSize.getWidth(),
                (float) activeArraySize.height() / imageSize.getHeight());
        // A ratio of exactly 1 skips scaling; otherwise each compound *= multiplies an int by a
        // float and truncates the result back to int.
        if(Float.compare(1.0f, ratio) != 0) {
            rect.left *= ratio;
            rect.top *= ratio;
            rect.right *= ratio;
            rect.bottom *= ratio;
        }
        // Margins use the same ratio as the scaling, so for the example above top is (3000 - 2250)
        // / 2 = 375 and left is 0.
        final int top = (int) ((activeArraySize.height() -
                ratio * imageSize.getHeight()) / 2);
        final int left = (int) ((activeArraySize.width() -
                ratio * imageSize.getWidth()) / 2);
        rect.left += left;
        rect.top += top;
        rect.right += left;
        rect.bottom += top;
        // Adds the array origin last, so the result lands in absolute sensor coordinates rather
        // than coordinates relative to the array.
        rect.left += activeArraySize.left;
        rect.top += activeArraySize.top;
        rect.right += activeArraySize.left;
        rect.bottom += activeArraySize.top;
        return true;
    }

    /**
     * Null, zero and negative values all fall back to defaultValue.
     */
    public static int ifPositive(Integer value, int defaultValue) {
        return value != null && value > 0 ? value : defaultValue;
    }

    /**
     * Each float is widened to double for BigDecimal.valueOf. The quotient is rounded half-up to 5
     * decimal places before it is narrowed back to float, so 1 / 3 gives 0.33333. A divisor of 0
     * throws ArithmeticException.
     */
    public static float floatDivide(float v1, float v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.divide(b2, 5, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Float division rounded to the nearest int: 1 of 3 gives 33 and 2 of 3 gives 67.
     */
    public static int percentage(int completed, int total) {
        return Math.round(completed * 100f / total);
    }

    /** Returns aligned number that is greater than or equal to the given number. */
    public static int getAlignedNumberCeil(int number, int alignBias) {
        // Example: 1001 aligned to 16 has a remainder of 9, giving 16 - 9 + 1001 = 1008. An
        // alignBias of 0 makes % throw ArithmeticException.
        if (number % alignBias == 0) return number;

        int alignedNumber = alignBias - number % alignBias + number;
        // The sum can be 0 only for negative input (for example -5 with 4), and that case is
        // replaced by alignBias.
        if (alignedNumber == 0) alignedNumber = alignBias;
        return alignedNumber;
    }

    /** Returns aligned number that is less than or equal to the given number. */
    public static int getAlignedNumberFloor(int number, int alignBias) {
        // Example: 1001 aligned to 16 gives 1001 - 9 = 992.
        if (number % alignBias == 0) return number;

        int alignedNumber = number  - number % alignBias;
        // For 0 < number < alignBias the floor is 0, which is replaced by alignBias, so (10, 16)
        // returns 16, a value above number.
        if (alignedNumber == 0) alignedNumber = alignBias;
        return alignedNumber;
    }

    /**
     * An odd dimension gets 1 added, so 1921x1081 becomes 1922x1082; even dimensions are
     * unchanged.
     */
    public static Size getEvenSizeCeil(Size size) {
        return new Size(
                size.getWidth() + size.getWidth() % 2,
                size.getHeight() + size.getHeight() % 2
        );
    }

    /**
     * An odd dimension drops by 1, so 1921x1081 becomes 1920x1080.
     */
    public static Size getEvenSizeFloor(Size size) {
        return new Size(
                size.getWidth() - size.getWidth() % 2,
                size.getHeight() - size.getHeight() % 2
        );
    }

    /**
     * Each dimension is rounded up on its own to a multiple of align.
     */
    public static Size getAlignedSize(Size size, int align) {
        return new Size(
                getAlignedNumberCeil(size.getWidth(), align),
                getAlignedNumberCeil(size.getHeight(), align)
        );
    }

    /**
     * Tries the size unchanged when both sides are already aligned and fit, then the
     * ceiling-aligned size, then the floor-aligned size, and returns null if none fits. Example:
     * 1001x750, align 16, boundary 1000x750: the ceiling 1008x752 is too big, so the floor 992x736
     * is returned.
     */
    public static Size getAlignedSizeWithinBoundary(Size size, int align, Size boundary) {
        CLog.i(TAG, "getAlignedSizeWithinBoundary : inputSize = %s, align = %d, boundarySize = %s", size, align, boundary);
        if (size.getWidth() % align == 0 && size.getHeight() % align == 0) {
            if (isSizeInBoundary(size, boundary)) {
                return size;
            }
        }

        Size ceiledSize = new Size(
                getAlignedNumberCeil(size.getWidth(), align),
                getAlignedNumberCeil(size.getHeight(), align)
        );
        if (isSizeInBoundary(ceiledSize, boundary)) {
            return ceiledSize;
        }

        Size flooredSize = new Size(
                getAlignedNumberFloor(size.getWidth(), align),
                getAlignedNumberFloor(size.getHeight(), align)
        );
        if (isSizeInBoundary(flooredSize, boundary)) {
            return flooredSize;
        }

        CLog.i(TAG, "getAlignedSizeWithinBoundary : no matching size");
        return null;
    }

    /**
     * Both comparisons are inclusive, so a size equal to the boundary fits.
     */
    public static boolean isSizeInBoundary(Size size, Size boundarySize) {
        return (size.getWidth() <= boundarySize.getWidth() && size.getHeight() <= boundarySize.getHeight());
    }

    /**
     * Stream.max keeps the first element on a tie, so obj1 wins when both compare equal.
     */
    public static <T> T max(T obj1, T obj2, Comparator<T> comparator) {
        return Stream.of(obj1, obj2)
                .max(comparator)
                .get();
    }

    /**
     * Stream.min also keeps the first element on a tie, so obj1 wins when both compare equal.
     */
    public static <T> T min(T obj1, T obj2, Comparator<T> comparator) {
        return Stream.of(obj1, obj2)
                .min(comparator)
                .get();
    }

    /**
     * Compares by width * height from getAreaOfSize; on equal areas size1 is returned.
     */
    public static Size minAreaSize(Size size1, Size size2) {
        return min(size1, size2, Comparator.comparing(CalculationUtils::getAreaOfSize));
    }

    public static Size maxAreaSize(Size size1, Size size2) {
        return max(size1, size2, Comparator.comparing(CalculationUtils::getAreaOfSize));
    }

    /**
     * Returns the smallest-area entry whose ratio is within 0.02 of refSize; null entries are
     * skipped, and null is returned for null arguments or when no entry matches.
     */
    public static Size getMinimumSizeInRatio(Size refSize, Collection<Size> availableSizes) {
        if (refSize == null || availableSizes == null) {
            return null;
        }

        float aspectRatio = ImageUtils.getRatio(refSize);

        Size minSize = null;
        for (Size size: availableSizes) {
            if (size != null && Math.abs(aspectRatio - ImageUtils.getRatio(size)) < 0.02f) {
                // Strict less-than keeps the earlier entry when two matching sizes share an area.
                if (minSize == null
                        || size.getWidth() * size.getHeight() < minSize.getWidth() * minSize.getHeight()) {
                    minSize = size;
                }
            }
        }

        return minSize;
    }

    /** Returns proportional sizes of the target size according to the given ratio size */
    public static List<Size> getProportionalSizes(Size ratio, Size size) {
        // Gives two candidates with the ratio's aspect: the first keeps size's width and derives
        // the height, the second keeps the height and derives the width, both truncated. Example:
        // ratio 2000x1000 and size 4000x3000 give 4000x2000 and 6000x3000.
        float aspectRatio = (float) ratio.getWidth() / (float) ratio.getHeight();
        return List.of(
                new Size(size.getWidth(), (int) ((float) size.getWidth() / aspectRatio)),
                new Size((int) ((float) size.getHeight() * aspectRatio), size.getHeight())
        );
    }

    public static Size getResultRawSizeWithRatio(Size activeArraySize, Size originalRawSize, Size actualPictureSize,
                                                 Size baseJpegSize, int align) {
        CLog.i(TAG, "getResultRawSizeWithRatio : activeArraySize = %s, originalRawSize = %s, cropSize = %s, baseJpegSize = %s, align = %d",
                activeArraySize, originalRawSize, actualPictureSize, baseJpegSize, align);
        // The raw size is the smaller-area of the active array and original raw size, raised to
        // the picture size if that has a larger area.
        Size resultRawSize = minAreaSize(activeArraySize, originalRawSize);
        resultRawSize = maxAreaSize(resultRawSize, actualPictureSize);
        // When the chosen size is not the picture size, each proportional candidate is aligned
        // inside it. Example: result 4000x3000, base ratio 2000x1000, align 16: 4000x2000 is
        // already aligned and fits, while 6000x3000 fails both ways, so 4000x2000 is returned.
        if (!resultRawSize.equals(actualPictureSize)) {
            List<Size> candidateAlignedSizes = new ArrayList<>();
            for (Size size : CalculationUtils.getProportionalSizes(baseJpegSize, resultRawSize)) {
                Size fittedSize = CalculationUtils.getAlignedSizeWithinBoundary(size, align, resultRawSize);
                if (fittedSize != null) {
                    CLog.i(TAG, "getResultRawSizeWithRatio : alignedSize = %s", fittedSize);
                    candidateAlignedSizes.add(fittedSize);
                }
            }
            if (candidateAlignedSizes.isEmpty()) {
                CLog.i(TAG, "getResultRawSizeWithRatio : no candidateAlignedSizes, return value of CalculationUtils.maxAreaSize");
            } else {
                // Among the fitted candidates the tallest wins, not the one with the largest area;
                // with none, the unaligned area pick above is returned.
                Size maxAlignedSize = Collections.max(candidateAlignedSizes, Comparator.comparing(Size::getHeight));
                CLog.i(TAG, "getResultRawSizeWithRatio : return maxAlignedSize = %s", maxAlignedSize);
                return maxAlignedSize;
            }
        }
        return resultRawSize;
    }

    /**
     * Only the width and height of boundsRect are used, so its left offset takes no part in the
     * flip.
     */
    public static boolean convertRectToHorizontalFlippedRect(Rect rect, Rect boundsRect) {
        if (rect == null || boundsRect == null) {
            return false;
        }

        Size size = new Size(boundsRect.width(), boundsRect.height());
        return convertRectToHorizontalFlippedRect(rect, size);
    }

    /**
     * Mirrors the horizontal edges about the bounds width and swaps them so that left stays below
     * right. Example: width 1000 and [100, 300] give [700, 900]; top and bottom are unchanged.
     */
    public static boolean convertRectToHorizontalFlippedRect(Rect rect, Size boundsSize) {
        if (rect == null || boundsSize == null) {
            return false;
        }

        int left = rect.left;
        int right = rect.right;
        rect.left = boundsSize.getWidth() - right;
        rect.right = boundsSize.getWidth() - left;
        return true;
    }

    /**
     * Scales the picture size by the crop-to-array ratio in each dimension, then raises it to the
     * ratio-matched minimum size nearest in area to the original picture when that one has a
     * larger area. Bad inputs return the picture size unchanged.
     */
    public static Size getScaledPictureSizeWithRatio(Size pictureSize, Rect activeArray, Rect cropRegion,
                                               List<Size> minimumPictureSizes) {
        if (activeArray == null) {
            CLog.e(TAG, "getScaledPictureSizeWithRatio: [Error] activeArray is null.");
            return pictureSize;
        }

        if (cropRegion == null) {
            CLog.e(TAG, "getScaledPictureSizeWithRatio: [Error] cropRegion is null.");
            return pictureSize;
        }

        if (cropRegion.width() > activeArray.width() || cropRegion.height() > activeArray.height()) {
            CLog.e(TAG, "getScaledPictureSizeWithRatio: [Error] cropRegion size(%s) is bigger than active array size(%s).",
                    cropRegion, activeArray);
            return pictureSize;
        }

        // Each scaled side is rounded and an odd result is lowered by one so that both sides are
        // even. Example: picture 4000x3000, array 4000x3000, crop 2000x1500 give 2000x1500.
        int scaledWidth = Math.round((float) pictureSize.getWidth() * (float) cropRegion.width() / (float) activeArray.width());
        if ((scaledWidth & 0x1) == 1) {
            scaledWidth = scaledWidth - 1;
        }
        int scaledHeight = Math.round((float) pictureSize.getHeight() * (float) cropRegion.height() / (float) activeArray.height());
        if ((scaledHeight & 0x1) == 1) {
            scaledHeight = scaledHeight - 1;
        }
        Size scaledPictureSize = new Size(scaledWidth, scaledHeight);

        CLog.i(TAG, "getScaledPictureSizeWithRatio: activeArray: %s, cropRegion: %s, pictureSize: %s, scaledPictureSize: %s",
                activeArray, cropRegion, pictureSize, scaledPictureSize);
        if (pictureSize.equals(scaledPictureSize)) {
            return pictureSize;
        }

        if (minimumPictureSizes == null || minimumPictureSizes.isEmpty()) {
            CLog.i(TAG, "getScaledPictureSizeWithRatio: minimumPictureSizes is null or empty.");
            return scaledPictureSize;
        }

        // The nearest minimum size is searched with the original picture size, not the scaled one.
        Size nearestSize = CalculationUtils.getNearestSizeInRatio(pictureSize, minimumPictureSizes);
        if (nearestSize == null) {
            CLog.i(TAG, "getScaledPictureSizeWithRatio: there is not any minimum size that meets with picture size.");
            return scaledPictureSize;
        }

        scaledPictureSize = CalculationUtils.maxAreaSize(nearestSize, scaledPictureSize);
        CLog.i(TAG, "getScaledPictureSizeWithRatio: picture size is changed to " + scaledPictureSize);
        return scaledPictureSize;
    }

    /**
     * BigInteger.gcd returns a non-negative value, and gcd(0, 0) is 0.
     */
    public static int gcd(int number1, int number2) {
        return BigInteger.valueOf(number1).gcd(BigInteger.valueOf(number2)).intValue();
    }

    public static long gcd(long number1, long number2) {
        return BigInteger.valueOf(number1).gcd(BigInteger.valueOf(number2)).longValue();
    }

    /**
     * The product is computed in int before dividing, so large inputs wrap. Example: lcm(4, 6) =
     * 24 / 2 = 12. lcm(0, 0) divides by gcd 0 and throws ArithmeticException.
     */
    public static int lcm(int number1, int number2) {
        return (number1 * number2) / gcd(number1, number2);
    }

    public static int gcd(Collection<Integer> numbers) {
        if (numbers == null) {
            return 0;
        }

        // Folds the values pairwise from the left: [12, 18, 30] gives 6. An empty collection gives
        // 0, a single element is returned unchanged, and a null element fails when it is unboxed.
        Integer result = numbers.stream().reduce((number1, number2) -> gcd(number1, number2)).orElse(0);
        return result;
    }

    public static int lcm(Collection<Integer> numbers) {
        if (numbers == null) {
            return 0;
        }

        // Same fold using the pairwise lcm: [4, 6, 10] gives lcm(12, 10) = 60. An empty collection
        // gives 0.
        Integer result = numbers.stream().reduce((number1, number2) -> lcm(number1, number2)).orElse(0);
        return result;
    }

    /**
     * Divides the given two numbers with the mean of 'ROUND_CEILING'
     *
     * @param number1 the number1 to be divided
     * @param number2 the number2 to be divided
     * @param <T> the type of number1 and number2
     * @return the result of division
     */
    public static <T> BigDecimal divide(T number1, T number2) {
        // Both values are parsed from toString, so null throws, and the result has scale 0 rounded
        // toward positive infinity: 7 / 2 gives 4 and -7 / 2 gives -3. A zero divisor throws
        // ArithmeticException.
        BigDecimal bd1 = new BigDecimal(number1.toString());
        BigDecimal bd2 = new BigDecimal(number2.toString());
        return bd1.divide(bd2, 0, RoundingMode.CEILING);
    }

    /**
     * Divides the given two numbers with the given rounding mode
     *
     * @param number1 the number1 to be divided
     * @param number2 the number2 to be divided
     * @param roundingMode the rounding mode for divide
     * @param <T> the type of number1 and number2
     * @return the result of division
     */
    public static <T> BigDecimal divide(T number1, T number2, RoundingMode roundingMode) {
        BigDecimal bd1 = new BigDecimal(number1.toString());
        BigDecimal bd2 = new BigDecimal(number2.toString());

        // The result is always a whole number because the scale is 0; RoundingMode.UNNECESSARY
        // throws ArithmeticException when the quotient is not exact.
        return bd1.divide(bd2, 0, roundingMode);
    }

    /**
     * Calculates the given two numbers with the mean of 'Multiply'
     *
     * @param number1 the number1
     * @param number2 the number2
     * @param <T> the type of number1 and number2
     * @return the result of calculation
     */
    public static <T> BigDecimal multiply(T number1, T number2) {
        if (null == number1 || null == number2) {
            return null;
        }
        // The product is exact with no rounding; a value whose string form is not a number makes
        // the BigDecimal constructor throw NumberFormatException.
        BigDecimal bd1 = new BigDecimal(String.valueOf(number1));
        BigDecimal bd2 = new BigDecimal(String.valueOf(number2));
        return bd1.multiply(bd2);
    }

    public static Rect getScalerCropRegion(float zoomRatio, Rect activeArraySize) {
        // A zoom of 1 or less returns the passed activeArraySize object itself rather than a new
        // Rect.
        if (Float.compare(zoomRatio, 1.0f) <= 0) {
            return activeArraySize;
        }

        int activeArrayWidth = activeArraySize.width();
        int activeArrayHeight  = activeArraySize.height();

        float croppingAreaWidth = activeArrayWidth / zoomRatio;
        // The crop width is rounded to a multiple of 4 and the height keeps the array aspect.
        // Example: 4000x3000 at zoom 2 gives a width of 2000, a height of 1500 and a Rect of
        // (1000, 750, 3000, 2250).
        croppingAreaWidth = Math.round(croppingAreaWidth / 4) * 4;
        float croppingAreaHeight = croppingAreaWidth / activeArraySize.width() * activeArraySize.height();
        // The float % test is true only for an exact odd whole number; a fractional height is left
        // as it is.
        croppingAreaHeight = (croppingAreaHeight % 2 == 1) ? croppingAreaHeight + 1 : croppingAreaHeight;

        // The cast happens before the int division by 2. Offsets are measured from 0, not from
        // activeArraySize.left or top, and right and bottom mirror left and top so that the Rect
        // stays centered.
        int left = (int)(activeArrayWidth - croppingAreaWidth)/2;
        int top = (int)(activeArrayHeight - croppingAreaHeight)/2;
        int right = activeArrayWidth - left;
        int bottom = activeArrayHeight - top;

        Rect ret = new Rect(left, top, right, bottom);
        return ret;
    }

    /**
     * Plain int product, so very large dimensions can overflow.
     */
    public static int getAreaOfSize(Size size) {
        return size.getWidth() * size.getHeight();
    }

    public static Size getNearestSizeWithFixedWidth(Size size, int fixedWidth) {
        // The height is fixedWidth divided by ImageUtils.getRatio(size), truncated; a positive odd
        // height is then lowered by one, so 563 becomes 562.
        int fixedHeight = (int) ((float) fixedWidth / ImageUtils.getRatio(size));
        if (fixedHeight > 0) {
            if (fixedHeight % 2 != 0) {
                fixedHeight--;
            }
        }
        CLog.i(TAG, "size : " + fixedWidth + ", " + fixedHeight);
        return new Size(fixedWidth, fixedHeight);
    }

    public static Size getNearestSizeInRatio(Size baseSize, Collection<Size> availableSizes) {
        if (baseSize == null || availableSizes == null) {
            return null;
        }

        float baseRatio = ImageUtils.getRatio(baseSize);

        Size returnSize = null;
        for (Size size : availableSizes) {
            // Among entries within 0.02 of the base ratio, keeps the one whose area is closest to
            // the base area. Example: with a base area of 12,000,000, an area of 13,000,000 beats
            // 10,000,000; ties keep the earlier entry.
            if (size != null && Math.abs(baseRatio - ImageUtils.getRatio(size)) < 0.02f && (returnSize == null ||
                    Math.abs(baseSize.getWidth() * baseSize.getHeight() - size.getWidth() * size.getHeight())
                            < Math.abs(baseSize.getWidth() * baseSize.getHeight()
                            - returnSize.getWidth() * returnSize.getHeight()))) {
                returnSize = size;
            }
        }

        return returnSize;
    }

    public static Size getMaximumSizeInRatio(Size baseSize, Collection<Size> availableSizes) {
        if (baseSize == null || availableSizes == null) {
            return null;
        }

        float baseRatio = ImageUtils.getRatio(baseSize);

        Size result = null;
        for (Size size : availableSizes) {
            // Keeps the largest-area entry within 0.02 of the base ratio, the earlier one on a
            // tie, or null if no entry matches.
            if (size != null && Math.abs(baseRatio - ImageUtils.getRatio(size)) < 0.02f
                    && (result == null
                    || size.getWidth() * size.getHeight() > result.getWidth() * result.getHeight())) {
                result = size;
            }
        }

        return result;
    }

    public static Size getLimitedMaximumSizeInRatio(Size boundary, Collection<Size> availableSizes) {
        if (boundary == null || availableSizes == null) {
            return null;
        }

        float boundaryRatio = ImageUtils.getRatio(boundary);

        Size result = null;
        for (Size size : availableSizes) {
            // An entry must fit inside the boundary on both sides and be within 0.02 of its ratio;
            // the largest such area wins.
            if (size != null
                    && size.getWidth() <= boundary.getWidth()
                    && size.getHeight() <= boundary.getHeight()
                    && Math.abs(boundaryRatio - ImageUtils.getRatio(size)) < 0.02f
                    && (result == null
                    || size.getWidth() * size.getHeight() > result.getWidth() * result.getHeight())) {
                result = size;
            }
        }

        return result;
    }

    /**
     * Aligns down a source by given align.
     * Returns 0 when the source < the align.
     * E.g: alignDown(16, 5) = 15
     *      alignDown(4, 5) = 0
     */
    public static int alignDown(int source, int align) {
        if (source < align) return 0;
        // Rounds down to a multiple of align; exact multiples stay, so alignDown(20, 5) gives 5 *
        // (3 + 1) = 20.
        return align * (((source - align) / align) + 1);
    }

    /**
     * Aligns up a source by given align.
     * E.g: alignUp(16, 5) = 20
     */
    public static int alignUp(int source, int align) {
        // Integer division after adding align - 1 rounds up: alignUp(15, 5) gives (19 / 5) * 5 =
        // 15.
        return ((source + align - 1) / align) * align;
    }
}
