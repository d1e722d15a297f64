/*
 * Pairs a DirectBuffer's byte content with an ImageInfo describing the image it holds. Factory
 * methods either allocate new native-heap memory, released on close, or view an existing
 * ByteBuffer or DirectBuffer. duplicate and slice make further views over the same memory. The
 * ImageInfo field is created once and only changed in place through copyFrom or clear, and the
 * put, get and copy helpers move the bytes and then carry the ImageInfo along.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Optional;

public class ImageBuffer extends DirectBuffer {
    /**
     * getImageInfo hands out this same instance, so changes made through it alter this buffer's
     * info.
     */
    private final ImageInfo mImageInfo = ImageInfo.create();

    // Allocate ImageBuffer with specified capacity and wrap mode off
    public static ImageBuffer allocate(int capacity) {
        return allocate(capacity, null);
    }

    // Allocate ImageBuffer with specified capacity, ImageInfo and wrap mode off
    public static ImageBuffer allocate(int capacity, ImageInfo format) {
        ConditionChecker.checkPositive(capacity, "capacity");
        ByteBuffer nativeBuffer = nativeAllocateNativeHeap(capacity);
        return new ImageBuffer(nativeBuffer, /* wrapBuffer */null, /* ReleaseOnClose */true, format);
    }

    // Allocate ImageBuffer and wrap mode on with native ByteBuffer
    public static ImageBuffer wrap(ByteBuffer wrapBuffer, boolean releaseOnClose, ImageInfo format) {
        // Shares content with wrapBuffer but has its own position and limit; no parent is kept and
        // release on close follows the caller's flag.
        ByteBuffer nativeBuffer = wrapBuffer.duplicate();
        return new ImageBuffer(nativeBuffer, /* wrapBuffer */null, releaseOnClose, format);
    }

    // Allocate ImageBuffer and wrap mode on with native ByteBuffer with offset and length
    public static ImageBuffer wrap(ByteBuffer wrapBuffer, int offset, int length, boolean releaseOnClose, ImageInfo format) {
        int orgLimit = wrapBuffer.limit();
        int orgPos = wrapBuffer.position();
        // The limit is set before the position so that position(offset) is not refused when offset
        // is past the old limit. The source's limit and position are restored after slicing.
        // Example: offset 100 and length 50 give a 50-byte view of source bytes 100 to 149.
        wrapBuffer.limit(offset + length).position(offset);
        ByteBuffer subBuffer = wrapBuffer.slice();
        wrapBuffer.limit(orgLimit).position(orgPos); // restore position

        return new ImageBuffer(subBuffer, /* wrapBuffer */null, releaseOnClose, format);
    }

    // Allocate ImageBuffer and wrap mode on with DirectBuffer
    public static ImageBuffer wrap(DirectBuffer wrapBuffer, ImageInfo format) {
        ByteBuffer nativeBuffer = wrapBuffer.mByteBuffer.duplicate();
        // The parent is kept only when the wrapped buffer itself wraps another or needs release;
        // the new view never releases on close.
        DirectBuffer parentBuffer = (wrapBuffer.mWrapBuffer != null || wrapBuffer.mNeedRelease) ? wrapBuffer : null;
        return new ImageBuffer(nativeBuffer, parentBuffer, /* ReleaseOnClose */false, format);
    }

    // Allocate ImageBuffer and wrap mode on with DirectBuffer with offset and length
    public static ImageBuffer wrap(DirectBuffer wrapBuffer, int offset, int length, ImageInfo format) {
        int orgLimit = wrapBuffer.mByteBuffer.limit();
        int orgPos = wrapBuffer.mByteBuffer.position();
        wrapBuffer.mByteBuffer.limit(offset + length).position(offset);
        ByteBuffer subBuffer = wrapBuffer.mByteBuffer.slice();
        wrapBuffer.mByteBuffer.limit(orgLimit).position(orgPos); // restore position

        DirectBuffer parentBuffer = (wrapBuffer.mWrapBuffer != null || wrapBuffer.mNeedRelease) ? wrapBuffer : null;
        return new ImageBuffer(subBuffer, parentBuffer, /* releaseOnClose */false, format);
    }

    public ImageBuffer(ByteBuffer nativeBuffer, DirectBuffer wrapBuffer, boolean releaseOnClose, ImageInfo format) {
        super(nativeBuffer, wrapBuffer, releaseOnClose);
        if (format != null) {
            mImageInfo.copyFrom(format);
        }
    }

    /**
     * Both buffers are rewound before and after the put, so both end at position zero. dst then
     * gets an ImageInfo built from src's.
     */
    public static void copy(ImageBuffer srcBuffer, ImageBuffer dstBuffer) {
        ConditionChecker.checkNotNull(srcBuffer, "srcBuffer");
        ConditionChecker.checkNotNull(dstBuffer, "dstBuffer");
        srcBuffer.rewind();
        dstBuffer.rewind();
        dstBuffer.put(srcBuffer); // buffer pos will update
        dstBuffer.rewind();
        srcBuffer.rewind(); // rewind to restore src buffer
        dstBuffer.setImageInfo(ImageInfo.createFrom(srcBuffer.getImageInfo()));
    }

    // Allocate a new ImageBuffer and copy the given buffer into it
    public static ImageBuffer createFrom(ImageBuffer buffer) {
        ConditionChecker.checkNotNull(buffer, "buffer");
        // Uses the source's capacity, so the whole source content fits; that capacity still goes
        // through allocate's positive check.
        ImageBuffer image = allocate(buffer.capacity());
        copy(buffer, image);
        return image;
    }

    public void setImageInfo(ImageInfo format) {
        if (format == null) {
            mImageInfo.clear();
        } else {
            mImageInfo.copyFrom(format);
        }
    }

    public ImageInfo getImageInfo() {
        return mImageInfo;
    }

    /**
     * Copies this content into buffer, then gives buffer this buffer's info; the put variants work
     * the other way, taking the source's info after its bytes.
     */
    public void getAndUpdateImageInfo(ImageBuffer buffer) {
        super.get(buffer);
        buffer.setImageInfo(mImageInfo);
    }

    public void getAndUpdateImageInfo(ImageFile file) {
        super.get(file);
        file.setImageInfo(mImageInfo);
    }

    public void putAndUpdateImageInfo(ImageBuffer buffer) {
        super.put(buffer);
        setImageInfo(buffer.mImageInfo);
    }

    public void putAndUpdateImageInfo(Image image, TotalCaptureResult metadata) {
        super.put(image);
        setImageInfo(image, metadata);
    }

    public void putAndUpdateImageInfo(ImageFile file) {
        super.put(file);
        setImageInfo(file.getImageInfo());
    }

    /**
     * A null image clears the info; without metadata only the image's own fields are taken.
     */
    public void setImageInfo(Image image, TotalCaptureResult metadata) {
        if (image == null) {
            mImageInfo.clear();
        } else {
            if (metadata == null) {
                mImageInfo.copyFrom(image);
            } else {
                mImageInfo.copyFrom(image, metadata);
            }
        }
    }

    @Override
    public ImageBuffer duplicate() {
        // The copy shares memory but has its own cursor and its own ImageInfo filled from this
        // one. It keeps this buffer as parent only when this one wraps another or needs release,
        // and it never releases on close.
        ByteBuffer byteBuffer = mByteBuffer.duplicate();
        return new ImageBuffer(byteBuffer,
                ((mWrapBuffer != null) || mNeedRelease) ? this : null,
                false,
                mImageInfo);
    }

    @Override
    public ImageBuffer slice(int offset, int length) {
        int orgLimit = mByteBuffer.limit();
        int orgPos = mByteBuffer.position();
        // Same limit-then-position order and restore as in wrap.
        mByteBuffer.limit(offset + length).position(offset);
        ByteBuffer subBuffer = mByteBuffer.slice();
        mByteBuffer.limit(orgLimit).position(orgPos); // restore position
        return new ImageBuffer(subBuffer,
                ((mWrapBuffer != null) || mNeedRelease) ? this : null,
                false,
                mImageInfo);
    }

    @Override
    public String toString() {
        // The sequence id is the capture metadata's REQUEST_FRAME_COUNT, or null when no metadata
        // is attached.
        return String.format(Locale.UK,
                "ImageBuffer - buffer(%s), size(%s), %s, format(%s), timestamp(%d), sequence id(%d), isReleased(%s)",
                mByteBuffer,
                mImageInfo.getSize(),
                mImageInfo.getStrideInfo(),
                mImageInfo.getFormat(),
                mImageInfo.getTimestamp(),
                Optional.ofNullable(mImageInfo.getCaptureMetadata()).map(cr -> cr.get(CaptureResult.REQUEST_FRAME_COUNT)).orElse(null),
                isReleased());
    }
}
