/*
 * Creates, hands out and stops the handler threads that a camera device uses for its callbacks,
 * and routes each captured picture's image streams onto them. startCamDeviceHandlerThreads creates
 * the background and session-callback threads at once. It also installs suppliers that start the
 * capture-callback, send-picture, send-thumbnail and send-shutter threads on their first get.
 * stopCamDeviceHandlerThreads sets a shared stopped flag, waits for any lazy start already under
 * way, and then quits every thread, so later gets return null. Image-reader threads live apart in
 * a per-type map and have their own stop method. After streams are posted, drained picture data is
 * removed from the device's timestamp table, along with entries that are too old.
 */
package com.samsung.android.camera.core2.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * One instance serves one CamDeviceImpl. Every thread field except the image-reader map is written
 * while mCamDeviceHandlerThreadLock is held, but the plain getters read them without that lock.
 */
class CamDeviceHandlerManager {
    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceHandlerManager");
    /**
     * Handlers built with this limit log an error when a single dispatch runs longer than 5000 ms.
     * The message is still handled in full.
     */
    private static final long HANDLER_EXEC_LIMIT_TIME_MILLIS = TimeUnit.SECONDS.toMillis(5);
    /**
     * 5 s as 5,000,000,000 ns. It is subtracted from picture-data timestamps, so the table's keys
     * are compared in the same nanosecond unit.
     */
    private static final long PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(5);

    private HandlerThread mBackgroundHandlerThread;
    private Handler mBackgroundHandler;

    private HandlerThread mCaptureCallbackHandlerThread;
    private Handler mCaptureCallbackHandler;

    private HandlerThread mSendSessionCallbackHandlerThread;
    private Handler mSendSessionCallbackHandler;

    private HandlerThread mSendShutterHandlerThread;
    private Handler mSendShutterHandler;
    private HandlerThread mSendThumbnailHandlerThread;
    private Handler mSendThumbnailHandler;
    private HandlerThread mSendPictureHandlerThread;
    private Handler mSendPictureHandler;

    private final CamDeviceImpl mCamDeviceImpl;

    /**
     * Guards mImageReaderHandlerThreadMap only, so image-reader setup never waits on the device
     * thread start/stop path.
     */
    private final Object mImageReaderHandlerThreadLock = new Object();
    private final Object mCamDeviceHandlerThreadLock = new Object();
    /**
     * Read before taking the lock so that gets fail fast once stopped, and read again inside the
     * lock so that no thread is created after stop has begun.
     */
    private final AtomicBoolean mIsCamDeviceHandlerThreadsStopped = new AtomicBoolean(false);
    /**
     * Counts callers currently inside startLazily, so that stopCamDeviceHandlerThreads can wait
     * for them before it takes the lock.
     */
    private final AtomicInteger mPendingLazyStartCount = new AtomicInteger(0);

    /**
     * Holds at most one thread/handler pair per reader type, created on first request and kept
     * until stopImageReaderHandlerThread clears the map.
     */
    private final Map<CamDevice.ImageReaderHandlerType, Pair<HandlerThread, Handler>> mImageReaderHandlerThreadMap =
            new EnumMap<>(CamDevice.ImageReaderHandlerType.class);

    /**
     * Read by the getters. Before start these suppliers return null, start swaps in lazy starters,
     * and each stop method swaps in an AfterStop variant that also returns null.
     */
    private Supplier<Handler> mCaptureCallbackHandlerSupplier = CamDeviceHandlerManager::nullCaptureCallbackHandler;
    private Supplier<Handler> mSendShutterHandlerSupplier = CamDeviceHandlerManager::nullSendShutterHandler;
    private Supplier<Handler> mSendThumbnailHandlerSupplier = CamDeviceHandlerManager::nullSendThumbnailHandler;
    private Supplier<Handler> mSendPictureHandlerSupplier = CamDeviceHandlerManager::nullSendPictureHandler;

    public CamDeviceHandlerManager(CamDeviceImpl camDeviceImpl) {
        CLog.v(TAG, "CamDeviceManager");

        mCamDeviceImpl = camDeviceImpl;
    }

