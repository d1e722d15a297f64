package com.samsung.android.camera.core2.util;

import android.hardware.camera2.utils.SurfaceUtils;
import android.media.Image;
import android.util.Size;
import android.view.Surface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Access to the native side of images and surfaces. What the platform's Java API offers is done
 * here; the rest (direct image memory, buffer format and transform of a producer, reading the
 * frame a surface shows) is done by the nativeutils-jni library, loaded like the framework's
 * other JNI libraries (LibraryLoader).
 */
public final class NativeUtils {
    private static final DynamicLibraryLoader LIBRARY_LOADER = new DynamicLibraryLoader("nativeutils-jni");

    static {
        LIBRARY_LOADER.loadAsync();
    }

    private NativeUtils() {
    }

    /**
     * Handle of the image's native buffer, which the nodes hand to their engines.
     */
    public static long getNativeContext(Image image) {
        try {
            Method method = Image.class.getDeclaredMethod("getNativeContext");
            method.setAccessible(true);
            return (long) method.invoke(image);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("can't get native context of " + image, e);
        }
    }

    /**
     * A direct buffer over the whole image memory, all planes as the producer laid them out
     * (StrideInfo(Image) reads that layout). Writing to it changes the image.
     */
    public static ByteBuffer getByteBufferfromImage(Image image) {
        LIBRARY_LOADER.load();
        return nativeGetByteBufferFromImage(image);
    }

    /**
     * The same memory as getByteBufferfromImage, as a DirectBuffer that doesn't own it.
     */
    public static DirectBuffer getDirectBufferfromImage(Image image) {
        return DirectBuffer.wrap(getByteBufferfromImage(image), false);
    }

    /**
     * Size of the buffers the surface's consumer expects.
     */
    public static Size getSurfaceSize(Surface surface) throws BufferQueueAbandonedException {
        try {
            return SurfaceUtils.getSurfaceSize(surface);
        } catch (IllegalArgumentException e) {
            throw new BufferQueueAbandonedException("getSurfaceSize - " + e.getMessage());
        }
    }

    /**
     * A new producer Surface on the same consumer, whose buffer settings can be changed without
     * touching the given one.
     */
    public static Surface createPrivateSurface(Surface surface) throws BufferQueueAbandonedException {
        LIBRARY_LOADER.load();
        return nativeCreatePrivateSurface(surface);
    }

    public static void setSurfaceFormat(Surface surface, int format, boolean needUsageUpdate)
            throws BufferQueueAbandonedException {
        LIBRARY_LOADER.load();
        nativeSetSurfaceFormat(surface, format, needUsageUpdate);
    }

    /**
     * mode is one of Surface.SCALING_MODE_*.
     */
    public static void setScalingMode(Surface surface, int mode) throws BufferQueueAbandonedException {
        try {
            surface.setScalingMode(mode);
        } catch (IllegalArgumentException e) {
            throw new BufferQueueAbandonedException("setScalingMode - " + e.getMessage());
        }
    }

    /**
     * Sets the transform of the surface's buffers from the display orientation and the sensor
     * orientation, both in degrees.
     */
    public static void setSurfaceOrientation(Surface surface, int orientation, Integer sensorOrientation)
            throws BufferQueueAbandonedException {
        LIBRARY_LOADER.load();
        nativeSetSurfaceOrientation(surface, orientation, sensorOrientation);
    }

    /**
     * Copies the frame the surface shows now into dst as NV21.
     */
    public static void putByteBufferFromSurface(Surface surface, ByteBuffer dst) throws BufferQueueAbandonedException {
        LIBRARY_LOADER.load();
        nativePutByteBufferFromSurface(surface, dst);
    }

    private static native ByteBuffer nativeGetByteBufferFromImage(Image image);

    private static native Surface nativeCreatePrivateSurface(Surface surface);

    private static native void nativeSetSurfaceFormat(Surface surface, int format, boolean needUsageUpdate);

    private static native void nativeSetSurfaceOrientation(Surface surface, int orientation, int sensorOrientation);

    private static native void nativePutByteBufferFromSurface(Surface surface, ByteBuffer dst);

    /**
     * The surface's buffer queue has no consumer any more (the consumer was released).
     */
    public static class BufferQueueAbandonedException extends RuntimeException {
        public BufferQueueAbandonedException(String message) {
            super(message);
        }
    }
}
