/*
 * Wraps an ImageReader so that images handed out to callers are counted, and the reader is closed
 * under the same lock used to acquire and return them. Each acquire method blocks on a condition
 * while the count of outstanding images has reached the reader's maximum, then takes an image from
 * the reader and records it. closeImage removes the record, closes the image and wakes waiters;
 * close shuts the reader and wakes waiters so that they return null. Callers must return every
 * acquired image through closeImage rather than closing it directly, or the count never drops. The
 * physical id, picture type and stream option are carried along as mutable tags.
 */
package com.samsung.android.camera.core2.util;

import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * wrapper of ImageReader which protect race condition between closing ImageReader and handed-out images.
 */
public class BlockingImageReader {
    private static final CLog.Tag TAG = new CLog.Tag("BlockingImageReader");
    private static final boolean DEBUG = false;

    /**
     * Guards mHandOutImages, mClosed and every reader call made by the acquire and close methods;
     * mCondition is signalled whenever a slot frees up or the reader closes.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mCondition = mLock.newCondition();

    /**
     * Images acquired and not yet returned through closeImage; the wait loops keep its size at or
     * below mMaxImages.
     */
    private final List<Image> mHandOutImages = new ArrayList<>();
    private final int mMaxImages;
    /**
     * Fixed at construction; when true, closeImage discards the reader's free buffers each time
     * the outstanding count falls to zero.
     */
    private final boolean mNeedReleaseFreeBuffers;

    private final ImageReader mImageReader;
    private PictureDataInfo.PicType mPicType;
    private String mPhysicalId;
    private int mStreamOption;

    private boolean mClosed;

    public BlockingImageReader(ImageReader imageReader, String physicalId, PictureDataInfo.PicType picType, int streamOption) {
        mMaxImages = imageReader.getMaxImages();
        mImageReader = imageReader;

        mPhysicalId = physicalId;
        mPicType = picType;
        mStreamOption = streamOption;

        final boolean isRawFormat = ImgFormat.isRawFormat(ImgFormat.valueOf(imageReader.getImageFormat()));
        // Tests for a pixel count strictly above 48,000,000: 8000x6000 gives exactly 48,000,000
        // and does not count as large, while 8160x6120 gives 49,939,200 and does.
        final boolean isLargeResolution = (imageReader.getWidth() * imageReader.getHeight() > 48000000);
        // Requires raw or large buffers, a memory level below HIGH and the release feature
        // enabled, all three together.
        mNeedReleaseFreeBuffers = (isRawFormat || isLargeResolution) && MemoryUtils.isLessThan(MemoryUtils.MemoryLevel.HIGH) &&
                MemoryUtils.isReleaseFreeBuffersEnabled();

        CLog.i(TAG, "BlockingImageReader created: Format(%s), Size(%dx%d), mNeedReleaseFreeBuffers(%b)",
                ImgFormat.valueOf(imageReader.getImageFormat()), imageReader.getWidth(), imageReader.getHeight(), mNeedReleaseFreeBuffers);
    }

    public int getHeight() {
        return mImageReader.getHeight();
    }

    public int getImageFormat() {
        return mImageReader.getImageFormat();
    }

    public int getMaxImages() {
        return mMaxImages;
    }

    public ImageReader getOriginImageReader() {
        return mImageReader;
    }

    public String getPhysicalId() {
        return mPhysicalId;
    }

    public PictureDataInfo.PicType getPicType() {
        return mPicType;
    }

    public int getStreamOption() {
        return mStreamOption;
    }

    public Surface getSurface() {
        return mImageReader.getSurface();
    }

    public int getWidth() {
        return mImageReader.getWidth();
    }

