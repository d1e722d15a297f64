/*
 * Holds nine immutable per-stream request counts for a repeating preview or record request, built
 * through the nested Builder. The Builder starts every count at zero, and its setters store any
 * int without checks and return the same builder for chaining. build() copies the values into a
 * new instance, so later setter calls do not change an object already built. The constructor also
 * records a label and value for each count, and toString() uses these to print only the streams
 * with a positive count.
 */
package com.samsung.android.camera.core2;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Request counts of the repeating requests of {@link CamDevice}.
 *
 * @see CamDevice.PreviewStateCallback
 * @see CamDevice.RecordStateCallback
 */
public class CamDeviceRepeatingRequestCnt {
    private final int mSecondExtraPreviewRequestCnt;
    private final int mMainPreviewCbRequestCnt;
    private final int mMainPreviewRequestCnt;
    private final int mSubPreviewCbRequestCnt;
    private final int mFirstRecordRequestCnt;
    private final int mSecondRecordRequestCnt;
    private final int mPreviewDepthRequestCnt;
    private final int mFirstExtraPreviewRequestCnt;
    private final int mArCoreRequestCnt;

    /**
     * Label/value pairs in the order the constructor adds them. This order sets the print order of
     * toString(), and it differs from the field declaration order.
     */
    private final List<Pair<String, Integer>> mPrintStr = new ArrayList<>();

    /**
     * Each count is copied and then added to mPrintStr right after, so the pairs list always has
     * exactly nine entries, one per count.
     */
    private CamDeviceRepeatingRequestCnt(Builder builder) {
        mFirstRecordRequestCnt = builder.mFirstRecordRequestCnt;
        mPrintStr.add(new Pair<>("firstRecord=", mFirstRecordRequestCnt));

        mSecondRecordRequestCnt = builder.mSecondRecordRequestCnt;
        mPrintStr.add(new Pair<>("secondRecord=", mSecondRecordRequestCnt));

        mMainPreviewCbRequestCnt = builder.mMainPreviewCbRequestCnt;
        mPrintStr.add(new Pair<>("mainPreviewCb=", mMainPreviewCbRequestCnt));

        mSubPreviewCbRequestCnt = builder.mSubPreviewCbRequestCnt;
        mPrintStr.add(new Pair<>("subPreviewCb=", mSubPreviewCbRequestCnt));

        mMainPreviewRequestCnt = builder.mMainPreviewRequestCnt;
        mPrintStr.add(new Pair<>("mainPreview=", mMainPreviewRequestCnt));

        mPreviewDepthRequestCnt = builder.mPreviewDepthRequestCnt;
        mPrintStr.add(new Pair<>("previewDepth=", mPreviewDepthRequestCnt));

        mArCoreRequestCnt = builder.mArCoreRequestCnt;
        mPrintStr.add(new Pair<>("arCore=", mArCoreRequestCnt));

        mFirstExtraPreviewRequestCnt = builder.mFirstExtraPreviewRequestCnt;
        mPrintStr.add(new Pair<>("firstExtraPreview=", mFirstExtraPreviewRequestCnt));

        mSecondExtraPreviewRequestCnt = builder.mSecondExtraPreviewRequestCnt;
        mPrintStr.add(new Pair<>("secondExtraPreview=", mSecondExtraPreviewRequestCnt));
    }

    /**
     * Zero and negative counts fail this test, so toString() leaves them out. The Integer unboxes
     * without a null because every value added came from an int field.
     */
    private static boolean isPositive(Pair<String, Integer> s) {
        return s.second > 0;
    }

    /**
     * Joins label and value with nothing between them, since each label already ends with '='. For
     * example, mainPreview= and 1 give mainPreview=1.
     */
    private static String toPairString(Pair<String, Integer> s) {
        return s.first + s.second;
    }

    public int getArCoreRequestCnt() {
        return mArCoreRequestCnt;
    }

    public static Builder create(){
        return new Builder();
    }

    public int getFirstExtraPreviewRequestCnt() {
        return mFirstExtraPreviewRequestCnt;
    }

    public int getFirstRecordRequestCnt() {
        return mFirstRecordRequestCnt;
    }

    public int getMainPreviewCbRequestCnt() {
        return mMainPreviewCbRequestCnt;
    }

    public int getMainPreviewRequestCnt() {
        return mMainPreviewRequestCnt;
    }

    public int getPreviewDepthRequestCnt() {
        return mPreviewDepthRequestCnt;
    }

    public int getSecondExtraPreviewRequestCnt() {
        return mSecondExtraPreviewRequestCnt;
    }

    public int getSecondRecordRequestCnt() {
        return mSecondRecordRequestCnt;
    }

    public int getSubPreviewCbRequestCnt() {
        return mSubPreviewCbRequestCnt;
    }

    @Override
    public String toString() {
        // Filters and formats the pairs, then relies on List.toString for the brackets and comma
        // separators. With mainPreview 1 and mainPreviewCb 2 set, the result is [mainPreviewCb=2,
        // mainPreview=1]. With every count zero it is [].
        return mPrintStr.stream().filter(CamDeviceRepeatingRequestCnt::isPositive).map(CamDeviceRepeatingRequestCnt::toPairString).collect(Collectors.toList()).toString();
    }

    public static final class Builder {
        private int mFirstRecordRequestCnt;
        private int mSecondRecordRequestCnt;
        private int mMainPreviewCbRequestCnt;
        private int mSubPreviewCbRequestCnt;
        private int mMainPreviewRequestCnt;
        private int mPreviewDepthRequestCnt;
        private int mArCoreRequestCnt;
        private int mFirstExtraPreviewRequestCnt;
        private int mSecondExtraPreviewRequestCnt;

        public Builder() {
        }

        public Builder setFirstRecordRequestCnt(int v) {
            this.mFirstRecordRequestCnt = v;return this;
        }

        public Builder setSecondRecordRequestCnt(int v) {
            this.mSecondRecordRequestCnt = v;return this;
        }

        public Builder setMainPreviewCbRequestCnt(int v) {
            this.mMainPreviewCbRequestCnt = v;return this;
        }

        public Builder setSubPreviewCbRequestCnt(int v) {
            this.mSubPreviewCbRequestCnt = v;return this;
        }

        public Builder setMainPreviewRequestCnt(int v) {
            this.mMainPreviewRequestCnt = v;return this;
        }

        public Builder setPreviewDepthRequestCnt(int v) {
            this.mPreviewDepthRequestCnt = v;return this;
        }

        public Builder setArCoreRequestCnt(int v) {
            this.mArCoreRequestCnt = v;return this;
        }

        public Builder setFirstExtraPreviewRequestCnt(int v) {
            this.mFirstExtraPreviewRequestCnt = v;return this;
        }

        public Builder setSecondExtraPreviewRequestCnt(int v) {
            this.mSecondExtraPreviewRequestCnt = v;return this;
        }

        /**
         * Each call returns a new instance built from the current builder values, so one builder
         * can produce several objects.
         */
        public CamDeviceRepeatingRequestCnt build() {
            return new CamDeviceRepeatingRequestCnt(this);
        }
    }
}
