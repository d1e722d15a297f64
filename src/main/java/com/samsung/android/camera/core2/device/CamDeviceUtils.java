/*
 * Static helpers and holder types that track the images belonging to one picture capture.
 * PictureData groups the ImageStreams that share a timestamp and orders them by priority, then by
 * arrival. It counts down the targets still expected as streams are taken, drained or reported
 * lost, so callers can test isDrainedAll. Request info, frame number and capture result may arrive
 * after the first image: setCaptureResult pushes the result to every image already queued, and
 * addImageStream copies the current result to each new image. PictureData methods are synchronized
 * on the instance, so producer and consumer threads can share it.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PriorityQueue;

/**
 * Util class for helping CamDevice's tasks.
 */

public class CamDeviceUtils {

    /**
     * True only when every argument is non-null and the reader's format, width and height all
     * equal the requested ones. A null reader, size or format yields false rather than an
     * exception.
     */
    public static boolean checkBlockingImageReader(BlockingImageReader imageReader,
            Size size, Integer imageFormat) {
        return (imageReader != null && size != null && imageFormat != null &&
                imageReader.getImageFormat() == imageFormat &&
                imageReader.getWidth() == size.getWidth() &&
                imageReader.getHeight() == size.getHeight());
    }

    /**
     * Linear scan that returns the id paired with the first configuration whose surface equals the
     * given one, or null when nothing matches. Objects.equals makes a null surface match a
     * configuration whose getSurface returns null. targetList itself must not be null.
     */
    public static String getPhysicalId(List<Pair<OutputConfiguration, String>> targetList, Surface surface) {
        for (Pair<OutputConfiguration, String> target : targetList) {
            if (Objects.equals(target.first.getSurface(), surface)) {
                return target.second;
            }
        }
        return null;
    }

    /**
     * Holds a typed main callback next to optional depth and thumbnail callbacks; each getter
     * returns null for a callback that was never assigned.
     */
    public static class CallbackHolder<T> {
        private T mCallback;
        private CamDevice.PictureDepthCallback mPictureDepthCallback;
        private CamDevice.ThumbnailCallback mThumbnailCallback;

        public T getCallback() {
            return mCallback;
        }

        public CamDevice.PictureDepthCallback getPictureDepthCallback() {
            return mPictureDepthCallback;
        }

        public CamDevice.ThumbnailCallback getThumbnailCallback() {
            return mThumbnailCallback;
        }
    }

    /**
     * Per-request description read by PictureData: the request's position within its total count,
     * how many output targets it expects images from, and the preview and record surfaces it also
     * contains.
     */
    public static class PictureRequestInfo {
        private CallbackHolder<?> mCallbackHolder;
        private boolean mHasThumbnailTarget;
        private int mRequestIndex;
        private int mTargetCount;
        private int mTotalRequestCount;
        private Surface mMainPreviewTarget;
        private Surface mFirstExtraPreviewTarget;
        private Surface mSecondExtraPreviewTarget;
        private Surface mMainRecordTarget;
        private Surface mSubRecordTarget;

        public CallbackHolder<?> getCallbackHolder() {
            return mCallbackHolder;
        }
        public int getRequestIndex() {
            return mRequestIndex;
        }
        public int getTargetCount() {
            return mTargetCount;
        }
        public int getTotalRequestCount() {
            return mTotalRequestCount;
        }
        public boolean hasThumbnailTarget() {
            return mHasThumbnailTarget;
        }
        /**
         * Each surface is compared with Objects.equals, so a null surface counts as repeating
         * whenever any of the five fields is still null.
         */
        public boolean isRepeatingTarget(Surface surface) {
            return Objects.equals(surface, mMainPreviewTarget)
                    || Objects.equals(surface, mFirstExtraPreviewTarget)
                    || Objects.equals(surface, mSecondExtraPreviewTarget)
                    || Objects.equals(surface, mMainRecordTarget)
                    || Objects.equals(surface, mSubRecordTarget);
        }
    }

