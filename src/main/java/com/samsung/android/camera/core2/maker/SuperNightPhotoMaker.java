/*
 * Builds a photo maker that runs a background node chain over preview frames and forwards JPEG
 * pictures from the camera device to the app. Preview frames enter through processPreviewFrame,
 * pass through a chain holding a scene-detection node and a palm node, then go to the app's
 * preview callback. Node results come back through the two node callbacks and are sent to
 * whichever event callbacks the maker callback manager holds. initializeMaker must run before
 * preview frames or private-key setters arrive, because it creates the nodes they use;
 * releaseMaker drops them again. mPreviewProcessLock guards node creation, teardown and per-frame
 * use, and mPictureProcessLock guards picture delivery.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StreamConfigUtils;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;

/* package */ class SuperNightPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * One tag shared by every log line and callback-helper call in this maker, also returned by
     * getMakerTag.
     */
    private static final CLog.Tag SUPER_NIGHT_PHOTO_TAG = new CLog.Tag(SuperNightPhotoMaker.class.getSimpleName());

    /**
     * Created in initializeMaker and set to null in releaseMaker; onPreviewResult checks it for
     * null, but the key setters and setDeviceOrientation use it without a check.
     */
    private SceneDetectionNodeBase mSceneDetectionNode;
    /**
     * Same lifetime as mSceneDetectionNode; the palm setters and applyPalmModeRepeatingKey use it
     * without a null check, so they need initializeMaker to have run.
     */
    private ArcPalmNode mArcPalmNode;

    /**
     * Runs the background chain on each preview frame; it is null before initializeMaker and after
     * releaseMaker.
     */
    private MakerUtils.BgNodeChainExecutor mSuperNightBgNodeChainExecutor;

    public SuperNightPhotoMaker(Class<?> facingClass, Context context, Handler makerHandler) {
        super(facingClass, context, makerHandler);

        // Preview is YUV so the background nodes can read the frame's pixels; each of the three
        // picture slots pairs a JPEG compressed stream with a YUV uncompressed one, and no
        // fourth-slot formats are set here.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // Routes every main preview frame from the device through the background chain before it
        // reaches the app.
        mCamDeviceMainPreviewCallback = this::processPreviewFrame;

        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onCaptureAvailable(int sequenceId, Long frameNumber) {
                // Hands the HAL's capture-available notice to the base class without adding
                // anything.
                sendCaptureAvailableFromHAL(sequenceId, frameNumber);
            }

            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(SUPER_NIGHT_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());

                // Passes the device's failure reason straight through to the app's picture
                // callback.
                CallbackHelper.PictureCallbackHelper.onError(SUPER_NIGHT_PHOTO_TAG, mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(SUPER_NIGHT_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extras, CamCapability capability, boolean hasThumbnailImage) {
                CLog.i(SUPER_NIGHT_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnailImage);

                // lockIfFlagEnabled returns false when picture processing is disabled; the picture
                // is then not delivered, and an error with reason 0 is reported instead.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();

                        // Only compressed pictures reach the app; an uncompressed buffer is logged
                        // and dropped, and no error callback is sent for it.
                        if (ImgFormat.isCompressedFormat(imageInfo.getFormat())) {
                            // When the HAL supplied no thumbnail, one is made from the encoded
                            // image before the picture callback, so the app sees the thumbnail
                            // first.
                            if (!hasThumbnailImage) {
                                sendThumbnailFromEncodedImage(pictureData);
                            }

                            sendPictureTakenCallback(SUPER_NIGHT_PHOTO_TAG, mPictureCallback, pictureData, extras);
                        } else {
                            CLog.e(SUPER_NIGHT_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" + imageInfo.getFormat());
                        }
                    } finally {
                        // Unlocking in finally keeps the lock from staying held if thumbnail
                        // generation or the callback throws.
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(SUPER_NIGHT_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");

                    CallbackHelper.PictureCallbackHelper.onError(SUPER_NIGHT_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, Long frameNumber) {
                CallbackHelper.PictureCallbackHelper.onShutter(SUPER_NIGHT_PHOTO_TAG, mPictureCallback, sequenceId, frameNumber, mCamDevice);
            }
        };
    }

    @Override
    public CLog.Tag getMakerTag() {
        return SUPER_NIGHT_PHOTO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        // The same constant is returned on every call and identifies this maker's shooting mode.
        return 31;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The uncompressed stream reuses the compressed size, so both first-slot streams share one
        // resolution. Unlike the other three slots, the compressed size config is read without a
        // null check, so it must be set before this is called; a missing raw config yields a null
        // size.
        return new SessionConfig.PicCbConfigCollector(new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawPicCbImgSizeConfig != null ?
                        mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // With no second-slot size config, both the compressed and uncompressed sizes become null,
        // and the raw size is null on its own condition.
        return new SessionConfig.PicCbConfigCollector(new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null, mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        mSecondCompPicCbImgSizeConfig != null ? mSecondCompPicCbImgSizeConfig.getSize() : null, mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat, mSecondRawPicCbImgSizeConfig != null ?
                        mSecondRawPicCbImgSizeConfig.getSize() : null, mSecondRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null, mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        mThirdCompPicCbImgSizeConfig != null ? mThirdCompPicCbImgSizeConfig.getSize() : null, mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat, mThirdRawPicCbImgSizeConfig != null ?
                        mThirdRawPicCbImgSizeConfig.getSize() : null, mThirdRawPicCbOption));
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        // The fourth-slot formats are not assigned in this maker, so they hold whatever the base
        // class gives them.
        return new SessionConfig.PicCbConfigCollector(new SessionConfig.ImageCbConfig(mFourthCompPicCbImageFormat,
                mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null, mFourthCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthUnCompPicCbImageFormat,
                        mFourthCompPicCbImgSizeConfig != null ? mFourthCompPicCbImgSizeConfig.getSize() : null, mFourthUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFourthRawPicCbImageFormat, mFourthRawPicCbImgSizeConfig != null ?
                        mFourthRawPicCbImgSizeConfig.getSize() : null, mFourthRawPicCbOption));
    }

    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        // This mode opens no depth stream, so no depth callback config is produced.
        return null;
    }

    @Override
    public void prepareRawPicCbConfig(CamCapability capability, DeviceConfiguration deviceConfig) {
        // Raw stream configs are set only when the capability reports the feature; otherwise the
        // raw fields stay as the base left them and the create methods give null raw sizes for
        // unset configs.
        if (capability.getSamsungFeatureSuperNightPPPAvailable()) {
            // Duplicate raw stream configs are collapsed before they are stored.
            setRawPicCbConfig(capability, StreamConfigUtils.getDistinctRawStreamConfigs(
                    capability.getSamsungScalerAvailableSuperNightRawStreamConfigs()));
        }
    }

    @Override
    public void initializeMaker(CamCapability capability) {
        // Base initialization comes first and the nodes are built after it; releaseMaker runs in
        // the reverse order, tearing down nodes before calling the base.
        super.initializeMaker(capability);

        CLog.i(SUPER_NIGHT_PHOTO_TAG, "initializeMaker E");

        // Holding the preview lock makes processPreviewFrame wait, so a frame never runs against a
        // chain that is only partly built.
        mPreviewProcessLock.lock();
        try {
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class, new SceneDetectionNodeBase.SceneDetectionInitParam(
                    mMainPreviewCbSize, capability, mContext), mSceneDetectionCallback);

            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, capability, mPalmNodeCallback);

            // The trailing braces create an anonymous subclass of the key; the chain takes image
            // buffers on the background preview port and yields no output.
            NodeChain bgNodeChain = new NodeChain<ImageBuffer, Void>(new NodeChain.Key<ImageBuffer, Void>(1, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
            });

            // Both nodes are attached to the same background preview port, scene detection first
            // and palm second.
            bgNodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);

            // The executor is given the preview size that the nodes were created with.
            mSuperNightBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }

        CLog.i(SUPER_NIGHT_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public void releaseMaker(CamCapability capability) {
        CLog.i(SUPER_NIGHT_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            // The null check lets release run when initialization never finished, and lets a
            // second release call pass without error.
            if (mSuperNightBgNodeChainExecutor != null) {
                mSuperNightBgNodeChainExecutor.release();
                mSuperNightBgNodeChainExecutor = null;
            }

            // Clearing the nodes makes onPreviewResult skip scene detection after release; setters
            // called after this point would dereference null.
            mArcPalmNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        super.releaseMaker(capability);
    }

    @Override
    public int getDsExtraInfo(CaptureResult captureResult, CamCapability camCapability) {
        // Base flags and distortion flags are merged with bitwise OR, so a base value of 0b01 and
        // a distortion value of 0b10 give 0b11.
        return super.getDsExtraInfo(captureResult, camCapability)
                | getDistortionDsExtraInfo(camCapability);
    }

    @Override
    public void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
        // Capture results reach the scene node only while it exists and reports itself activated;
        // before init or after release they are ignored.
        Optional.ofNullable(mSceneDetectionNode).filter(Node::isActivated)
                .ifPresent(sceneDetectionNode -> dispatchRepeatingCaptureResult(this, captureResult,
                        sceneDetectionNode));
    }

    private void processPreviewFrame(Image previewIn, CamCapability capability) {
        // If preview processing is disabled the frame is dropped silently: neither the chain nor
        // the app callback sees it.
        if (mPreviewProcessLock.lockIfFlagEnabled()) {
            try {
                // The chain runs before the app callback, and each frame gets a freshly obtained
                // extra bundle.
                mSuperNightBgNodeChainExecutor.execute(previewIn, ExtraBundle.obtain());

                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(SUPER_NIGHT_PHOTO_TAG, mMainPreviewCallback, previewIn, mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        }
    }

    private void setDeviceOrientation(int deviceOrientation) {
        // Both nodes must already exist, so orientation updates are valid only between
        // initializeMaker and releaseMaker.
        mSceneDetectionNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
    }

    @Override
    public HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Built once on first request by extending the base map, then cached, so later calls
        // return the same map with these entries.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    isEnabled -> setPalmDetectionEnabled(this, isEnabled));

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    deviceOrientation -> setDeviceOrientationSetting(this, deviceOrientation));

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    interval -> setPalmInterval(this, interval));

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    mode -> setSceneDetectMode(this, mode));

            // Beauty keys are accepted but have no effect in this mode
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_MODE, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, v -> {});
            // Software face detection is in the same set of no-op entries, so a request for it is
            // also accepted and ignored.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, v -> {});
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, v -> {});
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    public HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Same lazy build-and-cache as the setter map; each executor here returns an Integer and
        // may throw CamAccessException.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    isPalmEnabled -> applyPalmDetectionRepeatingKey(this, isPalmEnabled));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    mode -> applyPalmModeRepeatingKey(this, mode));

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE,
                    mode -> applySceneDetectionRepeatingKey(this, mode));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long idxFrame, Rect rect) {
            // Copying the field to a local means the null check and the call use the same device
            // reference even if the field changes in between.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                // When no palm event callback is registered, the detected rectangle is dropped.
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(palmDetectionEventCallback ->
                                palmDetectionEventCallback.onPalmDetection(idxFrame, rect, camDevice));
            }
        }
    };

    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneType, long[] sceneValues) {
            // Unlike the palm callback, mCamDevice is passed here without a null check.
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(sceneDetectionEventCallback ->
                            sceneDetectionEventCallback.onSceneDetectionEvent(sceneType, sceneValues, mCamDevice));
        }
    };

    private static Integer applySceneDetectionRepeatingKey(SuperNightPhotoMaker maker,
                                                        Object sceneDetectionMode) throws CamAccessException {
        // The mode is unboxed from Integer, and any positive value turns scene detection on: 0
        // gives false, 2 gives true.
        return maker.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION,
                (int) sceneDetectionMode > 0);
    }

    private static Integer applyPalmModeRepeatingKey(SuperNightPhotoMaker maker,
                                                  Object mode) throws CamAccessException {
        // The mode is first applied to the palm node, and the value setMode returns becomes the
        // palm repeating state.
        return maker.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, maker.mArcPalmNode.setMode((Integer) mode));
    }

    private static Integer applyPalmDetectionRepeatingKey(SuperNightPhotoMaker maker,
                                                  Object isPalmEnabled) throws CamAccessException {
        // The value must be a Boolean; another type throws ClassCastException at this cast.
        return maker.applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION,
                (boolean) isPalmEnabled);
    }

    public static void setDeviceOrientationSetting(SuperNightPhotoMaker maker, Object deviceOrientation) {
        // The orientation must arrive as an Integer to unbox here.
        maker.setDeviceOrientation((int) deviceOrientation);
    }

    public static void setPalmDetectionEnabled(SuperNightPhotoMaker maker, Object isEnabled) {
        // The boolean is mapped to a palm node mode: true gives 2 and false gives 0.
        maker.mArcPalmNode.setMode((boolean) isEnabled ? 2 : 0);
    }

    public static void setPalmInterval(SuperNightPhotoMaker maker, Object interval) {
        // The cast from Object to long needs a boxed Long, so an Integer interval would throw
        // ClassCastException.
        maker.mArcPalmNode.setInterval((long) interval);
    }

    public static void setSceneDetectMode(SuperNightPhotoMaker maker, Object mode) {
        // The mode is passed to the node as is, with no range check here.
        maker.mSceneDetectionNode.setSceneDetectMode((int) mode);
    }

    private static void dispatchRepeatingCaptureResult(SuperNightPhotoMaker maker, CaptureResult repeatingCaptureResult,
                                                       SceneDetectionNodeBase sceneDetectionNode) {
        // The node is told whether the maker is outside an IPP capture: the flag is negated, so it
        // receives false while a capture is running.
        sceneDetectionNode.onRepeatingCaptureResult(repeatingCaptureResult, !maker.mIsIPPCapturing);
    }
}
