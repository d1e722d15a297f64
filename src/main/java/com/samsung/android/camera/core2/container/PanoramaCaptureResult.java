/*
 * Immutable bundle for a panorama capture: the CaptureResult, JPEG bytes in a DirectBuffer, the
 * JPEG and cropped sizes, an int full size, the JPEG orientation and a vertical flag. All seven
 * fields are set once in the constructor and read through getters, and equals and hashCode cover
 * every one of them.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.util.DirectBuffer;

import java.util.Locale;
import java.util.Objects;

public class PanoramaCaptureResult {
    private final CaptureResult captureResult;
    private final Size croppedSize;
    private final int fullSize;
    private final boolean isVertical;
    private final DirectBuffer jpegData;
    private final int jpegOrientation;
    private final Size jpegSize;

    /**
     * Arguments are stored as given, without null checks or copies, so jpegData stays the caller's
     * buffer.
     */
    public PanoramaCaptureResult(CaptureResult captureResult, DirectBuffer jpegData, Size jpegSize, Size croppedSize, int fullSize, int jpegOrientation, boolean isVertical) {
        this.captureResult = captureResult;
        this.jpegData = jpegData;
        this.jpegSize = jpegSize;
        this.croppedSize = croppedSize;
        this.fullSize = fullSize;
        this.jpegOrientation = jpegOrientation;
        this.isVertical = isVertical;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because classes are compared with getClass(), subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PanoramaCaptureResult that = (PanoramaCaptureResult) o;
        // Reference fields go through Objects.equals, so two nulls match; CaptureResult and
        // DirectBuffer compare by their own equals methods.
        if (this.fullSize != that.fullSize || this.jpegOrientation != that.jpegOrientation || this.isVertical != that.isVertical || !Objects.equals(this.captureResult, that.captureResult) || !Objects.equals(this.jpegData, that.jpegData) || !Objects.equals(this.jpegSize, that.jpegSize) || !Objects.equals(this.croppedSize, that.croppedSize)) {
            return false;
        }
        return true;
    }

    public CaptureResult getCaptureResult() {
        return this.captureResult;
    }

    public Size getCroppedSize() {
        return this.croppedSize;
    }

    public int getFullSize() {
        return this.fullSize;
    }

    public DirectBuffer getJpegData() {
        return this.jpegData;
    }

    public int getJpegOrientation() {
        return this.jpegOrientation;
    }

    public Size getJpegSize() {
        return this.jpegSize;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, which keeps the two consistent.
        return Objects.hash(new Object[]{this.captureResult, this.jpegData, this.jpegSize, this.croppedSize, Integer.valueOf(this.fullSize), Integer.valueOf(this.jpegOrientation), Boolean.valueOf(this.isVertical)});
    }

    public boolean isVertical() {
        return this.isVertical;
    }

    @Override
    public String toString() {
        // Leaves out captureResult and jpegData and prints only the sizes, the orientation and the
        // vertical flag, using Locale.UK formatting.
        return String.format(Locale.UK, "PanoramaCaptureResult - jpegSize %s, croppedSize %s, fullSize %d, jpegOrientation %d, isVertical %b", new Object[]{this.jpegSize, this.croppedSize, Integer.valueOf(this.fullSize), Integer.valueOf(this.jpegOrientation), Boolean.valueOf(this.isVertical)});
    }
}
