/*
 * Pairs a preview callback image size with an ImgFormat. Instances are compared, hashed and
 * printed by those two fields only.
 */
package com.samsung.android.camera.core2.container;

import android.util.Size;

import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Objects;

public class PreviewCbImgSizeConfig implements Cloneable {
    private Size size;
    private ImgFormat imageFormat;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone refers to the same Size and ImgFormat objects.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreviewCbImgSizeConfig that = (PreviewCbImgSizeConfig) o;
        // The format is compared by reference identity, while the size uses Size.equals.
        return size.equals(that.size) &&
                imageFormat == that.imageFormat;
    }

    public Size getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, imageFormat);
    }

    @Override
    public String toString() {
        return "PreviewCbImgSizeConfig{" +
                "size=" + size +
                ", imageFormat=" + imageFormat +
                '}';
    }
}
