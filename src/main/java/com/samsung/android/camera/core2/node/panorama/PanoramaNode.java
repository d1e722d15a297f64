/*
 * Runs a panorama capture pipeline on camera preview frames. processPreview queues frames into a
 * small BufferDeque and submits a pool task. While INITIALIZED, that task sends scaled RGBA
 * live-preview images. While CAPTURING, it feeds frames to the panorama library, posts the
 * thumbnail, direction, rect and growing UI strip, and moves to WAIT_CAPTURE when capture must
 * end. stopCapture moves to STOP and submits a stop task, which posts the thumbnail, asks the
 * library to stitch, and blocks until the library's onResult callback signals a condition. A State
 * enum with a fixed transition table guards every lifecycle call under one shared lock.
 */
package com.samsung.android.camera.core2.node.panorama;

import app.beltetra.AppUtils;

import android.graphics.Point;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.BufferDeque;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.core2.util.StringUtils;
import com.samsung.android.panorama.AddImage;
import com.samsung.android.panorama.CaptureParam;
import com.samsung.android.panorama.InitParam;
import com.samsung.android.panorama.Interface;
import com.samsung.android.panorama.PanoCallbackInterface;
import com.samsung.android.panorama.ResultParam;
import com.samsung.android.panorama.SelectFrames;
import com.samsung.android.panorama.UpdateUIImage;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.core.FilterPredicate;

/**
 * Node that drives the panorama library; init/deinit come from the node lifecycle, capture control
 * from startCapture, stopCapture and cancelCapture.
 */
public class PanoramaNode extends PanoramaNodeBase {
    /**
     * Limit for the trace-direction error counter; onPanoramaError(2) fires when mErrTraceCnt goes
     * past it (the 76th count without a reset).
     */
    private final static int MAX_ERROR_COUNT = 75;
    /**
     * Number of selected-direction-unknown frames tolerated before capture fails with
     * onPanoramaError(1).
     */
    private final static int MAX_NO_DIRECTION_COUNT = 100;
    /**
     * processPreview submits a new frame task only while fewer than this many futures remain after
     * pruning, so extra frames are passed through unprocessed.
     */
    private final static int MAX_CONCURRENT_PREVIEW_TASK = 2;
    private final static int PANORAMA_INTERFACE_ERR_NONE = 0;
    /**
     * Library return codes above this base but not above the warning base are errors; each listed
     * error is matched by exact value.
     */
    private final static int PANORAMA_INTERFACE_ERR_BASE = 0x7000;
    private final static int PANORAMA_INTERFACE_ERR_TRACE_DIRECTION = PANORAMA_INTERFACE_ERR_BASE + 1;
    private final static int PANORAMA_INTERFACE_ERR_TRACE_LESS_FEATURE = PANORAMA_INTERFACE_ERR_BASE + 3;
    private final static int PANORAMA_INTERFACE_ERR_TRACE_DIRECTION_BACK = PANORAMA_INTERFACE_ERR_BASE + 17;
    /**
     * Library return codes above this base are treated as a warning bitmask, with each flag tested
     * together with the base bit.
     */
    private final static int PANORAMA_INTERFACE_WARN_BASE = 0x8000;
    private final static int PANORAMA_INTERFACE_WARN_MOVE_SLOPE = PANORAMA_INTERFACE_WARN_BASE + 1;
    private final static int PANORAMA_INTERFACE_WARN_SHAKE_TOO_BIG = PANORAMA_INTERFACE_WARN_BASE + 32;
    private final static int PANORAMA_INTERFACE_WARN_TRACE_LITTLE_QUICK = PANORAMA_INTERFACE_WARN_BASE + 128;
    /**
     * Direction codes as reported by the library in SelectFrames.direction;
     * detectPanoramaFrameDirection maps them to the node's own codes.
     */
    private final static int PANORAMA_INTERFACE_DIRECTION_UNKNOWN = 0;
    private final static int PANORAMA_INTERFACE_DIRECTION_LEFT2RIGHT = 1;
    private final static int PANORAMA_INTERFACE_DIRECTION_RIGHT2LEFT = 2;
    private final static int PANORAMA_INTERFACE_DIRECTION_TOP2BOTTOM = 3;
    private final static int PANORAMA_INTERFACE_DIRECTION_BOTTOM2TOP = 4;

    private final static CLog.Tag SEC_PANORAMA_TAG = new CLog.Tag("PanoramaNode");
    private final static boolean DEBUG = false;

    private final PanoramaInitParam mInitParam;
    private final NodeCallback mNodeCallback;
    /**
     * Guards mState, the library interface and the per-capture counters; held by every lifecycle
     * method and by both pool tasks for their whole run.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Held by the stop task from before the library stop() call until the condition wait, so
     * onResult's signal cannot be sent before the wait has begun.
     */
    private final ReentrantLock mStitchLock = new ReentrantLock();
    private final Condition mStitchCondition = mStitchLock.newCondition();
    /**
     * Runs both preview tasks and the stop task; after release() shuts it down, submits are
     * rejected.
     */
    private final ExecutorServiceEx mPanoramaThreadPool = new ExecutorServiceEx(Executors.newCachedThreadPool());
    /**
     * Synchronized so processPreview can prune and add futures without taking mLock.
     */
    private final List<Future<?>> mPreviewTaskFutures = Collections.synchronizedList(new ArrayList<>());

