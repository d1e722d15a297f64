/*
 * Stamps a watermark bitmap onto YUV capture pictures. For each picture, processPictureYuv rotates
 * the watermark against the picture's orientation and picks an even-aligned position from the
 * requested alignment and margins. It then converts the bitmap to NV21 plus a separate per-pixel
 * alpha array, and hands both to a native blend into the picture's byte buffer. The steps share
 * mWatermarkSize and mAlphaOfWatermark, so getRotatedBitmap must run before the position lookup
 * and the NV21 conversion, and the conversion must run before the blend. Failures after the skip
 * check recycle the watermark bitmap and report through NodeCallback.onError.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.metadata.node.WatermarkNodeCaptureMetadata;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Apply watermark to main pictures.
 */
public class WatermarkNode extends Node {
    private static final CLog.Tag WATERMARK_TAG = new CLog.Tag(WatermarkNode.class.getSimpleName());
    /**
     * Notified when a picture cannot be watermarked, either because its size is missing or because
     * the blend rejected it.
     */
    private final NodeCallback mNodeCallback;
    /**
     * Even-rounded size of the last rotated watermark, set by getRotatedBitmap and read by the
     * position, conversion and blend steps for the same picture.
     */
    private Size mWatermarkSize;
    /**
     * Per-pixel alpha from 0 to 255, row-major at mWatermarkSize, filled by encodeYUV420SP and
     * passed to the native blend next to the NV21 data; cleared on release.
     */
    private short[] mAlphaOfWatermark;

