/*
 * Drives a native super-resolution engine over a burst of YUV frames and returns one merged image.
 * Each frame goes through processPictureYuv, which stores the frame's bundle, image info and valid
 * region, sends the over-heat hint, rebuilds the extra capture info and hands the frame to native
 * code. The first frame of a burst also records the representing metadata, result size and capture
 * type, and sends the prepare, shot-mode and crop commands, all before that frame's input data.
 * Once the base reports the maximum input count, or an incomplete merge is forced,
 * makeSuperResolution fetches the output buffer. Native progress and debug-info events arrive
 * through callbacks registered in the constructor.
 */
package com.samsung.android.camera.core2.node.superResolution.arcsoft;

import app.beltetra.AppUtils;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.metadata.CaptureMetadata;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSRNodeBase extends SRNodeBase {
    /**
     * Each command binds an id to the argument classes that nativeCall must receive, in that
     * order; the type parameter is what nativeCall returns for it.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100,
                    Integer.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101,
                    Integer.class /* int Count */, Size.class /* Size ResultSize */,
                    ExtraCaptureInfo.class /* ExtraCaptureInfo*/) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102,
                    DirectBuffer.class/* DirectBuffer InputYuv*/,
                    Rect.class /* Rect ValidImgRegion */,
                    ExtraCaptureInfo.class/*ExtraCaptureInfo*/) {};
    /**
     * Takes no arguments and returns the merged output, or null on failure, which
     * makeSuperResolution reports as an error.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION =
            new NativeNode.Command<DirectBuffer>(103 /* DirectBuffer OutputYuv*/) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO =
            new NativeNode.Command<Void>(104,
                    /* Rect SensorCoordinates */ Rect.class,
                    /* Rect BaseCoordinates */ Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(105,
                    Integer.class /* DynamicShotHint */,
                    int[].class /* SpecialSceneAe */) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(107,
                    Integer.class /* overHeatHint */) {};

    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 99;
    /**
     * Keys in mNativeCallbacks that select which handler the constructor registers for each native
     * event.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Rebuilt for every input frame by buildExtraCaptureInfo and passed with both the prepare and
     * the input-data commands.
     */
    private ExtraCaptureInfo mSrExtraCaptureInfo;
    private final SRNodeBase.NodeCallback mNodeCallback;
    /**
     * Replaced by each input frame, so progress events carry the bundle of the latest frame.
     */
    private ExtraBundle mLastBundle; /* for nodeCallback data */
    /**
     * Latest frame's image info; it supplies the stride for the extra capture info and becomes the
     * image info of the merged result.
     */
    private ImageInfo mLastPictureImageInfo;
    private Size mResultSize; /* use for prepareCapture command at first input picture */
    /**
     * Set to 0 when the first frame's valid region covers the whole picture and to 1 otherwise;
     * copied into the result bundle.
     */
    private int mCaptureType;
    private Rect mValidImgRegion;
    /**
     * Metadata of the burst's first frame, given to the merged image and cleared once
     * makeSuperResolution takes it.
     */
    private CaptureMetadata mRepresentingCaptureMetadata;
    private byte[] mDebugInfo = null;
    private boolean mIsFirstInputFrameProcessed; /* Need to initialize at each request */
    /**
     * Read from the camera capability in the constructor and in reconfigure, and sent with each
     * native init.
     */
    private int mLensFacing;

    public ArcSRNodeBase(int nodeId,
                         CLog.Tag nodeTag,
                         MultiFrameNodeBase.MultiFrameInitParam initParam,
                         NodeCallback callback
    ) {
        super(nodeId, nodeTag, true);
        mLastPictureImageInfo = null;
        mIsFirstInputFrameProcessed = false;
        /* define native callbacks */
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(
                            Integer progress,
                            Void unused1,
                            Void unused2) {
                        // Forwards native progress together with the bundle stored by the most
                        // recent setInputValue call.
                        mNodeCallback.onProgress(mLastBundle, progress);
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(
                            byte[] debugInfo,
                            Void unused1,
                            Void unused2) {
                        if (debugInfo != null) {
                            CLog.Tag tag = getNodeTag();
                            AppUtils.appendIntAndLogInfo(new StringBuilder("SrDebugInfoNativeCallback: debugInfo size="), debugInfo.length, tag);
                            // Keeps its own copy of the event array; the copy stays until the next
                            // debug event and is attached to each merged image.
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });


        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");

        // Lens facing is required here; a capability without it throws NullPointerException.
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        mNodeCallback = callback;
    }

    private void buildExtraCaptureInfo(CaptureMetadata captureMetadata, ExtraBundle reprocessingRequestExtraBundle) {
        // The builder reads the frame's metadata and request bundle, and the stride comes from
        // mLastPictureImageInfo, so setInputValue must run first.
        ExtraCaptureInfo.Builder extraInfoBuilder = new ExtraCaptureInfo.Builder(getNodeTag(), captureMetadata, reprocessingRequestExtraBundle);
        mSrExtraCaptureInfo = extraInfoBuilder
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setBrightnessValue()
                .setDrcRatio()
                .setProcessType()
                .setRunningPhysicalId()
                .setSensorName()
                .setZoomRatio()
                .setSceneDetectionInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();
    }

    /**
     * Hook run for every input frame after first-frame setup and before the input data is sent;
     * here it does nothing, and subclasses add their own commands.
     */
    public void nativeCallSpecificCommand(CaptureMetadata captureMetadata) {
        /* override function */
    }

    private ImageBuffer makeSuperResolution(ExtraBundle bundle) {
        // Takes the first frame's metadata and clears the field, so the next burst starts without
        // it even if this merge fails.
        CaptureMetadata representingCaptureMetadata = mRepresentingCaptureMetadata;
        mRepresentingCaptureMetadata = null;

        DirectBuffer buffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        if (buffer == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "makeSuperResolution: failed because picture image info is null.");
            mNodeCallback.onError(bundle);
            return null;
        }
        // Wraps the native output in the latest frame's image info and stamps it with the first
        // frame's metadata.
        ImageBuffer imageBuffer = ImageBuffer.wrap(buffer, mLastPictureImageInfo);
        imageBuffer.getImageInfo().setCaptureMetadata(representingCaptureMetadata);

        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        CLog.i(getNodeTag(), "makeSuperResolution: CaptureType %d, ResultSize %s, %s",
                mCaptureType, mLastPictureImageInfo.getSize(),
                mLastPictureImageInfo.getStrideInfo());

        // Attaches the most recent native debug info, which is null if none arrived or the last
        // event carried none.
        imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        return imageBuffer;
    }

    @Override
    public void onInitialized(Map<NativeNode.Command<?>, Object[]> initParams) {
        // Clears the first-frame flag so the next frame redoes prepare, shot-mode and crop setup,
        // then sends the lens facing to native init before the base class runs.
        mIsFirstInputFrameProcessed = false;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(initParams);
    }

    @Override
    public void reconfigure(Object passData) {
        super.reconfigure(passData);
        // passData must be a MultiFrameInitParam; the native engine is re-initialized with its
        // lens facing, and the flag reset makes the next frame a first frame again.
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) passData;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);

        mIsFirstInputFrameProcessed = false;
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public ImageBuffer processIncompleteMerge(ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processIncompleteMerge: currentCount = %d " +
                "and now Stop capture", getCurrentCount());
        // Resetting first makes the next frame start a new burst, even if this early merge returns
        // null.
        mIsFirstInputFrameProcessed = false;
        return makeSuperResolution(bundle);

    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPictureYuv E: currentCount = " + getCurrentCount());

        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            CaptureMetadata captureMetadata = imageInfo.getCaptureMetadata();
            ConditionChecker.checkNotNull(captureMetadata, "captureMetadata");
            // Order matters: setInputValue stores the image info and valid region that
            // buildExtraCaptureInfo and processFirstPicture read, and the extra info must exist
            // before prepareCapture sends it.
            setInputValue(captureMetadata, imageInfo, bundle);
            setOverHeatLevel(captureMetadata, bundle);
            buildExtraCaptureInfo(captureMetadata, bundle);
            if (!mIsFirstInputFrameProcessed) {
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(mLastPictureImageInfo);
            }
            nativeCallSpecificCommand(captureMetadata);
            // A nonzero status means native code rejected the frame, so the error is reported and
            // no image is returned.
            int ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, mValidImgRegion, mSrExtraCaptureInfo);

            if (ret != 0) {
                CLog.e(getNodeTag(), "processPictureYuv X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            // Handled like a rejected frame: the error is reported and null is returned.
            AppUtils.logErrorWithInvalidOp("processPictureYuv X: fail - ", e, getNodeTag());
            mNodeCallback.onError(bundle);
            return null;
        }

        ImageBuffer resultBuffer = null;
        // Frames before the last return null; only the frame that reaches the maximum count
        // triggers the merge and resets the flag for the next burst.
        if (isMaxInputCount()) {
            mIsFirstInputFrameProcessed = false;
            resultBuffer = makeSuperResolution(bundle);
        }
        CLog.i(getNodeTag(), "processPictureYuv X");
        return resultBuffer;
    }


    /**
     * Function to prepare capture ahead
     */
    private void prepareCapture() {
        // Tells native code how many frames to expect, the output size and the first frame's extra
        // capture info.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize,
                mSrExtraCaptureInfo);
    }

    private void processFirstPicture(ImageInfo imageInfo) {

        CLog.i(getNodeTag(), "processFirstPicture");
        Objects.requireNonNull(imageInfo.getSize());

        CaptureMetadata representingCaptureMetadata = imageInfo.getCaptureMetadata();
        ConditionChecker.checkNotNull(representingCaptureMetadata, "captureMetadata");

        // Kept until makeSuperResolution attaches it to the merged image.
        mRepresentingCaptureMetadata = representingCaptureMetadata;

        // setOutputValue must run before prepareCapture, which sends the mResultSize it sets.
        setOutputValue(imageInfo);
        prepareCapture();

        setShotMode(representingCaptureMetadata);
        setCropInfo(representingCaptureMetadata);
    }

    private void setCropInfo(CaptureMetadata captureMetadata) {
        // The vendor crop region is tried first, then the standard crop region; base coordinates
        // default to an empty rect at the origin.
        Rect sensorCoordinates = (Rect) Optional
                .ofNullable((Rect) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_CROP_REGION))
                .orElse((Rect) SemCaptureResult.get(captureMetadata, CaptureResult.SCALER_CROP_REGION));
        Rect baseCoordinates = (Rect) Optional
                .ofNullable((Rect) SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));

        CLog.i(getNodeTag(), "setCropInfo: cropRegion=%s , baseInfo=%s",
                sensorCoordinates, baseCoordinates);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, sensorCoordinates, baseCoordinates);

    }

    private void setInputValue(CaptureMetadata captureMetadata, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;
        mLastPictureImageInfo = imageInfo;
        mValidImgRegion = SemCaptureResult.get(captureMetadata, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        Size pictureSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        // If the region is rejected, the full picture is used instead; for example, a 4000x3000
        // frame gets (0,0,4000,3000), which later gives capture type 0.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "setInputValue: Valid Image Region is null or invalid. so, it made" +
                    " by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        }
        CLog.i(getNodeTag(), "setInputValue: Current Count=%d/%d, Picture Size=%s, " +
                        "Valid Image Region=%s",
                getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion);
    }

    private void setOutputValue(ImageInfo imageInfo) {
        mResultSize = Objects.requireNonNull(imageInfo.getSize());
        mCaptureType = 0;
        /* a cropped valid region marks an incomplete input */
        if (mValidImgRegion.width() != mResultSize.getWidth() || mValidImgRegion.height() != mResultSize.getHeight()) {
            mCaptureType = 1;
        }
    }

    private void setOverHeatLevel(CaptureMetadata captureMetadata, ExtraBundle bundle) {
        // A real-time hint in the bundle takes precedence over the metadata hint; with neither, 0
        // is sent.
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(getNodeTag(), "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setShotMode(CaptureMetadata captureMetadata) {
        int dynamicShotHint = Optional.ofNullable((Integer) SemCaptureResult.get(captureMetadata, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        // Missing values default to 0 and to eight zeros.
        int[] specialSceneAe = Optional.ofNullable((int[]) SemCaptureResult.get(captureMetadata, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE)).orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dynamicShotHint, specialSceneAe);
    }


}