    public static class PictureData {
        private static final CLog.Tag TAG = new CLog.Tag("PictureData");
        private final long mTimestamp;
        /**
         * Ordered by ImageStream.compareTo, so poll yields HIGH before MID before LOW, and within
         * one priority the stream added first.
         */
        private final PriorityQueue<ImageStream> mImageStreamGroup = new PriorityQueue<>();
        private TotalCaptureResult mCaptureResult;
        private PictureRequestInfo mPictureRequestInfo;
        /**
         * Starts at Integer.MAX_VALUE so isDrainedAll stays false until setPictureRequestInfo
         * supplies the real count. For example, with 3 targets, two getImageStream calls and one
         * lostImageStream bring it to 0 and the entry counts as drained.
         */
        private int mRemainingTargetCount = Integer.MAX_VALUE;
        /**
         * Counter handed to each new ImageStream as its id, used to break priority ties in arrival
         * order.
         */
        private int mImageNum = 0;
        /**
         * Stays -1 until request info is attached.
         */
        private long mFrameNumber = -1;

        /**
         * Builds the entry from its first image, whose timestamp becomes the entry's timestamp, so
         * image must not be null. The target count stays unknown until request info is set.
         */
        public PictureData(BlockingImageReader imageReader, Image image,
                ImageBuffer imageBuffer, ImageStream.Type type, ImageStream.Priority priority) {
            addImageStream(imageReader, image, imageBuffer, type, priority);
            mTimestamp = image.getTimestamp();
        }

        /**
         * Builds the entry before any image arrives and takes the target count from the request
         * info, so pictureRequestInfo must not be null.
         */
        public PictureData(PictureRequestInfo pictureRequestInfo,
                long timestamp, long frameNumber) {
            setPictureRequestInfo(pictureRequestInfo, frameNumber);
            mTimestamp = timestamp;
        }

        public synchronized PictureData addImageStream(BlockingImageReader imageReader, Image image,
                ImageBuffer imageBuffer, ImageStream.Type type, ImageStream.Priority priority) {
            // The new image's info receives whatever result is known now, possibly null; a later
            // setCaptureResult fills it in.
            ImageStream imageStream = new ImageStream(imageReader, image, imageBuffer, type, priority, mImageNum++);
            imageStream.setCaptureResult(getCaptureResult());
            mImageStreamGroup.add(imageStream);
            return this;
        }

        /**
         * Counts every queued stream as consumed without handing it out, optionally closes each
         * image through its reader, then empties the queue. An empty queue changes nothing and
         * logs nothing.
         */
        public synchronized void drainImageStreamGroup(boolean closing) {
            if (mImageStreamGroup.isEmpty()) {
                return;
            }
            // For example, a target count of 4 with 3 queued streams leaves 1 remaining, so
            // isDrainedAll stays false until one more image is taken or reported lost.
            mRemainingTargetCount -= mImageStreamGroup.size();
            CLog.i(TAG, "drainImageStreamGroup(%b) - timestamp(%d), frameNumber(%d), remainingTargetCount(%d/%d), ImageStreamGroup " +
                    "size(%d)", closing, mTimestamp, getFrameNumber(), mRemainingTargetCount,
                    mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0,
                    mImageStreamGroup.size());
            if (closing) {
                for (ImageStream imageStream : mImageStreamGroup) {
                    imageStream.close();
                }
            }
            mImageStreamGroup.clear();
        }