    /**
     * Holds three preview-sized slots; created in onInitialized, closed and nulled in
     * onDeinitialized.
     */
    private BufferDeque mBufferDeque;
    /**
     * Packed NV21 thumbnail of the first added frame; handed to the callback when stitching
     * starts.
     */
    private DirectBuffer mThumbnailBuffer;
    /**
     * NV21 UI strip that the library fills in updateUIImage; postUIImage converts part of it into
     * mUIImageRgbaBuffer.
     */
    private DirectBuffer mUIImageBuffer;
    private DirectBuffer mUIImageRgbaBuffer;
    /**
     * Reused RGBA target for live preview; its contents are copied out before each callback.
     */
    private DirectBuffer mScaledLivePreviewRgbaBuffer;
    private Interface mPanoramaInterface;
    private Size mScaledPreviewSize;
    private Size mMinUIUpdateSize;
    private Size mMaxUISize;
    /**
     * UI length along the travel axis at the last posted strip (width for horizontal, height for
     * vertical); 0 means nothing has been posted in this capture.
     */
    private int mPreUIImageSize;
    private int mDeviceOrientation;
    private int mErrTraceCnt;
    private int mNoDirectionCnt;
    /**
     * Frames the library selected in this capture; reaching mMaxFrameCnt - 1 ends capture with an
     * error.
     */
    private int mFrameCnt;
    private int mMaxFrameCnt;
    /**
     * Frames the library accepted through addImage; gates the thumbnail (1), the direction post
     * (2) and the UI and rect posts (2 and later).
     */
    private int mAddCnt;
    /**
     * Node direction code (1, 2, 4 or 8) once detected; 0 until then.
     */
    private int mDirection;

    /**
     * Read without mLock in processPreview; every change is made under mLock.
     */
    private State mState = State.NONE;

    /**
     * Processes one queued frame under mLock; in INITIALIZED it posts a live preview, and in
     * CAPTURE it runs panoramaCapture, whose false result parks the node in WAIT_CAPTURE so no
     * more frames are queued.
     */
    private final Runnable mPanoramaPreviewTask = () -> {
        mLock.lock();
        try {
            switch (mState) {
                case INITIALIZED:
                case CAPTURE:
                    BufferDeque.BufferSlot bufferSlot = null;
                    try {
                        // Takes the newest slot through removeLastBufferAndClear, so a backlog
                        // does not build up.
                        bufferSlot = mBufferDeque.removeLastBufferAndClear();
                        final ImageBuffer slotBuffer = bufferSlot.getBuffer();
                        // break here leaves the switch, but the finally below still returns the
                        // slot.
                        if (slotBuffer == null) break;

                        // State is re-read under the lock, since it may have changed after
                        // processPreview queued the frame.
                        if (mState == State.INITIALIZED) {
                            postLivePreview(slotBuffer);
                        }else if (!panoramaCapture(slotBuffer)) {
                            // Capture stopped itself (error, limit or stitch progress past 95);
                            // only stopCapture or cancelCapture can move on from WAIT_CAPTURE.
                            mState = State.WAIT_CAPTURE;
                        }
                    }catch (Exception e){
                        CLog.w(SEC_PANORAMA_TAG, "PanoramaPreviewTask fail - " + e);
                    }finally {
                        // Slot is always handed back, even when processing threw, so the
                        // three-slot deque is not drained.
                        if (bufferSlot != null) mBufferDeque.releaseBuffer(bufferSlot);
                    }
                    break;
            }
        }finally {
            mLock.unlock();
        }
    };

    /**
     * Stitching step submitted by stopCapture; it holds mLock for the entire stitch, so preview
     * tasks and lifecycle calls wait until the result arrives.
     */
    private final Runnable mStopTask = () -> {
        mLock.lock();
        try {
            if (mState == State.STOP) {
                TraceWrapper.traceBegin("PanoramaNode-stopTask");
                // Lock is taken before stop() so that a result callback on another thread blocks
                // in signalToStitchCondition until awaitUninterruptibly has released the lock.
                mStitchLock.lock();
                try {
                    // The thumbnail goes out before stitching starts, so it reaches the callback
                    // ahead of the stitched result.
                    postThumbnail();

                    int ret = mPanoramaInterface.stop();
                    if (ret != 0) {
                        CLog.e(SEC_PANORAMA_TAG, "stopTask - PanoramaInterface.stop fail(%d)", ret);
                        // When stop() fails, no await is done, since a failed stop() is not
                        // followed by a wait for onResult.
                        PanoramaNode.this.mNodeCallback.onPanoramaError(0);
                    }else {
                        // Wait until the library reports the stitching result
                        mStitchCondition.awaitUninterruptibly();
                    }
                }finally {
                    mStitchLock.unlock();
                }

                // Drops frames that queued up during stitching, then reopens the node for live
                // preview.
                mBufferDeque.clear();
                mState = State.INITIALIZED;
                TraceWrapper.traceEnd();
            } else {
                // Reached when cancelCapture or onDeinitialized changed the state before this task
                // got mLock.
                CLog.w(SEC_PANORAMA_TAG, "stopTask - state %s, skip stitch work", mState.name());
            }
        }finally {
            mLock.unlock();
        }
    };

    /**
     * Lifecycle: NONE -> INITIALIZED (onInitialized) -> CAPTURE (startCapture) -> WAIT_CAPTURE
     * (self-stop) or STOP (stopCapture) -> INITIALIZED; INITIALIZED -> NONE on deinit.
     */
    public enum State {
        NONE,
        INITIALIZED,
        CAPTURE,
        WAIT_CAPTURE,
        STOP;

        /**
         * Passes only if the current state equals one of the arguments; an empty argument list
         * always throws.
         */
        public void checkStateIn(State... states) {
            for (State state : states) {
                if (this == state)
                    return;
            }

            throw new InvalidOperationException(String.format(Locale.UK,
                    "checkStateIn fail - current state %s isn't one of %s", name(), StringUtils.deepToString(states)));
        }

