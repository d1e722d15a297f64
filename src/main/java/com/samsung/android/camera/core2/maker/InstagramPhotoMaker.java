/*
 * Builds a camera maker that streams a main preview and a first recorder surface and turns
 * captured pictures into JPEG output. A JPEG picture from the device goes straight to the picture
 * callback, with a thumbnail sent first when the device gave none. A YUV picture is pushed into a
 * beauty node whose output port feeds a JPEG node, and the encoded result is passed on through
 * sendPictureData. initializeMaker and releaseMaker create and free the two nodes under
 * mPictureProcessLock, which onPictureTaken also holds while it routes a picture, so routing and
 * node teardown do not overlap. Session callbacks run under the maker's monitor and wait for the
 * initialize thread before changing session state, while the record callback fans each repeating
 * capture result out to metadata callbacks.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.sec.android.app.TraceWrapper;

/**
 * Maker that pairs a recorder surface with a beauty-then-JPEG picture pipeline. It builds no
 * preview-callback or depth-callback configuration, and it refuses setMainPreviewCallback
 * outright.
 */
public class InstagramPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag INSTAGRAM_PHOTO_TAG = new CLog.Tag(InstagramPhotoMaker.class.getSimpleName());
    /**
     * Both node fields are null before initializeMaker and again after releaseMaker;
     * onPictureTaken dereferences them on the YUV path.
     */
    private BeautyNodeBase mBeautyNode;
    private JpegNodeBase mJpegNode;
    /**
     * Beauty node errors reach the picture callback with error code 0; software face detection and
     * preview results from this node are ignored.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mPictureCallback, 0, InstagramPhotoMaker.this.mCamDevice);
        }

        public void onSwFaceDetection(Face[] faces) {
        }

        public void onPreviewProcessResult(int type, Object result) {
        }
    };
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        public void onProgress(int progress) {
            // Maps JPEG encoder progress into the 90 to 100 band of the overall picture progress.
            // For example 0 gives 90, 50 gives 5 + 90 = 95 and 100 gives 100; integer division
            // drops the remainder, so 55 also gives 95.
            CallbackHelper.PictureCallbackHelper.onProgress(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mPictureCallback, (progress / 10) + 90, InstagramPhotoMaker.this.mCamDevice);
        }

        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mPictureCallback, 0, InstagramPhotoMaker.this.mCamDevice);
        }

        public void onThumbnail(DirectBuffer data, int format, Size size) {
            // The raw thumbnail buffer is wrapped as an ImageBuffer whose stride info is derived
            // from the size alone, together with the format the node reported.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mThumbnailCallback, ImageBuffer.wrap(data, new ImageInfo(size, format, new StrideInfo(size))), InstagramPhotoMaker.this.mCamDevice);
        }
    };
    /**
     * Final stage of the YUV path: receives the encoded JPEG from the JPEG node's output port and
     * forwards it with its extra bundle to the picture callback.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (resultImg, extra) -> {
        CLog.v(INSTAGRAM_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + resultImg);
        sendPictureData(INSTAGRAM_PHOTO_TAG, this.mPictureCallback, resultImg, extra);
    };
    private RecordStateCallback mRecordStateCallback;
    /**
     * Handles results and request events of the repeating record request; results feed metadata
     * callbacks and request events are forwarded to the app's RecordStateCallback.
     */
    private final CamDevice.RecordStateCallback mCamDeviceRecordStateCallback = new CamDevice.RecordStateCallback() {
        public void onRecordCaptureResult(TotalCaptureResult result, CamCapability camCapability) {
            // The latest result is stored before any callback is sent, so code that reads it
            // during those callbacks sees this frame.
            InstagramPhotoMaker.this.mLatestRepeatingCaptureResult.set(result);
            // The running physical camera id is tracked only when a second or third picture config
            // or dynamic shot info is supported.
            if (camCapability.getSamsungFeatureSecondPictureConfigAvailable() || camCapability.getSamsungFeatureThirdPictureConfigAvailable() || camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                InstagramPhotoMaker.this.setRunningPhysicalId(result);
            }
            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                InstagramPhotoMaker.this.setDynamicFovStreamType(result);
            }
            // CaptureResult.get returns null when the key is absent, and the timestamp is passed
            // on as it is in that case.
            Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            // AE, AF, touch AE and DOF info go out here only when partial results are not used;
            // otherwise onRecordPartialCaptureResult sends them, so each is sent from one path,
            // not both.
            if (!InstagramPhotoMaker.this.usePartialCaptureResult()) {
                InstagramPhotoMaker.this.mMakerCallbackManager.sendAeInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                InstagramPhotoMaker.this.mMakerCallbackManager.sendAfInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                InstagramPhotoMaker.this.mMakerCallbackManager.sendTouchAeStateCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    InstagramPhotoMaker.this.mMakerCallbackManager.sendDofMultiInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                }
            }
            InstagramPhotoMaker.this.mMakerCallbackManager.sendObjectTrackingInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendExposureTimeCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendSensorSensitivityCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendLensInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendLensDirtyDetectCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendBrightnessValueCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendEvCompensationValueCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            InstagramPhotoMaker.this.mMakerCallbackManager.sendFaceDetectionInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            if (camCapability.getSamsungControlLiveHdrAvailable()) {
                InstagramPhotoMaker.this.mMakerCallbackManager.sendLiveHdrStateCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            }
            if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                InstagramPhotoMaker.this.mMakerCallbackManager.sendDynamicShotInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result, InstagramPhotoMaker.this.getDsExtraInfo(result));
            }
            InstagramPhotoMaker.this.mMakerCallbackManager.sendLightConditionCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            if (camCapability.getSamsungFeatureSuperSlowMotionAvailable() || camCapability.getSamsungFeatureFrcSsmAvailable()) {
                InstagramPhotoMaker.this.mMakerCallbackManager.sendSuperSlowMotionInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            }
            if (camCapability.getSamsungFeatureBokehAvailable() || camCapability.getSamsungFeatureBokehSpecialEffectAvailable() || camCapability.getSamsungFeatureVideoBokehAvailable()) {
                InstagramPhotoMaker.this.mMakerCallbackManager.sendBokehInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
            }
        }

        public void onRecordPartialCaptureResult(CaptureResult result, CamCapability camCapability) {
            // Counterpart of the check in onRecordCaptureResult: with partial results enabled, the
            // AE, AF, touch AE and DOF callbacks are fed from partial results instead.
            if (InstagramPhotoMaker.this.usePartialCaptureResult()) {
                Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                InstagramPhotoMaker.this.mMakerCallbackManager.sendAeInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                InstagramPhotoMaker.this.mMakerCallbackManager.sendAfInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                InstagramPhotoMaker.this.mMakerCallbackManager.sendTouchAeStateCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    InstagramPhotoMaker.this.mMakerCallbackManager.sendDofMultiInfoCallback(InstagramPhotoMaker.this.mCamDevice, timestamp, result);
                }
            }
        }

        public void onRecordRequestApplied(int sequenceId) {
            CLog.v(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onRecordRequestApplied - sequenceId " + sequenceId);
            // mCamDevice is copied to a local first because the teardown callbacks set it to null;
            // the lambda then uses the same snapshot that was checked. The event is forwarded only
            // when both the device and the app callback are present.
            CamDevice camDevice = InstagramPhotoMaker.this.mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(InstagramPhotoMaker.this.mRecordStateCallback).ifPresent(callback -> callback.onRecordRequestApplied(sequenceId, camDevice));
            }
        }

        public void onRecordRequestError(CaptureFailure failure) {
            CLog.w(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onRecordRequestError - sequenceId " + failure.getSequenceId());
            // Only the sequence id of the failure is passed to the app callback.
            CamDevice camDevice = InstagramPhotoMaker.this.mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(InstagramPhotoMaker.this.mRecordStateCallback).ifPresent(callback -> callback.onRecordRequestError(failure.getSequenceId(), camDevice));
            }
        }

        public void onRecordRequestRemoved(int sequenceId) {
            CLog.v(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onRecordRequestRemoved - sequenceId " + sequenceId);
            // Same snapshot pattern as the other request events.
            CamDevice camDevice = InstagramPhotoMaker.this.mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(InstagramPhotoMaker.this.mRecordStateCallback).ifPresent(callback -> callback.onRecordRequestRemoved(sequenceId, camDevice));
            }
        }
    };

    /**
     * Sets up the fixed picture and thumbnail formats and installs the picture and session-state
     * callbacks that the base class hands to the device.
     */
    public InstagramPhotoMaker(Handler handler, Context context) {
        super(InstagramPhotoMaker.class, context, handler);
        // Compressed and uncompressed formats for the three picture slots and the thumbnail are
        // fixed here, before any session is configured.
        this.mFirstCompPicCbImageFormat = 256;
        this.mFirstUnCompPicCbImageFormat = 35;
        this.mSecondCompPicCbImageFormat = 256;
        this.mSecondUnCompPicCbImageFormat = 35;
        this.mThirdCompPicCbImageFormat = 256;
        this.mThirdUnCompPicCbImageFormat = 35;
        this.mThumbnailCbImageFormat = 35;
        this.mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extra, CamCapability cameraCapabilities, boolean hasThumbnailImage) {
                CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, Boolean.valueOf(hasThumbnailImage));
                // A picture is routed only if the lock can be taken while its flag is enabled;
                // otherwise the app gets error code 0 and the data is not handed on. The finally
                // block unlocks only on the path that actually locked.
                if (InstagramPhotoMaker.this.mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureImgInfo = pictureData.getImageInfo();
                        switch (pictureImgInfo.getFormat()) {
                            case JPEG:
                                // When the device did not deliver its own thumbnail, one is
                                // produced from this JPEG before the picture itself is reported.
                                if (!hasThumbnailImage) {
                                    InstagramPhotoMaker.this.sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mPictureCallback, pictureData, extra, InstagramPhotoMaker.this.mCamDevice);
                                return;
                            case YUV_420_888:
                                // The compression settings are built from this picture's image
                                // info and set before the data enters the beauty node, whose
                                // output port is connected to the JPEG node's input.
                                InstagramPhotoMaker.this.mJpegNode.setCompressConfiguration(new JpegNodeBase.CompressConfiguration(cameraCapabilities, pictureImgInfo));
                                Node.set(InstagramPhotoMaker.this.mBeautyNode.INPUTPORT_PICTURE, pictureData, extra);
                                return;
                            default:
                                // Formats other than JPEG and YUV are only logged; no error
                                // callback is sent for them.
                                CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureImgInfo.getFormat());
                                return;
                        }
                    } finally {
                        InstagramPhotoMaker.this.mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, InstagramPhotoMaker.this.mPictureCallback, 0, InstagramPhotoMaker.this.mCamDevice);
                }
            }
        };
        // Each session callback synchronizes on the maker, so state changes, releases and
        // request-builder creation do not interleave.
        this.mCamDeviceSessionStateCallback = new CamDevice.SessionStateCallback() {
            public void onReady() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onReady E " + this);
                    try {
                        // Waits for the initialize thread so the maker is fully built before the
                        // owner is told the device is ready; an IllegalStateException is logged
                        // and the callback skipped.
                        InstagramPhotoMaker.this.joinInitializeMakerThread();
                        Optional.ofNullable(InstagramPhotoMaker.this.mMakerStateCallback).ifPresent(callback -> callback.onCamDeviceReady(InstagramPhotoMaker.this, InstagramPhotoMaker.this.mCamDevice));
                    } catch (IllegalStateException e) {
                        CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onReady - " + e);
                    }
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onReady X " + this);
                }
            }

            public void onConfigured() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "[CAMFWKPI] onConfigured E " + this);
                    boolean bEnableCamLog = false;
                    try {
                        // Throws IllegalStateException if moving to CONNECTED is not allowed from
                        // the current state; then none of the setup below runs, but the logging
                        // flag is still set afterwards.
                        InstagramPhotoMaker.this.getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);
                        InstagramPhotoMaker.this.mCamDevice.setMainPreviewCallback(InstagramPhotoMaker.this.mCamDeviceMainPreviewCallback);
                        InstagramPhotoMaker.this.mCamDevice.setPictureCallback(InstagramPhotoMaker.this.mCamDevicePictureCallback);
                        InstagramPhotoMaker.this.mCamDevice.setMultiPictureCallback(InstagramPhotoMaker.this.mCamDeviceMultiPictureCallback);
                        InstagramPhotoMaker.this.mCamDevice.setThumbnailCallback(InstagramPhotoMaker.this.mCamDeviceThumbnailCallback);
                        CamCapability camCapability = InstagramPhotoMaker.this.mCamDevice.getCamCapability();
                        Size jpegThumbnailSize = null;
                        // The JPEG thumbnail size is the supported size nearest in aspect ratio to
                        // the requested thumbnail size, or to the first compressed picture size
                        // when no thumbnail size was requested.
                        if (InstagramPhotoMaker.this.mThumbnailCbImageSize != null) {
                            jpegThumbnailSize = CalculationUtils.getNearestSizeInRatio(InstagramPhotoMaker.this.mThumbnailCbImageSize, camCapability.getJpegAvailableThumbnailSizes());
                        } else {
                            jpegThumbnailSize = CalculationUtils.getNearestSizeInRatio(InstagramPhotoMaker.this.mFirstCompPicCbImgSizeConfig.getSize(), camCapability.getJpegAvailableThumbnailSizes());
                        }
                        CLog.i(InstagramPhotoMaker.this.TAG, "Jpeg thumbnail size: " + jpegThumbnailSize);
                        // If no matching size was found, a 0 by 0 size is written into the picture
                        // request builder for this camera id.
                        SemCaptureRequest.set(InstagramPhotoMaker.this.mPictureRequestBuilderMap, InstagramPhotoMaker.this.mCamDevice.getId(), CaptureRequest.JPEG_THUMBNAIL_SIZE, jpegThumbnailSize == null ? new Size(0, 0) : jpegThumbnailSize);
                        // The initialize thread is joined before the state becomes CONNECTED, so a
                        // connected maker has its nodes in place.
                        InstagramPhotoMaker.this.joinInitializeMakerThread();
                        InstagramPhotoMaker.this.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);
                        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                            // If an earlier pause task is still pending, pausePPP is called
                            // directly on this thread; otherwise a new pause task is submitted to
                            // the pool and its future kept for the next check.
                            if (InstagramPhotoMaker.this.mPausePppTaskFuture != null && !InstagramPhotoMaker.this.mPausePppTaskFuture.isDone()) {
                                PictureProcessorManager.getInstance().pausePPP();
                            } else {
                                InstagramPhotoMaker instagramPhotoMaker = InstagramPhotoMaker.this;
                                instagramPhotoMaker.mPausePppTaskFuture = instagramPhotoMaker.mPausePppThreadPool.submit((Runnable) () -> PictureProcessorManager.getInstance().pausePPP());
                            }
                        }
                    } catch (IllegalStateException e) {
                        CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onConfigured - " + e);
                    }
                    // Computed outside the try block so the logging flag is refreshed even when
                    // the configuration steps above failed.
                    if (DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled()) {
                        bEnableCamLog = true;
                    }
                    InstagramPhotoMaker.this.mEnableCameraLogging = bEnableCamLog;
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "[CAMFWKPI] onConfigured X " + this);
                }
            }

            public void onConfigureFailed() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onConfigureFailed E");
                    try {
                        InstagramPhotoMaker.this.joinInitializeMakerThread();
                        // A failed configuration marks the session CONNECT_FAILED, frees the nodes
                        // and drops the device reference.
                        InstagramPhotoMaker.this.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);
                        TraceWrapper.traceBegin(String.valueOf(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG) + "-releaseMaker");
                        InstagramPhotoMaker.this.releaseMaker();
                        TraceWrapper.traceEnd();
                        InstagramPhotoMaker.this.mCamDevice = null;
                    } catch (IllegalStateException e) {
                        CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onConfigureFailed - " + e);
                    }
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onConfigureFailed X");
                }
            }

            public void onDisconnected() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDisconnected E " + this);
                    try {
                        InstagramPhotoMaker.this.joinInitializeMakerThread();
                        InstagramPhotoMaker.this.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);
                        // Release runs only if the state reads DISCONNECTED after the set; the
                        // buffer forwarder for the main preview callback is freed with it.
                        if (InstagramPhotoMaker.this.getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                            TraceWrapper.traceBegin(String.valueOf(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG) + "-releaseMaker");
                            InstagramPhotoMaker.this.releaseMaker();
                            TraceWrapper.traceEnd();
                            InstagramPhotoMaker.this.releaseBufferCallbackForwarder(InstagramPhotoMaker.this.mMainPreviewCallback, InstagramPhotoMaker.this.mMainPreviewBufferForwarderRef);
                            InstagramPhotoMaker.this.mCamDevice = null;
                        }
                    } catch (IllegalStateException e) {
                        CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDisconnected - " + e);
                    }
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDisconnected X " + this);
                }
            }

            public void onDeviceClosed() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDeviceClosed E " + this);
                    try {
                        InstagramPhotoMaker.this.joinInitializeMakerThread();
                        // Unlike onDisconnected, device close releases unconditionally once the
                        // state is set to DEVICE_CLOSED.
                        InstagramPhotoMaker.this.setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);
                        TraceWrapper.traceBegin(String.valueOf(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG) + "-releaseMaker");
                        InstagramPhotoMaker.this.releaseMaker();
                        TraceWrapper.traceEnd();
                        InstagramPhotoMaker.this.releaseBufferCallbackForwarder(InstagramPhotoMaker.this.mMainPreviewCallback, InstagramPhotoMaker.this.mMainPreviewBufferForwarderRef);
                        InstagramPhotoMaker.this.mCamDevice = null;
                    } catch (IllegalStateException e) {
                        CLog.e(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDeviceClosed - " + e);
                    }
                    CLog.i(InstagramPhotoMaker.INSTAGRAM_PHOTO_TAG, "onDeviceClosed X " + this);
                }
            }

            public void onSurfacePrepared(Surface surface) {
            }
        };
    }

    /**
     * Runs the base initialization first, then creates the beauty node from the main preview
     * callback size and capabilities, creates the JPEG node and wires them together. mCamDevice
     * must be set when this runs.
     */
    protected void initializeMaker() {
        super.initializeMaker();
        CLog.i(INSTAGRAM_PHOTO_TAG, "initializeMaker E");
        // Held while the nodes are created and wired, so onPictureTaken cannot route a picture
        // into half-built nodes.
        this.mPictureProcessLock.lock();
        CamCapability camCapability = this.mCamDevice.getCamCapability();
        try {
            BeautyNodeBase beautyNodeBase = NodeFactory.create(BeautyNodeBase.class, new BeautyNodeBase.BeautyInitParam(this.mMainPreviewCbSize, camCapability, true), this.mBeautyNodeCallback);
            this.mBeautyNode = beautyNodeBase;
            beautyNodeBase.initialize(true, true);
            JpegNodeBase jpegNodeBase = NodeFactory.create(JpegNodeBase.class, this.mJpegNodeCallback);
            this.mJpegNode = jpegNodeBase;
            jpegNodeBase.initialize(true, true);
            // Connecting the beauty output to the JPEG input is what lets a YUV picture set on the
            // beauty node end up encoded.
            Node.connectPort(this.mBeautyNode.OUTPUTPORT_PICTURE, this.mJpegNode.INPUTPORT_PICTURE);
            // The JPEG node's output goes to mEncodeResultCallback, which hands the encoded image
            // to the picture callback.
            Node.setOutputPortDataCallback(this.mJpegNode.OUTPUTPORT_PICTURE, this.mEncodeResultCallback);
        } finally {
            this.mPictureProcessLock.unlock();
        }
        CLog.i(INSTAGRAM_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Built once and cached: the base class's getter map is extended with the beauty face retouch
     * level and device orientation, both read from the beauty node.
     */
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        if (this.mMakerPrivateKeyGetterExecutionMap == null) {
            this.mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            // These lambdas read mBeautyNode on every call, so the cached map always reaches the
            // current node.
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, (Supplier) (Supplier<Integer>) () -> this.mBeautyNode.getBeautyFaceRetouchLevel());
            this.mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, (Supplier) (Supplier<Integer>) () -> this.mBeautyNode.getDeviceOrientation());
        }
        return this.mMakerPrivateKeyGetterExecutionMap;
    }

    /**
     * Built once and cached like the getter map; the two added keys write through to the beauty
     * node.
     */
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (this.mMakerPrivateKeySetterExecutionMap == null) {
            this.mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Like the getters, these lambdas read mBeautyNode on every call, so they always
            // reach the current node. A value that is not an Integer throws ClassCastException.
            this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, (Consumer<Object>) value -> this.mBeautyNode.setBeautyFaceRetouchLevel((Integer) value));
            this.mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, (Consumer<Object>) value -> this.mBeautyNode.setDeviceOrientation((Integer) value));
        }
        return this.mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Returns the fixed maker type value 2.
     */
    public int getMakerType() {
        return 2;
    }

    protected CLog.Tag getMakerTag() {
        return INSTAGRAM_PHOTO_TAG;
    }

    /**
     * Returns the fixed shooting mode value 29.
     */
    public int getMakerShootingMode() {
        return 29;
    }

    /**
     * Takes the first recorder surface from the configuration. When the capability reports video
     * preview callback support, bit 64 is OR-ed into its option, so for example an option of 0
     * becomes 64 and an option that already has the bit stays unchanged.
     */
    protected void prepareSurfaceConfig(DeviceConfiguration configuration) {
        super.prepareSurfaceConfig(configuration);
        setFirstRecorderSurface(configuration.getFirstRecorderSurface());
        if (this.mCamDevice.getCamCapability().getSamsungFeatureVideoPreviewCb()) {
            this.mFirstRecordSurfaceOption = this.mFirstRecordSurfaceOption.intValue() | 64;
        }
    }

    /**
     * No preview callback stream is configured for this maker.
     */
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        return null;
    }

    /**
     * The first-record-surface repeating key is enabled only when a recorder surface was provided
     * during surface preparation.
     */
    protected void setRepeatingKey(CamCapability camCapability) {
        super.setRepeatingKey(camCapability);
        this.mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, getFirstRecorderSurface() != null);
    }

    /**
     * No depth callback stream is configured for this maker.
     */
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    /**
     * Creates the preview, picture and record request builder maps for the current device with
     * template values 1, 2 and 3. With no device it logs and creates none.
     */
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (this.mCamDevice == null) {
            CLog.e(INSTAGRAM_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
        } else {
            createRequestBuilder(this.mCamDevice, this.mPreviewRequestBuilderMap, 1, null);
            createRequestBuilder(this.mCamDevice, this.mPictureRequestBuilderMap, 2, null);
            createRequestBuilder(this.mCamDevice, this.mRecordRequestBuilderMap, 3, null);
        }
    }

    /**
     * Hands all three builder maps to the session, including the record map that the preview-only
     * makers leave out.
     */
    protected SessionConfig.BuilderConfig createBuilderConfig() {
        return new SessionConfig.BuilderConfig(this.mPreviewRequestBuilderMap, this.mPictureRequestBuilderMap, this.mRecordRequestBuilderMap);
    }

    /**
     * Throws every time it is called; main preview frames are not offered to callers by this
     * maker.
     */
    public int setMainPreviewCallback(PreviewCallback callback, Handler handler) {
        CLog.w(INSTAGRAM_PHOTO_TAG, "InstagramPhotoMaker variants cannot support setMainPreviewCallback");
        throw new UnsupportedOperationException("InstagramPhotoMaker variants cannot support setMainPreviewCallback");
    }

    /**
     * Adds nothing to the base behavior; the beauty keys are applied through the setter execution
     * map instead.
     */
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> key, T value) {
        super.setPrivateSettingInternal(key, value);
    }

    /**
     * Second picture slot: the option starts at 2, and a configured camera id is added on top. For
     * camera id "2" the option becomes (2 << 16) | 2 = 131074. A camera id that is not numeric
     * makes Integer.parseInt throw NumberFormatException.
     */
    protected void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration configuration) {
        this.mSecondCompPicCbImgSizeConfig = configuration.getSecondPicCbImgSizeConfig();
        this.mSecondCompPicCbOption = 2;
        // The physical camera id is packed into the upper 16 bits of the option.
        Optional.ofNullable(this.mSecondCompPicCbImgSizeConfig).filter(config -> config.getCameraId() != null).ifPresent(config -> {
            this.mSecondCompPicCbOption = Integer.parseInt(config.getCameraId()) << 16 | this.mSecondCompPicCbOption;
        });
        // The uncompressed second picture uses the same option value, camera id included.
        this.mSecondUnCompPicCbOption = this.mSecondCompPicCbOption;
    }

    /**
     * Releases the base first, then frees the nodes under the picture lock, so an onPictureTaken
     * already holding the lock finishes before the nodes go. The null checks make a second release
     * do nothing.
     */
    protected void releaseMaker() {
        super.releaseMaker();
        CLog.i(INSTAGRAM_PHOTO_TAG, "releaseMaker");
        this.mPictureProcessLock.lock();
        try {
            if (this.mBeautyNode != null) {
                this.mBeautyNode.release();
                this.mBeautyNode = null;
            }
            if (this.mJpegNode != null) {
                this.mJpegNode.release();
                this.mJpegNode = null;
            }
        } finally {
            this.mPictureProcessLock.unlock();
        }
    }

    /**
     * Collects the main preview surface, the first recorder surface and the preview extra surface
     * for the session; the third slot is passed as null.
     */
    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration configuration) {
        return new SessionConfig.SurfaceConfigCollector(new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(), this.mMainPreviewSurfaceOption, getMainPreviewSurfaceSize(), configuration.getMainPreviewSurfaceSource()), new SessionConfig.SurfaceConfig(getFirstRecorderSurface(), this.mFirstRecordSurfaceOption), null, new SessionConfig.PreviewExtraSurfaceConfig(getPreviewExtraSurface(), this.mPreviewExtraSurfaceOption, this.mPreviewUpdateByHal));
    }
}