    /**
     * Both arguments must be non-null; only the callback is kept, while the init parameter is
     * checked and then dropped.
     */
    public WatermarkNode(WatermarkInitParam watermarkInitParam, NodeCallback callback) {
        super(150, WATERMARK_TAG, false);
        ConditionChecker.checkNotNull(watermarkInitParam, "watermarkInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
    }

    /**
     * Converts row-major ARGB pixels into an NV21 buffer (the full Y plane, then one interleaved
     * V,U row per two pixel rows) and records each pixel's alpha as a side effect. Pixels are
     * handled in horizontal pairs, so the width must be even, and the height should be even so
     * every chroma row is written; getRotatedBitmap rounds both down. The caller must allocate
     * mAlphaOfWatermark to width*height first. As a worked example, white (255,255,255) gives V =
     * (0*255+128 >> 13) + 128 = 128 and likewise U = 128, the neutral chroma value.
     */
    private void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;
        int Y, U, V;

        int r, g, b;
        int index = 0;
        int yIndex = 0;
        int pixelOfRGB888;
        for (int j = 0; j < height; j++) {
            // interleaved VU plane follows the Y plane, one row per two Y rows
            int uvp = (j >> 1) * width + frameSize;

            // Each step consumes two adjacent pixels, argb[index] and argb[index+1], which share
            // one V,U pair; index runs continuously across rows because the ARGB array has no row
            // padding.
            for (int i = 0; i < width; i += 2) {
                pixelOfRGB888 = argb[index];
                r = (pixelOfRGB888 & 0x00ff0000) >> 16;
                g = (pixelOfRGB888 & 0x0000ff00) >> 8;
                b = (pixelOfRGB888 & 0x000000ff);
                // Fixed-point conversion scaled by 8192. Since + binds tighter than >>, the whole
                // sum is shifted. White (255,255,255) gives (255*8192+934)>>13 = 255, and black
                // gives 0.
                Y = b * 934 + (g * 4809 + r * 2449) + 934 >> 13;
                V = (r * 4096 - g * 3432 - b * 664 + 128 >> 13) + 128;
                U = (b * 4096 + (r * -1384 - g * 2712) + 128 >> 13) + 128;

                // Alpha is the top byte shifted down unsigned, so 0xFF000000 gives 255 rather than
                // a negative value.
                mAlphaOfWatermark[index] = (short) ((pixelOfRGB888 & 0xff000000) >>> 24);
                index++;
                pixelOfRGB888 = argb[index];

                r = (pixelOfRGB888 & 0x00ff0000) >> 16;
                g = (pixelOfRGB888 & 0x0000ff00) >> 8;
                b = (pixelOfRGB888 & 0x000000ff);
                int y2 = b * 934 + (g * 4809 + r * 2449) + 934 >> 13;
                int v2 = (r * 4096 - g * 3432 - b * 664 + 128 >> 13) + 128;
                int u2 = (b * 4096 + (r * -1384 - g * 2712) + 128 >> 13) + 128;

                mAlphaOfWatermark[index] = (short) ((pixelOfRGB888 & 0xff000000) >>> 24);
                index++;

                // Luma is clamped to 0..255 before narrowing to a byte.
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0x0 : Math.min(Y, 255));
                yuv420sp[yIndex++] = (byte) ((y2 < 0) ? 0x0 : Math.min(y2, 255));

                // Two pixel rows feed one chroma row. For the even row, the pair's average V and U
                // are averaged with the bytes already at uvp. The odd row that follows then writes
                // its own pair average directly, so the stored chroma is the odd row's.
                if (j % 2 == 0) {
                    yuv420sp[uvp] = (byte) (((v2 + V) >> 1) + yuv420sp[uvp] >> 1);
                    yuv420sp[uvp + 1] = (byte) (((u2 + U) >> 1) + yuv420sp[uvp + 1] >> 1);
                } else {
                    // For the odd row, the pair's V and U averages overwrite whatever the even row
                    // left; for example V = 130 and v2 = 126 store 128.
                    yuv420sp[uvp] = (byte) ((v2 + V) >> 1);
                    yuv420sp[uvp + 1] = (byte) ((u2 + U) >> 1);
                }
                uvp += 2;
            }
        }
    }

    /**
     * Builds the NV21 copy of the rotated watermark and, through encodeYUV420SP, a fresh alpha
     * array. Both are sized from mWatermarkSize, so getRotatedBitmap must already have run for
     * this bitmap.
     */
    private byte[] getNV21(Bitmap bmpWatermark) {
        final int inputWidth = mWatermarkSize.getWidth();
        final int inputHeight = mWatermarkSize.getHeight();

        CLog.i(WATERMARK_TAG, "getNV21 inputWidth = " + inputWidth + "  inputHeight = " + inputHeight);

        int[] argb = new int[inputWidth * inputHeight];
        mAlphaOfWatermark = new short[inputWidth * inputHeight];

        // Reads only the even-rounded region from the top-left, so an odd last column or row of
        // the bitmap is dropped; the stride equals the width, so the array stays packed.
        bmpWatermark.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        byte[] nv21 = new byte[ImageUtils.getNV21BufferSize(inputWidth, inputHeight)];
        encodeYUV420SP(nv21, argb, inputWidth, inputHeight);

        // Debug dump of the converted watermark, with its dimensions in the file name.
        if (FileUtils.isDumpCaptureImageEnabled()) {
            FileUtils.dumpToFile(nv21, String.format(Locale.UK,"watermarkImage_%dx%d.nv21", inputWidth, inputHeight));
        }

        return nv21;
    }

    /**
     * Rotates the watermark so it reads upright once the picture is shown with its orientation
     * applied, and records the rotated size rounded down to even values; for example 301x151
     * becomes 300x150.
     */
    private Bitmap getRotatedBitmap(Bitmap srcBitmap, int watermarkOrientation) {
        // Turns opposite to the picture's orientation: 90 becomes 270, 270 becomes 90, and 0 stays
        // 0 because 360 % 360 is 0.
        Bitmap bitmap = ImageUtils.rotateBitmap(srcBitmap, (360 - watermarkOrientation) % 360);

        mWatermarkSize = new Size(
                (bitmap.getWidth() % 2 == 0) ? bitmap.getWidth() : bitmap.getWidth() - 1,
                (bitmap.getHeight() % 2 == 0) ? bitmap.getHeight() : bitmap.getHeight() - 1);

        return bitmap;
    }

    /**
     * Finds the watermark's top-left pixel in stored picture coordinates from the alignment,
     * margins and orientation; the orientation passed is the same value used to rotate the bitmap.
     */
    private Point getWatermarkPosition(Size pictureSize, Size watermarkSize, WatermarkInfo watermarkInfo,
            int imageOrientation) {

        CLog.i(WATERMARK_TAG, "getWatermarkPosition: pictureSize=%dx%d, watermarkSize=%dx%d, imageOrientation=%d",
                pictureSize.getWidth(), pictureSize.getHeight(),
                watermarkSize.getWidth(), watermarkSize.getHeight(),
                imageOrientation);

        WatermarkInfo.Margin margin = watermarkInfo.getMargin();
        // A fresh alignment object is built for each picture because its coordinates depend on
        // both sizes and on the margins.
        Point watermarkPos = WatermarkAlignment.valueOf(watermarkInfo.getAlignment(), pictureSize,
                watermarkSize, margin).getWatermarkPoint(imageOrientation);

        CLog.i(WATERMARK_TAG, "getWatermarkPosition: margin=(lr:%d,tb:%d), watermarkPos=(%d,%d)",
                margin.getLeftRight(), margin.getTopBottom(),
                watermarkPos.x, watermarkPos.y);

        return watermarkPos;
    }

    /**
     * Blends the NV21 watermark, weighted by mAlphaOfWatermark, into byteBuffer at watermarkPos,
     * using the destination's row stride and height slice to address the picture's padded planes.
     * Returns false without touching the buffer when the size or position is missing or the
     * position starts beyond the picture.
     */
    private boolean mergeWatermarkImage(byte[] watermarkImg, ImageInfo dst, Point watermarkPos, ByteBuffer byteBuffer) {
        final CLog.Tag tag = WATERMARK_TAG;
        CLog.i(tag, "mergeWatermarkImage using ByteBuffer E");

        if (mWatermarkSize == null || watermarkPos == null) {
            CLog.e(tag, "mergeWatermarkImage fail");
            return false;
        }

        Size dstSize = dst.getSize();
        StrideInfo dstStrideInfo = dst.getStrideInfo();

        int watermarkHeight = mWatermarkSize.getHeight();
        int watermarkWidth = mWatermarkSize.getWidth();
        int srcImgRowStride = dstStrideInfo.getRowStride();
        int srcImgHeightSlice = dstStrideInfo.getHeightSlice();
        int srcImgWidth = dstSize.getWidth();
        int srcImgHeight = dstSize.getHeight();
        int watermarkX = watermarkPos.x;
        int watermarkY = watermarkPos.y;
        CLog.i(tag, "mergeWatermarkImage : srcImgRowStride=%d, srcImgHeightSlice=%d, srcImgWidth=%d, srcImgHeight=%d",
                srcImgRowStride, srcImgHeightSlice, srcImgWidth, srcImgHeight);

        // Only the top-left corner is compared with the picture width and height; for a 4000x3000
        // picture, x = 4000 is rejected but x = 3999 is accepted.
        if (watermarkX >= srcImgWidth || watermarkY >= srcImgHeight) {
            CLog.e(tag, "mergeWatermarkImage fail: position(%d, %d) is invalid.", watermarkX, watermarkPos.y);
            return false;
        } else {
            // The argument order puts height before width, for both the watermark and the picture.
            ImageUtils.nativeBlendImage(byteBuffer, watermarkImg, mAlphaOfWatermark, watermarkHeight,
                    watermarkWidth, watermarkX, watermarkY, srcImgRowStride, srcImgHeightSlice, srcImgHeight, srcImgWidth);
            CLog.i(tag, "mergeWatermarkImage using ByteBuffer X");
        }
        return true;
    }

    @Override
    public CaptureMetadata getRequiredCaptureMetadata(CaptureMetadata captureMetadata) {
        return new WatermarkNodeCaptureMetadata(captureMetadata.getCaptureResultRepository());
    }

    /**
     * Synchronized so that concurrent pictures and release do not interleave on mWatermarkSize and
     * mAlphaOfWatermark. Returns the same image when there is nothing to do or the size is
     * missing, the watermarked image on success, and null after a failed blend. Each path past the
     * skip check recycles the watermark bitmap.
     */
    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer image, ExtraBundle extraBundle) {
        final CLog.Tag tag = WATERMARK_TAG;
        CLog.i(tag, "processPictureYuv E");

        WatermarkInfo watermarkInfo = extraBundle.get(ExtraBundle.WATERMARK_INFO);
        // Any value stored under the SEF save data type key, whatever it is, causes the picture to
        // be skipped.
        boolean isBokehSefData = extraBundle.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE) != null;

        if (watermarkInfo == null || isBokehSefData) {
            CLog.i(tag, "processPictureYuv X: skip, watermarkInfo = " + watermarkInfo + ", isBokehSefData = " + isBokehSefData);
            return image;
        }

        ImageInfo dst = image.getImageInfo();
        Size pictureSize = dst.getSize();
        // Without a size no position can be computed, so the bitmap is released and the error
        // callback fires, but the unmodified image is still passed on.
        if (pictureSize == null) {
            CLog.e(tag, "processPictureYuv X - failed because pictureSize is null");
            watermarkInfo.recycleBitmapImage();
            mNodeCallback.onError();
            return image;
        }

        CaptureMetadata captureMetadata = dst.getCaptureMetadata();

        // A modified orientation in the extra bundle wins over the capture result's JPEG
        // orientation; orElse evaluates the metadata read even when the bundle value is present.
        Integer watermarkOrientation = Optional.ofNullable(extraBundle.get(ExtraBundle.JPEG_INFO_MODIFIED_ORIENTATION))
                .orElse(SemCaptureResult.get(captureMetadata, CaptureResult.JPEG_ORIENTATION));

        // When neither source has a value, the picture is treated as unrotated, at 0 degrees.
        if (watermarkOrientation == null) {
            watermarkOrientation = 0;
            CLog.e(tag, "processPictureYuv - [ERROR] CaptureResult.JPEG_ORIENTATION is null.");
        }
        CLog.i(tag, "processPictureYuv - watermarkOrientation=%d", watermarkOrientation);

        // Must come first, because it sets the mWatermarkSize that the next two steps read.
        Bitmap bitmapImg = getRotatedBitmap(watermarkInfo.getBitmapImage(), watermarkOrientation);

        Point watermarkPos = getWatermarkPosition(pictureSize, mWatermarkSize, watermarkInfo, watermarkOrientation);

        // The rented buffer is rewound so the native blend starts at the picture's first byte, and
        // it is returned on both the success and the failure paths.
        ByteBuffer byteBuffer = image.rentByteBuffer();
        byteBuffer.rewind();
        // getNV21 runs as an argument, before the blend's own checks, so mAlphaOfWatermark is
        // rebuilt for this picture before nativeBlendImage reads it.
        if (mergeWatermarkImage(getNV21(bitmapImg), image.getImageInfo(), watermarkPos, byteBuffer)) {
            // Records a WATERMARK_DATA entry for the SEF node in the bundle's SEF parameter map.
            extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>())
                    .put(SefNode.SefNodeParam.WATERMARK_DATA, "Watermark_Info".getBytes(Charset.defaultCharset()));
            image.returnByteBuffer(byteBuffer);

            watermarkInfo.recycleBitmapImage();
            CLog.i(tag, "processPictureYuv X");
        } else {
            CLog.e(tag, "processPictureYuv X - failed to mergeWatermarkImage");
            image.returnByteBuffer(byteBuffer);
            watermarkInfo.recycleBitmapImage();
            // The node returns null instead of the unmarked image, then fires the error callback.
            image = null;

            mNodeCallback.onError();
        }

        return image;
    }

    public void reconfigure(WatermarkInitParam watermarkInitParam) {
    }

    /**
     * Drops the alpha array under the same lock as processPictureYuv, before the base release.
     */
    @Override
    public synchronized void release() {
        mAlphaOfWatermark = null;
        super.release();
    }

    /**
     * Error sink supplied at construction.
     */
    public interface NodeCallback {
        void onError();
    }

    /**
     * Construction parameters; the node only null-checks this object and does not keep it.
     */
    public static class WatermarkInitParam {
        /**
         * Camera capability
         */
        public CamCapability camCapability;

        public WatermarkInitParam(CamCapability camCapability) {
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // Prints the capability's identity hash in hex, which identifies the instance without
            // formatting its contents.
            return String.format(Locale.UK, "WatermarkInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    /**
     * Precomputes candidate coordinates for the watermark's top-left pixel from the picture size,
     * watermark size and margins; each subclass maps the four orientations to one coordinate pair
     * each. Every value is rounded down to even with & ~1, so it starts on a 2x2 NV21 chroma block
     * boundary. Example: for a 4000x3000 picture, a 300x150 watermark, a top/bottom margin of 41
     * and a left/right margin of 20, the results are top 40, bottom 2808, centerY 1424, left 20,
     * right 3680, centerX 1850, rightLandscape 3658 and bottomLandscape 2830.
     */
    public static abstract class WatermarkAlignment {

        protected final int top;
        protected final int centerY;
        protected final int bottom;

        protected final int topLandscape;
        protected final int bottomLandscape;

        protected final int right;
        protected final int rightLandscape;

        protected final int centerX;

        protected final int left;
        protected final int leftLandscape;
        /**
         * Filled by each subclass constructor with one point per orientation.
         */
        protected final Map<ImageOrientation, Point> watermarkPoints = new HashMap<>();

        public WatermarkAlignment(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            int width = pictureSize.getWidth();
            int height = pictureSize.getHeight();
            int watermarkWidth = watermarkSize.getWidth();
            int watermarkHeight = watermarkSize.getHeight();
            int topBottom = margin.getTopBottom();
            int leftRight = margin.getLeftRight();

            // & ~1 clears the lowest bit, which rounds down to even; negative values, as when the
            // watermark is larger than the picture, round away from zero, so -3 becomes -4.
            top = topBottom & ~1;

            // Landscape fields swap margins: at 90 and 270 degrees the picture is shown turned a
            // quarter, so the left/right margin is applied along y and the top/bottom margin along
            // x.
            topLandscape = leftRight & ~1;

            centerY = ((height / 2) - (watermarkHeight / 2)) & ~1;

            bottom = (height - watermarkHeight - topBottom) & ~1;

            bottomLandscape = (height - watermarkHeight - leftRight) & ~1;

            // left and topLandscape share one value, as do leftLandscape and top, since each pair
            // is the same margin rounded to even.
            left = topLandscape;

            leftLandscape = top;

            centerX = ((width / 2) - (watermarkWidth / 2)) & ~1;

            right = (width - watermarkWidth - leftRight) & ~1;

            rightLandscape = (width - watermarkWidth - topBottom) & ~1;
        }

        /**
         * Maps the requested alignment to its subclass; a null alignment throws from the switch,
         * and any constant not listed falls back to bottom-left.
         */
        public static WatermarkAlignment valueOf(WatermarkInfo.Alignment alignment, Size pictureSize,
                Size watermarkSize, WatermarkInfo.Margin margin) {
            switch (alignment) {
                case TOP_LEFT:
                    return new AlignmentTopLeft(pictureSize, watermarkSize, margin);
                case TOP_CENTER:
                    return new AlignmentTopCenter(pictureSize, watermarkSize, margin);
                case TOP_RIGHT:
                    return new AlignmentTopRight(pictureSize, watermarkSize, margin);
                case BOTTOM_LEFT:
                    return new AlignmentBottomLeft(pictureSize, watermarkSize, margin);
                case BOTTOM_CENTER:
                    return new AlignmentBottomCenter(pictureSize, watermarkSize, margin);
                case BOTTOM_RIGHT:
                    return new AlignmentBottomRight(pictureSize, watermarkSize, margin);
                default:
                    return new AlignmentBottomLeft(pictureSize, watermarkSize, margin);
            }
        }

        /**
         * Non-standard degrees, such as 45 or -90, resolve to DEGREE_0 first; each subclass fills
         * all four orientations, so the result is non-null for instances built by valueOf.
         */
        public Point getWatermarkPoint(int imageOrientation) {
            ImageOrientation im = ImageOrientation.valueOf(imageOrientation);
            return watermarkPoints.get(im);
        }
    }

    /**
     * The four entries give where the displayed image's top-left corner lies in the stored
     * picture: at 90 it is the stored bottom-left, at 180 the bottom-right, and at 270 the
     * top-right.
     */
    public static class AlignmentTopLeft extends WatermarkAlignment {

        public AlignmentTopLeft(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(left, top));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(leftLandscape, bottomLandscape));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(right, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(rightLandscape, topLandscape));
        }
    }

    /**
     * Horizontal centering becomes vertical centering (centerY) at 90 and 270, against the stored
     * picture's left edge at 90 and its right edge at 270.
     */
    public static class AlignmentTopCenter extends WatermarkAlignment {

        public AlignmentTopCenter(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(centerX, top));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(leftLandscape, centerY));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(centerX, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(rightLandscape, centerY));
        }
    }

    /**
     * The displayed top-right is the stored top-left at 90, the bottom-left at 180 and the
     * bottom-right at 270.
     */
    public static class AlignmentTopRight extends WatermarkAlignment {
        public AlignmentTopRight(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(right, top));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(leftLandscape, topLandscape));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(left, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(rightLandscape, bottomLandscape));
        }
    }

    /**
     * Fallback alignment; the displayed bottom-left is the stored bottom-right at 90, the
     * top-right at 180 and the top-left at 270.
     */
    public static class AlignmentBottomLeft extends WatermarkAlignment {

        public AlignmentBottomLeft(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(left, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(rightLandscape, bottomLandscape));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(right, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(leftLandscape, topLandscape));
        }
    }

    /**
     * Centered along the displayed bottom edge, which is the stored right edge at 90, the top edge
     * at 180 and the left edge at 270.
     */
    public static class AlignmentBottomCenter extends WatermarkAlignment {

        public AlignmentBottomCenter(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(centerX, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(rightLandscape, centerY));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(centerX, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(leftLandscape, centerY));
        }
    }

    /**
     * The displayed bottom-right is the stored top-right at 90, the top-left at 180 and the
     * bottom-left at 270.
     */
    public static class AlignmentBottomRight extends WatermarkAlignment {

        public AlignmentBottomRight(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);
            watermarkPoints.put(ImageOrientation.DEGREE_0, new Point(right, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90, new Point(rightLandscape, topLandscape));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(left, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(leftLandscape, bottomLandscape));
        }
    }

    /**
     * The four right-angle orientations used as keys of the alignment point maps.
     */
    public enum ImageOrientation {
        DEGREE_0(0),
        DEGREE_90(90),
        DEGREE_180(180),
        DEGREE_270(270);

        private final int degree;

        /**
         * Degrees must match exactly, so 360 or -90 fall back to DEGREE_0 rather than being
         * normalized; the degrees are unique, so findAny returns the single match.
         */
        public static ImageOrientation valueOf(int degree) {
            return Arrays.stream(ImageOrientation.values())
                    .filter(value -> value.degree == degree)
                    .findAny()
                    .orElse(ImageOrientation.DEGREE_0);
        }

        ImageOrientation(int degree) {
            this.degree = degree;
        }
    }
}
