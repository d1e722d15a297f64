/*
 * Captures per-frame sensor and exposure metadata through a Builder. Callers chain setters, each
 * returning the same Builder, and then build() hands the builder to the constructor, which copies
 * every field once. The resulting object holds only final fields, and its only method, toString,
 * prints them all. A Builder can be reused, since each build() snapshots its current values into a
 * new instance.
 */
package com.samsung.android.camera.core2.container;

import android.util.Range;

import java.util.Arrays;

public final class MotionPhotoVdisInfo {
    private final Range<Integer> aeTargetFpsRange;
    private final int cameraType;
    private final long exposureTime;
    private final long frameDuration;
    private final String sensorName;
    private final long[] statisticsGyroHistoryInfo;
    private final long[] statisticsOisHallInfo;
    private final long timestamp;
    private final float zoomRatio;
    private final long rollingShutterSkew;

    /**
     * The builder's fields are plain and unsynchronized, so a single thread should set them before
     * calling build().
     */
    public static final class Builder {
        private Range<Integer> aeTargetFpsRange;
        private int cameraType;
        private long exposureTime;
        private long frameDuration;
        private long rollingShutterSkew;
        private String sensorName;
        private long[] statisticsGyroHistoryInfo;
        private long[] statisticsOisHallInfo;
        private long timestamp;
        /**
         * zoomRatio starts at 1.0f; every other field left unset stays at 0 or null in the built
         * object.
         */
        private float zoomRatio = 1.0f;

        public MotionPhotoVdisInfo build() {
            return new MotionPhotoVdisInfo(this);
        }

        public Builder setAeTargetFpsRange(Range<Integer> aeTargetFpsRange) {
            this.aeTargetFpsRange = aeTargetFpsRange;
            return this;
        }

        public Builder setCameraType(int cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        public Builder setExposureTime(long exposureTime) {
            this.exposureTime = exposureTime;
            return this;
        }

        public Builder setFrameDuration(long frameDuration) {
            this.frameDuration = frameDuration;
            return this;
        }

        public Builder setRollingShutterSkew(long rollingShutterSkew) {
            this.rollingShutterSkew = rollingShutterSkew;
            return this;
        }

        public Builder setSensorName(String sensorName) {
            this.sensorName = sensorName;
            return this;
        }

        /**
         * The array is kept by reference, not copied, both here and in the constructor, so later
         * writes by the caller show up in built instances.
         */
        public Builder setStatisticsGyroHistoryInfo(long[] gyroHistoryInfo) {
            this.statisticsGyroHistoryInfo = gyroHistoryInfo;
            return this;
        }

        public Builder setStatisticsOisHallInfo(long[] oisHallInfo) {
            this.statisticsOisHallInfo = oisHallInfo;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            this.timestamp = timeStamp;
            return this;
        }

        public Builder setZoomRatio(float zoomRatio) {
            this.zoomRatio = zoomRatio;
            return this;
        }
    }

    /**
     * Takes the builder's current values as they are, without checks; a null builder throws
     * NullPointerException on the first read.
     */
    public MotionPhotoVdisInfo(Builder builder) {
        this.timestamp = builder.timestamp;
        this.rollingShutterSkew = builder.rollingShutterSkew;
        this.frameDuration = builder.frameDuration;
        this.exposureTime = builder.exposureTime;
        this.zoomRatio = builder.zoomRatio;
        this.cameraType = builder.cameraType;
        this.sensorName = builder.sensorName;
        this.aeTargetFpsRange = builder.aeTargetFpsRange;
        this.statisticsGyroHistoryInfo = builder.statisticsGyroHistoryInfo;
        this.statisticsOisHallInfo = builder.statisticsOisHallInfo;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the sample arrays element by element, or "null" when a field was
        // never set.
        return "MotionPhotoVdisInfo=: timestamp=" + this.timestamp + ": rollingShutterSkew=" + this.rollingShutterSkew + ": frameDuration=" + this.frameDuration + ": exposureTime=" + this.exposureTime + ": zoomRatio=" + this.zoomRatio + ": cameraType=" + this.cameraType + ": sensorName=" + this.sensorName + ": aeTargetFpsRange=" + this.aeTargetFpsRange + ": statisticsGyroHistoryInfo=" + Arrays.toString(this.statisticsGyroHistoryInfo) + ": statisticsOisHallInfo=" + Arrays.toString(this.statisticsOisHallInfo);
    }
}
