/*
 * Value types for camera capability data: stream, video and high-speed video configurations,
 * special-function fps ranges, SsmCapability and lens position info. Most have an unMarshal that
 * reads a flat int array in fixed-size groups. These return an empty list when the array is null
 * or its length is not a multiple of the group size. The Comparable types order only by pixel
 * area: larger first, except SsmCapability, which puts smaller first. toString uses Locale.UK so
 * that number formatting does not follow the device locale.
 */
package com.samsung.android.camera.core2;

import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class CamCapabilityContainer {
    public static class FocusLensInfo {
        private int maxLensPos;
        private int minLensPos;
        /**
         * Prints the minimum lens position before the maximum.
         */
        public String toString() {
            return String.format(Locale.UK, "{minLensPos = %d, maxLensPos = %d}",
                    this.minLensPos, this.maxLensPos);
        }
    }

    public static class HighSpeedVideoStreamConfig implements Comparable<HighSpeedVideoStreamConfig> {
        private Range<Integer> fps;
        private Size size;
        private int timeLimit;

        /**
         * Compares pixel areas, larger first: this 1920x1080 (2,073,600) against 1280x720
         * (921,600) gives signum(921600 − 2073600) = −1, so this sorts first.
         */
        public int compareTo(HighSpeedVideoStreamConfig highSpeedVideoStreamConfig) {
            return Integer.signum((highSpeedVideoStreamConfig.size.getWidth() * highSpeedVideoStreamConfig.size.getHeight()) - (this.size.getWidth() * this.size.getHeight()));
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof HighSpeedVideoStreamConfig)) {
                return false;
            }
            HighSpeedVideoStreamConfig highSpeedVideoStreamConfig = (HighSpeedVideoStreamConfig) obj;
            // Equality needs size, fps range and time limit all to match, whereas compareTo
            // returns 0 for any two sizes of equal area, such as 1920x1080 and 1080x1920.
            if (this.size.equals(highSpeedVideoStreamConfig.size) && this.fps.equals(highSpeedVideoStreamConfig.fps) && this.timeLimit == highSpeedVideoStreamConfig.timeLimit) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            // Hashes the same three fields that equals compares, keeping hash codes consistent
            // with equality.
            return Objects.hash(new Object[]{this.size, this.fps, Integer.valueOf(this.timeLimit)});
        }

        public String toString() {
            return String.format(Locale.UK, "{size = %s, fps = %s, timeLimit = %d}", new Object[]{this.size, this.fps, Integer.valueOf(this.timeLimit)});
        }
    }

    /**
     * One stream entry decoded from a group of five ints: device id, width, height, sensor pixel
     * mode code and format.
     */
    public static class SecStreamConfig implements Comparable<SecStreamConfig> {
        private final int deviceId;
        private final int format;
        private final SensorPixelMode sensorPixelMode;
        private final Size size;

        public int compareTo(SecStreamConfig secStreamConfig) {
            return Integer.signum((secStreamConfig.size.getWidth() * secStreamConfig.size.getHeight()) - (this.size.getWidth() * this.size.getHeight()));
        }

        public SecStreamConfig(int deviceId, Size size, SensorPixelMode sensorPixelMode, int format) {
            this.deviceId = deviceId;
            this.size = size;
            this.sensorPixelMode = sensorPixelMode;
            this.format = format;
        }

        /**
         * A null array, or one whose length is not a multiple of five, gives an empty list with
         * nothing partly decoded.
         */
        public static List<SecStreamConfig> unMarshal(int[] values) {
            ArrayList<SecStreamConfig> arrayList = new ArrayList<>();
            if (!(values == null || values.length % 5 > 0)) {
                int i = 0;
                while (i < values.length) {
                    int count = arrayList.size();
                    Size entrySize = new Size(values[i + 1], values[i + 2]);
                    // insert after the last entry with the same size
                    int insertIndex = count;
                    // The scan covers the whole list, so insertIndex ends just past the last entry
                    // of the same size, and with no match it stays at count and the entry is
                    // appended. Decoding sizes A, B, A in that order gives A, A, B, because the
                    // second A is inserted at index 1.
                    for (int j = 0; j < count; j++) {
                        if (entrySize.equals(arrayList.get(j).getSize())) {
                            insertIndex = j + 1;
                        }
                    }
                    // The raw mode code is converted through SensorPixelMode.find before the entry
                    // is built.
                    SensorPixelMode mode = SensorPixelMode.find(values[i + 3]);
                    int entryFormat = values[i + 4];
                    // A format of 0 is stored as 32, so no entry built here keeps a zero format.
                    if (entryFormat == 0) {
                        entryFormat = 32;
                    }
                    arrayList.add(insertIndex, new SecStreamConfig(values[i + 0], entrySize, mode, entryFormat));
                    i += 5;
                }
            }
            return arrayList;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SecStreamConfig)) {
                return false;
            }
            SecStreamConfig secStreamConfig = (SecStreamConfig) obj;
            // All four fields must match, with the pixel mode compared by reference.
            if (this.deviceId == secStreamConfig.deviceId && this.size.equals(secStreamConfig.size) && this.sensorPixelMode == secStreamConfig.sensorPixelMode && this.format == secStreamConfig.format) {
                return true;
            }
            return false;
        }

        public int getDeviceId() {
            return this.deviceId;
        }

        public int getFormat() {
            return this.format;
        }

        public SensorPixelMode getSensorPixelMode() {
            return this.sensorPixelMode;
        }

        public Size getSize() {
            return this.size;
        }

        public int hashCode() {
            // Hashes the same four fields that equals compares, with the size passed as its boxed
            // hashCode.
            return Objects.hash(new Object[]{Integer.valueOf(this.deviceId), Integer.valueOf(this.size.hashCode()), this.sensorPixelMode, Integer.valueOf(this.format)});
        }

        public String toString() {
            // The format is printed through ImgFormat.valueOf, not as the raw int.
            return String.format(Locale.UK, "{deviceId = %d, size = %s, sensorPixelMode = %s, format = %s}", new Object[]{Integer.valueOf(this.deviceId), this.size, this.sensorPixelMode, ImgFormat.valueOf(this.format)});
        }
    }

    /**
     * One mode, coverage and fps range triple, decoded from a group of four ints.
     */
    public static class SpecialFunctionsFpsRange {
        private final Range<Integer> mFps;
        private final int mMaxCoverage;
        private final int mMode;

        /**
         * These annotations have source retention, so they are dropped at compile time and perform
         * no runtime check.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SpecialFunctionsMaxCoverage {
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface SpecialFunctionsMode {
        }

        /**
         * Private, and within this file only unMarshal calls it.
         */
        private SpecialFunctionsFpsRange(int mode, int maxCoverage, Range<Integer> fps) {
            this.mMode = mode;
            this.mMaxCoverage = maxCoverage;
            this.mFps = fps;
        }

        /**
         * Reads groups of four ints: mode, max coverage, fps lower bound and fps upper bound. For
         * {1, 2, 15, 30} the list holds one entry with mode 1, coverage 2 and fps [15, 30].
         * android.util.Range throws IllegalArgumentException if the upper bound is below the
         * lower, which aborts the whole decode.
         */
        public static List<SpecialFunctionsFpsRange> unMarshal(int[] values) {
            ArrayList arrayList = new ArrayList();
            if (!(values == null || values.length % 4 > 0)) {
                for (int i = 0; i < values.length; i += 4) {
                    arrayList.add(new SpecialFunctionsFpsRange(values[i], values[i + 1], new Range(Integer.valueOf(values[i + 2]), Integer.valueOf(values[i + 3]))));
                }
            }
            return arrayList;
        }

        public Range<Integer> getFps() {
            return this.mFps;
        }

        public int getMode() {
            return this.mMode;
        }

        public String toString() {
            return String.format(Locale.UK, "{mode = %d, maxCoverage = %d, fps = %s}", new Object[]{Integer.valueOf(this.mMode), Integer.valueOf(this.mMaxCoverage), this.mFps});
        }
    }

    /**
     * Pairs a size with an image count; unlike the other Comparable types here, it sorts smaller
     * areas first.
     */
    public static class SsmCapability implements Comparable<SsmCapability> {
        private int imageCount;
        private Size size;

        public int compareTo(SsmCapability ssmCapability) {
            // Comparing this 1280x720 with 1920x1080 gives signum(921600 − 2073600) = −1, so the
            // smaller size comes first.
            return Integer.signum((this.size.getWidth() * this.size.getHeight()) - (ssmCapability.size.getWidth() * ssmCapability.size.getHeight()));
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SsmCapability)) {
                return false;
            }
            SsmCapability ssmCapability = (SsmCapability) obj;
            // Both size and image count must match; compareTo looks only at area.
            if (this.size.equals(ssmCapability.size) && this.imageCount == ssmCapability.imageCount) {
                return true;
            }
            return false;
        }

        public int hashCode() {
            return Objects.hash(new Object[]{this.size, Integer.valueOf(this.imageCount)});
        }

        public String toString() {
            return String.format(Locale.UK, "{size = %s, imageCount = %d}", new Object[]{this.size, Integer.valueOf(this.imageCount)});
        }
    }

    /**
     * Stores the format as an ImgFormat, so equals, hashCode and toString work on that value
     * rather than on the raw int.
     */
    public static class StreamConfig implements Comparable<StreamConfig> {
        private final ImgFormat format;
        private final boolean isInput;
        private final Size size;

        public int compareTo(StreamConfig streamConfig) {
            return Integer.signum((streamConfig.size.getWidth() * streamConfig.size.getHeight()) - (this.size.getWidth() * this.size.getHeight()));
        }

        public StreamConfig(int format, Size size, boolean isInput) {
            this.format = ImgFormat.valueOf(format);
            this.size = size;
            this.isInput = isInput;
        }

        /**
         * Rewrites two specific codes depending on alternate and returns every other code
         * unchanged. For example, toImageFormat(33, false) is 256, toImageFormat(33, true) is 257,
         * and 540422489 becomes 1144402265 only when alternate is set.
         */
        public static int toImageFormat(int format, boolean alternate) {
            if (format == 33) {
                return alternate ? 257 : 256;
            }
            if (format != 540422489) {
                return format;
            }
            return alternate ? 1144402265 : 540422489;
        }

        /**
         * Reads groups of four ints: format, width, height and input flag, passing each format
         * through toImageFormat with the same alternate value. For example, {33, 640, 480, 0} with
         * alternate false gives format 256, size 640x480 and isInput false.
         */
        public static List<StreamConfig> unMarshal(int[] values, boolean alternate) {
            ArrayList arrayList = new ArrayList();
            if (!(values == null || values.length % 4 > 0)) {
                for (int i = 0; i < values.length; i += 4) {
                    boolean input = true;
                    int imageFormat = toImageFormat(values[i + 0], alternate);
                    Size entrySize = new Size(values[i + 1], values[i + 2]);
                    // Only a flag above zero marks an input stream; zero and negative values both
                    // mean output.
                    if (values[i + 3] <= 0) {
                        input = false;
                    }
                    arrayList.add(new StreamConfig(imageFormat, entrySize, input));
                }
            }
            return arrayList;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof StreamConfig)) {
                return false;
            }
            StreamConfig streamConfig = (StreamConfig) obj;
            // The ImgFormat values are compared by reference, together with size and the input
            // flag.
            if (this.format == streamConfig.format && this.size.equals(streamConfig.size) && this.isInput == streamConfig.isInput) {
                return true;
            }
            return false;
        }

        /**
         * Returns the id of the stored ImgFormat rather than the int passed to the constructor.
         */
        public int getFormat() {
            return this.format.getId();
        }

        public Size getSize() {
            return this.size;
        }

        public int hashCode() {
            return Objects.hash(new Object[]{this.format, this.size, Boolean.valueOf(this.isInput)});
        }

        public String toString() {
            return String.format(Locale.UK, "{format = %s, size = %s, isInput = %b}", new Object[]{this.format, this.size, Boolean.valueOf(this.isInput)});
        }
    }

    /**
     * One video mode decoded from a group of six ints: size, fps range, vdisRatio and time limit.
     */
    public static class VideoStreamConfig implements Comparable<VideoStreamConfig> {
        private final Range<Integer> fps;
        private final Size size;
        private final int timeLimit;
        private final int vdisRatio;

        public int compareTo(VideoStreamConfig videoStreamConfig) {
            return Integer.signum((videoStreamConfig.size.getWidth() * videoStreamConfig.size.getHeight()) - (this.size.getWidth() * this.size.getHeight()));
        }

        public VideoStreamConfig(Size size, Range<Integer> fps, int vdisRatio, int timeLimit) {
            this.size = size;
            this.fps = fps;
            this.vdisRatio = vdisRatio;
            this.timeLimit = timeLimit;
        }

        /**
         * Reads groups of six ints: width, height, fps lower bound, fps upper bound, vdisRatio and
         * time limit. For example, {1920, 1080, 30, 60, 0, 0} gives a 1920x1080 entry with fps
         * [30, 60]. A null array or a length that is not a multiple of six gives an empty list.
         */
        public static List<VideoStreamConfig> unMarshal(int[] values) {
            ArrayList arrayList = new ArrayList();
            if (!(values == null || values.length % 6 > 0)) {
                for (int i = 0; i < values.length; i += 6) {
                    arrayList.add(new VideoStreamConfig(new Size(values[i], values[i + 1]), new Range(Integer.valueOf(values[i + 2]), Integer.valueOf(values[i + 3])), values[i + 4], values[i + 5]));
                }
            }
            return arrayList;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof VideoStreamConfig)) {
                return false;
            }
            VideoStreamConfig videoStreamConfig = (VideoStreamConfig) obj;
            // All four fields must match, while compareTo treats any sizes of equal area as equal.
            if (this.size.equals(videoStreamConfig.size) && this.fps.equals(videoStreamConfig.fps) && this.vdisRatio == videoStreamConfig.vdisRatio && this.timeLimit == videoStreamConfig.timeLimit) {
                return true;
            }
            return false;
        }

        public Size getSize() {
            return this.size;
        }

        public int hashCode() {
            // Hashes the same four fields that equals compares.
            return Objects.hash(new Object[]{this.size, this.fps, Integer.valueOf(this.vdisRatio), Integer.valueOf(this.timeLimit)});
        }

        public String toString() {
            return String.format(Locale.UK, "{size = %s, fps = %s, vdisRatio = %d, timeLimit = %d}", new Object[]{this.size, this.fps, Integer.valueOf(this.vdisRatio), Integer.valueOf(this.timeLimit)});
        }
    }
}
