/*
 * Turns a burst of YUV pictures into an animated GIF file. prepareTakePicture arms a fresh
 * encoder. Each processPictureYuv call then resizes one frame into packed NV21, stores it in a map
 * under its index, and queues a task on a single worker thread; that task converts the frame to
 * RGB with RenderScript, rotates it and appends it to the encoder. The first accepted frame also
 * sizes and starts the encoder from its capture result. stopPicture waits for the last queued task
 * and then finishes the file, sends a thumbnail made from frame 0, and reports completion through
 * NodeCallback.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.renderscript.RenderScript;
import android.util.Size;

import com.quramsoft.agifEncoder.QuramAGIFEncoder;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Collects up to mMaxCaptureCount YUV pictures, shrinks each to mAgifResultSize and encodes them
 * on one worker thread. State goes IDLE, then CAPTURE_PREPARED in prepareTakePicture, then
 * CAPTURING after the first accepted frame, then back to IDLE in stopPicture, cancelPicture or
 * when the encoder cannot start.
 */
public class AgifNode extends Node {
    private static final CLog.Tag AGIF_TAG = new CLog.Tag(AgifNode.class.getSimpleName());

    /**
     * Packed NV21 copies keyed by capture index. The capture thread adds them in
     * processPictureYuv, and the worker removes each one after encoding it. Any leftovers are
     * cleared in makeAgif and prepareTakePicture.
     */
    private final Map<Integer, byte[]> mJpegDataHashMap = new ConcurrentHashMap<>();
    /**
     * Replaced by a new instance on every prepareTakePicture. processAgif copies this reference
     * when it queues a frame, so the queued task uses the encoder it was queued for.
     */
    QuramAGIFEncoder mEncoder;
    /**
     * Wraps a single-thread executor, so frames reach the encoder in the order they were queued.
     * When mLastFuture completes, every earlier task has already run.
     */
    private final ExecutorServiceEx mAgifThreadPool =
            new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private final Size mAgifResultSize;
    private final NodeCallback mNodeCallback;
    private final int mMaxCaptureCount;
    private int mCaptureCount;
    private boolean mEncoderPrepared;
    private STATE mState = STATE.IDLE;
    private File mResultFile;
    /**
     * The volatile fields cross threads. The capture thread writes the thumbnail size, and the
     * worker writes the frame-0 bitmap and result. makeAgif reads all of them on the thread that
     * calls stopPicture.
     */
    private volatile Size mThumbnailSize;
    private volatile Future<Boolean> mLastFuture;
    private volatile Bitmap mLatestAgifBitmap;
    private volatile CaptureResult mLatestCaptureResult;
    /**
     * Read from the first frame only; every later frame is rotated by this same value.
     */
    private int mLastOrientation;
    private int mPlaySpeed;

    /**
     * The output size after orientation. It is the width and height of mAgifResultSize, swapped
     * for any orientation other than 0 or 180.
     */
    private int mResultWidth;
    private int mResultHeight;
    private final Context mContext;
    /**
     * Created lazily in prepareTakePicture and reused across captures until release destroys it.
     */
    private RenderScript mRenderScript;

    public AgifNode(Size imageSize, int maxCaptureCount, NodeCallback callback,
                    Context context) {
        super(250, AGIF_TAG, false);
        ConditionChecker.checkNotNull(imageSize, "agifImageSize");
        ConditionChecker.checkNotNull(callback, "callback");
        ConditionChecker.checkNotNull(context, "context");

        mAgifResultSize = imageSize;
        mNodeCallback = callback;
        mMaxCaptureCount = maxCaptureCount;
        mThumbnailSize = null;
        mContext = context;
    }