        public synchronized CallbackHolder<?> getCallbackHolder() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getCallbackHolder() : null;
        }
        public synchronized TotalCaptureResult getCaptureResult() {
            return mCaptureResult;
        }
        public synchronized long getFrameNumber() {
            return mFrameNumber;
        }
        public synchronized ImageStream getImageStream() {
            // Removes the highest-priority, earliest stream and counts it. When the queue is empty
            // it returns null and leaves the count unchanged.
            ImageStream imageStream = mImageStreamGroup.poll();
            if (imageStream != null) {
                mRemainingTargetCount--;
                CLog.i(TAG, "getImageStream - timestamp(%d), frameNumber(%d), remainingTargetCount(%d/%d), ImageStreamGroup " +
                        "size(%d)", mTimestamp, getFrameNumber(), mRemainingTargetCount,
                        mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0,
                        mImageStreamGroup.size());
            }
            return imageStream;
        }
        public synchronized int getPictureIndex() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getRequestIndex() : 0;
        }
        public synchronized long getTimestamp() {
            return mTimestamp;
        }
        public synchronized int getTotalPictureCount() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getTotalRequestCount() : 0;
        }
        public synchronized boolean hasThumbnailTarget() {
            return mPictureRequestInfo != null && mPictureRequestInfo.hasThumbnailTarget();
        }
        public synchronized boolean isCaptureResultExist() {
            if (mCaptureResult == null) {
                CLog.i(TAG, "isCaptureResultExist(timestamp %d, frameNumber %d) - Capture Result doesn't exist.",
                        mTimestamp, getFrameNumber());
                return false;
            }
            return true;
        }
        /**
         * Uses <= because takes, drains and losses all decrement the count independently, and
         * together they can push it below zero.
         */
        public synchronized boolean isDrainedAll() {
            return mRemainingTargetCount <= 0;
        }
        /**
         * Counts a target whose image will not be delivered, so the entry can still reach the
         * drained state; the queue is left untouched.
         */
        public synchronized PictureData lostImageStream() {
            mRemainingTargetCount--;
            CLog.i(TAG, "lostImageStream - timestamp(%d), frameNumber(%d), remainingTargetCount(%d/%d), ImageStreamGroup " +
                    "size(%d)", mTimestamp, getFrameNumber(), mRemainingTargetCount,
                    mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0,
                    mImageStreamGroup.size());
            return this;
        }
        /**
         * Pushes the result into every image already queued; images added later receive it through
         * addImageStream.
         */
        public synchronized PictureData setCaptureResult(TotalCaptureResult totalCaptureResult) {
            mCaptureResult = totalCaptureResult;
            for (ImageStream imageStream : mImageStreamGroup) {
                imageStream.setCaptureResult(totalCaptureResult);
            }
            return this;
        }
        /**
         * Overwrites the remaining count with the request's target count. Decrements made earlier,
         * while the count was Integer.MAX_VALUE, are not carried over.
         */
        public synchronized PictureData setPictureRequestInfo(PictureRequestInfo pictureRequestInfo, long frameNumber) {
            mPictureRequestInfo = pictureRequestInfo;
            mRemainingTargetCount = pictureRequestInfo.getTargetCount();
            mFrameNumber = frameNumber;
            return this;
        }

        public synchronized String dumpDebugString() {
            // Locale.UK keeps the number formatting the same regardless of the device locale.
            return String.format(Locale.UK, "PictureData(timestamp %d, frameNumber %d, captureResult %s, remaining / origin " +
                            "targetCount %d / %d)",
                    mTimestamp, getFrameNumber(), mCaptureResult,
                    mRemainingTargetCount, mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0);
        }

        public static class ImageStream implements Comparable<ImageStream> {

            private static final CLog.Tag TAG = new CLog.Tag("ImageStream");

            public enum Priority {
                HIGH,
                MID,
                LOW
            }

            public enum Type {
                PICTURE,
                THUMBNAIL,
                DEPTH
            }

            private final BlockingImageReader mBlockingImageReader;
            private final Image mImage;
            private final ImageBuffer mImageBuffer;
            private final Type mType;
            private final Priority mPriority;
            private final int mId;

            public ImageStream(BlockingImageReader imageReader, Image image,
                    ImageBuffer imageBuffer, Type type, Priority priority, int id) {
                mBlockingImageReader = imageReader;
                mImage = image;
                mImageBuffer = imageBuffer;
                mType = type;
                mPriority = priority;
                mId = id;
            }

            @Override
            public int compareTo(ImageStream other) {
                if (mPriority == other.mPriority) {
                    return mId - other.mId;
                }
                return mPriority.compareTo(other.mPriority);
            }

            /**
             * Hands the image back to its reader. An IllegalArgumentException from closeImage is
             * logged and swallowed, so the loop in drainImageStreamGroup continues closing the
             * remaining streams.
             */
            public void close() {
                try {
                    mBlockingImageReader.closeImage(mImage);
                } catch(IllegalArgumentException e) {
                    CLog.e(TAG, "closeImage fail - " + e);
                }
            }
            public ImageBuffer getImageBuffer() {
                return mImageBuffer;
            }
            public BlockingImageReader getImageReader() {
                return mBlockingImageReader;
            }
            public Type getType() {
                return mType;
            }
            /**
             * Writes into the buffer's image info, so the buffer given at construction must not be
             * null.
             */
            public void setCaptureResult(TotalCaptureResult result) {
                mImageBuffer.getImageInfo().setCaptureResult(result);
            }

            @Override
            public String toString() {
                return String.format(Locale.UK, "ImageStream(type %s, format %s, priority %s)", mType, mImageBuffer.getImageInfo().getFormat(), mPriority);
            }
        }
    }
}
