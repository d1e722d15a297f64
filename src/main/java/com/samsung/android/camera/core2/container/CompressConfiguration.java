/*
 * Carries the settings for a single image compress or decompress job: direction, output format,
 * quality, stride geometry, a thumbnail flag and optional external JPEG metadata. Callers build it
 * through DecodeBuilder or EncodeBuilder. Each builder fixes the direction, seeds row stride and
 * height slice from an ImageInfo's stride info, then passes itself to the constructor, which
 * copies every field. After construction, only row stride, height slice and input format can
 * change, through their setters; all other values stay as built.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.ImageFormat;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JpegUtils.ExternalJpegMetadata;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CompressConfiguration {
    /**
     * Direction codes stored in compressType. Any other value passed to the base Builder matches
     * neither isEncodeCompressType nor isDecodeCompressType.
     */
    private static final int ENCODE = 0;
    private static final int DECODE = 1;
    /**
     * Quality used when EncodeBuilder.setQuality is never called; decode configurations always
     * keep this value.
     */
    private static final int QUALITY_OF_AUTO_Q_TABLE = 0;

    private final int compressType;

    private final CamCapability camCapability;

    /**
     * Not final: seeded from the builder's stride info, then replaceable through setRowStride and
     * setHeightSlice on the built object.
     */
    private int rowStride;
    private int heightSlice;

    private final boolean addThumbnail;

    private final ExternalJpegMetadata extJpegMetadata;
    private final boolean isSupportedKeepOriginImage;

    /**
     * Starts at the builder's YUV_420_888 default. Neither subclass builder offers a setter for
     * it, so the shown code changes it only through setInputFormat.
     */
    private int inputFormat;
    private final int outputFormat;
    private final int quality;

    /**
     * Reads the builder's fields as they are, without validation, so a null camCapability or
     * metadata passes straight through.
     */
    public CompressConfiguration(Builder builder) {
        this.compressType = builder.compressType;
        this.camCapability = builder.camCapability;
        this.rowStride = builder.rowStride;
        this.heightSlice = builder.heightSlice;
        this.addThumbnail = builder.addThumbnail;
        this.extJpegMetadata = builder.extJpegMetadata;
        this.isSupportedKeepOriginImage = builder.isSupportedKeepOriginImage;
        this.inputFormat = builder.inputFormat;
        this.outputFormat = builder.outputFormat;
        this.quality = builder.quality;
    }

    public CamCapability getCamCapability() {
        return camCapability;
    }

    public ExternalJpegMetadata getExtJpegMetadata() {
        return extJpegMetadata;
    }

    public int getHeightSlice() {
        return heightSlice;
    }

    public int getInputFormat() {
        return inputFormat;
    }

    public int getOutputFormat() {
        return outputFormat;
    }

    public int getQuality() {
        return quality;
    }

    public int getRowStride() {
        return rowStride;
    }

    public boolean isAddThumbnail() {
        return addThumbnail;
    }

    public boolean isDecodeCompressType() {
        return compressType == DECODE;
    }

    public boolean isEncodeCompressType() {
        return compressType == ENCODE;
    }

    public boolean isSupportedKeepOriginImage() {
        return isSupportedKeepOriginImage;
    }

    public void setHeightSlice(int heightSlice) {
        this.heightSlice = heightSlice;
    }

    public void setInputFormat(int inputFormat) {
        this.inputFormat = inputFormat;
    }

    public void setRowStride(int rowStride) {
        this.rowStride = rowStride;
    }

    /**
     * Shared defaults for both builders. This base class has no build method of its own.
     */
    public static class Builder {
        protected int compressType;
        protected CamCapability camCapability;

        protected int rowStride;
        protected int heightSlice;

        protected boolean addThumbnail;

        /**
         * Stays null unless EncodeBuilder.setExtJpegMetadata sets it.
         */
        protected ExternalJpegMetadata extJpegMetadata = null;

        /**
         * True for both directions unless a subclass setter turns it off.
         */
        protected boolean isSupportedKeepOriginImage = true;

        protected int inputFormat = ImageFormat.YUV_420_888;
        protected int outputFormat;
        protected int quality = QUALITY_OF_AUTO_Q_TABLE;

        /**
         * Calls getStrideInfo on imageInfo twice, so imageInfo must not be null. For example, a
         * stride info with row stride 4032 and height slice 3024 seeds those two values.
         */
        public Builder(int compressType, int outputFormat, CamCapability camCapability, ImageInfo imageInfo) {
            this.compressType = compressType;
            this.outputFormat = outputFormat;
            this.camCapability = camCapability;
            this.rowStride = imageInfo.getStrideInfo().getRowStride();
            this.heightSlice = imageInfo.getStrideInfo().getHeightSlice();
        }

    }

    public static final class DecodeBuilder extends Builder {

        public DecodeBuilder(CamCapability camCapability, ImageInfo imageInfo) {
            // Decoding always targets YUV_420_888 and never adds a thumbnail.
            super(DECODE, ImageFormat.YUV_420_888, camCapability, imageInfo);
            this.addThumbnail = false;
        }

        public CompressConfiguration build() {
            return new CompressConfiguration(this);
        }

        public DecodeBuilder setSupportedKeepOriginImage(boolean isSupportedKeepOriginImage) {
            this.isSupportedKeepOriginImage = isSupportedKeepOriginImage;
            return this;
        }
    }

    public static final class EncodeBuilder extends Builder {

        public EncodeBuilder(int outputFormat, CamCapability camCapability, ImageInfo imageInfo) {
            super(ENCODE, outputFormat, camCapability, imageInfo);
            // Encoding always adds a thumbnail, and this builder has no setter to turn it off.
            this.addThumbnail = true;
        }

        public CompressConfiguration build() {
            return new CompressConfiguration(this);
        }

        public EncodeBuilder setExtJpegMetadata(ExternalJpegMetadata extJpegMetadata) {
            this.extJpegMetadata = extJpegMetadata;
            return this;
        }

        /**
         * Stores any int as given, with no range check.
         */
        public EncodeBuilder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public EncodeBuilder setSupportedKeepOriginImage(boolean isSupportedKeepOriginImage) {
            this.isSupportedKeepOriginImage = isSupportedKeepOriginImage;
            return this;
        }
    }

    /**
     * Kept only in source with no elements, so it is discarded at compile time and cannot be read
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }
}
