package com.samsung.android.camera.core2;

import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.util.Pair;
import android.view.Surface;

import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Front-facing class of Camera Device class for Application.
 * <p>
 * This facilitates Camera Device to be used. Application can start preview & capture with this
 * CamDevice class.
 * <p>
 * Camera Device Modes
 * <p>
 * DEFAULT:
 * To use this mode call createCaptureSession().
 * <p>
 * HIGH_SPEED:
 * To use this mode call createHighSpeedCaptureSession().
 */
public abstract class CamDevice implements AutoCloseable {

    /**
     * State of Camera device.
     */
    public enum DeviceStatus {
        /**
         * Initial value of mCurrentDeviceStatus. This is the only status with no matching
         * StateCallback method.
         */
        IDLE,

        /**
         * Camera Device is opened. {@link StateCallback#onCameraDeviceOpened(CamDevice)}
         */
        OPENED,

        /**
         * Camera Device is closed. {@link StateCallback#onCameraDeviceClosed(CamDevice)}
         */
        CLOSED,

        /**
         * Camera Device is disconnected. {@link StateCallback#onCameraDeviceDisconnected(CamDevice)}
         */
        DISCONNECTED,

        /**
         * Camera Device is error. {@link StateCallback#onCameraDeviceError(CamDevice, int)}
         */
        ERROR,
    }

    /**
     * Mode of session which is sub-concept of CamDevice.
     */
    public enum SessionMode {
        /**
         * DEFAULT pairs with createCaptureSession, and HIGH_SPEED with
         * createHighSpeedCaptureSession and the startHighSpeed*Repeating methods.
         */
        DEFAULT,
        HIGH_SPEED,
    }

    /**
     * Twelve picture entries cover four frame slots times three formats (compressed, uncompressed,
     * raw). CamDeviceRequestOptions.PictureRequestType maps onto exactly these twelve. UNKNOWN is
     * kept last.
     */
    public enum ImageReaderHandlerType {
        MAIN_PREVIEW,
        SUB_PREVIEW,
        FIRST_COMPRESSED_PICTURE,
        FIRST_UNCOMPRESSED_PICTURE,
        FIRST_RAW_PICTURE,
        SECOND_COMPRESSED_PICTURE,
        SECOND_UNCOMPRESSED_PICTURE,
        SECOND_RAW_PICTURE,
        THIRD_COMPRESSED_PICTURE,
        THIRD_UNCOMPRESSED_PICTURE,
        THIRD_RAW_PICTURE,
        FOURTH_COMPRESSED_PICTURE,
        FOURTH_UNCOMPRESSED_PICTURE,
        FOURTH_RAW_PICTURE,
        PREVIEW_DEPTH,
        PICTURE_DEPTH,
        THUMBNAIL,
        UNKNOWN,
    }

    /**
     * Separate from DeviceStatus: this tracks picture capture, not whether the device is open. Its
     * IDLE is a different constant from DeviceStatus.IDLE.
     */
    public enum CaptureState {
        IDLE,
        CAPTURING,
    }

    /**
     * Default reader capacities for raw and YUV pictures. They are protected and not final, so
     * subclasses may change them.
     */
    protected int mRawPictureImageReaderMaxImageCnt = 3;
    protected int mYuvPictureImageReaderMaxImageCnt = 5;

    /**
     * Each entry pairs an OutputConfiguration with a String. The reference is final, but the list
     * itself is mutable and has no synchronization.
     */
    protected final List<Pair<OutputConfiguration, String>> mOutputConfigurationList = new ArrayList<>();

    /**
     * Volatile so a status written on one thread is seen by readers on other threads without a
     * lock. It does not make a check followed by an update atomic.
     */
    protected volatile DeviceStatus mCurrentDeviceStatus = DeviceStatus.IDLE;

    public abstract void checkValidDeviceStatus() throws CamAccessException;

    public abstract String getId();

    public abstract boolean isSupportArCore();

    public abstract void setCameraAudioRestriction(int mode) throws CamAccessException, CamDeviceException;

    /**
     * Callback of {@link CamDevice} for Camera Device state.
     */
    public interface StateCallback {
        void onCameraDeviceClosed(CamDevice camDevice);

        void onCameraDeviceOpened(CamDevice camDevice);

        void onCameraDeviceDisconnected(CamDevice camDevice);

        void onCameraDeviceError(CamDevice camDevice, int error);
    }

    /**
     * Callback of {@link CamDevice} for session state.
     */
    public interface SessionStateCallback {
        /**
         * Call back when Session is configured successfully.
         */
        void onConfigured();

