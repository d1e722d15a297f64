/*
 * Feeds background preview frames to the EventFinder highlight library and reports the time ranges
 * it finds as SlowMotionEvent objects through a callback. initEventFinderNode must succeed before
 * frames are analysed. Until then, and after releaseEventFinder or onDeinitialized, frames are
 * dropped and result requests get an empty array. The mInitialized flag gates initialisation,
 * per-frame processing, result requests and release, and every method that touches it holds the
 * instance lock. Device orientation is stored on its own and combined with lens facing and sensor
 * orientation into each frame's orientation value.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.ImageFormat;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.srcb.highlight.EventFinder;

public class SrcbEventFinderNode extends BackgroundPreviewNodeBase<byte[]> {

    private static final CLog.Tag SRIB_EVENT_FINDER_TAG =
            new CLog.Tag(SrcbEventFinderNode.class.getSimpleName());
    private final EventFinder mEventFinder;
    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    private final Integer mLensFacing;
    private final Integer mSensorOrientation;
    private boolean mInitialized;
    private int mDeviceOrientation;

    public SrcbEventFinderNode(Size previewSize, CamCapability camCapability,
                               NodeCallback nodeCallback) {
        super(330, SRIB_EVENT_FINDER_TAG, false, previewSize, 0L,
                byte[].class);
        CLog.v(SRIB_EVENT_FINDER_TAG, "SrcbEventFinderNode - previewSize: %s, callback: %s",
                previewSize, nodeCallback);
        // camCapability is not checked here; a null value fails with a NullPointerException at
        // getLensFacing below.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        this.mEventFinder = new EventFinder();
        this.mNodeCallback = nodeCallback;
        this.mPreviewSize = previewSize;
        this.mLensFacing = camCapability.getLensFacing();
        this.mSensorOrientation = camCapability.getSensorOrientation();
    }

    /**
     * Calling this again is harmless: once initialised it returns early. After a failed init the
     * flag stays false, so the call can be retried.
     */
    public synchronized void initEventFinderNode() {
        int width = mPreviewSize.getWidth();
        int height = mPreviewSize.getHeight();

        CLog.v(SRIB_EVENT_FINDER_TAG, "initEventFinderNode");

        if (mInitialized) {
            return;
        }

        try {
            // The library is sized from the preview size given at construction, and processFrame
            // later passes these same dimensions.
            mEventFinder.init(width, height, ImageFormat.YUV_420_888);
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_EVENT_FINDER_TAG, "initEventFinderNode is failed : " + e);
            return;
        }

        mInitialized = true;
    }

    public synchronized boolean isEventFinderNodeInitialized() {
        return mInitialized;
    }

    @Override
    public synchronized void onDeinitialized() {
        super.onDeinitialized();
        CLog.v(SRIB_EVENT_FINDER_TAG, "onDeinitialized");
        releaseEventFinder();
    }

    /**
     * The flag is cleared even if release throws, so a later initEventFinderNode call sets the
     * library up again.
     */
    public synchronized void releaseEventFinder() {
        CLog.v(SRIB_EVENT_FINDER_TAG, "releaseEventFinder");

        if (!mInitialized) {
            return;
        }

        try {
            mEventFinder.release();
        } catch (InvalidOperationException e) {
            CLog.e(SRIB_EVENT_FINDER_TAG, "releaseEventFinder is failed : " + e);
        }

        mInitialized = false;
    }

    /**
     * The callback runs on the calling thread while this node's lock is held. It always gets a
     * non-null array, which is empty when the library is not initialised.
     */
    public synchronized void requestEventFinderResult() {
        CLog.v(SRIB_EVENT_FINDER_TAG, "requestEventFinderResult");
        if (!mInitialized) {
            CLog.e(SRIB_EVENT_FINDER_TAG,
                    "requestEventFinderResult is failed : library is not initialized");
            mNodeCallback.onEventFinderResult(new SlowMotionEvent[]{});
        } else {
            EventFinder.EventResult[] eventList = mEventFinder.getEventList();
            SlowMotionEvent[] events = new SlowMotionEvent[eventList.length];

            for (int i = 0; i < eventList.length; i++) {
                // Each library result keeps its position, and its start and end times are copied
                // unchanged into a SlowMotionEvent.
                events[i] = new SlowMotionEvent(eventList[i].startTime, eventList[i].endTime);
            }
            mNodeCallback.onEventFinderResult(events);
        }
    }

    /**
     * Not synchronized; the value is only stored here and is read when the next frame is
     * processed.
     */
    public void setDeviceOrientation(int deviceOrientation) {
        this.mDeviceOrientation = deviceOrientation;
    }

    @Override
    public synchronized void processBackgroundPreviewInternal(byte[] bytes, ImageInfo imageInfo,
                                                 ExtraBundle extraBundle) {
        // Frames that arrive before initialisation or after release are ignored without logging.
        if (!mInitialized) {
            return;
        }
        try {
            int jpegOrientation = ImageUtils.getImageOrientation(mDeviceOrientation, mLensFacing,
                    mSensorOrientation);
            // The timestamp is divided by 1000, so 5,000,000 becomes 5,000. Row stride and height
            // slice describe the padded layout of the frame's planes.
            ExtraPreviewInfo extraInfo = new ExtraPreviewInfo(
                    imageInfo.getTimestamp() / 1000, imageInfo.getStrideInfo().getRowStride(),
                    imageInfo.getStrideInfo().getHeightSlice());
            CLog.v(SRIB_EVENT_FINDER_TAG, "processBackgroundPreviewInternal: PreviewSize(%s), "
                            + "ExtraPreviewInfo(%s), mJpegOrientation(%d)",
                    mPreviewSize.toString(), extraInfo.toString(), jpegOrientation);
            mEventFinder.processFrame(bytes, mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                    extraInfo.rowStride, extraInfo.heightSlice, jpegOrientation,
                    extraInfo.timeStamp);
        } catch (Exception e) {
            // A failing frame is logged and skipped, so later frames are still processed.
            CLog.w(SRIB_EVENT_FINDER_TAG, "processBackgroundPreviewInternal is failed : " + e);
        }
    }

    /**
     * Receives the converted event list produced by requestEventFinderResult.
     */
    public interface NodeCallback {
        void onEventFinderResult(SlowMotionEvent[] result);
    }
}