    private static Handler nullCaptureCallbackHandler() {
        return null;
    }

    private static Handler nullSendShutterHandler() {
        return null;
    }

    private static Handler nullSendThumbnailHandler() {
        return null;
    }

    private static Handler nullSendPictureHandler() {
        return null;
    }

    /**
     * Installed by the stop methods so that gets after stop return null instead of starting a
     * thread again, until startCamDeviceHandlerThreads installs lazy starters once more.
     */
    private static Handler nullCaptureCallbackHandlerAfterStop() {
        return null;
    }

    private static Handler nullSendShutterHandlerAfterStop() {
        return null;
    }

    private static Handler nullSendThumbnailHandlerAfterStop() {
        return null;
    }

    private static Handler nullSendPictureHandlerAfterStop() {
        return null;
    }

    /**
     * headMap gives a live view of the keys strictly below currentTimestamp minus 5 s. For
     * example, a current time of 7,000,000,000 gives a cutoff of 2,000,000,000, so an entry at
     * 1,500,000,000 is dropped and one at exactly 2,000,000,000 is kept. The early return keeps
     * the cutoff above zero.
     */
    private void discardExpiredPictureData(long currentTimestamp) {
        if (currentTimestamp <= PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS) {
            return;
        }

        ConcurrentNavigableMap<Long, CamDeviceUtils.PictureData> pictureDataMap = mCamDeviceImpl
                .getTimestampToPictureDataMappingTable()
                .headMap(currentTimestamp - PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS);
        if (pictureDataMap.isEmpty()) {
            return;
        }

        // More than 20 stale entries only adds a warning; every one of them is still drained and
        // removed below.
        if (pictureDataMap.size() > 20) {
            CLog.w(TAG, "discardExpiredPictureData - warning!! there are too many pending picture data : %d", pictureDataMap.size());
        }

        for (CamDeviceUtils.PictureData pictureData : pictureDataMap.values()) {
            pictureData.drainImageStreamGroup(true); // to close imageStream if it is exist
            CLog.e(TAG, "discardExpiredPictureData - %s is discarded", pictureData.dumpDebugString());
        }
        // Clearing the head view removes those entries from the backing timestamp table itself.
        pictureDataMap.clear();
    }

    /**
     * The count rises before the starter runs and falls in finally, even if the starter throws, so
     * the spin loop in stopCamDeviceHandlerThreads always ends.
     */
    private Handler startLazily(Supplier<Handler> starter) {
        mPendingLazyStartCount.incrementAndGet();
        try {
            return starter.get();
        } finally {
            mPendingLazyStartCount.decrementAndGet();
        }
    }