    /**
     * Runs from stopPicture only after the last encode task returned true. If the encoder cannot
     * finish, the stored frames are dropped and no callback fires. Otherwise the frame-0 bitmap is
     * scaled to the thumbnail size, compressed as JPEG at quality 98, and sent with frame 0's
     * CaptureResult. After that, onComplete reports the file and the rotated size.
     */
    private void makeAgif() {
        CLog.i(AGIF_TAG, "makeAgif E");

        if (!mEncoder.finish()) {
            CLog.e(AGIF_TAG, "makeAgif: finish error");
            mJpegDataHashMap.clear();
            return;
        }

        Size thumbnailSize = mThumbnailSize;
        Bitmap thumbnailBitmap = mLatestAgifBitmap;

        //thumbnail
        if (thumbnailSize != null) {
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            Bitmap jpegBmp = Bitmap.createScaledBitmap(thumbnailBitmap, thumbnailSize.getWidth(),
                    thumbnailSize.getHeight(), true);
            jpegBmp.compress(Bitmap.CompressFormat.JPEG, 98, jpegStream);

            // The direct buffer is sized exactly to the compressed bytes. It is rewound after the
            // put, so the receiver reads from position 0.
            ByteBuffer outputByteBuffer = ByteBuffer.allocateDirect(jpegStream.size());
            outputByteBuffer.put(jpegStream.toByteArray());
            ((Buffer) outputByteBuffer).rewind();

            mNodeCallback.onThumbnail(outputByteBuffer, thumbnailSize, mLatestCaptureResult);
        } else {
            CLog.e(AGIF_TAG, "makeAgif: thumbnailSize is null.");
        }

        if (mResultFile != null) {
            mNodeCallback.onComplete(mResultFile, new Size(mResultWidth, mResultHeight));
        }

        mJpegDataHashMap.clear();

        CLog.i(AGIF_TAG, "makeAgif X");

    }