        /**
         * Call back when Session configuration failed.
         */
        void onConfigureFailed();

        /**
         * Call back when the session is ready.
         */
        void onReady();

        /**
         * Call back when a surface is prepared.
         */
        void onSurfacePrepared(Surface surface);

        /**
         * Call back when undergoing device is closed.
         */
        void onDeviceClosed();

        /**
         * Call back when undergoing device is disconnected.
         */
        void onDisconnected();
    }

    public interface PreviewDepthCallback {
        void onPreviewDepth(Image imageSurface, CamCapability camCapability);
    }

    public interface PreviewCallback {
        void onPreviewFrame(Image imageSurface, CamCapability camCapability);
    }

    /**
     * Callback of {@link CamDevice} for state of Repeating Request.
     *
     * @see CamDeviceRepeatingState
     */
    public interface PreviewStateCallback {
        /**
         * Called when a preview request is applied.
         */
        void onPreviewRequestApplied(int id);

        /**
         * Called for each partial capture result of the preview request.
         */
        void onPreviewPartialCaptureResult(CaptureResult partialResult, CamCapability camCapability);

        /**
         * Called for each final capture result of the preview request.
         */
        void onPreviewCaptureResult(TotalCaptureResult totalResult, CamCapability camCapability);

        /**
         * Called when a preview request fails.
         */
        void onPreviewRequestError(CaptureFailure failure);

        /**
         * Called when a preview request is removed.
         */
        void onPreviewRequestRemoved(int id);
    }

    public interface RecordStateCallback {
        void onRecordRequestApplied(int id);

        void onRecordPartialCaptureResult(CaptureResult partialResult, CamCapability camCapability);

        void onRecordCaptureResult(TotalCaptureResult totalResult, CamCapability camCapability);

        void onRecordRequestError(CaptureFailure failure);

        void onRecordRequestRemoved(int id);
    }

    /**
     * Callback of {@link CamDevice} for Picture stream.
     */
    public interface PictureCallback {
        /**
         * The timestamp is a boxed Long, so the type allows null and implementations must not
         * unbox it blindly.
         */
        void onCaptureAvailable(int requestId, Long timestamp);

        void onShutter(int requestId, Long timestamp);

        void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extraBundle,
                CamCapability camCapability, boolean isThumbnailAvailable);

        void onError(CaptureFailure captureFailure);

