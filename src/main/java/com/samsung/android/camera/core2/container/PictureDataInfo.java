/*
 * Describes one captured picture: its format, size, capture result, sequence id, picture type and
 * processed option. The constructor is private, so instances come only from Builder. The builder
 * checks its required inputs when it is created and lets the optional fields be set by chained
 * calls before build. Each build call copies the builder's current values into a new immutable
 * object.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Objects;

public class PictureDataInfo {

    public enum PicType {
        UNDEFINED, FIRST, SECOND, THIRD, FOURTH
    }

    public enum PicFormat {
        COMP,
        UN_COMP,
        RAW
    }

    private final ImgFormat format;
    private final Size size;
    private final CaptureResult captureResult;

    private final PicType picType;
    /**
     * Never negative, because setProcessedOption rejects negative values and the default is 0.
     */
    private final int processedOption;
    private final int sequenceId;

    /**
     * Reads each value through Builder's static accessors, so the object keeps whatever the
     * builder held at build time.
     */
    private PictureDataInfo(Builder builder) {
        this.format = Builder.getFormat(builder);
        this.size = Builder.getSize(builder);
        this.captureResult = Builder.getCaptureResult(builder);
        this.picType = Builder.getPicType(builder);
        this.processedOption = Builder.getProcessedOption(builder);
        this.sequenceId = Builder.getSequenceId(builder);
    }

    public static class Builder {
        private final ImgFormat format;
        private final Size size;
        private final CaptureResult captureResult;
        /**
         * Taken from the capture result once, in the Builder constructor, so it always matches
         * that result.
         */
        private final int sequenceId;

        private PicType picType = PicType.UNDEFINED;
        private int processedOption = 0;

        /**
         * A null format fails at the usage check with a NullPointerException, and a format not
         * allowed for PICTURE usage raises IllegalArgumentException. A null size or capture result
         * also fails here, before any field is set.
         */
        public Builder(ImgFormat format, Size size, CaptureResult captureResult) {
            if (format.isNotSupportedUsage(ImgFormat.Usage.PICTURE)) {
                throw new IllegalArgumentException(String.format("ImageFormat(%s) is not supported for PictureDataInfo", format));
            }
            this.format = format;
            this.size = Objects.requireNonNull(size);
            this.captureResult = Objects.requireNonNull(captureResult);
            this.sequenceId = captureResult.getSequenceId();
        }

        public static CaptureResult getCaptureResult(Builder builder) {
            return builder.captureResult;
        }

        public static ImgFormat getFormat(Builder builder) {
            return builder.format;
        }

        public static PicType getPicType(Builder builder) {
            return builder.picType;
        }

        public static int getProcessedOption(Builder builder) {
            return builder.processedOption;
        }

        public static int getSequenceId(Builder builder) {
            return builder.sequenceId;
        }

        public static Size getSize(Builder builder) {
            return builder.size;
        }

        /**
         * Can be called more than once; every result shares the builder's Size and CaptureResult
         * references.
         */
        public PictureDataInfo build() {
            return new PictureDataInfo(this);
        }

        public Builder setPicType(PicType picType) {
            this.picType = picType;
            return this;
        }

        /**
         * Zero is accepted, so setProcessedOption(0) leaves the default unchanged, while -1
         * throws.
         */
        public Builder setProcessedOption(int processedOption) {
            if (processedOption < 0) {
                throw new IllegalArgumentException("processedOption should not be negative");
            }
            this.processedOption = processedOption;
            return this;
        }
    }
}