    public Image acquireLatestImage() throws InterruptedException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireLatestImage is failed - already closed");
                return null;
            }

            // Loops rather than checking once, because another acquirer can take the freed slot
            // between the signal and this thread regaining the lock; mClosed is re-checked after
            // each wakeup because close also signals.
            while (mHandOutImages.size() >= mMaxImages) {
                CLog.i(TAG, "acquireLatestImage waiting for handout images: %s", getHandOutImageTimestamps());

                mCondition.await();
                if (mClosed) {
                    CLog.w(TAG, "acquireLatestImage is failed - already closed");
                    return null;
                }
            }

            // The reader may return null when no frame is queued; null is not recorded, so the
            // count stays unchanged.
            image = mImageReader.acquireLatestImage();
            if (image != null) {
                mHandOutImages.add(image);
                printTimestampReversed(image.getTimestamp());
            }
        } finally {
            mLock.unlock();
        }
        return image;
    }

    public Image acquireNextImage() throws InterruptedException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireNextImage is failed - already closed");
                return null;
            }

            while (mHandOutImages.size() >= mMaxImages) {
                CLog.i(TAG, "acquireNextImage waiting for handout images: %s", getHandOutImageTimestamps());

                mCondition.await();
                if (mClosed) {
                    CLog.w(TAG, "acquireNextImage is failed - already closed");
                    return null;
                }
            }

            image = mImageReader.acquireNextImage();
            if (image != null) {
                mHandOutImages.add(image);
                printTimestampReversed(image.getTimestamp());
            }
        } finally {
            mLock.unlock();
        }
        return image;
    }

    public Image acquireLatestImage(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireLatestImage is failed - already closed");
                return null;
            }

            // The remaining time is kept in the caller's unit and shrinks by the length of each
            // wait, so repeated wakeups share one budget: with a 100 ms timeout, a wakeup after 30
            // ms that finds no free slot leaves 70 ms for the next wait.
            long remainingTime = timeout;
            while (mHandOutImages.size() >= mMaxImages) {
                final long startNanoTime = System.nanoTime();
                boolean isTimeout = mCondition.await(remainingTime, unit);
                // Condition.await returns false when the time elapsed before a signal, so this
                // branch is the timeout case.
                if (!isTimeout) {
                    throw new TimeoutException(String.format(Locale.UK, "acquireLatestImage is failed : " +
                            "waiting time(%d %s) elapsed", timeout, unit.toString().toLowerCase(Locale.UK)));
                }
                if (mClosed) {
                    CLog.w(TAG, "acquireLatestImage is failed - already closed");
                    return null;
                }
                final long endNanoTime = System.nanoTime();
                // unit.convert truncates toward zero, so with a coarse unit such as seconds a
                // sub-second wait subtracts nothing from the budget.
                remainingTime = remainingTime - unit.convert(endNanoTime - startNanoTime, TimeUnit.NANOSECONDS);
                // This check runs before the loop re-tests the slot count, so a wakeup that uses
                // up the budget ends in a TimeoutException.
                if (remainingTime <= 0) {
                    throw new TimeoutException(String.format(Locale.UK, "acquireLatestImage is failed : " +
                            "startNanoTime(%d %s) is bigger than endNanoTime(%d %s)",
                            startNanoTime, unit.toString().toLowerCase(Locale.UK), endNanoTime, unit.toString().toLowerCase(Locale.UK)));
                }
            }

            image = mImageReader.acquireLatestImage();
            if (image != null) {
                mHandOutImages.add(image);
                printTimestampReversed(image.getTimestamp());
            }
        } finally {
            mLock.unlock();
        }
        return image;
    }

    public Image acquireNextImage(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireNextImage is failed - already closed");
                return null;
            }

            // Same shared-budget wait as the timed acquireLatestImage, ending in acquireNextImage
            // instead.
            long remainingTime = timeout;
            while (mHandOutImages.size() >= mMaxImages) {
                final long startNanoTime = System.nanoTime();
                final boolean isTimeout = mCondition.await(remainingTime, unit);
                if (!isTimeout) {
                    throw new TimeoutException(String.format(Locale.UK, "acquireNextImage is failed : " +
                            "waiting time(%d %s) elapsed", timeout, unit.toString().toLowerCase(Locale.UK)));
                }
                if (mClosed) {
                    CLog.w(TAG, "acquireNextImage is failed - already closed");
                    return null;
                }
                final long endNanoTime = System.nanoTime();
                remainingTime = remainingTime - unit.convert(endNanoTime - startNanoTime, TimeUnit.NANOSECONDS);
                if (remainingTime <= 0) {
                    throw new TimeoutException(String.format(Locale.UK, "acquireNextImage is failed : " +
                            "startNanoTime(%d %s) is bigger than endNanoTime(%d %s)",
                            startNanoTime, unit.toString().toLowerCase(Locale.UK), endNanoTime, unit.toString().toLowerCase(Locale.UK)));
                }
            }

            image = mImageReader.acquireNextImage();
            if (image != null) {
                mHandOutImages.add(image);
                printTimestampReversed(image.getTimestamp());
            }
        } finally {
            mLock.unlock();
        }
        return image;
    }

    /**
     * Called only from the wait loops while mLock is held, so the list cannot change while it is
     * iterated.
     */
    private String getHandOutImageTimestamps() {
        final StringBuilder sb = new StringBuilder();
        for (Image image : mHandOutImages) {
            sb.append(image.getTimestamp()).append(' ');
        }
        return sb.toString();
    }

    /**
     * -1 means no image has been seen yet. Every acquire method compares the new image's timestamp
     * with the previous one and only logs: with a previous 2000 and a current 1500, it logs an
     * error and then stores 1500.
     */
    private long mPrevTimestamp = -1;
    private void printTimestampReversed(long timestamp) {
        if (mPrevTimestamp >= 0 && mPrevTimestamp > timestamp) {
            CLog.e(TAG, "printTimestampReversed : timestamp was reversed - imageReader(%d, %dx%d), prev(%d), current(%d)",
                    mImageReader.getImageFormat(), mImageReader.getWidth(), mImageReader.getHeight(), mPrevTimestamp, timestamp);
        }
        mPrevTimestamp = timestamp;
    }

    /**
     * Calling it again does nothing. Waiters woken by signalAll cannot run until this method
     * unlocks, by which time mClosed is already true, so they return null. Images still handed out
     * are not closed here.
     */
    public void close() {
        mLock.lock();
        try {
            if (mClosed) {
                return;
            }
            mImageReader.close();
            mCondition.signalAll();
            mClosed = true;
        } finally {
            mLock.unlock();
        }
    }

    public void closeImage(Image image) {
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "closeImage is failed - already closed");
                return;
            }

            // Images not in the list are rejected, so returning one twice or returning an image
            // from another reader throws IllegalArgumentException; after close, the early return
            // above leaves the image unclosed.
            if (!mHandOutImages.remove(image)) {
                throw new IllegalArgumentException("closeImage is failed : image is not getting from this imageReader or already is closed");
            }
            image.close();

            // Wakes every waiter; each re-tests the count, so only as many proceed as there are
            // free slots.
            mCondition.signalAll();

            // Free buffers are discarded only once no image is outstanding, so no image currently
            // held by a caller is affected.
            if (mNeedReleaseFreeBuffers && mHandOutImages.size() == 0) {
                CLog.i(TAG, "discardFreeBuffers - Format(%s), Size(%dx%d)", ImgFormat.valueOf(mImageReader.getImageFormat()),
                        mImageReader.getWidth(), mImageReader.getHeight());
                mImageReader.discardFreeBuffers();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Reads the flag under the lock so that it is consistent with close.
     */
    public boolean isClosed() {
        mLock.lock();
        try {
            return mClosed;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * The listener is passed straight to the underlying reader, and its callbacks do not take this
     * class's lock.
     */
    public void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        mImageReader.setOnImageAvailableListener(listener, handler);
    }

    /**
     * The setters and the tag getters do not take the lock.
     */
    public void setPhysicalId(String physicalId) {
        mPhysicalId = physicalId;
    }

    public void setPicType(PictureDataInfo.PicType picType) {
        mPicType = picType;
    }

    public void setStreamOption(int streamOption) {
        mStreamOption = streamOption;
    }
}