        void onPictureSequenceCompleted(int requestId, long frameNumber);
    }

    public interface ThumbnailCallback {
        void onThumbnailTaken(ImageBuffer thumbnailImageBuffer, CamCapability camCapability);
    }

    /**
     * Redeclares onPictureDepth with the same signature, so any MultiPictureCallback can also be
     * passed where a PictureDepthCallback is expected. Unlike PictureCallback, each result carries
     * its sequence plus picType and picFormat ints.
     */
    public interface MultiPictureCallback extends PictureDepthCallback {
        void onCaptureAvailable(int requestId, Long timestamp);

        void onShutter(int requestId, Long timestamp);

        void onPictureTaken(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, ImageBuffer imageBuffer,
                CamCapability camCapability, boolean isThumbnailAvailable, int picType, int picFormat);

        void onError(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, CaptureFailure captureFailure,
                int picType, int picFormat);

        @Override
        void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, ImageBuffer imageBuffer,
                CamCapability camCapability);

        void onPictureSequenceCompleted(int requestId, long frameNumber);

    }

    /**
     * Callback of {@link CamDevice} for burst Picture stream.
     */
    public interface BurstPictureCallback {
        void onBurstRequestApplied(int id);

        /**
         * isLast marks the final picture of the burst.
         */
        void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean isLast);

        void onBurstRequestError(CaptureFailure failure);

        void onBurstRequestRemoved(int id);
    }

    public interface PictureDepthCallback {
        void onPictureDepth(ProcessRequest.Sequence<ImageBuffer> imageBufferSequence, ImageBuffer imageBuffer,
                CamCapability camCapability);
    }

    /**
     * Returns the live list, not a copy, so anything a caller adds or removes changes this
     * device's own list.
     */
    public List<Pair<OutputConfiguration, String>> getOutputConfigurationList() {
        return mOutputConfigurationList;
    }

    /**
     * Prepares an output Surface.
     */
    public abstract void prepareSurface(Surface target) throws CamAccessException, CamDeviceException;

    public abstract void setPictureCallback(PictureCallback process);
    public abstract void setThumbnailCallback(ThumbnailCallback process);

    public abstract void setSubPreviewCallback(PreviewCallback process);

    public abstract void setMainPreviewCallback(PreviewCallback process);

    public abstract void setPictureDepthCallback(PictureDepthCallback process);

    public abstract void setPreviewDepthCallback(PreviewDepthCallback process);

    public abstract void setMultiPictureCallback(MultiPictureCallback process);

    public abstract void setBurstPictureCallback(BurstPictureCallback process);

    /**
     * Creates a new {@link CaptureRequest.Builder} for capturing images.
     */
    public abstract CaptureRequest.Builder createRequestBuilder(int template, Set<String> physicalIdSet)
            throws CamAccessException, CamDeviceException;

    /**
     * Create CaptureSession for the CamDevice.
     */
    public abstract void createCaptureSession(SessionConfig sessionConfig) throws CamAccessException, CamDeviceException;

    /**
     * Create HighSpeed CaptureSession for the CamDevice.
     */
    public abstract void createHighSpeedCaptureSession(SessionConfig sessionConfig) throws CamAccessException, CamDeviceException;

    /**
     * Begin repeating behavior of CamDevice.
     *
     * @param requestCnt This sets the number of repeating requests.
     * @param callback   State callback for current request.
     * @return id of request to receive callback.
     * @see CamDevice#stopRepeating()
     */
    public abstract int startPreviewRepeating(CamDeviceRepeatingRequestCnt requestCnt, PreviewStateCallback callback)
            throws CamAccessException, CamDeviceException;

    /**
     * Begin repeating(high-speed) behavior of CamDevice.
     *
     * @param requestCnt This sets the number of repeating requests.
     * @param callback   State callback for current request.
     * @return id of request to receive callback.
     * @see CamDevice#stopRepeating()
     */
    public abstract int startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt requestCnt, PreviewStateCallback callback)
            throws CamAccessException, CamDeviceException;

    /**
     * Begin recording behavior of CamDevice.
     *
     * @param requestCnt This sets the number of repeating requests.
     * @param callback   State callback for current request.
     * @return id of request to receive callback.
     * @see RecordStateCallback
     * @see CamDevice#stopRepeating()
     */
    public abstract int startRecordRepeating(CamDeviceRepeatingRequestCnt requestCnt, RecordStateCallback callback)
            throws CamAccessException, CamDeviceException;

    /**
     * Begin recording(high-speed) behavior of CamDevice.
     *
     * @param requestCnt This sets the number of repeating requests.
     * @param callback   State callback for current request.
     * @return id of request to receive callback.
     * @see RecordStateCallback
     * @see CamDevice#stopRepeating()
     */
    public abstract int startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt requestCnt, RecordStateCallback callback)
            throws CamAccessException, CamDeviceException;

    /**
     * Stops the current repeating behavior.
     *
     * @see CamDevice#startPreviewRepeating(CamDeviceRepeatingRequestCnt, PreviewStateCallback)
     * @see CamDevice#startRecordRepeating(CamDeviceRepeatingRequestCnt, RecordStateCallback)
     * @see CamDevice#startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt, PreviewStateCallback)
     * @see CamDevice#startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt, RecordStateCallback)
     */
    public abstract void stopRepeating() throws CamAccessException, CamDeviceException;

    /**
     * Apply the parameters of the request.
     *
     * @see CaptureRequest.Builder
     */
    public abstract int applySettings() throws CamAccessException, CamDeviceException;

    /**
     * Sets the AF trigger and the AE precapture trigger in one call, rather than calling
     * setAfTrigger separately.
     */
    public abstract void setAfAndAePreCaptureTrigger(int afTriggerId, int aeTriggerId)
            throws CamAccessException, CamDeviceException;

    /**
     * Set AF trigger.
     *
     * @param afTriggerId af trigger id
     * @see CaptureRequest#CONTROL_AF_TRIGGER
     */
    public abstract void setAfTrigger(int afTriggerId) throws CamAccessException, CamDeviceException;

    public abstract CaptureState getCaptureState();

    public abstract int getSequenceId(int id);

    public abstract CamCapability getCamCapability();

    /**
     * The returned state's stopRepeating, applySettings and trigger methods throw
     * INVALID_OPERATION unless that state overrides them.
     */
    public abstract CamDeviceRepeatingState getRepeatingState();

    /**
     * Overrides AutoCloseable.close without "throws Exception", so try-with-resources on a
     * CamDevice needs no catch for a checked exception.
     */
    @Override
    public abstract void close();
}
