/*
 * Immutable value holding an image's format code, size and file path, with equals and hashCode
 * based on all three fields.
 */
package com.samsung.android.camera.core2.jsonData.component;

import android.util.Size;

import com.google.gson.annotations.SerializedName;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class ImageFileData {
    @SerializedName("imageFormat")
    private final int imageFormat;
    @SerializedName("imageSize")
    private final Size imageSize;
    /**
     * Kept as a String and turned into a Path by getImageFilePath on each call; equals and
     * hashCode compare this string.
     */
    @SerializedName("imageFilePath")
    private final String imageFilePath;

    public ImageFileData(int imageFormat, Size imageSize, String imageFilePath) {
        this.imageFormat = imageFormat;
        this.imageSize = imageSize;
        this.imageFilePath = imageFilePath;
    }

    public int getImageFormat() {
        return imageFormat;
    }

    public Size getImageSize() {
        return imageSize;
    }

    /**
     * A null stored path makes Paths.get throw NullPointerException here, not at construction.
     */
    public Path getImageFilePath() {
        return Paths.get(imageFilePath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a subclass instance is never equal
        // to an ImageFileData, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        ImageFileData that = (ImageFileData) o;
        return imageFormat == that.imageFormat &&
                Objects.equals(imageSize, that.imageSize) &&
                Objects.equals(imageFilePath, that.imageFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imageFormat, imageSize, imageFilePath);
    }

    @Override
    public String toString() {
        return "ImageFileData {" +
                "imageFormat=" + imageFormat +
                ", imageSize=" + imageSize +
                ", imageFilePath=" + imageFilePath +
                '}';
    }
}