        /**
         * Throws on the first argument equal to the current state; an empty list always passes.
         */
        public void checkStateNot(State... states) {
            for (State state : states) {
                if (this == state) {
                    throw new InvalidOperationException(String.format(Locale.UK,
                            "checkStateNot fail - current state %s is one of %s", name(), StringUtils.deepToString(states)));
                }
            }
        }

        /**
         * Looks up the allowed next states in Rule's table and throws InvalidOperationException if
         * newState is not among them.
         */
        public void checkTransitState(State newState) {
            List<State> states = Rule.getPossibleNextStates().get(this);
            if (!states.contains(newState)) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "checkTransitState fail - invalid state %s -> %s", name(), newState.name()));
            }
        }

        /**
         * Transition table built once in a static block: NONE and STOP go only to INITIALIZED;
         * INITIALIZED to itself, CAPTURE or NONE; CAPTURE to INITIALIZED, STOP or WAIT_CAPTURE;
         * WAIT_CAPTURE to INITIALIZED or STOP.
         */
        public static class Rule {
            private final static EnumMap<State, List<State>> POSSIBLE_NEXT_STATES = new EnumMap<>(State.class);

            static {
                for (State state : State.values()) {
                    List<State> possibleNextStates;
                    switch (state) {
                        case NONE:
                        case STOP:
                            possibleNextStates = Collections.singletonList(INITIALIZED);
                            break;
                        case INITIALIZED:
                            possibleNextStates = Collections.unmodifiableList(Arrays.asList(INITIALIZED, CAPTURE, NONE));
                            break;
                        case CAPTURE:
                            possibleNextStates = Collections.unmodifiableList(Arrays.asList(INITIALIZED, STOP, WAIT_CAPTURE));
                            break;
                        case WAIT_CAPTURE:
                            possibleNextStates = Collections.unmodifiableList(Arrays.asList(INITIALIZED, STOP));
                            break;
                        default:
                            possibleNextStates = null;
                    }
                    POSSIBLE_NEXT_STATES.put(state, possibleNextStates);
                }
            }

            private Rule() {}

            public static EnumMap<State, List<State>> getPossibleNextStates(){
                return POSSIBLE_NEXT_STATES;
            }
        }

    }

    /**
     * Receives stitch results and progress from the library; every onResult path ends with
     * signalToStitchCondition, so the waiting stop task is always released.
     */
    private final PanoCallbackInterface mPanoramaInterfaceCallback = new PanoCallbackInterface() {
        @Override
        public void onResult(ResultParam result) {
            // An empty JPEG buffer or a zero reported size is reported as error 0 instead of being
            // forwarded.
            if (result.panoramaJPEG.capacity() < 1 || result.panoramaJPEGSize < 1) {
                CLog.e(SEC_PANORAMA_TAG, "onResult - panoramaJPEG capacity(%d) or panoramaJPEGSize(%d) is less than 1",
                        result.panoramaJPEG.capacity(), result.panoramaJPEGSize);
                mNodeCallback.onPanoramaError(0);
                signalToStitchCondition();
            } else if (result.width < 1 || result.height < 1) {
                CLog.e(SEC_PANORAMA_TAG, "onResult - result width(%d) or height(%d) is less than 1", result.width, result.height);
                mNodeCallback.onPanoramaError(0);
                signalToStitchCondition();
            } else {
                CLog.i(SEC_PANORAMA_TAG, "onResult - jpeg buffer %s buffer size %d width %d height %d orientation %d croppedWidth %d croppedHeight %d fullPanoWidth %d",
                        result.panoramaJPEG, result.panoramaJPEGSize, result.width, result.height, result.orientation, result.croppedWidth, result.croppedHeight, result.fullPanoWidth);

                DirectBuffer jpegBuffer = DirectBuffer.wrap(result.panoramaJPEG, 0, result.panoramaJPEGSize, false);
                Size resultSize = new Size(result.width, result.height);
                // For 90 and 270 the cropped size is passed as height x width, while resultSize
                // keeps the library's order. For example, cropped 4000x1000 at orientation 90 is
                // reported as 1000x4000.
                boolean swapWidthAndHeight = result.orientation == 90 || result.orientation == 270;
                Size croppedSize = swapWidthAndHeight ? new Size(result.croppedHeight, result.croppedWidth) : new Size(result.croppedWidth, result.croppedHeight);
                mNodeCallback.onPanoramaCaptureResult(jpegBuffer, resultSize, croppedSize, result.fullPanoWidth, result.orientation, swapWidthAndHeight);
                // Signals only after the result callback returns, so the stop task resumes once
                // the result has been delivered.
                signalToStitchCondition();
            }
        }

        // Forwards library stitching progress unchanged to the node callback.
        @Override
        public void onProgress(int progress) {
            CLog.i(SEC_PANORAMA_TAG, "onProgress - %d", progress);
            mNodeCallback.onPanoramaProgressStitching(progress);
        }
    };

    /**
     * Both arguments are required; checkNotNull rejects null before any field is set.
     */
    public PanoramaNode(PanoramaInitParam param, NodeCallback nodeCallback) {
        super(1290100, SEC_PANORAMA_TAG, false);
        CLog.i(SEC_PANORAMA_TAG, "PanoramaNode - %s, %s", param, nodeCallback);
        ConditionChecker.checkNotNull(param, "panoramaInitParam");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        mInitParam = param;
        mNodeCallback = nodeCallback;
    }

    /**
     * Returns whether another preview task may be submitted: futures matched by the filter are
     * removed first, then fewer than MAX_CONCURRENT_PREVIEW_TASK must remain.
     */
    private boolean checkPreviewTaskFuture() {
        mPreviewTaskFutures.removeIf(new FilterPredicate(24));

        return mPreviewTaskFutures.size() < MAX_CONCURRENT_PREVIEW_TASK;
    }

    /**
     * Locks in the sweep direction on the first frame that reports one and counts frames that do
     * not; returns false (after reporting an error) when capture must stop.
     */
    private boolean detectPanoramaFrameDirection(SelectFrames frames) {
        // Once a direction is set, later frames are not checked again.
        if (mDirection == 0) {
            if (frames.direction == 0) {
                mNoDirectionCnt++;
                // Example: 100 unknown-direction frames are tolerated, and the 101st fails with
                // error 1.
                if(mNoDirectionCnt > MAX_NO_DIRECTION_COUNT) {
                    CLog.e(SEC_PANORAMA_TAG, "processCapture - max unknown direction count is reached");
                    mNodeCallback.onPanoramaError(1);
                    return false;
                }
            }else {
                // Library codes 1..4 become node codes 1, 2, 8, 4; e.g. top-to-bottom (3) is
                // stored as 8, and bottom-to-top (4) as 4.
                switch (frames.direction){
                    case PANORAMA_INTERFACE_DIRECTION_LEFT2RIGHT:
                        mDirection = 1;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_RIGHT2LEFT:
                        mDirection = 2;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_TOP2BOTTOM:
                        mDirection = 8;
                        break;
                    case PANORAMA_INTERFACE_DIRECTION_BOTTOM2TOP:
                        mDirection = 4;
                        break;
                    default:
                        CLog.e(SEC_PANORAMA_TAG, "processCapture - unknown lib direction(%d) is detected", frames.direction);
                        mNodeCallback.onPanoramaError(-1);
                        return false;
                }
                CLog.i(SEC_PANORAMA_TAG, "processCapture - direction(%d) is detected", frames.direction);
                // Counter is cleared once a direction is found.
                mNoDirectionCnt = 0;
            }
        }
        return true;
    }

    /**
     * Classifies a selectFrames return code; true means a fatal error was reported and capture
     * must stop, false means processing continues.
     */
    private boolean isPanoramaCaptureErrorDetected(int ret) {
        // Warning example: ret 0x8021 shares bits 0x8020 and 0x8001, so shake and slope are
        // logged; ret & 0x8080 is only 0x8000, so no quick-trace notify is sent.
        if (ret > PANORAMA_INTERFACE_WARN_BASE){
            // Each flag test passes only when the masked value carries the flag bit beyond the
            // 0x8000 base.
            if ((ret & PANORAMA_INTERFACE_WARN_SHAKE_TOO_BIG) > PANORAMA_INTERFACE_WARN_BASE){
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] shake too big!");
            }
            if ((ret & PANORAMA_INTERFACE_WARN_MOVE_SLOPE) > PANORAMA_INTERFACE_WARN_BASE){
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] move slope!");
            }
            if ((ret & PANORAMA_INTERFACE_WARN_TRACE_LITTLE_QUICK) > PANORAMA_INTERFACE_WARN_BASE){
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] trace little quick!");
                mNodeCallback.onPanoramaNotify(2);
            }
        }else if (ret > PANORAMA_INTERFACE_ERR_BASE){
            if (ret == PANORAMA_INTERFACE_ERR_TRACE_DIRECTION) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - [lib warning] trace direction fail!");
                // Only a return code at or below 0x7000 resets this counter; warnings and other
                // errors leave it unchanged.
                mErrTraceCnt++;
                if (mErrTraceCnt > MAX_ERROR_COUNT) {
                    CLog.e(SEC_PANORAMA_TAG, "processCapture - max error count is reached");
                    mNodeCallback.onPanoramaError(2);
                    return true;
                }
            }else if (ret == PANORAMA_INTERFACE_ERR_TRACE_DIRECTION_BACK) {
                CLog.e(SEC_PANORAMA_TAG, "processCapture - [lib error] trace direction back fail!");
                mNodeCallback.onPanoramaError(2);
                return true;
            }else if (ret == PANORAMA_INTERFACE_ERR_TRACE_LESS_FEATURE){
                CLog.e(SEC_PANORAMA_TAG, "processCapture - [lib error] trace no feature");
                mNodeCallback.onPanoramaError(2);
                return true;
            }
        }else {
            // Returns at or below the error base (including 0, success) clear the trace-direction
            // streak.
            mErrTraceCnt = 0;
        }
        return false;
    }

    /**
     * Runs one captured frame through the library. It selects the frame, checks errors and
     * direction, adds selected frames, then updates the thumbnail, direction and UI strip. Returns
     * false to end capture, which the preview task turns into WAIT_CAPTURE.
     */
    private boolean panoramaCapture(ImageBuffer buffer) {
        // The buffer is rewound so the library reads from the start, and returned right after
        // selectFrames, before any later use of the frame.
        ByteBuffer byteBuffer = buffer.rentByteBuffer();
            byteBuffer.rewind();

            StrideInfo strideInfo = buffer.getImageInfo().getStrideInfo();
            SelectFrames selectFrames = new SelectFrames(byteBuffer, strideInfo.getRowStride(), strideInfo.getHeightSlice());
            int ret = mPanoramaInterface.selectFrames(selectFrames);

            // From here the frame's ImageBuffer is still used by saveThumbnail, but the rented
            // ByteBuffer is not.
            buffer.returnByteBuffer(byteBuffer);

            CLog.i(SEC_PANORAMA_TAG, "PanoramaInterface.selectFrames(%d) outputOffset.x %d, outputOffset.y %d, selected %d, direction %d",
                    ret, selectFrames.point_x, selectFrames.point_y, selectFrames.select, selectFrames.direction);

            // Errors are checked before direction, so a fatal library error ends capture even
            // before a direction is known.
            if (isPanoramaCaptureErrorDetected(ret)) return false;

            if (!detectPanoramaFrameDirection(selectFrames)) return false;

            // Offsets are posted only after two frames have been added, and on every later frame,
            // whether selected or not.
            if (mAddCnt > 1)
                mNodeCallback.onPanoramaRectChanged(new Point(selectFrames.point_x, selectFrames.point_y));

            // An unselected frame is not a failure; capture continues with the next frame.
            if (selectFrames.select == 0) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - preview is not selected, skip addImage");
                return true;
            }

            // Example: maxFrameCount 50 fails on the 49th selected frame, so at most 48 frames
            // reach addImage.
            mFrameCnt++;
            if (mFrameCnt >= mMaxFrameCnt - 1) {
                CLog.e(SEC_PANORAMA_TAG, "processCapture - max frame count is reached");
                mNodeCallback.onPanoramaError(3);
                return false;
            }

            AddImage addImage = new AddImage();
            ret = mPanoramaInterface.addImage(addImage);
            // An addImage failure skips only this frame; mAddCnt is not advanced.
            if (ret != 0) {
                CLog.w(SEC_PANORAMA_TAG, "processCapture - PanoramaInterface.addImage fail(%d)", ret);
                return true;
            }
            mAddCnt++;
            CLog.i(SEC_PANORAMA_TAG, "processCapture - addCount %d", mAddCnt);

            // Progress over 95 ends capture with notify 1; otherwise notify 0 is sent after each
            // successful add.
            if (addImage.stitchProgress > 95){
                CLog.w(SEC_PANORAMA_TAG, "processCapture - stitchProgress is reached 95%%");
                mNodeCallback.onPanoramaNotify(1);
                return false;
            } else{
                mNodeCallback.onPanoramaNotify(0);
            }

            // The first added frame becomes the thumbnail; the direction is posted at the second
            // add, since detection precedes adding.
            if (mAddCnt == 1) {
                if (!saveThumbnail(buffer)) {
                    CLog.e(SEC_PANORAMA_TAG, "processCapture - saveThumbnail fail");
                    mNodeCallback.onPanoramaError(-1);
                    return false;
                }
            }else if (mAddCnt == 2) {
                CLog.i(SEC_PANORAMA_TAG, "processCapture - post Direction(%d)", mDirection);
                mNodeCallback.onPanoramaDirectionChanged(mDirection);
            }

            // The library writes the whole UI strip into this shared buffer; postUIImage reads it
            // before the buffer is returned.
            ByteBuffer uiImageBuffer = mUIImageBuffer.rentByteBuffer();
            uiImageBuffer.rewind();
            UpdateUIImage updateUIImage = new UpdateUIImage(uiImageBuffer);

            ret = mPanoramaInterface.updateUIImage(updateUIImage);
            // The strip is posted only from the second add onward, matching the direction post,
            // since postUIImage needs mDirection.
            if (ret != 0)
                CLog.e(SEC_PANORAMA_TAG, "processCapture - PanoramaInterface.updateUIImage fail(%d)", ret);
            else if (mAddCnt >= 2)
                postUIImage(updateUIImage);

            // Returned whether or not updateUIImage succeeded.
            mUIImageBuffer.returnByteBuffer(uiImageBuffer);

        return true;
    }

    /**
     * Scales the NV21 preview to mScaledPreviewSize as RGBA and sends a copy, using the frame's
     * row stride and slice height for the source layout.
     */
    private void postLivePreview(ImageBuffer imageBuffer) {
        StrideInfo strideInfo = imageBuffer.getImageInfo().getStrideInfo();
        boolean ret = ImageUtils.quramResizeNV21ToRGBA(imageBuffer, mScaledLivePreviewRgbaBuffer,
                mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(), strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                mScaledPreviewSize.getWidth(), mScaledPreviewSize.getHeight(), true, ImageUtils.QuramResizeType.BILINEAR);

        if (!ret) {
            CLog.e(SEC_PANORAMA_TAG, "postLivePreview fail - quramResizeNV21ToRGBA fail");
            return;
        }

        // Copy the RGBA buffer into a new array for the callback.
        byte[] srcArray = new byte[mScaledLivePreviewRgbaBuffer.capacity()];
        mScaledLivePreviewRgbaBuffer.rewind();
        mScaledLivePreviewRgbaBuffer.get(srcArray);

        // The callback gets its own array, so the shared RGBA buffer can be overwritten by the
        // next frame.
        mNodeCallback.onPanoramaLivePreviewData(srcArray);
    }

    /**
     * Sends the thumbnail buffer itself, not a copy, at thumbnailSize.
     */
    private void postThumbnail() {
        CLog.v(SEC_PANORAMA_TAG, "postThumbnail");
        mNodeCallback.onPanoramaThumbnailData(mThumbnailBuffer, mInitParam.thumbnailSize);
    }

    /**
     * Converts only the newly grown end of the library's NV21 UI strip to RGBA and posts it.
     * mPreUIImageSize tracks the length already sent along the travel axis, and each update is at
     * least mMinUIUpdateSize long.
     */
    private void postUIImage(UpdateUIImage updateUIImage) {
        int partialWidth = updateUIImage.UIWidth;
        int partialHeight = updateUIImage.UIHeight;
        int maxUILength;

        // Horizontal sweeps (1, 2) measure growth in width; vertical sweeps (4, 8) measure it in
        // height.
        switch (mDirection){
            case 1:
            case 2:
                // The first post of a capture sends the full current width. Example: with prior
                // 300 and min 120, a new width of 380 grows by 80, which is under min, so 120
                // columns are sent.
                if(mPreUIImageSize > 0 ) {
                    int updateWidth = updateUIImage.UIWidth - mPreUIImageSize;
                    if (updateWidth < 0) {
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - width(%d) is lower than preUIImageSize(%d)(may be Lib bug)",
                                updateUIImage.UIWidth, mPreUIImageSize);
                        return;
                    } else if (updateWidth > mMinUIUpdateSize.getWidth()) {
                        // Growth larger than the minimum is sent as alignUp(growth, 4) columns.
                        partialWidth = CalculationUtils.alignUp(updateWidth, 4);
                    } else if (updateUIImage.UIWidth < mMinUIUpdateSize.getWidth()){
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - width(%d) is lower than minUIUpdateSize(%d)",
                                updateUIImage.UIWidth, mMinUIUpdateSize.getWidth());
                        return;
                    } else {
                        // Small growth still sends a full minimum-width slice, so each posted
                        // slice is never narrower than mMinUIUpdateSize.
                        partialWidth = mMinUIUpdateSize.getWidth();
                    }
                }
                // Early returns above leave mPreUIImageSize unchanged, so the next call measures
                // growth from the last posted length.
                mPreUIImageSize = updateUIImage.UIWidth;
                maxUILength = mMaxUISize.getWidth();
                break;
            case 4:
            case 8:
                if(mPreUIImageSize > 0 ) {
                    int updateHeight = updateUIImage.UIHeight - mPreUIImageSize;
                    if (updateHeight < 0) {
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - height(%d) is lower than preUIImageSize(%d)(may be Lib bug)",
                                updateUIImage.UIHeight, mPreUIImageSize);
                        return;
                    } else if (updateHeight > mMinUIUpdateSize.getHeight()) {
                        partialHeight = CalculationUtils.alignUp(updateHeight, 4);
                    } else if (updateUIImage.UIHeight < mMinUIUpdateSize.getHeight()){
                        CLog.e(SEC_PANORAMA_TAG, "postUIImage - height(%d) is lower than minUIUpdateSize(%d)",
                                updateUIImage.UIHeight, mMinUIUpdateSize.getHeight());
                        return;
                    } else {
                        partialHeight = mMinUIUpdateSize.getHeight();
                    }
                }
                mPreUIImageSize = updateUIImage.UIHeight;
                maxUILength = mMaxUISize.getHeight();
                break;
            default:
                CLog.e(SEC_PANORAMA_TAG, "postUIImage - direction(%d) is unknown", mDirection);
                return;
        }

        CLog.i(SEC_PANORAMA_TAG, "postUIImage - uiImageWidth %d, uiImageHeight %d, partialWidth %d, partialHeight %d", updateUIImage.UIWidth,
                updateUIImage.UIHeight, partialWidth, partialHeight);

        // maxUILength is the axis limit from mMaxUISize, passed with the direction so the
        // converter knows which end and how far to take.
        boolean ret = ImageUtils.convertPackedNV21ToRGBA_Partial(mUIImageBuffer, mUIImageRgbaBuffer, mDirection,
                updateUIImage.UIWidth, updateUIImage.UIHeight, partialWidth, partialHeight, true, 0, maxUILength);

        if (!ret) {
            CLog.e(SEC_PANORAMA_TAG, "postUIImage - convertPackedNV21ToRGBA_Partial fail");
            return;
        }

        // Copy the partial RGBA image into a new array for the callback.
        final int rgbaBufferSize = ImgFormat.FLEX_RGBA_8888.getBufferSize(new Size(partialWidth, partialHeight), null);
        // The copy length is the marker size plus the RGBA size of the partial slice only, so
        // bytes beyond that in the shared buffer are not sent.
        byte[] uiImageArray = new byte[ImageUtils.getRGBAMakerSize() + rgbaBufferSize];
        mUIImageRgbaBuffer.rewind();
        mUIImageRgbaBuffer.get(uiImageArray);

        mNodeCallback.onPanoramaUIImageData(uiImageArray);
    }

    /**
     * Resizes the first added frame into mThumbnailBuffer as packed NV21 at thumbnailSize; returns
     * false if the resize fails, which capture treats as fatal.
     */
    private boolean saveThumbnail(ImageBuffer imageBuffer) {
        CLog.v(SEC_PANORAMA_TAG, "saveThumbnail");

        StrideInfo strideInfo = imageBuffer.getImageInfo().getStrideInfo();
        boolean ret = ImageUtils.quramResizeNV21ToPackedNV21(imageBuffer, mThumbnailBuffer,
                mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(), strideInfo.getRowStride(), strideInfo.getHeightSlice(),
                mInitParam.thumbnailSize.getWidth(), mInitParam.thumbnailSize.getHeight());
        if (!ret) {
            CLog.e(SEC_PANORAMA_TAG, "saveThumbnail - quramResizeNV21ToPackedNV21 fail");
            return false;
        }
        return true;
    }

    /**
     * Wakes the stop task; taking mStitchLock means this waits until the stop task is inside
     * awaitUninterruptibly, if it holds the lock.
     */
    private void signalToStitchCondition() {
        mStitchLock.lock();
        try {
            mStitchCondition.signal();
        }finally {
            mStitchLock.unlock();
        }
    }

    /**
     * Aborts the current capture through the library and returns to INITIALIZED; a library failure
     * throws and leaves the state unchanged. Also called from onDeinitialized while mLock is
     * already held, which is allowed because the lock is reentrant.
     */
    @Override
    public void cancelCapture() {
        CLog.i(SEC_PANORAMA_TAG, "cancelCapture");
        TraceWrapper.traceBegin("PanoramaNode-cancelCapture");

        mLock.lock();
        try {
            // Any state whose table lists INITIALIZED may cancel, including STOP, where the
            // pending stop task then finds no STOP state and skips stitching.
            mState.checkTransitState(State.INITIALIZED);

            int ret = mPanoramaInterface.cancel();
            if (ret != 0)
                throw new InvalidOperationException(String.format(Locale.UK, "cancelCapture - PanoramaInterface.cancel fail(%d)", ret));

            // The state changes only after the library cancel succeeded.
            mState = State.INITIALIZED;
        }finally {
            mLock.unlock();
        }

        TraceWrapper.traceEnd();
    }

    /**
     * Returns the last value passed to setDeviceOrientation, read without the lock.
     */
    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    /**
     * Requires an initialized node, since the library interface is created in onInitialized.
     */
    @Override
    public float getHorizontalViewAngleFactor() {
        CLog.v(SEC_PANORAMA_TAG, "getHorizontalViewAngleFactor");

        mLock.lock();
        try {
            // Throws InvalidOperationException before onInitialized or after onDeinitialized.
            mState.checkStateNot(State.NONE);

            return mPanoramaInterface.getHorizontalViewAngleFactor();
        }finally {
            mLock.unlock();
        }
    }

    /**
     * Always false; startCapture also passes false for the motion flag in CaptureParam.
     */
    @Override
    public boolean getMotionStitchingEnable() {
        return false;
    }

    @Override
    public float getVerticalViewAngleFactor() {
        CLog.v(SEC_PANORAMA_TAG, "getVerticalViewAngleFactor");

        mLock.lock();
        try {
            mState.checkStateNot(State.NONE);

            return mPanoramaInterface.getVerticalViewAngleFactor();
        }finally {
            mLock.unlock();
        }
    }

    /**
     * Tears the node down to NONE: first cancels any capture so the state is INITIALIZED, then
     * deinits the library and closes the deque. Any exception is logged and swallowed, which can
     * leave the state unchanged.
     */
    @Override
    public void onDeinitialized() {
        CLog.i(SEC_PANORAMA_TAG, "onDeinitialized");

        mLock.lock();
        try {
            // Only INITIALIZED may go to NONE, so active capture states are first cancelled back
            // to it.
            switch (mState) {
                case CAPTURE:
                case WAIT_CAPTURE:
                case STOP:
                    cancelCapture();
                    break;
            }

            // Skipped steps on failure: a thrown check leaves the library, deque and state as they
            // were.
            mState.checkTransitState(State.NONE);

            int ret = mPanoramaInterface.deinit();
            if (ret != 0)
                CLog.e(SEC_PANORAMA_TAG, "onDeinitialized - PanoramaInterface.deinit fail(%d)", ret);

            if (mBufferDeque != null) {
                mBufferDeque.close();
                mBufferDeque = null;
            }

            mPreviewTaskFutures.clear();

            mState = State.NONE;
        }catch (Exception e){
            CLog.e(SEC_PANORAMA_TAG, "onDeinitialized fail - " + e);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Creates and initializes the library, then sizes every working buffer from the init
     * parameters; the base class is initialized only after the lock is released. A library init
     * failure throws before any buffer is allocated and leaves the state unchanged.
     */
    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> params) {
        CLog.i(SEC_PANORAMA_TAG, "onInitialized");

        mLock.lock();
        try {
            mState.checkTransitState(State.INITIALIZED);

            // The interface is created with this node's callback, so stitch results arrive in
            // mPanoramaInterfaceCallback.
            mPanoramaInterface = new Interface(mPanoramaInterfaceCallback, mInitParam.context);
            InitParam panoramaInitParam = new InitParam(mInitParam.maxFrameCount, mInitParam.maxHorizontalRate, mInitParam.maxVerticalRate,
                    mInitParam.previewSize.getWidth(), mInitParam.previewSize.getHeight(), mInitParam.cameraOrientation,
                    mInitParam.scaleRate, mInitParam.scaleRate, mInitParam.verticalViewAngle, mInitParam.horizontalViewAngle);

            int ret = mPanoramaInterface.init(panoramaInitParam);
            if (ret != 0) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "onInitialized - initialization for panorama library fail(%d)", ret));
            }

            // Scaled preview is the preview divided by scaleRate, aligned down by 2. For example,
            // a 1920-wide preview with scaleRate 4 gives 480 before alignment.
            mScaledPreviewSize = new Size(CalculationUtils.alignDown(mInitParam.previewSize.getWidth() / mInitParam.scaleRate, 2),
                    CalculationUtils.alignDown(mInitParam.previewSize.getHeight() / mInitParam.scaleRate, 2));
            // Extra marker bytes are reserved after the RGBA pixels; postLivePreview copies the
            // whole capacity.
            mScaledLivePreviewRgbaBuffer = DirectBuffer.allocate(ImgFormat.FLEX_RGBA_8888.getBufferSize(mScaledPreviewSize, null) + ImageUtils.getRGBAMakerSize());

            // The minimum UI update is half the scaled preview on each axis, aligned up by 4.
            mMinUIUpdateSize = new Size(CalculationUtils.alignUp(mScaledPreviewSize.getWidth() / 2, 4),
                    CalculationUtils.alignUp(mScaledPreviewSize.getHeight() / 2, 4));
            // The largest UI strip is the preview times the max rate along each axis, divided by
            // scaleRate.
            mMaxUISize = new Size(CalculationUtils.alignDown((mInitParam.previewSize.getWidth() * mInitParam.maxHorizontalRate / mInitParam.scaleRate), 2),
                    CalculationUtils.alignDown((mInitParam.previewSize.getHeight() * mInitParam.maxVerticalRate / mInitParam.scaleRate), 2));

            // Sized once for thumbnailSize; saveThumbnail writes into it each capture.
            mThumbnailBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mInitParam.thumbnailSize));

            // Direction is unknown until capture, so both shapes are built: a horizontal sweep is
            // max width by scaled height, a vertical one scaled width by max height.
            Size landscapeSize = new Size(mMaxUISize.getWidth(), CalculationUtils.alignDown(mInitParam.previewSize.getHeight()/mInitParam.scaleRate, 2));
            Size portraitSize = new Size(CalculationUtils.alignDown(mInitParam.previewSize.getWidth()/mInitParam.scaleRate, 2), mMaxUISize.getHeight());

            /* Allocate the UI buffers for the larger of the two possible UI sizes */
            if (landscapeSize.getWidth() * landscapeSize.getHeight() > portraitSize.getWidth() * portraitSize.getHeight()) {
                mUIImageBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(landscapeSize));
                mUIImageRgbaBuffer = DirectBuffer.allocate(ImgFormat.FLEX_RGBA_8888.getBufferSize(landscapeSize, null) + ImageUtils.getRGBAMakerSize());
            } else {
                mUIImageBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(portraitSize));
                mUIImageRgbaBuffer = DirectBuffer.allocate(ImgFormat.FLEX_RGBA_8888.getBufferSize(portraitSize, null) + ImageUtils.getRGBAMakerSize());
            }

            // Three padded NV21 slots for incoming preview frames.
            mBufferDeque = new BufferDeque(3, ImageUtils.getPaddedNV21BufferSize(mInitParam.previewSize));
            mState = State.INITIALIZED;
        }finally {
            mLock.unlock();
        }

        // Base initialization runs outside mLock, after the state is already INITIALIZED.
        super.onInitialized(params);
    }

    /**
     * Queues the frame for the pool without taking mLock and always returns the same image, so the
     * pipeline continues whether or not the frame was used.
     */
    @Override
    public Image processPreview(Image image, ExtraBundle extra) {
        switch (mState) {
            case INITIALIZED:
            case CAPTURE:
                // A frame is queued only if the pool is running, fewer than two tasks remain and
                // the deque exists; otherwise it is passed through untouched.
                if (!mPanoramaThreadPool.isShutdown() && checkPreviewTaskFuture() && mBufferDeque != null) {
                    // The frame is added to the deque before the task is submitted, so the task
                    // finds at least this frame when it runs.
                    mBufferDeque.addLastBuffer(image, null);

                    try {
                        mPreviewTaskFutures.add(mPanoramaThreadPool.submit(mPanoramaPreviewTask));
                    } catch (RejectedExecutionException e) {
                        // The thread pool is already shut down; drop this frame.
                    }
                }
                break;
        }

        // The node never replaces or holds back the frame.
        return image;
    }

    /**
     * Shuts the pool down with a timeout of 3L before base release; after this, processPreview
     * skips frames and stopCapture throws.
     */
    @Override
    public void release() {
        CLog.i(SEC_PANORAMA_TAG,"release");

        // A stop task already running may still be waiting for stitching when this is called.
        mPanoramaThreadPool.shutdownSafely(SEC_PANORAMA_TAG, 3L);
        super.release();
    }

    /**
     * Stored without the lock; read by startCapture to compute the capture orientation.
     */
    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        AppUtils.logInfoWithInt("setDeviceOrientation - ", deviceOrientation, SEC_PANORAMA_TAG);
        mDeviceOrientation = deviceOrientation;
    }

    /**
     * Ignores the flag; getMotionStitchingEnable stays false.
     */
    @Override
    public void setMotionStitchingEnable(boolean enable) {}

    /**
     * Starts a library capture from INITIALIZED and resets all per-capture counters; a library
     * failure throws and leaves the state unchanged.
     */
    @Override
    public void startCapture() {
        CLog.i(SEC_PANORAMA_TAG,"startCapture");
        TraceWrapper.traceBegin("PanoramaNode-startCapture");

        mLock.lock();
        try {
            mState.checkTransitState(State.CAPTURE);

            // Image orientation comes from device orientation, lens facing and sensor orientation;
            // motion flag false, with the middle argument 0.
            CaptureParam panoramaCaptureParam = new CaptureParam(ImageUtils.getImageOrientation(mDeviceOrientation, mInitParam.lensFacing, mInitParam.cameraOrientation), 0, false);
            CLog.v(SEC_PANORAMA_TAG, "startCapture - panoramaCaptureParam deviceOrientation %d motionPanoramaEnabled %b",
                    panoramaCaptureParam.deviceOrientation, panoramaCaptureParam.isMotionPanorama);

            int ret = mPanoramaInterface.capture(panoramaCaptureParam);
            if (ret != 0) {
                throw new InvalidOperationException(String.format(Locale.UK,
                        "startCapture - PanoramaInterface.capture fail(%d)", ret));
            }

            // Counters are reset only after the library accepted the capture, so a failed start
            // keeps the previous values.
            mErrTraceCnt = 0;
            mNoDirectionCnt = 0;
            mFrameCnt = 0;
            mMaxFrameCnt = mInitParam.maxFrameCount;
            mAddCnt = 0;
            mDirection = 0;
            mPreUIImageSize = 0;
            // Drops preview frames queued during INITIALIZED so they are not fed to the capture.
            mBufferDeque.clear();

            mState = State.CAPTURE;
        }finally {
            mLock.unlock();
        }

        TraceWrapper.traceEnd();
    }

    /**
     * Moves CAPTURE or WAIT_CAPTURE to STOP and hands stitching to the pool, so this call returns
     * without waiting for the result.
     */
    @Override
    public void stopCapture() {
        CLog.i(SEC_PANORAMA_TAG,"stopCapture");

        mLock.lock();
        try {
            mState.checkTransitState(State.STOP);

            try {
                // If the pool rejects the task, this throws, and the state stays as it was.
                mPanoramaThreadPool.submit(mStopTask);
            } catch (RejectedExecutionException e) {
                throw new InvalidOperationException("stopCapture fail - " + e);
            }
            // Set while mLock is still held, so the stop task, which needs mLock, always sees STOP
            // unless a cancel runs first.
            mState = State.STOP;
        }finally {
            mLock.unlock();
        }
    }
}