    /**
     * Takes no stopped check and no lock of its own; it is called only from
     * startCamDeviceHandlerThreads, which already holds mCamDeviceHandlerThreadLock.
     */
    private void startBackgroundHandlerThread() {
        mBackgroundHandlerThread = new HandlerThread("Background");
        CLog.i(TAG, "startCamDeviceHandlerThreads for backgroundHandlerThread");
        mBackgroundHandlerThread.start();
        mBackgroundHandler = new ExecTimeLoggingHandler(mBackgroundHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
    }

    /**
     * Double-checked start: once the thread exists, later calls return the same handler. If stop
     * has set the flag and the thread was never created, the call returns the still-null handler
     * field.
     */
    private Handler startCaptureCallbackHandlerThread() {
        if (mIsCamDeviceHandlerThreadsStopped.get()) {
            return null;
        }

        synchronized (mCamDeviceHandlerThreadLock) {
            if (mCaptureCallbackHandlerThread == null && !mIsCamDeviceHandlerThreadsStopped.get()) {
                mCaptureCallbackHandlerThread = new HandlerThread("CaptureCallback");
                CLog.i(TAG, "startCamDeviceHandlerThreads for captureCallbackHandlerThread");
                mCaptureCallbackHandlerThread.start();
                mCaptureCallbackHandler = new ExecTimeLoggingHandler(mCaptureCallbackHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
            }
            return mCaptureCallbackHandler;
        }
    }

    /**
     * Same double-checked pattern as the capture-callback starter, but for the thread that also
     * carries depth streams.
     */
    private Handler startSendPictureHandlerThread() {
        if (mIsCamDeviceHandlerThreadsStopped.get()) {
            return null;
        }

        synchronized (mCamDeviceHandlerThreadLock) {
            if (mSendPictureHandlerThread == null && !mIsCamDeviceHandlerThreadsStopped.get()) {
                mSendPictureHandlerThread = new HandlerThread("SendPicture");
                CLog.i(TAG, "startCamDeviceHandlerThreads for sendPictureHandlerThread");
                mSendPictureHandlerThread.start();
                mSendPictureHandler = new ExecTimeLoggingHandler(mSendPictureHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
            }
            return mSendPictureHandler;
        }
    }

    /**
     * Started eagerly and has no supplier, so getSendSessionCallbackHandler returns this field
     * directly.
     */
    private void startSendSessionCallbackHandlerThread() {
        mSendSessionCallbackHandlerThread = new HandlerThread("SendSessionCallback");
        CLog.i(TAG, "startCamDeviceHandlerThreads for sendSessionCallbackHandlerThread");
        mSendSessionCallbackHandlerThread.start();
        mSendSessionCallbackHandler = new ExecTimeLoggingHandler(mSendSessionCallbackHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
    }

    /**
     * Same double-checked lazy start as the capture-callback thread.
     */
    private Handler startSendShutterHandlerThread() {
        if (mIsCamDeviceHandlerThreadsStopped.get()) {
            return null;
        }

        synchronized (mCamDeviceHandlerThreadLock) {
            if (mSendShutterHandlerThread == null && !mIsCamDeviceHandlerThreadsStopped.get()) {
                mSendShutterHandlerThread = new HandlerThread("SendShutter");
                CLog.i(TAG, "startCamDeviceHandlerThreads for sendShutterHandlerThread");
                mSendShutterHandlerThread.start();
                mSendShutterHandler = new ExecTimeLoggingHandler(mSendShutterHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
            }
            return mSendShutterHandler;
        }
    }

    /**
     * Same double-checked lazy start; sendPictureCallback reaches this through
     * mSendThumbnailHandlerSupplier, since there is no public getter.
     */
    private Handler startSendThumbnailHandlerThread() {
        if (mIsCamDeviceHandlerThreadsStopped.get()) {
            return null;
        }

        synchronized (mCamDeviceHandlerThreadLock) {
            if (mSendThumbnailHandlerThread == null && !mIsCamDeviceHandlerThreadsStopped.get()) {
                mSendThumbnailHandlerThread = new HandlerThread("SendThumbnail");
                CLog.i(TAG, "startCamDeviceHandlerThreads for sendThumbnailHandlerThread");
                mSendThumbnailHandlerThread.start();
                mSendThumbnailHandler = new ExecTimeLoggingHandler(mSendThumbnailHandlerThread.getLooper(), HANDLER_EXEC_LIMIT_TIME_MILLIS);
            }
            return mSendThumbnailHandler;
        }
    }

    /**
     * quitSafely lets messages already due run before the loop ends, and join waits for that. If
     * the join is interrupted, quit drops whatever is still queued. The fields are cleared in
     * finally either way, and the null check makes a second stop do nothing.
     */
    private void stopBackgroundHandlerThread() {
        CLog.i(TAG, "stopBackgroundHandlerThread E");
        if (mBackgroundHandlerThread != null) {
            mBackgroundHandlerThread.quitSafely();
            try {
                mBackgroundHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopBackgroundHandlerThread is failed - " + e);
                mBackgroundHandlerThread.quit();
            } finally {
                mBackgroundHandlerThread = null;
                mBackgroundHandler = null;
            }
        }
        CLog.i(TAG, "stopBackgroundHandlerThread X");
    }

    private void stopCaptureCallbackHandlerThread() {
        CLog.i(TAG, "stopCaptureCallbackHandlerThread E");
        if (mCaptureCallbackHandlerThread != null) {
            mCaptureCallbackHandlerThread.quitSafely();
            try {
                mCaptureCallbackHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopCaptureCallbackHandlerThread is failed - " + e);
                mCaptureCallbackHandlerThread.quit();
            } finally {
                mCaptureCallbackHandlerThread = null;
                mCaptureCallbackHandler = null;
                // Without this swap, a later getCaptureCallbackHandler would call the old lazy
                // starter, which returns null only because of the stopped flag.
                mCaptureCallbackHandlerSupplier = CamDeviceHandlerManager::nullCaptureCallbackHandlerAfterStop;
            }
        }
        CLog.i(TAG, "stopCaptureCallbackHandlerThread X");
    }

    private void stopSendPictureHandlerThread() {
        CLog.i(TAG, "stopSendPictureHandlerThread E");
        if (mSendPictureHandlerThread != null) {
            mSendPictureHandlerThread.quitSafely();
            try {
                mSendPictureHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopSendPictureHandlerThread is failed - " + e);
                mSendPictureHandlerThread.quit();
            } finally {
                mSendPictureHandlerThread = null;
                mSendPictureHandler = null;
                mSendPictureHandlerSupplier = CamDeviceHandlerManager::nullSendPictureHandlerAfterStop;
            }
        }
        CLog.i(TAG, "stopSendPictureHandlerThread X");
    }

    private void stopSendSessionCallbackHandlerThread() {
        CLog.i(TAG, "stopSendSessionCallbackHandlerThread E");
        if (mSendSessionCallbackHandlerThread != null) {
            mSendSessionCallbackHandlerThread.quitSafely();
            try {
                mSendSessionCallbackHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopSendSessionCallbackHandlerThread is failed - " + e);
                mSendSessionCallbackHandlerThread.quit();
            } finally {
                mSendSessionCallbackHandlerThread = null;
                mSendSessionCallbackHandler = null;
            }
        }
        CLog.i(TAG, "stopSendSessionCallbackHandlerThread X");
    }

    private void stopSendShutterHandlerThread() {
        CLog.i(TAG, "stopSendShutterHandlerThread E");
        if (mSendShutterHandlerThread != null) {
            mSendShutterHandlerThread.quitSafely();
            try {
                mSendShutterHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopSendShutterHandlerThread is failed - " + e);
                mSendShutterHandlerThread.quit();
            } finally {
                mSendShutterHandlerThread = null;
                mSendShutterHandler = null;
                mSendShutterHandlerSupplier = CamDeviceHandlerManager::nullSendShutterHandlerAfterStop;
            }
        }
        CLog.i(TAG, "stopSendShutterHandlerThread X");
    }

    private void stopSendThumbnailHandlerThread() {
        CLog.i(TAG, "stopSendThumbnailHandlerThread E");
        if (mSendThumbnailHandlerThread != null) {
            mSendThumbnailHandlerThread.quitSafely();
            try {
                mSendThumbnailHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.i(TAG, "stopSendThumbnailHandlerThread is failed - " + e);
                mSendThumbnailHandlerThread.quit();
            } finally {
                mSendThumbnailHandlerThread = null;
                mSendThumbnailHandler = null;
                mSendThumbnailHandlerSupplier = CamDeviceHandlerManager::nullSendThumbnailHandlerAfterStop;
            }
        }
        CLog.i(TAG, "stopSendThumbnailHandlerThread X");
    }

    /**
     * Adjusts the ImageInfo of a JPEG or JPEG_R buffer in place, and does nothing for other
     * formats or an unknown size. A high-resolution result size from the capture metadata wins.
     * Failing that, large images take the size read from the JPEG data.
     */
    public void changeJpegImageBufferSize(ImageBuffer imageBuffer) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        if (imageInfo.getSize() == null) {
            return;
        }

        if (imageInfo.getFormat() != ImgFormat.JPEG && imageInfo.getFormat() != ImgFormat.JPEG_R) {
            return;
        }

        // Resizing only applies when bit 0x4 of the special image quality policy is set
        long policy = Optional.ofNullable((Long) SemCaptureResult.get(imageInfo.getCaptureMetadata(),
                SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY)).orElse(0L);
        // A missing policy value reads as 0, so the size is left alone, and only this log line
        // appears.
        if ((policy & 4L) == 0) {
            CLog.i(TAG, "changeJpegImageBufferSize - ENABLE_UPSCALE");
            return;
        }

        Size highResResultSize = SemCaptureResult.get(imageInfo.getCaptureMetadata(), SemCaptureResult.SCALER_HIGHRES_RESULT_SIZE);
        if (highResResultSize != null) {
            imageInfo.setSize(highResResultSize);
            // The stride info is rebuilt from the new size so that it does not keep describing the
            // old dimensions.
            imageInfo.setStrideInfo(new StrideInfo(highResResultSize));
            CLog.i(TAG, "changeJpegImageBufferSize - highResResultSize : " + highResResultSize);
            return;
        }

        // Only large images are checked against the size stored in the JPEG itself
        if (imageInfo.getSize().getWidth() * imageInfo.getSize().getHeight() <= 12_500_000) {
            return;
        }

        Size exifSize = ImageUtils.getSizeFromJpeg(imageBuffer);
        // A null result means the size could not be read from the data, and the buffer info stays
        // as it was.
        if (exifSize == null) {
            return;
        }

        if (Objects.equals(exifSize, imageInfo.getSize())) {
            return;
        }

        imageInfo.setSize(exifSize);
        imageInfo.setStrideInfo(new StrideInfo(exifSize));
        CLog.i(TAG, "changeJpegImageBufferSize - exifSize : " + exifSize);
    }

    /**
     * Acts only once every stream has been drained. remove(key, value) succeeds only while the
     * table still maps this timestamp to this exact object, so a repeated call or a different
     * entry at the same timestamp removes nothing and skips the sweep. The removed timestamp then
     * serves as the current time for dropping older entries.
     */
    public void checkDiscardPictureData(CamDeviceUtils.PictureData pictureData) {
        if (!pictureData.isDrainedAll()) {
            return;
        }

        long timestamp = pictureData.getTimestamp();
        if (!mCamDeviceImpl.getTimestampToPictureDataMappingTable().remove(timestamp, pictureData)) {
            return;
        }
        CLog.i(TAG, "checkDiscardPictureData - timestamp(%d) removed at TimestampToPictureDataMappingTable.", timestamp);

        discardExpiredPictureData(timestamp);
    }

    /**
     * Null before startCamDeviceHandlerThreads and after stopCamDeviceHandlerThreads.
     */
    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * Before start this returns null; between start and stop the first call creates the thread;
     * after stop it returns null.
     */
    public Handler getCaptureCallbackHandler() {
        return mCaptureCallbackHandlerSupplier.get();
    }

    /**
     * Not tied to the stopped flag, so a reader thread is created on demand even after
     * stopCamDeviceHandlerThreads. It uses a plain Handler with no execution-time logging. The
     * lock makes two callers asking for one type share a single thread.
     */
    public Handler getImageReaderHandler(CamDevice.ImageReaderHandlerType readerHandlerType) {
        CLog.i(TAG, "getImageReaderHandler - " + readerHandlerType);
        synchronized (mImageReaderHandlerThreadLock) {
            Pair<HandlerThread, Handler> readerHandlerThreadPair = mImageReaderHandlerThreadMap.get(readerHandlerType);
            if (readerHandlerThreadPair == null) {
                HandlerThread readerHandlerThread = new HandlerThread("IReader-" + readerHandlerType.toString());
                CLog.i(TAG, "startImageReaderHandlerThread-" + readerHandlerType);
                readerHandlerThread.start();
                Handler readerHandler = new Handler(readerHandlerThread.getLooper());
                readerHandlerThreadPair = new Pair<>(readerHandlerThread, readerHandler);
                mImageReaderHandlerThreadMap.put(readerHandlerType, readerHandlerThreadPair);
            }
            return readerHandlerThreadPair.second;
        }
    }

    public Handler getSendPictureHandler() {
        return mSendPictureHandlerSupplier.get();
    }

    public Handler getSendSessionCallbackHandler() {
        return mSendSessionCallbackHandler;
    }

    public Handler getSendShutterHandler() {
        return mSendShutterHandlerSupplier.get();
    }

    /**
     * Without a capture result, this returns before any stream is taken and skips the discard
     * check, so the streams stay queued in the picture data. Otherwise it pulls streams until none
     * remain and posts each one to its handler. Picture and depth streams share the send-picture
     * thread.
     */
    public void sendPictureCallback(CamDeviceUtils.PictureData pictureData) {
        if (!pictureData.isCaptureResultExist()) {
            return;
        }
        int sequenceId = pictureData.getCaptureResult().getSequenceId();

        CamDeviceUtils.PictureData.ImageStream imageStream;
        while ((imageStream = pictureData.getImageStream()) != null) {
            CLog.i(TAG, "sendPictureCallback - timestamp(%d), %s, sequenceId(%d)", pictureData.getTimestamp(), imageStream, sequenceId);
            switch (imageStream.getType()) {
                case PICTURE: {
                    // The size is corrected before posting, so the runnable receives this same
                    // stream with its adjusted ImageInfo.
                    changeJpegImageBufferSize(imageStream.getImageBuffer());
                    Handler sendPictureHandler = getSendPictureHandler();
                    // Handler.post returns false once the looper is quitting. Either failure
                    // closes the stream here, because no runnable will ever own it.
                    if (sendPictureHandler == null || !sendPictureHandler.post(
                            new CamDeviceSendPictureRunnable(mCamDeviceImpl, imageStream, pictureData))) {
                        CLog.e(TAG, "sendPictureCallback - sendPictureHandler(%s) is null or can't post imageStream(timestamp %d) via sendPictureRunnable",
                                sendPictureHandler, pictureData.getTimestamp());
                        imageStream.close();
                    }
                    break;
                }
                case THUMBNAIL: {
                    // The thumbnail supplier is read directly, and it starts the thumbnail thread
                    // lazily like the others.
                    Handler sendThumbnailHandler = mSendThumbnailHandlerSupplier.get();
                    if (sendThumbnailHandler == null || !sendThumbnailHandler.post(new CamDeviceSendThumbnailRunnable(mCamDeviceImpl,
                            imageStream, pictureData.getCallbackHolder().getThumbnailCallback()))) {
                        CLog.e(TAG, "sendPictureCallback - sendThumbnailHandler(%s) is null or can't post imageStream(timestamp %d) via sendThumbnailRunnable",
                                sendThumbnailHandler, pictureData.getTimestamp());
                        imageStream.close();
                    }
                    break;
                }
                case DEPTH: {
                    Handler sendPictureHandler = getSendPictureHandler();
                    if (sendPictureHandler == null || !sendPictureHandler.post(new CamDeviceSendPictureDepthRunnable(mCamDeviceImpl,
                            imageStream, pictureData.getCallbackHolder().getPictureDepthCallback()))) {
                        CLog.e(TAG, "sendPictureCallback - sendPictureHandler(%s) is null or can't post imageStream(timestamp %d) via sendPictureDepthRunnable",
                                sendPictureHandler, pictureData.getTimestamp());
                        imageStream.close();
                    }
                    break;
                }
                // A stream of any other type is closed without being delivered, so the loop can go
                // on to the next one.
                default: {
                    CLog.e(TAG, "sendPictureCallback - invalid imageStream(timestamp %d) type(%s)", pictureData.getTimestamp(), imageStream.getType());
                    imageStream.close();
                }
            }
        }

        // Runs after the loop so that the entry is removed only when every stream has been taken.
        checkDiscardPictureData(pictureData);
    }

    public void startCamDeviceHandlerThreads() {
        CLog.i(TAG, "startCamDeviceHandlerThreads E");
        long startTime = System.currentTimeMillis();
        // Cleared first so that the lazy starters installed below can create threads again after
        // an earlier stop.
        mIsCamDeviceHandlerThreadsStopped.set(false);

        synchronized (mCamDeviceHandlerThreadLock) {
            startBackgroundHandlerThread();

            startSendSessionCallbackHandlerThread();

            // These four threads are created only on the first get of each handler, not here.
            mCaptureCallbackHandlerSupplier = () -> startLazily(this::startCaptureCallbackHandlerThread);
            mSendPictureHandlerSupplier = () -> startLazily(this::startSendPictureHandlerThread);
            mSendThumbnailHandlerSupplier = () -> startLazily(this::startSendThumbnailHandlerThread);
            mSendShutterHandlerSupplier = () -> startLazily(this::startSendShutterHandlerThread);
        }
        CLog.i(TAG, "startCamDeviceHandlerThreads X - %d ms", System.currentTimeMillis() - startTime);
    }

    /**
     * Stops only the six device threads; image-reader threads are stopped separately by
     * stopImageReaderHandlerThread.
     */
    public void stopCamDeviceHandlerThreads() {
        CLog.i(TAG, "stopCamDeviceHandlerThreads E");
        // Set before the wait and the lock, so any lazy start that begins from now on returns null
        // without creating a thread.
        mIsCamDeviceHandlerThreadsStopped.set(true);
        // Lazy starters that passed the flag check before it was set finish before the lock is taken.
        while (mPendingLazyStartCount.get() > 0) {
            Thread.yield();
        }

        synchronized (mCamDeviceHandlerThreadLock) {
            stopBackgroundHandlerThread();

            stopSendSessionCallbackHandlerThread();

            stopCaptureCallbackHandlerThread();
            stopSendPictureHandlerThread();
            stopSendThumbnailHandlerThread();
            stopSendShutterHandlerThread();
        }
        CLog.i(TAG, "stopCamDeviceHandlerThreads X");
    }

    /**
     * Quits and joins each reader thread while holding the map lock, then clears the map so the
     * next getImageReaderHandler starts a fresh thread.
     */
    public void stopImageReaderHandlerThread() {
        CLog.i(TAG, "stopImageReaderHandlerThread E");
        synchronized (mImageReaderHandlerThreadLock) {
            for (Map.Entry<CamDevice.ImageReaderHandlerType, Pair<HandlerThread, Handler>> readerHandlerThreadEntry
                    : mImageReaderHandlerThreadMap.entrySet()) {
                CamDevice.ImageReaderHandlerType key = readerHandlerThreadEntry.getKey();
                CLog.i(TAG, "stopImageReaderHandlerThread " + key);
                HandlerThread thread = readerHandlerThreadEntry.getValue().first;
                // Same quitSafely, join, then quit-on-interrupt sequence as the device threads,
                // logged per reader type.
                thread.quitSafely();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    CLog.e(TAG, "stopImageReaderHandlerThread fail for %s - %s", key, e);
                    thread.quit();
                }
            }
            mImageReaderHandlerThreadMap.clear();
        }
        CLog.i(TAG, "stopImageReaderHandlerThread X");
    }

    /**
     * Times every dispatch, whether a posted runnable or a message, using elapsedRealtime, which
     * keeps counting through deep sleep.
     */
    public static class ExecTimeLoggingHandler extends Handler {
        private static final CLog.Tag TAG = new CLog.Tag("ExecTimeLoggingHandler");

        private final long mExecutionTimeLimit;

        public ExecTimeLoggingHandler(Looper looper, long executionTimeLimit) {
            super(looper);
            mExecutionTimeLimit = executionTimeLimit;
        }

        @Override
        public void dispatchMessage(Message message) {
            long startedTime = SystemClock.elapsedRealtime();

            super.dispatchMessage(message);

            long elapsedTime = SystemClock.elapsedRealtime() - startedTime;
            // The comparison is strict, so a dispatch of exactly 5000 ms is not logged.
            if (elapsedTime > mExecutionTimeLimit) {
                CLog.e(TAG, "Execution time exceeds normal range (%d ms) : %d ms for thread (%s)",
                        mExecutionTimeLimit, elapsedTime, getLooper().getThread().getName());
            }
        }
    }
}
