package standin.core2;

import java.nio.ByteBuffer;

import android.graphics.ImageFormat;
import android.media.Image;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for libnativeutils-jni. An image's memory is its planes laid end to end: a one-plane
 * image gives its own buffer (writes reach the image); a YUV_420_888 image gives a copy of its
 * luminance plane followed by the chroma interleaved V then U (NV21) at the luminance row stride,
 * any other a copy of its planes one after another. Surfaces
 * have no buffer queue here: a private surface is the given surface itself (same consumer), format
 * and orientation settings change nothing, and the frame a surface shows is the camera stand-ins'
 * mid-grey picture. A released surface counts as abandoned.
 */
@Implements(className = "com.samsung.android.camera.core2.util.NativeUtils", isInAndroidSdk = false)
public class ShadowNativeUtils {
    @Implementation
    protected static ByteBuffer nativeGetByteBufferFromImage(Image image) {
        Image.Plane[] planes = image.getPlanes();
        if (planes.length == 1) {
            ByteBuffer buffer = planes[0].getBuffer().duplicate();
            buffer.rewind();
            return buffer;
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            int size = 0;
            for (Image.Plane plane : planes) {
                size += plane.getBuffer().capacity();
            }
            ByteBuffer dst = ByteBuffer.allocateDirect(size);
            for (Image.Plane plane : planes) {
                ByteBuffer buffer = plane.getBuffer().duplicate();
                buffer.rewind();
                dst.put(buffer);
            }
            return dst.rewind();
        }
        ByteBuffer luma = planes[0].getBuffer();
        int lumaSize = luma.capacity();
        int stride = planes[0].getRowStride();
        ByteBuffer dst = ByteBuffer.allocateDirect(lumaSize + Math.max(lumaSize / 2, stride * ((image.getHeight() + 1) / 2)));
        for (int i = 0; i < lumaSize; i++) {
            dst.put(i, luma.get(i));
        }
        for (int y = 0; y < (image.getHeight() + 1) / 2; y++) {
            for (int x = 0; x < (image.getWidth() + 1) / 2; x++) {
                int at = lumaSize + y * stride + x * 2;
                dst.put(at, planes[2].getBuffer().get(y * planes[2].getRowStride() + x * planes[2].getPixelStride()));
                dst.put(at + 1, planes[1].getBuffer().get(y * planes[1].getRowStride() + x * planes[1].getPixelStride()));
            }
        }
        return dst;
    }

    @Implementation
    protected static Surface nativeCreatePrivateSurface(Surface surface) {
        checkValid(surface);
        return surface;
    }

    @Implementation
    protected static void nativeSetSurfaceFormat(Surface surface, int format, boolean needUsageUpdate) {
        checkValid(surface);
    }

    @Implementation
    protected static void nativeSetSurfaceOrientation(Surface surface, int orientation, int sensorOrientation) {
        checkValid(surface);
    }

    @Implementation
    protected static void nativePutByteBufferFromSurface(Surface surface, ByteBuffer dst) {
        checkValid(surface);
        for (int i = 0; i < dst.limit(); i++) {
            dst.put(i, (byte) 128);
        }
    }

    private static void checkValid(Surface surface) {
        if (surface.isValid()) {
            return;
        }
        RuntimeException abandoned;
        try {
            abandoned = (RuntimeException) Class.forName(
                            "com.samsung.android.camera.core2.util.NativeUtils$BufferQueueAbandonedException", true,
                            ShadowNativeUtils.class.getClassLoader())
                    .getConstructor(String.class).newInstance("buffer queue abandoned - " + surface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw abandoned;
    }
}
