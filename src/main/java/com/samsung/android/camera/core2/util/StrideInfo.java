/*
 * Records the memory layout of an image buffer as a row stride, a height slice and a packed flag.
 * The flag is set when the layout has no padding, either supplied directly or derived from the
 * image size. The Image constructor derives all three by format; wrap copies an instance, and
 * equals and hashCode cover the same three fields.
 */
package com.samsung.android.camera.core2.util;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

public class StrideInfo {
    /**
     * The zero size makes the stride and slice 0 with the packed flag set.
     */
    public static final StrideInfo EMPTY_STRIDE_INFO = new StrideInfo(new Size(0, 0));
    private final int mHeightSlice;
    private final boolean mIsPacked;
    private final int mRowStride;

    public StrideInfo(@NonNull Size size) {
        this(size, size.getWidth(), size.getHeight());
    }

    public StrideInfo(@NonNull Size imageSize, int rowStride, int heightSlice) {
        mRowStride = rowStride;
        mHeightSlice = heightSlice;
        // For example, a 1920x1080 image with stride 1920 and slice 1088 is not packed.
        mIsPacked = rowStride == imageSize.getWidth() && heightSlice == imageSize.getHeight();
    }

    public StrideInfo(boolean isPackedFormat, int rowStride, int heightSlice) {
        mRowStride = rowStride;
        mHeightSlice = heightSlice;
        mIsPacked = isPackedFormat;
    }

    public StrideInfo(Image image) {
        Image.Plane[] planes = image.getPlanes();
        switch (image.getFormat()) {
            case ImageFormat.YUV_420_888:
                mRowStride = planes[0].getRowStride();
                // The height slice is the number of rows that fit before the third plane's buffer
                // starts; e.g. an offset of 12,192,768 with stride 4032 gives 3024 rows.
                int yPlaneBufferSize = (int) ImageUtils.getPlaneOffset(planes[0].getBuffer(), planes[2].getBuffer());
                mHeightSlice = yPlaneBufferSize / mRowStride;
                mIsPacked = mRowStride == image.getWidth() && mHeightSlice == image.getHeight();
                break;
            case ImageFormat.JPEG:
            // Both formats use the image dimensions as stride and slice and are marked packed.
            case 4101:
                mRowStride = image.getWidth();
                mHeightSlice = image.getHeight();
                mIsPacked = true;
                break;
            default:
                // The stride comes from the first plane, but the layout is marked packed whatever
                // that stride is.
                mRowStride = planes[0].getRowStride();
                mHeightSlice = image.getHeight();
                mIsPacked = true;
                break;
        }
    }

    public static StrideInfo wrap(StrideInfo other) {
        // Uses the explicit-flag constructor, so the packed flag is copied rather than recomputed.
        return new StrideInfo(other.isPackedFormat(), other.getRowStride(), other.getHeightSlice());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof StrideInfo) {
            StrideInfo other = (StrideInfo) obj;
            return mRowStride == other.mRowStride
                    && mHeightSlice == other.mHeightSlice
                    && mIsPacked == other.mIsPacked;
        }
        return false;
    }

    public int getHeightSlice() {
        return mHeightSlice;
    }

    public int getRowStride() {
        return mRowStride;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRowStride, mHeightSlice, mIsPacked);
    }

    public boolean isPackedFormat() {
        return mIsPacked;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "StrideInfo[rowStride(%d), heightSlice(%d), isPacked(%b)]",
                mRowStride, mHeightSlice, mIsPacked);
    }
}
