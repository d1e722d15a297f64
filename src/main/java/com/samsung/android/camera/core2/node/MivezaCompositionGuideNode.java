/*
 * Feeds camera preview frames and their capture metadata to the Miveza composition-guide engine,
 * and reports each movement suggestion through NodeCallback. onInitialized loads and starts the
 * SDK and a native landmark component. onPreviewCaptureResult stores the latest metadata and scan
 * flag, which needProcessBackgroundPreview requires before a frame is handled.
 * processBackgroundPreviewInternal builds an ImageParam from that metadata, may ask native code
 * for face landmarks, and reads them from mFaceInfo, which the registered native callback writes.
 * onDeinitialized releases the native side, then the engine.
 */
package com.samsung.android.camera.core2.node;

import app.ar.drawing.CaptureStrings;
import app.beltetra.AppUtils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import co.miveza.mgcsc.apis.MivezaMGCInterface;
import co.miveza.mgcsc.apis.MivezaSDKLoader;
import co.miveza.mgcsc.entities.FaceItem;
import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.FaceInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class MivezaCompositionGuideNode extends BackgroundPreviewNodeBase<byte[]> {
    private static final CLog.Tag MIVEZA_COMPOSITION_GUIDE_TAG = new CLog.Tag(MivezaCompositionGuideNode.class.getSimpleName());

    /**
     * Key in mNativeCallbacks under which the landmark handler registered in the constructor
     * receives native events.
     */
    private static final int NATIVE_CALLBACK_FACE_DATA = 100;

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(1) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE =
            new NativeNode.Command<Void>(2) {};
    /**
     * Argument classes match the call in processBackgroundPreviewInternal: frame bytes, a
     * BufferInfo describing size and stride, and the image orientation.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_GET_FACE_LANDMARK =
            new NativeNode.Command<Boolean>(3,
                    byte[].class, BufferInfo.class, Integer.class) {};

    public interface NodeCallback {
        /**
         * Receives moveX, moveY, angle and status from each MovementSuggestion, once per
         * successfully processed frame.
         */
        void onSuggestion(float suggestionX, float suggestionY, float suggestionAngle, int suggestionStatus);
    }

    private final CamCapability mCamCapability;
    private final NodeCallback mNodeCallback;
    private final Integer mLensFacing;
    private final Integer mSensorOrientation;
    private final Context mContext;
    private final boolean mIsFront;

    /**
     * Stays Integer.MIN_VALUE until setDeviceOrientation runs, and is passed unchanged to both the
     * engine and the native landmark call.
     */
    private int mImageOrientation = Integer.MIN_VALUE;
    private StrideInfo mPreviewStrideInfo;

    /**
     * -1 means no mode is set; needProcessBackgroundPreview skips every frame until setEngineMode
     * stores a value of 0 or more.
     */
    private int mEngineMode = -1;
    /**
     * Status from the previous suggestion; the landmark step runs only when it is 13, so the first
     * frame after initialization never requests landmarks.
     */
    private int mEngineStatus = 0;
    private MivezaMGCInterface mivezaMGCInterface;
    private boolean mIsEngineInitialized;
    private boolean mIsNativeInitialized;

    private boolean mIsPreviewScanEnabled;
    private CaptureResult mLatestCaptureResult;
    /**
     * Null until onInitialized; the native callback writes face counts and points into it, and
     * frame processing reads them back.
     */
    private FaceInfo mFaceInfo = null;

    /**
     * Looked up once, on the first processed frame, and then reused; onDeinitialized does not
     * clear it.
     */
    private Rect mSensorInfoActiveArraySize;

    /**
     * Normalizes possibly-null capture values: faces become an empty array, the active array an
     * empty Rect, AF, AE and brightness values -1, and engine mode 1.
     */
    public static class CompositionGuideParam {
        private final Face[] faces;
        private final Rect sensorInfoActiveArraySize;
        private final int afMode;
        private final int afState;
        private final int aeState;
        private final int brightnessValue;
        private final int engineMode;

        public CompositionGuideParam(Face[] faces, Rect sensorInfoActiveArraySize, Integer afMode, Integer afState, Integer aeState, Integer brightnessValue, Integer engineMode) {
            // With no STATISTICS_FACES in the result, faces is an empty array, so the landmark
            // step's length check fails and no native call is made.
            this.faces = Optional.ofNullable(faces).orElse(new Face[0]);
            this.sensorInfoActiveArraySize = Optional.ofNullable(sensorInfoActiveArraySize).orElse(new Rect(0, 0, 0, 0));
            this.afMode = Optional.ofNullable(afMode).orElse(-1);
            this.afState = Optional.ofNullable(afState).orElse(-1);
            this.aeState = Optional.ofNullable(aeState).orElse(-1);
            this.brightnessValue = Optional.ofNullable(brightnessValue).orElse(-1);
            this.engineMode = Optional.ofNullable (engineMode).orElse(1);
        }
    }

    @SuppressWarnings("WrongConstant")
    public MivezaCompositionGuideNode(Size previewSize, CamCapability camCapability, NodeCallback callback, Context context) {
        super(320, MIVEZA_COMPOSITION_GUIDE_TAG, true, previewSize, 0L, byte[].class);
        CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "MivezaCompositionGuideNode - previewSize: %s, callback: %s", previewSize, callback);
        // Logging comes first, and camCapability is not checked, so a null capability fails at
        // getLensFacing below.
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = camCapability;
        mNodeCallback = callback;
        mContext = context;
        mLensFacing = camCapability.getLensFacing();
        mSensorOrientation = camCapability.getSensorOrientation();
        // Passed to the engine on every processing call.
        mIsFront = Objects.equals(camCapability.getLensFacing(), CameraCharacteristics.LENS_FACING_FRONT);
        mIsEngineInitialized = false;
        mIsNativeInitialized = false;
        mIsPreviewScanEnabled = true;

        mNativeCallbacks.put(
            NATIVE_CALLBACK_FACE_DATA,
            new NativeNode.NativeCallback<int[], Void, Void>() {
                @Override
                public void onPostEventFromNative(int[] arg1, Void arg2a, Void arg2b) {
                    // Event triggered by native and deliver to current node
                   FaceInfo faceInfo = new FaceInfo(arg1);
                   if ((arg1 != null) && (arg1.length > 0)) {
                      StringBuilder builder = new StringBuilder("getFaceLandmark : faceNum : ");
                      AppUtils.appendIntAndLogInfo(builder, arg1[0], MIVEZA_COMPOSITION_GUIDE_TAG);
                      mFaceInfo.faceNum = faceInfo.faceNum;
                      // Copies array references for the first faceNum entries only; later slots
                      // keep whatever an earlier frame left there.
                      for (int i = 0; i < faceInfo.faceNum; i++) {
                          mFaceInfo.faceBounds[i] = faceInfo.faceBounds[i];
                          mFaceInfo.ldPoints[i] = faceInfo.ldPoints[i];
                      }
                    }
                }
            });
    }

    /**
     * Stores the result for the next frame; nothing is processed until at least one non-null
     * result has arrived.
     */
    public void onPreviewCaptureResult(CaptureResult result, boolean isPreviewScanEnabled) {
        mLatestCaptureResult = result;
        mIsPreviewScanEnabled = isPreviewScanEnabled;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // A frame is handled only when the base class allows it, the engine started, scanning is
        // on, metadata exists and an engine mode is set.
        return (super.needProcessBackgroundPreview()
                && mIsEngineInitialized
                && mIsPreviewScanEnabled
                && (mLatestCaptureResult != null)
                && (mEngineMode > -1)
        );
    }

    @Override
    public void processBackgroundPreviewInternal(byte[] buffer, ImageInfo imageInfo, ExtraBundle mainExtras) {
        try {
            mPreviewStrideInfo = imageInfo.getStrideInfo();
            CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "processBackgroundPreview - PreviewSize(%s), StrideInfo(%s)",
                    mPreviewSize.toString(), mPreviewStrideInfo.toString());

            if (mSensorInfoActiveArraySize == null) {
                Integer sensorStreamType = null;
                // The sensor stream type is read only on devices with the sensor-crop feature;
                // otherwise null selects the active array size.
                if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
                    sensorStreamType = SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
                }
                mSensorInfoActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
            }

            CompositionGuideParam param = new CompositionGuideParam(
                    SemCaptureResult.get(mLatestCaptureResult, CaptureResult.STATISTICS_FACES),
                    mSensorInfoActiveArraySize,
                    SemCaptureResult.get(mLatestCaptureResult, CaptureResult.CONTROL_AF_MODE),
                    SemCaptureResult.get(mLatestCaptureResult, CaptureResult.CONTROL_AF_STATE),
                    SemCaptureResult.get(mLatestCaptureResult, CaptureResult.CONTROL_AE_STATE),
                    SemCaptureResult.get(mLatestCaptureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE),
                    mEngineMode);

            ImageParam imgParam = new ImageParam();
            imgParam.detFaces = param.faces;
            imgParam.cPixelRect = param.sensorInfoActiveArraySize;
            imgParam.afMode = param.afMode;
            imgParam.afState = param.afState;
            imgParam.aeState = param.aeState;
            imgParam.bvValue = param.brightnessValue;
            imgParam.mode = param.engineMode;

            // param.faces is never null after CompositionGuideParam, so the length test is what
            // matters here.
            if (mIsNativeInitialized && mEngineStatus == 13
                    && param.faces != null && param.faces.length > 0) {
                // Reset before the native call so that, if no face data comes back, the loop below
                // adds no faces instead of reusing the previous frame's.
                mFaceInfo.faceNum = 0;
                BufferInfo bufferInfo = new BufferInfo(null, mPreviewSize, mPreviewStrideInfo);
                nativeCall(NATIVE_COMMAND_GET_FACE_LANDMARK, buffer, bufferInfo, mImageOrientation);

                imgParam.faces = new ArrayList<>();
                for (int i = 0; i < mFaceInfo.faceNum; i++) {
                   FaceItem fi = new FaceItem();
                   fi.roi = new Rect(mFaceInfo.faceBounds[i]);
                   fi.lmFaces = new ArrayList<>();
                   // Copies exactly 35 landmark points per face, so each ldPoints row must hold at
                   // least 35 entries.
                   for (int j = 0; j < 35; j++) {
                        fi.lmFaces.add(new Point(mFaceInfo.ldPoints[i][j]));
                   }
                   imgParam.faces.add(fi);
                }
            }

            MovementSuggestion suggestion;
            // Chooses the overload by buffer layout: a 1920x1080 preview with row stride 1920 and
            // slice height 1080 uses the packed call, while a row stride of 1984 passes the stride
            // and slice explicitly.
            if (mPreviewStrideInfo.getRowStride() == mPreviewSize.getWidth() &&
                mPreviewStrideInfo.getHeightSlice() == mPreviewSize.getHeight()) {
                suggestion = mivezaMGCInterface.processing(buffer, mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        mImageOrientation, mIsFront, imgParam);
            } else {
                suggestion = mivezaMGCInterface.processing(buffer, mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                        mPreviewStrideInfo.getRowStride(), mPreviewStrideInfo.getHeightSlice(),
                        mImageOrientation, mIsFront, imgParam);
            }

            // The callback is invoked before the status is stored; the stored status decides
            // whether the next frame requests landmarks.
            mNodeCallback.onSuggestion(suggestion.moveX, suggestion.moveY, suggestion.angle, suggestion.status);
            mEngineStatus = suggestion.status;
        } catch (Exception e) {
            CaptureStrings.logError("CompositionGuideTask fail - ", e, MIVEZA_COMPOSITION_GUIDE_TAG);
        }
    }

    public void setEngineMode(int newMode){
        mEngineMode = newMode;
    }

    public int getEngineMode(){
       return mEngineMode;
    }

    /**
     * Does nothing until the engine has initialized successfully.
     */
    public void checkStableToReset() {
        if (mIsEngineInitialized) {
            mivezaMGCInterface.checkStableToReset();
        }
    }

    /**
     * Does nothing while the engine is uninitialized, so calls before onInitialized or after
     * onDeinitialized are ignored.
     */
    public void resetEngine() {
        if (mIsEngineInitialized) {
            mivezaMGCInterface.reset();
        }
    }

    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "setDeviceOrientation " + deviceOrientation);
        // Combines device rotation with lens facing and sensor orientation; the result is used for
        // all later frames.
        mImageOrientation = ImageUtils.getImageOrientation(deviceOrientation, mLensFacing, mSensorOrientation);
    }

    @Override
    public synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> defaultCommands) {
        // Each initialization loads a new SDK instance and starts with an empty FaceInfo and
        // status 0.
        mivezaMGCInterface = MivezaSDKLoader.LoadMivezaMGC(mContext);
        mFaceInfo = new FaceInfo(null);
        mEngineStatus = 0;

        CLog.i(MIVEZA_COMPOSITION_GUIDE_TAG, "SDK ver: " + mivezaMGCInterface.sdkVersion());
        // GPU use is requested before init, and init's result alone decides whether frames reach
        // the engine.
        mivezaMGCInterface.useGPU(true);
        if (mivezaMGCInterface.init(mContext)) {
            mIsEngineInitialized = true;
        } else {
            mIsEngineInitialized = false;
            CLog.e(MIVEZA_COMPOSITION_GUIDE_TAG, "Miveza SDK could not be initialized");
        }

        // Native initialization runs even when the engine failed, and its result only gates the
        // landmark step; super runs last, after all state is ready.
        mIsNativeInitialized = nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(defaultCommands);
    }

    @Override
    public synchronized void onDeinitialized() {
        // The native side is released unconditionally, and the engine only when it had started.
        nativeCall(NATIVE_COMMAND_RELEASE);
        mIsNativeInitialized = false;

        if (mIsEngineInitialized) {
            mivezaMGCInterface.release();
            mIsEngineInitialized = false;
        }
        super.onDeinitialized();
        // Cleared after super returns; processBackgroundPreviewInternal sets it again from each
        // frame.
        mPreviewStrideInfo = null;
    }
}