    /**
     * Called once per capture, on the first accepted frame. Example: a 320x240 mAgifResultSize
     * with JPEG_ORIENTATION 90 gives a 240x320 output, while a missing orientation counts as 0 and
     * keeps 320x240. The thumbnail size comes from the same result. If it is null, makeAgif logs
     * an error and skips the thumbnail.
     */
    private void prepareAgifEncoder(CaptureResult result) {
        mLastOrientation =
                Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION))
                        .orElse(0);
        if (mLastOrientation == 0 || mLastOrientation == 180) {
            mResultWidth = mAgifResultSize.getWidth();
            mResultHeight = mAgifResultSize.getHeight();
        } else {
            mResultWidth = mAgifResultSize.getHeight();
            mResultHeight = mAgifResultSize.getWidth();
        }

        mThumbnailSize = SemCaptureResult.get(result, CaptureResult.JPEG_THUMBNAIL_SIZE);
        mEncoder.setMaxTaskTP(3);
        // The value passed to setDelay is the speed given to prepareTakePicture.
        mEncoder.setDelay(mPlaySpeed);
        mEncoder.setDispose(0);
        mEncoder.setPosition(0, 0);
        mEncoder.setRepeat(0);
        mEncoder.setGlobalSize(mResultWidth, mResultHeight);
        mEncoder.setSize(mResultWidth, mResultHeight);
        mEncoder.setTransparent(-1);
        mEncoder.setWriteFunc(2);
        mEncoder.setDither(1);

        // mResultFile comes from prepareTakePicture. A failed start ends the capture.
        if (!mEncoder.start(mResultFile.getAbsolutePath())) {
            CLog.e(AGIF_TAG, "QURAM : start error");
            mState = STATE.IDLE;
        }

        CLog.i(AGIF_TAG,
                "prepareAgifEncoder: AgifImageSize %s, ThumbnailSize %s, MaxCaptureCount %d, " +
                        "Orientation %d, ResultFile %s", mAgifResultSize, mThumbnailSize,
                mMaxCaptureCount, mLastOrientation, mResultFile);
    }

    /**
     * Queues one frame. The NV21 array and the encoder are read now on the calling thread, while
     * mResultWidth and mResultHeight are read when the task runs. A failed addFrameTP is only
     * logged, and the task still returns true, so stopPicture goes on to finish the file.
     */
    private void processAgif(int count, int orientation, CaptureResult captureResult) {
        QuramAGIFEncoder encoder = mEncoder;
        byte[] nv21Data = mJpegDataHashMap.get(count);
        mLastFuture = mAgifThreadPool.submit(() -> {
            CLog.i(AGIF_TAG, "processAgif E: count " + count);

            Bitmap bitmap;

            bitmap =
                    ImageUtils.convertYuvToRGB(mRenderScript,
                            Objects.requireNonNull(nv21Data),
                            mAgifResultSize.getWidth(), mAgifResultSize.getHeight());

            // Frame 0 supplies both the bitmap and the CaptureResult that makeAgif uses for the
            // thumbnail.
            if (count == 0) {
                mLatestAgifBitmap = bitmap;
                mLatestCaptureResult = captureResult;
            }

            Bitmap bmpRotatedJpeg =
                    ImageUtils.rotateBitmap(bitmap, mResultWidth, mResultHeight, orientation);
            boolean success = encoder.addFrameTP(bmpRotatedJpeg);

            if (!success) {
                CLog.e(AGIF_TAG, "processAgif : addFrame error");
            }

            // The two-argument remove drops the entry only while it still maps to this exact
            // array. A newer frame stored under the same index after a reset is therefore kept.
            mJpegDataHashMap.remove(count, nv21Data);
            CLog.i(AGIF_TAG, "processAgif X: count " + count);

            return true;
        });
    }

    /**
     * Only sets IDLE. Tasks already queued keep running, the encoder is never finished, no
     * completion callback fires, and processPictureYuv ignores later frames.
     */
    public synchronized void cancelPicture() {
        CLog.v(AGIF_TAG, "cancelPicture");
        mState = STATE.IDLE;
    }

    public synchronized int getCurrentCaptureCount() {
        return mCaptureCount;
    }

    public synchronized boolean isCapturing() {
        CLog.v(AGIF_TAG, "isCapturing");
        return mState == STATE.CAPTURING;
    }

    /**
     * Arms a new capture only from IDLE and returns false otherwise, so a capture in progress is
     * never reset. Clearing mEncoderPrepared makes the next frame configure the encoder from its
     * own capture result.
     */
    public boolean prepareTakePicture(File resultFile, int speed) {
        synchronized (this) {
            CLog.i(AGIF_TAG, "prepareTakePicture");
            if (mState == STATE.IDLE) {
                ConditionChecker.checkNotNull(resultFile, "resultFile");
                mEncoder = new QuramAGIFEncoder();
                mResultFile = resultFile;
                mJpegDataHashMap.clear();

                mState = STATE.CAPTURE_PREPARED;
                mCaptureCount = 0;
                mEncoderPrepared = false;
                mPlaySpeed = speed;

                if (mRenderScript == null) {
                    mRenderScript = RenderScript.create(mContext);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer in, ExtraBundle bundle) {
        CLog.i(AGIF_TAG, "processPictureYuv E");
        if (mState == STATE.IDLE) {
            CLog.e(AGIF_TAG, "processPictureYuv X: skip - invalid state = " + mState.name());
            return in;
        }

        ImageInfo imageInfo = in.getImageInfo();
        CaptureResult captureResult = imageInfo.getCaptureResult();
        Size inputImageSize = Objects.requireNonNull(imageInfo.getSize());
        Rect validImageRegion =
                SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        // A missing or invalid region falls back to the whole input, so 4000x3000 becomes Rect(0,
        // 0, 4000, 3000). Here the region is only logged and plays no part in the resize.
        if (ImageUtils.isInvalidRect(validImageRegion)) {
            CLog.i(AGIF_TAG,
                    "processPictureYuv: Valid Image Region is null or invalid. so, it made by " +
                            "input picture size.");
            validImageRegion =
                    new Rect(0, 0, inputImageSize.getWidth(), inputImageSize.getHeight());
        }

        CLog.i(AGIF_TAG,
                "processPictureYuv: Picture Size = %s, StrideInfo = %s, Valid Image Region = %s",
                inputImageSize, imageInfo.getStrideInfo(), validImageRegion);

        if (!mEncoderPrepared) {
            mEncoderPrepared = true;
            prepareAgifEncoder(captureResult);
            // prepareAgifEncoder sets IDLE when the encoder fails to start. This frame is then
            // dropped, and later frames pass through untouched.
            if (mState == STATE.IDLE) {
                return in;
            }
        }

        if (mCaptureCount < mMaxCaptureCount) {
            StrideInfo strideInfo = imageInfo.getStrideInfo();

            ByteBuffer inputByteBuffer = in.rentByteBuffer();
            // A heap buffer is used so that array() can hand its backing bytes to the map without
            // another copy.
            ByteBuffer outputByteBuffer =
                    ByteBuffer.allocate(ImageUtils.getNV21BufferSize(mAgifResultSize));
            // Resizes from the stride-padded input (row stride and height slice) into tightly
            // packed NV21 at mAgifResultSize. The rented input buffer is returned on both
            // branches, and a failure leaves the count unchanged.
            if (ImageUtils.quramResizeNV21ToPackedNV21(inputByteBuffer, outputByteBuffer,
                    inputImageSize.getWidth(), inputImageSize.getHeight(),
                    strideInfo.getRowStride(),
                    strideInfo.getHeightSlice(), mAgifResultSize.getWidth(),
                    mAgifResultSize.getHeight())) {
                in.returnByteBuffer(inputByteBuffer);
                mJpegDataHashMap.put(mCaptureCount, outputByteBuffer.array());
            } else {
                CLog.e(AGIF_TAG, "processPictureYuv X: failed to process quramResizeNV21");
                in.returnByteBuffer(inputByteBuffer);
                return in;
            }

            // The frame is queued with the first frame's orientation, not one read from its own
            // capture result.
            processAgif(mCaptureCount, mLastOrientation, imageInfo.getCaptureResult());

            // CAPTURING is set only after a frame is queued, and stopPicture needs that state
            // before it will encode. onProgress gets the new count, so the first frame reports 1.
            mState = STATE.CAPTURING;
            ++mCaptureCount;
            mNodeCallback.onProgress(mCaptureCount);
        }

        CLog.i(AGIF_TAG, "processPictureYuv X");
        return in;
    }

    @Override
    public void release() {
        CLog.v(AGIF_TAG, "release");
        // The worker pool is shut down before RenderScript is destroyed, because the encode tasks
        // use RenderScript for their YUV conversion.
        mAgifThreadPool.shutdownSafely(AGIF_TAG, 3);

        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }

        super.release();
    }

    /**
     * From any state other than CAPTURING, it only resets to IDLE. Otherwise it sets IDLE first so
     * new frames are ignored. It then blocks for up to 3 seconds on the last queued task while
     * holding this node's lock. A timeout or task exception is logged, and in that case the file
     * is neither finished nor reported.
     */
    public synchronized void stopPicture() {
        if (mState != STATE.CAPTURING) {
            CLog.e(AGIF_TAG, "agif is not capturing : " + mState.name());
            mState = STATE.IDLE;
            return;
        }

        mState = STATE.IDLE;

        try {
            if (mLastFuture.get(3, TimeUnit.SECONDS)) {
                makeAgif();
            }
        } catch (Exception e) {
            CLog.e(AGIF_TAG, "agif task future error");
        }
    }

    public enum STATE {
        IDLE, CAPTURE_PREPARED, CAPTURING
    }

    /**
     * onProgress is called on the thread that runs processPictureYuv. onThumbnail and onComplete
     * are called on the thread that runs stopPicture.
     */
    public interface NodeCallback {
        void onProgress(int count);

        void onComplete(File resultFile, Size resultSize);

        void onThumbnail(ByteBuffer outBuffer, Size size, CaptureResult captureResult);
    }
}
