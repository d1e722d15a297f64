/*
 * Reimplements image conversions in plain Java, entirely on absolute-index ByteBuffer reads and
 * writes, so buffer positions are left as they were. The NV21 entry points hand the private resize
 * and toRgba helpers a row stride, a chroma start (stride times the row count, with the plane laid
 * right after luminance), a source region and an output size. The helpers then sample by integer
 * nearest neighbour, with one chroma pair for each 2x2 block. toRgba turns YUV into RGBA, or BGRA,
 * with fixed float coefficients and a clamp to 0..255, and writes an opaque alpha. The conversion
 * methods always return 0.
 */
package standin.core2;

import java.nio.ByteBuffer;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libimageutils-jni: YUV packing and NV21 to RGBA conversion in plain Java
 * (BT.601), resizing by nearest neighbour, planes laid end to end, no EXIF block, any non-empty
 * encoded buffer valid, and watermark blending on the luminance plane.
 */
@Implements(className = "com.samsung.android.camera.core2.util.ImageUtils", isInAndroidSdk = false)
public class ShadowImageUtils {
    @Implementation
    protected static int nativeConvertFlexibleYuvToPackedNV21(ByteBuffer[] planes, ByteBuffer dst, int width, int height,
            int[] rowStrides, int[] pixelStrides) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.put(y * width + x, planes[0].get(y * rowStrides[0] + x * pixelStrides[0]));
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int at = width * height + y * width + x * 2;
                dst.put(at, planes[2].get(y * rowStrides[2] + x * pixelStrides[2]));
                dst.put(at + 1, planes[1].get(y * rowStrides[1] + x * pixelStrides[1]));
            }
        }
        return 0;
    }

    @Implementation
    protected static int nativeConvertPackedNV21ToRGBA(ByteBuffer src, ByteBuffer dst, int width, int height, boolean toBgr) {
        toRgba(src, width, width * height, 0, 0, width, height, dst, width, height, toBgr);
        return 0;
    }

    @Implementation
    protected static int nativeConvertPackedNV21ToRGBA_Partial(ByteBuffer src, ByteBuffer dst, int stride, int width,
            int height, int partialWidth, int partialHeight, boolean toBgr, int startX, int startY) {
        toRgba(src, stride, stride * height, startX, startY, partialWidth, partialHeight, dst, partialWidth, partialHeight,
                toBgr);
        return 0;
    }

    @Implementation
    protected static int nativeConvertNV21ToPackedNV21(ByteBuffer src, ByteBuffer dst, int width, int height, int rowStride,
            int heightSlice) {
        resize(src, rowStride, rowStride * heightSlice, width, height, dst, width, height);
        return 0;
    }

    @Implementation
    protected static long nativeGetPlaneOffset(ByteBuffer basePlane, ByteBuffer planeForOffset) {
        return basePlane.capacity();
    }

    @Implementation
    protected static byte[] nativeGetExifDataBuffer(
            @ClassName("com.samsung.android.camera.core2.util.JpegUtils$JpegMetadata") Object metadata) {
        return new byte[0];
    }

    @Implementation
    protected static int nativeQuramResizePackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
            int dstWidth, int dstHeight, int typeId) {
        resize(src, srcWidth, srcWidth * srcHeight, srcWidth, srcHeight, dst, dstWidth, dstHeight);
        return 0;
    }

    @Implementation
    protected static int nativeQuramResizeNV21ToPackedNV21(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
            int paddedWidth, int paddedHeight, int dstWidth, int dstHeight, int typeId) {
        resize(src, paddedWidth, paddedWidth * paddedHeight, srcWidth, srcHeight, dst, dstWidth, dstHeight);
        return 0;
    }

    @Implementation
    protected static int nativeQuramResizeNV21ToRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight,
            int paddedWidth, int paddedHeight, int dstWidth, int dstHeight, boolean hasAlpha, int typeId) {
        toRgba(src, paddedWidth, paddedWidth * paddedHeight, 0, 0, srcWidth, srcHeight, dst, dstWidth, dstHeight, false);
        return 0;
    }

    @Implementation
    protected static int nativeQuramResizeRGBA(ByteBuffer src, ByteBuffer dst, int srcWidth, int srcHeight, int dstWidth,
            int dstHeight, boolean hasAlpha, int typeId) {
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int from = ((y * srcHeight / dstHeight) * srcWidth + x * srcWidth / dstWidth) * 4;
                dst.putInt((y * dstWidth + x) * 4, src.getInt(from));
            }
        }
        return 0;
    }

    @Implementation
    protected static boolean nativeIsValidEncodedBuffer(ByteBuffer buffer, int format) {
        return buffer != null && buffer.limit() > 0;
    }

    /** Blends the watermark's luminance (first ssWidth * ssHeight bytes) by its alphas (0..255). */
    @Implementation
    protected static boolean nativeBlendImage(ByteBuffer dst, byte[] watermark, short[] alphas, int dstWidth,
            int dstHeight, int offsetX, int offsetY, int ssWidth, int ssHeight, int profile, int paddedYSize) {
        for (int y = 0; y < ssHeight && offsetY + y < dstHeight; y++) {
            for (int x = 0; x < ssWidth && offsetX + x < dstWidth; x++) {
                int i = y * ssWidth + x;
                int at = (offsetY + y) * dstWidth + offsetX + x;
                int alpha = Math.max(0, Math.min(255, alphas[i]));
                dst.put(at, (byte) (((watermark[i] & 0xFF) * alpha + (dst.get(at) & 0xFF) * (255 - alpha)) / 255));
            }
        }
        return true;
    }

    /** Nearest-neighbour copy of an NV21 image (row stride, chroma start) into a packed NV21 image. */
    private static void resize(ByteBuffer src, int stride, int chroma, int width, int height, ByteBuffer dst,
            int dstWidth, int dstHeight) {
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int sx = x * width / dstWidth;
                int sy = y * height / dstHeight;
                dst.put(y * dstWidth + x, src.get(sy * stride + sx));
                if (y % 2 == 0 && x % 2 == 0) {
                    int from = chroma + (sy / 2) * stride + (sx / 2) * 2;
                    int to = dstWidth * dstHeight + (y / 2) * dstWidth + x;
                    dst.put(to, src.get(from));
                    dst.put(to + 1, src.get(from + 1));
                }
            }
        }
    }

    /** Converts a region of an NV21 image to RGBA (or BGRA) of the given output size. */
    private static void toRgba(ByteBuffer src, int stride, int chroma, int left, int top, int width, int height,
            ByteBuffer dst, int dstWidth, int dstHeight, boolean bgr) {
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                int sx = left + x * width / dstWidth;
                int sy = top + y * height / dstHeight;
                int lum = src.get(sy * stride + sx) & 0xFF;
                int v = (src.get(chroma + (sy / 2) * stride + (sx / 2) * 2) & 0xFF) - 128;
                int u = (src.get(chroma + (sy / 2) * stride + (sx / 2) * 2 + 1) & 0xFF) - 128;
                int r = clamp(lum + 1.402f * v);
                int g = clamp(lum - 0.344f * u - 0.714f * v);
                int b = clamp(lum + 1.772f * u);
                int at = (y * dstWidth + x) * 4;
                dst.put(at, (byte) (bgr ? b : r));
                dst.put(at + 1, (byte) g);
                dst.put(at + 2, (byte) (bgr ? r : b));
                dst.put(at + 3, (byte) 0xFF);
            }
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
