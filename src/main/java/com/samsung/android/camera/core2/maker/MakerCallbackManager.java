/*
 * Turns Camera2 capture results into calls on feature listeners. Most send methods read a group of
 * vendor or standard keys from a partial CaptureResult through SemCaptureResult.get and compare
 * them with a cached copy of what they last delivered. They call the listener only when something
 * changed. Others, such as bokeh metadata, event finder, DOF, motion photo and QR code, pass on
 * each result that clears their gates. The set methods wrap the caller's listener in a forwarder
 * built with the given Handler, or with mEventHandler when none is given, and many of them reset
 * that feature's cache. Event-style callbacks that have no send method here are only stored and
 * handed out through getters.
 */
package com.samsung.android.camera.core2.maker;

import app.beltetra.AppUtils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;

import app.ar.drawing.CaptureStrings;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ActionShotResultCallback;
import com.samsung.android.camera.core2.callback.AdaptiveLensModeInfoCallback;
import com.samsung.android.camera.core2.callback.AeInfoCallback;
import com.samsung.android.camera.core2.callback.AfInfoCallback;
import com.samsung.android.camera.core2.callback.AgifEventCallback;
import com.samsung.android.camera.core2.callback.AutoFramingInfoCallback;
import com.samsung.android.camera.core2.callback.BokehInfoCallback;
import com.samsung.android.camera.core2.callback.BokehMetadataCallback;
import com.samsung.android.camera.core2.callback.BrightnessValueCallback;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;
import com.samsung.android.camera.core2.callback.CameraRunningDebugInfoCallback;
import com.samsung.android.camera.core2.callback.ColorTemperatureCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideEventCallback;
import com.samsung.android.camera.core2.callback.CompositionGuideInfoCallback;
import com.samsung.android.camera.core2.callback.DepthInfoCallback;
import com.samsung.android.camera.core2.callback.DofMultiInfoCallback;
import com.samsung.android.camera.core2.callback.DynamicShotCaptureDurationCallback;
import com.samsung.android.camera.core2.callback.DynamicShotInfoCallback;
import com.samsung.android.camera.core2.callback.EvCompensationValueCallback;
import com.samsung.android.camera.core2.callback.EventFinderResultCallback;
import com.samsung.android.camera.core2.callback.ExposureTimeCallback;
import com.samsung.android.camera.core2.callback.FRTrackingEventCallback;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.callback.FaceRecognitionEventCallback;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;
import com.samsung.android.camera.core2.callback.FoodEventCallback;
import com.samsung.android.camera.core2.callback.HandGestureDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;
import com.samsung.android.camera.core2.callback.HyperlapseInfoCallback;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;
import com.samsung.android.camera.core2.callback.LensInfoCallback;
import com.samsung.android.camera.core2.callback.LensSuggestionCallback;
import com.samsung.android.camera.core2.callback.LightConditionCallback;
import com.samsung.android.camera.core2.callback.LiveHdrStateCallback;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MotionPhotoVdisInfoCallback;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;
import com.samsung.android.camera.core2.callback.NaturalBlurInfoCallback;
import com.samsung.android.camera.core2.callback.NightSceneInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.ObjectTrackingInfoCallback;
import com.samsung.android.camera.core2.callback.PalmDetectionEventCallback;
import com.samsung.android.camera.core2.callback.PanoramaEventCallback;
import com.samsung.android.camera.core2.callback.PetDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.PostProcessorStatusCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;
import com.samsung.android.camera.core2.callback.RapidMomentScoreCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.RunningPhysicalIdCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SceneDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.SensorSensitivityCallback;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.callback.SlowMotionEventDetectionEventCallback;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;
import com.samsung.android.camera.core2.callback.StillCaptureProgressCallback;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;
import com.samsung.android.camera.core2.callback.TextDetectionInfoCallback;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;
import com.samsung.android.camera.core2.callback.UnihalBeautyFaceDetectionCallback;
import com.samsung.android.camera.core2.callback.UnihalDocumentDetectionCallback;
import com.samsung.android.camera.core2.callback.UnihalQrCodeDetectionCallback;
import com.samsung.android.camera.core2.callback.ZoomLockStateCallback;
import com.samsung.android.camera.core2.callback.ZoomRatioSuggestionCallback;
import com.samsung.android.camera.core2.callback.forwarder.ActionShotResultCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AdaptiveLensModeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AfInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AgifEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.AutoFramingInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BokehInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BokehMetadataCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BrightnessValueCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstShotFpsCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CameraRunningDebugInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ColorTemperatureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CompositionGuideEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.CompositionGuideInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DepthInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DofMultiInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DynamicShotCaptureDurationCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.DynamicShotInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.EvCompensationValueCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.EventFinderResultCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ExposureTimeCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FRTrackingEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceAlignmentEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceRecognitionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FaceLandmarkEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FacialAttributeEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.FoodEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HandGestureDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HumanTrackingEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.HyperlapseInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensDirtyDetectCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LensSuggestionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LightConditionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.LiveHdrStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.MotionPhotoVdisInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.MultiViewInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.NaturalBlurInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.NightSceneInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ObjectDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ObjectTrackingInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PalmDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PanoramaEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PetDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PostProcessorStatusCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewSnapShotCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.QRCodeDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RapidMomentScoreCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RecordingMotionSpeedModeInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RunningPhysicalIdCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.STPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SceneDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SceneDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SensorSensitivityCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SingleBokehEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SlowMotionEventDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SmartScanEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.StillCaptureProgressCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SuperSlowMotionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.SwFaceDetectionEventCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.TextDetectionInfoCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.TouchAeStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.UnihalBeautyFaceDetectionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.UnihalDocumentDetectionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.UnihalQrCodeDetectionCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ZoomLockStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ZoomRatioSuggestionCallbackForwarder;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.HandGestureInfo;
import com.samsung.android.camera.core2.container.LightSource;
import com.samsung.android.camera.core2.container.MotionPhotoVdisInfo;
import com.samsung.android.camera.core2.container.PetDetectionInfo;
import com.samsung.android.camera.core2.container.PetInfo;
import com.samsung.android.camera.core2.local.util.MarshalUtils;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.PostProcessThread;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Holds one listener slot per feature plus the cached state that its send method compares against.
 * The cache is a field, a flag or a reusable info object. Calling a setter again swaps the
 * forwarder, and for many features it also clears the cache so the next result counts as new.
 */
class MakerCallbackManager {

    /**
     * Matches the starting value of mInjectedDsCondition and mInjectedDsExtraInfo.
     * sendDynamicShotInfoCallback injects only values that are zero or above, so this negative
     * value, or any other negative value, leaves the caller's dynamic shot values untouched.
     */
    public static final int DEFAULT_INJECTED_DS_VALUE = -10;
    /**
     * Default delivery handler for every callback setter below. It is used when the caller passes
     * a null handler, and it runs on the looper that the constructor picked.
     */
    private final Handler mEventHandler;
    /**
     * Obtained from the context in the constructor, so a null context throws there before the
     * object exists.
     */
    protected final ActivityManager mActivityManager;
    /**
     * Read once at construction. Later changes to the debug settings do not affect this instance.
     * It gates all of sendSunDetectionInfo and the logging message at the end of
     * sendDynamicShotInfoCallback.
     */
    private final boolean mEnableCameraLogging;

    /**
     * Log tag chosen by the caller. It is passed to every CLog and AppUtils logging call, so
     * several managers can be told apart in the log.
     */
    private final CLog.Tag TAG;

    /**
     * Picks a looper for the default handler. A handler from the caller supplies only its looper.
     * Without one, the current thread's looper is used, then the main looper. If neither exists,
     * IllegalArgumentException is thrown.
     */
    public MakerCallbackManager(CLog.Tag type, Context context, Handler handler) {
        Looper eventLooper;
        if (handler == null) {
            // Looper.myLooper() returns null on a thread that never called Looper.prepare(), for
            // example a plain worker thread. That case falls through to the main looper.
            Looper looper = Looper.myLooper();
            eventLooper = (looper != null) ? looper : Looper.getMainLooper();
            if (eventLooper == null) {
                throw new IllegalArgumentException("No handler given, and current thread "
                        + "has no looper!");
            }
        } else {
            // Only the looper is taken from the given handler. A fresh Handler is built on it in
            // the next steps, so any Callback attached to the caller's handler is not involved in
            // default delivery.
            eventLooper = handler.getLooper();
        }
        TAG = type;
        mEventHandler = new Handler(eventLooper);
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Both debug switches must be on. If either is off, sun detection logging and dynamic shot
        // logging messages are skipped for the life of this object.
        mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();
    }

    /**
     * The info objects below are final and mutated in place. Each is the last-delivered state for
     * its feature's change test. Listeners always receive a new instance built from the fresh
     * values, so later mutation of the cache does not change what a listener already holds.
     */
    private final AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo mAdaptiveLensModeInfo =
            new AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo();
    private final AeInfoCallback.AeInfo mAeInfo = new AeInfoCallback.AeInfo();
    private final AfInfoCallback.AfInfo mAfInfo = new AfInfoCallback.AfInfo();
    private final AutoFramingInfoCallback.AutoFramingInfo mAutoFramingInfo =
            new AutoFramingInfoCallback.AutoFramingInfo();
    private final BokehInfoCallback.BokehInfo mBokehInfo = new BokehInfoCallback.BokehInfo();
    /**
     * Used instead of mBokehInfo when the device reports pet detection. Its focused rects come
     * from a marshalled vendor blob rather than from MeteringRectangle entries. The two bokeh
     * caches are reset together in setBokehInfoCallback.
     */
    private final BokehInfoCallback.BokehInfo_V2 mBokehInfo_V2 = new BokehInfoCallback.BokehInfo_V2();
    private final CompositionGuideInfo mCompositionGuideInfo = new CompositionGuideInfo();
    /**
     * Besides serving as the dynamic shot change cache, this object is returned live by
     * getDynamicShotInfo. It is also handed to PostProcessThread.sendLoggingMessage, so its fields
     * change whenever sendDynamicShotInfoCallback detects a change.
     */
    private final DynamicShotInfo mDynamicShotInfo = new DynamicShotInfo();
    private final HyperlapseInfoCallback.HyperlapseInfo mHyperlapseInfo =
            new HyperlapseInfoCallback.HyperlapseInfo();
    private final LensInfoCallback.LensInfo mLensInfo = new LensInfoCallback.LensInfo();
    private final NaturalBlurInfoCallback.NaturalBlurInfo mNaturalBlurInfo =
            new NaturalBlurInfoCallback.NaturalBlurInfo();
    private final NightSceneInfoCallback.NightSceneInfo mNightSceneInfo =
            new NightSceneInfoCallback.NightSceneInfo();
    private final RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo mRecordingMotionSpeedModeInfo =
            new RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo();
    private final SuperSlowMotionInfoCallback.SuperSlowMotionInfo mSuperSlowMotionInfo =
            new SuperSlowMotionInfoCallback.SuperSlowMotionInfo();


    /**
     * Event-style listeners with no send method in this class. Their setters only wrap and store
     * them, and other code fetches them through the getters below and fires them itself.
     */
    private AgifEventCallback mAgifEventCallback;
    private CompositionGuideEventCallback mCompositionGuideEventCallback;
    private FRTrackingEventCallback mFRTrackingEventCallback;
    private FaceAlignmentEventCallback mFaceAlignmentEventCallback;
    private FaceRecognitionEventCallback mFaceRecognitionEventCallback;
    private FaceLandmarkEventCallback mFaceLandmarkEventCallback;
    private FacialAttributeEventCallback mFacialAttributeEventCallback;
    private FoodEventCallback mFoodEventCallback;
    private HumanTrackingEventCallback mHumanTrackingEventCallback;
    private PalmDetectionEventCallback mPalmDetectionEventCallback;
    private PanoramaEventCallback mPanoramaEventCallback;
    private PetDetectionInfoCallback mPetDetectionInfoCallback;
    private PostProcessorStatusCallback mPostProcessorStatusCallback;
    private PreviewSnapShotCallback mPreviewSnapShotCallback;
    private PreviewStateCallback mPreviewStateCallback;
    private QRCodeDetectionEventCallback mQRCodeDetectionEventCallback;
    private SceneDetectionEventCallback mSceneDetectionEventCallback;
    private SingleBokehEventCallback mSingleBokehEventCallback;
    private SlowMotionEventDetectionEventCallback mSlowMotionEventDetectionEventCallback;
    private SmartScanEventCallback mSmartScanEventCallback;
    private SwFaceDetectionEventCallback mSwFaceDetectionEventCallback;
    private UnihalBeautyFaceDetectionCallback mUnihalBeautyFaceDetectionCallback;
    private UnihalDocumentDetectionCallback mUnihalDocumentDetectionCallback;
    private UnihalQrCodeDetectionCallback mUnihalQrCodeDetectionCallback;
    private STPictureCallback mSTPictureCallback;

    /**
     * From here on, most listeners are paired with a boxed last value. null means nothing has been
     * delivered since the setter ran. Because Objects.equals treats two nulls as equal, a result
     * that lacks the key is not reported until a non-null value has been seen first.
     */
    private SensorSensitivityCallback mSensorSensitivityCallback;
    private Integer mSensorSensitivity;

    private BurstShotFpsCallback mBurstShotFpsCallback;
    private Integer mBurstShotFps;

    private BrightnessValueCallback mBrightnessValueCallback;
    private Integer mBrightnessValue;

    private EvCompensationValueCallback mEvCompensationValueCallback;
    private Integer mEvCompensationValue;

    private ZoomLockStateCallback mZoomLockStateCallback;
    private Integer mZoomLockState;

    private ColorTemperatureCallback mColorTemperatureCallback;
    private Integer mColorTemperature;

    private TouchAeStateCallback mTouchAeStateCallback;
    private Integer mTouchAeState;

    private LensSuggestionCallback mLensSuggestionCallback;
    private Integer mLensSuggestion;

    private LiveHdrStateCallback mLiveHdrStateCallback;
    private Integer mLiveHdrState;

    private FaceDetectionInfoCallback mFaceDetectionInfoCallback;
    /**
     * Becomes true after a non-empty face array is sent. It lets exactly one empty-array callback
     * go out when faces disappear, instead of an empty callback on every frame without faces.
     */
    private boolean mNeedNullFaceCb;

    /**
     * Same one-shot rule as mNeedNullFaceCb, applied to pet detection. Set after pets are sent, it
     * is cleared by the single empty PetDetectionInfo[0] callback.
     */
    private boolean mNeedPetDetectionInfoNullCb;

    /**
     * One-shot flag for the unihal beauty face path. It is armed by a delivery of faces and
     * consumed by the one empty Face[0] callback that follows.
     */
    private boolean mNeedUnihalBeautyNullFaceCb;

    /**
     * One-shot flag for the unihal document path. It is armed when a region of at least four
     * points is sent and consumed by the single empty Point[0] callback.
     */
    private boolean mNeedUnihalDocumentDetectionInfoNullCb;

    private ActionShotResultCallback mActionShotResultCallback;
    /**
     * Compared with Arrays.equals, which is content equality and treats two nulls as equal.
     * setActionShotResultCallback does not clear it, so a new listener hears nothing until the
     * result differs from the last one seen.
     */
    private long[] mActionShotResult;

    private AutoFramingInfoCallback mAutoFramingInfoCallback;

    private SceneDetectionInfoCallback mSceneDetectionInfoCallback;
    /**
     * Last scene detection array, compared by content. A change to null is reported as well, with
     * 0 and a null array.
     */
    private long[] mSceneDetectionInfo;

    private LensDirtyDetectCallback mLensDirtyDetectCallback;
    private Boolean mLensDirtyDetect;

    private ExposureTimeCallback mExposureTimeCallback;
    private Long mExposureTime;

    private RunningPhysicalIdCallback mRunningPhysicalIdCallback;

    private ObjectTrackingInfoCallback mObjectTrackingInfoCallback;

    private LightConditionCallback mLightConditionCallback;
    private Integer mLightCondition;

    private BokehInfoCallback mBokehInfoCallback;
    private BokehMetadataCallback mBokehMetadataCallback;

    private ZoomRatioSuggestionCallback mZoomRatioSuggestionCallback;
    private Float mZoomRatioSuggestion;

    private CameraRunningDebugInfoCallback mCameraRunningDebugInfoCallback;
    private byte[] mCameraRunningDebugInfo;
    private StillCaptureProgressCallback mStillCaptureProgressCallback;
    private Integer mStillCaptureProgress;
    private SuperSlowMotionInfoCallback mSuperSlowMotionInfoCallback;
    private RapidMomentScoreCallback mRapidMomentScoreCallback;
    private RecordingMotionSpeedModeInfoCallback mRecordingMotionSpeedModeInfoCallback;
    private HandGestureDetectionInfoCallback mHandGestureDetectionInfoCallback;

    private AdaptiveLensModeInfoCallback mAdaptiveLensModeInfoCallback;
    private AeInfoCallback mAeInfoCallback;
    private AfInfoCallback mAfInfoCallback;
    private CompositionGuideInfoCallback mCompositionGuideInfoCallback;
    private DepthInfoCallback mDepthInfoCallback;
    /**
     * First element of the DEPTH_INFO array last delivered, or null when the array was missing or
     * empty.
     */
    private Integer mCenterDepth;
    /**
     * Armed after a non-empty hand gesture result is delivered. It allows one follow-up callback
     * when the result becomes null or empty.
     */
    private boolean mNeedHgNotDetectedCb;
    private EventFinderResultCallback mEventFinderResultCallback;
    /**
     * Starts at Integer.MIN_VALUE rather than null. A missing key is turned into 0, so the first
     * result always differs and is reported, even when its duration is 0.
     */
    private Integer mDsCaptureDuration = Integer.MIN_VALUE;
    private DynamicShotInfoCallback mDynamicShotInfoCallback;
    private MultiViewInfoCallback mMultiViewInfoCallback;
    /**
     * Last multi-view crop ROI array, compared with Arrays.equals, so two arrays with equal
     * rectangles count as unchanged.
     */
    private MeteringRectangle[] mMultiViewCropRoiRects;
    /**
     * Last object detection array. It is cleared to null by its setter so the next non-null result
     * is reported.
     */
    private MeteringRectangle[] mObjectDetectionResult;
    private ObjectDetectionInfoCallback mObjectDetectionInfoCallback;
    private DofMultiInfoCallback mDofMultiInfoCallback;
    private NightSceneInfoCallback mNightSceneInfoCallback;
    /**
     * Last text detection value. It is reset to null by setTextDetectionInfoCallback.
     */
    private Integer mTextDetectionInfo;
    private TextDetectionInfoCallback mTextDetectionInfoCallback;
    private DynamicShotCaptureDurationCallback mDynamicShotCaptureDurationCallback;
    private LensInfoCallback mLensInfoCallback;
    /**
     * Sensor name sent in motion photo VDIS info when no running physical ID is in the result, or
     * when the capability has no name for that ID.
     */
    private static final String UNKNOWN_SENSOR_NAME = "UNKNOWN";
    private MotionPhotoVdisInfoCallback mMotionPhotoVdisInfoCallback;
    private HyperlapseInfoCallback mHyperlapseInfoCallback;
    /**
     * Sun detection cache. Both fields start at Integer.MIN_VALUE, so the first reading, even the
     * all-zero default, counts as a change. No setter resets them.
     */
    private int mLightSource = Integer.MIN_VALUE;
    private int mConfidenceScore = Integer.MIN_VALUE;
    private NaturalBlurInfoCallback mNaturalBlurInfoCallback;
    /**
     * Starts at the default of -10, which turns injection off. setInjectedDSC replaces both
     * values, and sendDynamicShotInfoCallback applies each one only when it is zero or above.
     */
    private int mInjectedDsCondition = -10;
    private int mInjectedDsExtraInfo = -10;



    /**
     * Formatting helpers for CLog.lazyV suppliers. Arrays.deepToString also prints nested arrays
     * and null elements, and returns "null" for a null array argument.
     */
    public static String petInfoToString(PetInfo petInfo) {
        return Arrays.deepToString(petInfo.getPetDetectionInfo());
    }

    public static String rectanglesToString(MeteringRectangle[] rectangles) {
        return Arrays.deepToString(rectangles);
    }

    public static String qrCodeDataToString(String[] qrCodeData) {
        return Arrays.deepToString(qrCodeData);
    }

    public static String pointsToString(Point[] points) {
        return Arrays.deepToString(points);
    }

    public static String facesToString(Face[] faces) {
        return Arrays.deepToString(faces);
    }

    /**
     * Passed as a method reference in setPanoramaEventCallback. It drops callbacks that the old
     * panorama forwarder has already queued before a replacement is installed.
     */
    public static void cancelPanoramaForwarder(PanoramaEventCallbackForwarder forwarder) {
        forwarder.cancelForwardedCallbacksWithToken();
    }

    /**
     * The getters return the stored forwarder, not the raw listener handed to the setter, or null
     * if the setter has not run.
     */
    public AgifEventCallback getAgifEventCallback() {
        return this.mAgifEventCallback;
    }

    public CompositionGuideEventCallback getCompositionGuideEventCallback() {
        return this.mCompositionGuideEventCallback;
    }

    /**
     * Returns the live cache object, not a copy. A caller sees later updates made by
     * sendDynamicShotInfoCallback, and any change the caller makes affects the next change test.
     */
    public DynamicShotInfo getDynamicShotInfo() {
        return this.mDynamicShotInfo;
    }

    /**
     * The handler created in the constructor. Setters fall back to it when given no handler of
     * their own.
     */
    public Handler getEventHandler() {
        return this.mEventHandler;
    }

    public FRTrackingEventCallback getFRTrackingEventCallback() {
        return this.mFRTrackingEventCallback;
    }

    public FaceAlignmentEventCallback getFaceAlignmentEventCallback() {
        return this.mFaceAlignmentEventCallback;
    }

    public FaceRecognitionEventCallback getFaceRecognitionEventCallback() {
        return this.mFaceRecognitionEventCallback;
    }

    public FaceLandmarkEventCallback getFaceLandmarkEventCallback() {
        return this.mFaceLandmarkEventCallback;
    }

    public FacialAttributeEventCallback getFacialAttributeEventCallback() {
        return this.mFacialAttributeEventCallback;
    }

    public FoodEventCallback getFoodEventCallback() {
        return this.mFoodEventCallback;
    }

    public HumanTrackingEventCallback getHumanTrackingEventCallback() {
        return this.mHumanTrackingEventCallback;
    }

    public MotionPhotoVdisInfoCallback getMotionPhotoVdisInfoCallback() {
        return this.mMotionPhotoVdisInfoCallback;
    }

    public PalmDetectionEventCallback getPalmDetectionEventCallback() {
        return this.mPalmDetectionEventCallback;
    }

    public PanoramaEventCallback getPanoramaEventCallback() {
        return this.mPanoramaEventCallback;
    }

    public PetDetectionInfoCallback getPetDetectionInfoCallbackCallback() {
        return this.mPetDetectionInfoCallback;
    }

    public PostProcessorStatusCallback getPostProcessorStatusCallback() {
        return this.mPostProcessorStatusCallback;
    }

    public PreviewSnapShotCallback getPreviewSnapShotCallback() {
        return this.mPreviewSnapShotCallback;
    }

    public PreviewStateCallback getPreviewStateCallback() {
        return this.mPreviewStateCallback;
    }

    public QRCodeDetectionEventCallback getQRCodeDetectionEventCallback() {
        return this.mQRCodeDetectionEventCallback;
    }

    public STPictureCallback getSTPictureCallback() {
        return this.mSTPictureCallback;
    }

    public SceneDetectionEventCallback getSceneDetectionEventCallback() {
        return this.mSceneDetectionEventCallback;
    }

    public SingleBokehEventCallback getSingleBokehEventCallback() {
        return this.mSingleBokehEventCallback;
    }

    public SlowMotionEventDetectionEventCallback getSlowMotionEventDetectionEventCallback() {
        return this.mSlowMotionEventDetectionEventCallback;
    }

    public SmartScanEventCallback getSmartScanEventCallback() {
        return this.mSmartScanEventCallback;
    }

    public SwFaceDetectionEventCallback getSwFaceDetectionEventCallback() {
        return this.mSwFaceDetectionEventCallback;
    }

    public UnihalBeautyFaceDetectionCallback getUnihalBeautyFaceDetectionCallback() {
        return this.mUnihalBeautyFaceDetectionCallback;
    }

    public UnihalDocumentDetectionCallback getUnihalDocumentDetectionCallback() {
        return this.mUnihalDocumentDetectionCallback;
    }

    public UnihalQrCodeDetectionCallback getUnihalQrCodeDetectionCallback() {
        return this.mUnihalQrCodeDetectionCallback;
    }

    /**
     * Reports the action shot result array when its content changes. The device must advertise the
     * action shot feature. Otherwise the method returns before reading the result, and the cache
     * keeps its old value.
     */
    public void sendActionShotResultCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ActionShotResultCallback actionShotResultCallback = mActionShotResultCallback;
        if (actionShotResultCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureActionShotResultAvailable()) {
            return;
        }
        long[] actionShotResult = (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ACTION_SHOT_RESULT);
        // Comparison is by content, so a new array with the same numbers does not fire. The new
        // array reference replaces the cache only when content differs.
        if (!Arrays.equals(mActionShotResult, actionShotResult)) {
            mActionShotResult = actionShotResult;
            actionShotResultCallback.onActionShotResultChanged(timestamp, actionShotResult, camDevice);
        }
    }

    /**
     * Reads three adaptive lens keys, which may each be null. It notifies only when at least one
     * differs from the cache. The cache is updated before the listener is called, so a re-entrant
     * call made with the same result sees no change.
     */
    public void sendAdaptiveLensInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        AdaptiveLensModeInfoCallback adaptiveLensModeInfoCallback = mAdaptiveLensModeInfoCallback;
        if (adaptiveLensModeInfoCallback == null || camDevice == null) {
            return;
        }
        Integer adaptiveLensMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ADAPTIVE_LENS_MODE);
        Integer adaptiveLensCondition = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ADAPTIVE_LENS_CONDITION);
        Integer adaptiveLensModeState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ADAPTIVE_LENS_MODE_STATE);
        // Every key must match for an early return. For example, if only the lens condition
        // changes, the other two are rewritten with equal values and the callback fires once.
        if (Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensCondition(), adaptiveLensCondition) && Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensModeState(), adaptiveLensModeState) && Objects.equals(mAdaptiveLensModeInfo.getAdaptiveLensMode(), adaptiveLensMode)) {
            return;
        }
        mAdaptiveLensModeInfo.setAdaptiveLensCondition(adaptiveLensCondition);
        mAdaptiveLensModeInfo.setAdaptiveLensModeState(adaptiveLensModeState);
        mAdaptiveLensModeInfo.setAdaptiveLensMode(adaptiveLensMode);
        adaptiveLensModeInfoCallback.onAdaptiveLensModeInfoChanged(new AdaptiveLensModeInfoCallback.AdaptiveLensModeInfo(adaptiveLensCondition, adaptiveLensModeState, adaptiveLensMode), camDevice);
    }

    /**
     * Delivers AE mode, state, regions and the extra mode when any of them changes. This is the
     * only send method here that wraps its body in a try/catch. A thrown exception is logged
     * through CaptureStrings.logError and never reaches the caller.
     */
    public void sendAeInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        AeInfoCallback aeInfoCallback = mAeInfoCallback;
        if (aeInfoCallback == null || camDevice == null) {
            return;
        }
        Integer aeMode = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AE_MODE);
        Integer aeState = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AE_STATE);
        MeteringRectangle[] aeRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AE_REGIONS);
        // On devices without AE priority mode, the extra mode is always null, so it never
        // contributes a change there.
        Integer aePriorityMode = camDevice.getCamCapability().getSamsungFeatureAePriorityModeAvailable() ? (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_AE_EXTRA_MODE) : null;
        try {
            // deepEquals compares the region arrays element by element. This way a fresh but equal
            // MeteringRectangle[] from each frame does not count as a change.
            if (Objects.equals(mAeInfo.getAeMode(), aeMode) && Objects.equals(mAeInfo.getAeState(), aeState) && Objects.deepEquals(mAeInfo.getAeRegions(), aeRegions) && Objects.equals(mAeInfo.getAeExtraMode(), aePriorityMode)) {
                return;
            }
            mAeInfo.setAeMode(aeMode);
            mAeInfo.setAeState(aeState);
            mAeInfo.setAeRegions(aeRegions);
            mAeInfo.setAeExtraMode(aePriorityMode);
            aeInfoCallback.onAeInfoChanged(timestamp, new AeInfoCallback.AeInfo(aeMode, aeState, aeRegions, aePriorityMode), camDevice);
            CLog.v(TAG, "sendAeInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, this.mAeInfo, camDevice);
        } catch (Exception e) {
            CaptureStrings.logError("sendAeInfoCallback fail - ", e, TAG);
        }
    }

    /**
     * Delivers AF mode, state, trigger, extended info and regions when any of them changes.
     * Regions are compared with deepEquals, and the scalar values with Objects.equals.
     */
    public void sendAfInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        AfInfoCallback afInfoCallback = mAfInfoCallback;
        if (afInfoCallback == null || camDevice == null) {
            return;
        }
        Integer afMode = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_MODE);
        Integer afState = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_STATE);
        Integer afTrigger = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_TRIGGER);
        // Without the extended AF feature the value is fixed at Integer 0 instead of null. The
        // cache and the listener then see a constant 0 for that field.
        Integer afCheckInfo = camDevice.getCamCapability().getSamsungFeatureExtendedAfInfo().booleanValue() ? (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_EXTENDED_AF_INFO) : Integer.valueOf(0);
        MeteringRectangle[] afRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_REGIONS);
        if (Objects.equals(mAfInfo.getAfMode(), afMode) && Objects.equals(mAfInfo.getAfState(), afState) && Objects.equals(mAfInfo.getAfTrigger(), afTrigger) && Objects.equals(mAfInfo.getExtendedAfInfo(), afCheckInfo) && Objects.deepEquals(mAfInfo.getAfRegions(), afRegions)) {
            return;
        }
        mAfInfo.setAfMode(afMode);
        mAfInfo.setAfState(afState);
        mAfInfo.setAfTrigger(afTrigger);
        mAfInfo.setExtendedAfInfo(afCheckInfo);
        mAfInfo.setAfRegions(afRegions);
        afInfoCallback.onAfInfoChanged(timestamp, new AfInfoCallback.AfInfo(afMode, afState, afTrigger, afCheckInfo, afRegions), camDevice);
    }

    /**
     * Reports auto-framing tracking state, manual and auto regions, and the crop region, when the
     * device advertises auto framing and any of the four changed. A crop-only change also fires
     * here.
     */
    public void sendAutoFramingInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        AutoFramingInfoCallback autoFramingInfoCallback = mAutoFramingInfoCallback;
        if (autoFramingInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureAutoFramingAvailable()) {
            return;
        }
        Integer manualTrackingState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_STATE);
        MeteringRectangle[] manualRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS);
        MeteringRectangle[] autoRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_AUTO_FRAMING_TRACKING_REGIONS);
        // The vendor crop key is preferred. Optional.orElse falls back to the standard
        // SCALER_CROP_REGION, and the result is null if both are absent. The same two-step lookup
        // recurs in several methods below.
        Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
        if (Objects.equals(mAutoFramingInfo.getAutoFramingManualTrackingState(), manualTrackingState) && Objects.deepEquals(mAutoFramingInfo.getAutoFramingManualTrackingRegions(), manualRegions) && Objects.deepEquals(mAutoFramingInfo.getAutoFramingTrackingRegions(), autoRegions) && Objects.equals(mAutoFramingInfo.getCropRegion(), cropRegion)) {
            return;
        }
        mAutoFramingInfo.setAutoFramingManualTrackingState(manualTrackingState);
        mAutoFramingInfo.setAutoFramingManualTrackingRegions(manualRegions);
        mAutoFramingInfo.setAutoFramingTrackingRegions(autoRegions);
        mAutoFramingInfo.setCropRegion(cropRegion);
        autoFramingInfoCallback.onAutoFramingInfoChanged(timestamp, new AutoFramingInfoCallback.AutoFramingInfo(manualTrackingState, manualRegions, autoRegions, cropRegion), camDevice);
        CLog.v(TAG, "sendAutoFramingInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, this.mAutoFramingInfo, camDevice);
    }

    /**
     * Sends bokeh state and focused rects when any bokeh capability is on, or when the shooting
     * mode equals 25. It picks the V2 path with pet-aware rects when pet detection is available,
     * and the plain MeteringRectangle path otherwise.
     */
    public void sendBokehInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        BokehInfoCallback bokehInfoCallback = mBokehInfoCallback;
        if (bokehInfoCallback == null || camDevice == null) {
            return;
        }
        boolean isBokehEnabled = camDevice.getCamCapability().getSamsungFeatureBokehAvailable();
        boolean isVideoBokehEnabled = camDevice.getCamCapability().getSamsungFeatureVideoBokehAvailable();
        boolean isSpecialTypeEnabled = camDevice.getCamCapability().getSamsungFeatureBokehSpecialEffectAvailable();
        // Objects.equals against Integer 25 is false when the key is missing. A null shooting mode
        // therefore never opens this path by itself.
        boolean isBackupBokeh = Objects.equals(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SHOOTING_MODE), Integer.valueOf(25));
        if (isBokehEnabled || isVideoBokehEnabled || isSpecialTypeEnabled || isBackupBokeh) {
            Integer bokehState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BOKEH_STATE);
            Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
            if (camDevice.getCamCapability().getSamsungFeaturePetDetectionInfoAvailable()) {
                BokehFocusedRectWithPet[] focusRectsWithPet = MarshalUtils.unmarshalBokehFocusRectInfo(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BOKEH_FOCUSED_RECTS_WITH_PET));
                // Only state and rects decide a change. The crop region is stored but not
                // compared, so a frame where only the crop moves sends nothing.
                if (Objects.equals(mBokehInfo_V2.getBokehState(), bokehState) && Arrays.equals(mBokehInfo_V2.getBokehFocusedRectsWithPet(), focusRectsWithPet)) {
                    return;
                }
                mBokehInfo_V2.setBokehState(bokehState);
                mBokehInfo_V2.setBokehFocusedRectsWithPet(focusRectsWithPet);
                mBokehInfo_V2.setBokehCropRegion(cropRegion);
                bokehInfoCallback.onBokehInfoV2Changed(timestamp, new BokehInfoCallback.BokehInfo_V2(bokehState, focusRectsWithPet, cropRegion), camDevice);
                return;
            }
            // Plain path: the rects come straight from CONTROL_BOKEH_FOCUSED_RECTS, and
            // Arrays.equals checks the cache. As in the V2 path, crop region is saved but does not
            // trigger a callback.
            MeteringRectangle[] focusRectsWithPet2 = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BOKEH_FOCUSED_RECTS);
            if (Objects.equals(mBokehInfo.getBokehState(), bokehState) && Arrays.equals(mBokehInfo.getBokehFocusedRects(), focusRectsWithPet2)) {
                return;
            }
            mBokehInfo.setBokehState(bokehState);
            mBokehInfo.setBokehFocusedRects(focusRectsWithPet2);
            mBokehInfo.setBokehCropRegion(cropRegion);
            bokehInfoCallback.onBokehInfoChanged(timestamp, new BokehInfoCallback.BokehInfo(bokehState, focusRectsWithPet2, cropRegion), camDevice);
        }
    }

    /**
     * No change test is made. Every result that carries non-null bokeh metadata bytes is
     * forwarded, and the log line records only the byte count.
     */
    public void sendBokehMetadataCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        BokehMetadataCallback bokehMetadataCallback = mBokehMetadataCallback;
        if (bokehMetadataCallback == null || camDevice == null) {
            return;
        }
        byte[] bokehMetadata = (byte[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BOKEH_METADATA);
        if (bokehMetadata != null) {
            bokehMetadataCallback.onBokehMetadata(timestamp, bokehMetadata, camDevice);
            CLog.v(TAG, "sendBokehMetadataCallback - TimeStamp(%d) bokehMetadataSize(%d) camDevice: %s", timestamp, Integer.valueOf(bokehMetadata.length), camDevice);
        }
    }

    /**
     * Unlike its neighbours, this method updates mBrightnessValue before checking for a listener.
     * The Optional then skips the call when no callback is set, so values seen while unregistered
     * still count as already delivered.
     */
    public void sendBrightnessValueCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        if (camDevice == null) {
            return;
        }
        Integer brightnessValue = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE);
        if (!Objects.equals(mBrightnessValue, brightnessValue)) {
            mBrightnessValue = brightnessValue;
            Optional.ofNullable(mBrightnessValueCallback).ifPresent(callback -> {
                callback.onBrightnessValueChanged(timestamp, brightnessValue, camDevice);
            });
        }
    }

    /**
     * Delivers the burst shot fps when it changes, including a change to null when the key
     * disappears. The change is logged at info level.
     */
    public void sendBurstShotFpsCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        BurstShotFpsCallback burstShotFpsCallback = mBurstShotFpsCallback;
        if (burstShotFpsCallback == null || camDevice == null) {
            return;
        }
        Integer currentFps = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_BURST_SHOT_FPS);
        if (!Objects.equals(this.mBurstShotFps, currentFps)) {
            this.mBurstShotFps = currentFps;
            burstShotFpsCallback.onBurstShotFpsChanged(timestamp, currentFps, camDevice);
            CLog.i(TAG, "sendBurstShotFpsCallback - TimeStamp(%d) BurstShotFps(%d) camDevice: %s", timestamp, currentFps, camDevice);
        }
    }

    /**
     * Forwards the raw debug bytes when their content differs from the last array, compared by
     * Arrays.equals. The bytes are passed through without parsing.
     */
    public void sendCameraRunningDebugInfo(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        CameraRunningDebugInfoCallback cameraRunningDebugInfoCallback = mCameraRunningDebugInfoCallback;
        if (cameraRunningDebugInfoCallback == null || camDevice == null) {
            return;
        }
        byte[] cameraRunningDebugInfo = (byte[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_CAMERA_RUNNING_DEBUG_INFO);
        if (!Arrays.equals(mCameraRunningDebugInfo, cameraRunningDebugInfo)) {
            this.mCameraRunningDebugInfo = cameraRunningDebugInfo;
            cameraRunningDebugInfoCallback.onCameraRunningDebugInfoChanged(timestamp, cameraRunningDebugInfo, camDevice);
        }
    }

    /**
     * Reports color temperature changes and caches the boxed value. It is reset to null by
     * setColorTemperatureCallback.
     */
    public void sendColorTemperatureCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ColorTemperatureCallback colorTemperatureCallback = mColorTemperatureCallback;
        if (colorTemperatureCallback == null || camDevice == null) {
            return;
        }
        Integer colorTemperature = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE);
        if (!Objects.equals(this.mColorTemperature, colorTemperature)) {
            this.mColorTemperature = colorTemperature;
            colorTemperatureCallback.onColorTemperatureChanged(timestamp, colorTemperature, camDevice);
        }
    }

    /**
     * Needs a float array of at least three values from the composition guide result, read as x
     * move, y move and angle, plus a status value. Shorter or missing arrays return without
     * touching the cache. For example, {0.1, -0.2, 15.0} with status 1 gives moveX 0.1, moveY -0.2
     * and angle 15.0.
     */
    public void sendCompositionGuideInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        CompositionGuideInfoCallback compositionGuideInfoCallback = mCompositionGuideInfoCallback;
        if (compositionGuideInfoCallback == null || camDevice == null) {
            return;
        }
        float[] faceInfo = (float[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_COMPOSITION_GUIDE_RESULT);
        Integer status = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_COMPOSITION_GUIDE_STATUS);
        // The length check guards the three index reads below. Elements past index 2 are ignored.
        if (faceInfo == null || faceInfo.length < 3) {
            return;
        }
        Float compositionGuideResultX = Float.valueOf(faceInfo[0]);
        Float compositionGuideResultY = Float.valueOf(faceInfo[1]);
        Float compositionGuideResultAngle = Float.valueOf(faceInfo[2]);
        if (Objects.equals(mCompositionGuideInfo.getMoveX(), compositionGuideResultX) && Objects.equals(mCompositionGuideInfo.getMoveY(), compositionGuideResultY) && Objects.deepEquals(mCompositionGuideInfo.getAngle(), compositionGuideResultAngle) && Objects.equals(mCompositionGuideInfo.getStatus(), status)) {
            return;
        }
        mCompositionGuideInfo.setMoveX(compositionGuideResultX);
        mCompositionGuideInfo.setMoveY(compositionGuideResultY);
        mCompositionGuideInfo.setAngle(compositionGuideResultAngle);
        mCompositionGuideInfo.setStatus(status);
        // The listener gets a new CompositionGuideInfo, as the other info callbacks do. The cached
        // instance stays here for the next change test.
        compositionGuideInfoCallback.onCompositionGuideInfo(timestamp, new CompositionGuideInfo(compositionGuideResultX, compositionGuideResultY, compositionGuideResultAngle, status), camDevice);
        CLog.v(TAG, "sendCompositionGuideInfoCallback - TimeStamp(%d) compositionGuideInfo(%s) camDevice: %s", timestamp, mCompositionGuideInfo, camDevice);
    }

    /**
     * Reduces DEPTH_INFO to its first element and reports only when that value changes. For
     * example, {350, 90, 40} yields 350. An empty or missing array yields null, which is also
     * reported once when the previous value was not null.
     */
    public void sendDepthInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        DepthInfoCallback depthInfoCallback = mDepthInfoCallback;
        if (depthInfoCallback == null || camDevice == null) {
            return;
        }
        int[] depthInfo = (int[]) SemCaptureResult.get(partialResult, SemCaptureResult.DEPTH_INFO);
        Integer centerDepth = depthInfo != null && depthInfo.length > 0 ? Integer.valueOf(depthInfo[0]) : null;
        if (Objects.equals(mCenterDepth, centerDepth)) {
            return;
        }
        mCenterDepth = centerDepth;
        depthInfoCallback.onDepthInfoChanged(timestamp, centerDepth, camDevice);
    }

    /**
     * Needs the PAF control capability and a non-null algorithm info array.
     * DofMultiInfo.isDofMultiInfoCallbackRequired then decides from AF mode and that array. A DOF
     * data array must also be present. Nothing is cached, so each qualifying result reaches the
     * listener.
     */
    public void sendDofMultiInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        DofMultiInfoCallback dofMultiInfoCallback = mDofMultiInfoCallback;
        if (dofMultiInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungControlPafAvailable()) {
            return;
        }
        int[] storedAlgoInfo = (int[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_DOF_MULTI_INFO);
        if (storedAlgoInfo != null) {
            Integer afMode = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_MODE);
            if (DofMultiInfoCallback.DofMultiInfo.isDofMultiInfoCallbackRequired(afMode, storedAlgoInfo)) {
                int[] storedDofResults = (int[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_DOF_MULTI_DATA);
                if (storedDofResults != null) {
                    Integer afState = (Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_STATE);
                    DofMultiInfoCallback.DofMultiInfo dofMultiInfo = new DofMultiInfoCallback.DofMultiInfo(afState, storedAlgoInfo, storedDofResults);
                    dofMultiInfoCallback.onDofMultiInfoChanged(timestamp, dofMultiInfo, camDevice);
                }
            }
        }
    }

    /**
     * Reports the dynamic shot capture duration when it changes. A missing key counts as 0, so
     * after a setter reset the first result fires even with no key present.
     */
    public void sendDynamicShotCaptureDurationCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        DynamicShotCaptureDurationCallback dynamicShotCaptureDurationCallback = mDynamicShotCaptureDurationCallback;
        if (dynamicShotCaptureDurationCallback == null || camDevice == null) {
            return;
        }
        // Example: if no value is present, Optional yields 0. The cache then goes from
        // Integer.MIN_VALUE to 0 and one callback is sent. Later results without the key match 0
        // and are silent.
        Integer dsCaptureDuration = (Integer) Optional.ofNullable((Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_CAPTURE_DURATION)).orElse(0);
        if (!Objects.equals(this.mDsCaptureDuration, dsCaptureDuration)) {
            this.mDsCaptureDuration = dsCaptureDuration;
            dynamicShotCaptureDurationCallback.onDynamicShotCaptureDurationChanged(timestamp, dsCaptureDuration, camDevice);
            CLog.i(TAG, "sendDynamicShotCaptureDurationCallback - TimeStamp(%d) dynamicShotCaptureDuration(%d) camDevice: %s", timestamp, dsCaptureDuration, camDevice);
        }
    }

    /**
     * Caller-supplied condition, extra info and running physical ID are combined with the device
     * info read from the result. Injected debug values may override them first. A callback is sent
     * when any of the four differs from mDynamicShotInfo.
     */
    public void sendDynamicShotInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult, int setDynamicShotCondition, int setDynamicShotExtraInfo, String runningPhysicalId) {
        DynamicShotInfoCallback dynamicShotInfoCallback = mDynamicShotInfoCallback;
        if (dynamicShotInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
            return;
        }
        // Device info is 0 when the capability is off or the key is missing, so it can only look
        // changed on devices that report it.
        long dsDeviceInfo = camDevice.getCamCapability().getSamsungFeatureDynamicShotDeviceInfoAvailable() ? ((Long) Optional.ofNullable((Long) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_DEVICE_INFO)).orElse(0L)).longValue() : 0L;
        // Injected extra info is OR-ed in, not substituted. For example, a caller value of 0x1
        // with an injected 0x4 becomes 0x5. The injected condition on the next step replaces the
        // caller's value outright.
        if (mInjectedDsExtraInfo >= 0) {
            CLog.i(TAG, "Injecting dsExtraInfo value: 0x%x ", Integer.valueOf(mInjectedDsExtraInfo));
            setDynamicShotExtraInfo |= mInjectedDsExtraInfo;
        }
        if (mInjectedDsCondition >= 0) {
            CLog.i(TAG, "Injecting dsCondition value: 0x%x ", Integer.valueOf(mInjectedDsCondition));
            setDynamicShotCondition = mInjectedDsCondition;
        }
        // The change flag leaves out device info. A frame where only the device info differs still
        // sends the callback below, but skips the info-level log line.
        boolean isDsInfoChanged = ((mDynamicShotInfo.getDsCondition() != setDynamicShotCondition) || (mDynamicShotInfo.getDsExtraInfo() != setDynamicShotExtraInfo)) || !Objects.equals(mDynamicShotInfo.getRunningPhysicalId(), runningPhysicalId);
        if (isDsInfoChanged || mDynamicShotInfo.getDsDeviceInfo() != dsDeviceInfo) {
            // The processing mode is derived from the final condition and extra info, after any
            // injection. It is stored with them so cache and callback agree.
            int processMode = DynamicShotUtils.getDsProcessingMode(setDynamicShotCondition, setDynamicShotExtraInfo);
            mDynamicShotInfo.setProcessingMode(processMode);
            mDynamicShotInfo.setDsCondition(setDynamicShotCondition);
            mDynamicShotInfo.setDsExtraInfo(setDynamicShotExtraInfo);
            mDynamicShotInfo.setDsDeviceInfo(dsDeviceInfo);
            mDynamicShotInfo.setRunningPhysicalId(runningPhysicalId);
            dynamicShotInfoCallback.onDynamicShotInfoChanged(timestamp, new DynamicShotInfo(processMode, setDynamicShotCondition, setDynamicShotExtraInfo, dsDeviceInfo, runningPhysicalId), camDevice);
            if (isDsInfoChanged) {
                CLog.i(TAG, "sendDynamicShotInfoCallback - TimeStamp(%d) dynamicShotInfo(%s) camDevice: %s", timestamp, mDynamicShotInfo, camDevice);
            }
            // The logging message carries the live mDynamicShotInfo object rather than a copy. The
            // receiver therefore sees whatever the cache holds when the message is handled.
            if (mEnableCameraLogging) {
                PostProcessThread.sendLoggingMessage(1, 0, 0, mDynamicShotInfo);
            }
        }
    }

    /**
     * Reports EV compensation changes, including a change to null. It is logged at verbose level.
     */
    public void sendEvCompensationValueCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        EvCompensationValueCallback evCompensationValueCallback = mEvCompensationValueCallback;
        if (evCompensationValueCallback == null || camDevice == null) {
            return;
        }
        Integer currentEvValue = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE);
        if (!Objects.equals(this.mEvCompensationValue, currentEvValue)) {
            this.mEvCompensationValue = currentEvValue;
            evCompensationValueCallback.onEvCompensationValueChanged(timestamp, currentEvValue, camDevice);
            CLog.v(TAG, "sendEvCompensationValueCallback - TimeStamp(%d) evCompensationValue(%d) camDevice: %s", timestamp, currentEvValue, camDevice);
        }
    }

    /**
     * Requires the event finder capability and a non-null result byte array. There is no change
     * test, so each such result is forwarded with the mode tag, which may be null.
     */
    public void sendEventFinderResultCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        EventFinderResultCallback eventFinderResultCallback = mEventFinderResultCallback;
        if (eventFinderResultCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureEventFinderAvailable()) {
            return;
        }
        Integer tag = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_EVENT_FINDER_MODE);
        byte[] result = (byte[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_EVENT_FINDER_RESULT);
        if (result != null) {
            eventFinderResultCallback.onEventFinderResult(timestamp, tag, result, camDevice);
            CLog.v(TAG, "sendEventFinderResultCallback - TimeStamp(%d) eventFinderMode(%d) eventFinderResult(%s) camDevice: %s", timestamp, tag, StringUtils.deepToString(result), camDevice);
        }
    }

    /**
     * Exposure time comes from the standard SENSOR_EXPOSURE_TIME key. A callback is sent only when
     * the boxed Long differs from the cached one.
     */
    public void sendExposureTimeCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ExposureTimeCallback exposureTimeCallback = mExposureTimeCallback;
        if (exposureTimeCallback == null || camDevice == null) {
            return;
        }
        Long exposureTime = (Long)SemCaptureResult.get(partialResult, (CaptureResult.Key)CaptureResult.SENSOR_EXPOSURE_TIME);
        if (!Objects.equals(mExposureTime, exposureTime)) {
            mExposureTime = exposureTime;
            exposureTimeCallback.onExposureTimeChanged(timestamp, exposureTime, camDevice);
            CLog.v(TAG, "sendExposureTimeCallback - TimeStamp(%d) ExposureTime(%d) camDevice: %s", timestamp, exposureTime, camDevice);
        }
    }

    /**
     * Works only while the face detect mode is present and non-zero, and needs a crop region. A
     * missing crop is logged as an error and the frame is dropped. Faces are sent every frame in
     * which any are found, without comparing to earlier frames.
     */
    public void sendFaceDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        FaceDetectionInfoCallback faceDetectionInfoCallback = mFaceDetectionInfoCallback;
        if (faceDetectionInfoCallback == null || camDevice == null) {
            return;
        }
        Integer faceDetectMode = (Integer) SemCaptureResult.get(partialResult, CaptureResult.STATISTICS_FACE_DETECT_MODE);
        if (faceDetectMode != null && faceDetectMode.intValue() != 0) {
            Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
            if (cropRegion == null) {
                CLog.e(TAG, "sendFaceDetectionInfoCallback - CropRegion(null)");
                return;
            }
            Face[] faceInfo = (Face[]) SemCaptureResult.get(partialResult, CaptureResult.STATISTICS_FACES);
            // Arming the flag here lets the else branch send exactly one empty face list once
            // faces stop appearing. Later face-free frames are silent until faces return.
            if (faceInfo != null && faceInfo.length > 0) {
                this.mNeedNullFaceCb = true;
                faceDetectionInfoCallback.onFaceDetection(timestamp, new FaceDetectionInfoCallback.FaceDetectionInfo(faceInfo, cropRegion), camDevice);
                CLog.v(TAG, "sendFaceDetectionInfoCallback - TimeStamp(%d) Faces Length(%d) camDevice: %s", timestamp, Integer.valueOf(faceInfo.length), camDevice);
            } else if (this.mNeedNullFaceCb) {
                this.mNeedNullFaceCb = false;
                faceDetectionInfoCallback.onFaceDetection(timestamp, new FaceDetectionInfoCallback.FaceDetectionInfo(new Face[0], cropRegion), camDevice);
                CLog.v(TAG, "sendFaceDetectionInfoCallback - TimeStamp(%d) Faces Length(0) camDevice: %s", timestamp, camDevice);
            }
        }
    }

    /**
     * Requires the hand gesture capability. A non-empty result is always delivered, and arms a
     * single follow-up delivery for when the result turns null or empty. In that follow-up,
     * HandGestureInfo.unMarshal receives the null or empty array.
     */
    public void sendHandGestureDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        HandGestureDetectionInfoCallback handGestureDetectionInfoCallback = mHandGestureDetectionInfoCallback;
        if (handGestureDetectionInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureHandGestureAvailable()) {
            return;
        }
        Integer handGestureMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_HAND_GESTURE_MODE);
        int[] handGestureResult = (int[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_HAND_GESTURE_RESULT);
        if (handGestureResult != null && handGestureResult.length > 0) {
            handGestureDetectionInfoCallback.onHandGestureDetected(handGestureMode, HandGestureInfo.unMarshal(handGestureResult), camDevice);
            this.mNeedHgNotDetectedCb = true;
        } else if (this.mNeedHgNotDetectedCb) {
            handGestureDetectionInfoCallback.onHandGestureDetected(handGestureMode, HandGestureInfo.unMarshal(handGestureResult), camDevice);
            this.mNeedHgNotDetectedCb = false;
        }
        // This log runs on every call that passes the first guard, whether or not a callback was
        // sent.
        CLog.v(TAG, "sendHandGestureDetectionInfoCallback - TimeStamp(%d) handGestureMode(%d) handGestureResult(%s) camDevice: %s", timestamp, handGestureMode, Arrays.toString(handGestureResult), camDevice);
    }

    /**
     * Reports hyperlapse state and trigger together when either changes. setHyperlapseInfoCallback
     * does not reset this cache, so a newly set listener hears only of values that differ from the
     * last ones seen.
     */
    public void sendHyperlapseInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        HyperlapseInfoCallback hyperlapseInfoCallback = mHyperlapseInfoCallback;
        if (hyperlapseInfoCallback == null || camDevice == null) {
            return;
        }
        Integer state = (Integer)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_HYPERLAPSE_STATE);
        Integer trigger = (Integer)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_HYPERLAPSE_TRIGGER);
        if (!Objects.equals(mHyperlapseInfo.getHyperlapseState(), state) || !Objects.equals(mHyperlapseInfo.getHyperlapseTrigger(), trigger)) {
            mHyperlapseInfo.setHyperlapseState(state);
            mHyperlapseInfo.setHyperlapseTrigger(trigger);
            hyperlapseInfoCallback.onHyperlapseInfoChanged(timestamp, new HyperlapseInfoCallback.HyperlapseInfo(state, trigger), camDevice);
            CLog.i(TAG, "sendHyperlapseInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mHyperlapseInfo, camDevice);
        }
    }

    /**
     * Boolean cache: a change from TRUE to FALSE, or to null when the key is missing, is reported
     * like any other change.
     */
    public void sendLensDirtyDetectCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        LensDirtyDetectCallback lensDirtyDetectCallback = mLensDirtyDetectCallback;
        if (lensDirtyDetectCallback == null || camDevice == null) {
            return;
        }
        Boolean lensDirtyDetect = (Boolean)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_LENS_DIRTY_DETECT);
        if (!Objects.equals(mLensDirtyDetect, lensDirtyDetect)) {
            mLensDirtyDetect = lensDirtyDetect;
            lensDirtyDetectCallback.onLensDirtyDetectChanged(timestamp, lensDirtyDetect, camDevice);
            CLog.v(TAG, "sendLensDirtyDetectCallback - TimeStamp(%d) LensDirtyDetect(%b) camDevice: %s", timestamp, lensDirtyDetect, camDevice);
        }
    }

    /**
     * Combines three standard lens keys with the vendor current-position value and fires when any
     * of the four changes.
     */
    public void sendLensInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        LensInfoCallback lensInfoCallback = mLensInfoCallback;
        if (lensInfoCallback == null || camDevice == null) {
            return;
        }
        Integer lensState = (Integer)SemCaptureResult.get(partialResult, (CaptureResult.Key)CaptureResult.LENS_STATE);
        Float lensAperture = (Float)SemCaptureResult.get(partialResult, (CaptureResult.Key)CaptureResult.LENS_APERTURE);
        Float lensFocusDistance = (Float)SemCaptureResult.get(partialResult, (CaptureResult.Key)CaptureResult.LENS_FOCUS_DISTANCE);
        // A missing current-info array becomes an empty one. Index 3 is then read only when the
        // array has more than three elements. For example, {4, 0, 12, 250} gives position 250, and
        // {4, 0, 12} gives null.
        int[] lensInfoCurrent = (int[])Optional.ofNullable((int[])SemCaptureResult.get(partialResult, SemCaptureResult.LENS_INFO_CURRENT_INFO)).orElse(new int[0]);
        Integer lensCurrent = lensInfoCurrent.length > 3 ? Integer.valueOf(lensInfoCurrent[3]) : null;
        if (!Objects.equals(mLensInfo.getLensAperture(), lensAperture) || !Objects.equals(mLensInfo.getLensCurrentPosition(), lensCurrent) || !Objects.equals(mLensInfo.getLensFocusDistance(), lensFocusDistance) || !Objects.equals(mLensInfo.getLensState(), lensState)) {
            mLensInfo.setLensAperture(lensAperture);
            mLensInfo.setLensCurrentPosition(lensCurrent);
            mLensInfo.setLensFocusDistance(lensFocusDistance);
            mLensInfo.setLensState(lensState);
            lensInfoCallback.onLensInfoChanged(timestamp, new LensInfoCallback.LensInfo(lensAperture, lensCurrent, lensFocusDistance, lensState), camDevice);
            CLog.v(TAG, "sendLensInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mLensInfo, camDevice);
        }
    }

    /**
     * Requires the lens suggestion capability. The listener receives only the suggestion and the
     * device, with no timestamp, although the log line records one.
     */
    public void sendLensSuggestionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        LensSuggestionCallback lensSuggestionCallback = mLensSuggestionCallback;
        if (lensSuggestionCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureLensSuggestionAvailable()) {
            return;
        }
        Integer lensSuggestion = (Integer)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_LENS_SUGGESTION);
        if (!Objects.equals(mLensSuggestion, lensSuggestion)) {
            mLensSuggestion = lensSuggestion;
            lensSuggestionCallback.onLensSuggestionChanged(lensSuggestion, camDevice);
            CLog.i(TAG, "sendLensSuggestionCallback - TimeStamp(%d) LensSuggestion(%d) camDevice: %s", timestamp, lensSuggestion, camDevice);
        }
    }

    /**
     * Light condition is logged in hex (0x%X) on each change, and the raw Integer is passed on
     * unchanged.
     */
    public void sendLightConditionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        LightConditionCallback lightConditionCallback = mLightConditionCallback;
        if (lightConditionCallback == null || camDevice == null) {
            return;
        }
        Integer condition = (Integer)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_LIGHT_CONDITION);
        if (!Objects.equals(mLightCondition, condition)) {
            mLightCondition = condition;
            lightConditionCallback.onLightConditionChanged(timestamp, condition, camDevice);
            CLog.i(TAG, "sendLightConditionCallback - TimeStamp(%d) LightCondition(0x%X) camDevice: %s", timestamp, condition, camDevice);
        }
    }

    /**
     * Gated on the live HDR control capability. Without it the cache is left alone and nothing is
     * sent.
     */
    public void sendLiveHdrStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        LiveHdrStateCallback liveHdrStateCallback = mLiveHdrStateCallback;
        if (liveHdrStateCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungControlLiveHdrAvailable()) {
            return;
        }
        Integer state = (Integer)SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_LIVE_HDR_STATE);
        if (!Objects.equals(mLiveHdrState, state)) {
            mLiveHdrState = state;
            liveHdrStateCallback.onLiveHdrStateChanged(timestamp, state, camDevice);
            CLog.v(TAG, "sendLiveHdrStateCallback - TimeStamp(%d) HdrState(%d) camDevice: %s", timestamp, state, camDevice);
        }
    }

    /**
     * Builds a MotionPhotoVdisInfo from sensor timing, zoom, camera type, sensor name, fps range
     * and gyro and OIS arrays for every result. There is no change test. SENSOR_TIMESTAMP is
     * required: Objects.requireNonNull throws NullPointerException when it is missing.
     */
    public void sendMotionPhotoVdisInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        MotionPhotoVdisInfoCallback motionPhotoVdisInfoCallback = mMotionPhotoVdisInfoCallback;
        if (motionPhotoVdisInfoCallback == null || camDevice == null) {
            return;
        }
        long timeStamp = ((Long) Objects.requireNonNull((Long) SemCaptureResult.get(partialResult, CaptureResult.SENSOR_TIMESTAMP))).longValue();
        // Absent skew, frame duration and exposure time default to 0. Zoom ratio defaults to 1.0
        // and camera type to 0. The fps range and the two statistics arrays are passed through and
        // may be null.
        long rollingShutterSkew = ((Long) Optional.ofNullable((Long) SemCaptureResult.get(partialResult, CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW)).orElse(0L)).longValue();
        long frameDuration = ((Long) Optional.ofNullable((Long) SemCaptureResult.get(partialResult, CaptureResult.SENSOR_FRAME_DURATION)).orElse(0L)).longValue();
        long exposureTime = ((Long) Optional.ofNullable((Long) SemCaptureResult.get(partialResult, CaptureResult.SENSOR_EXPOSURE_TIME)).orElse(0L)).longValue();
        Float zoomRatio = (Float) Optional.ofNullable((Float) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(Float.valueOf(1.0f));
        int cameraType = ((Integer) Optional.ofNullable((Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(0)).intValue();
        String runningPhysicalId = (String) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        // The sensor name is looked up by the running physical ID. When the ID is missing, or the
        // capability returns null for it, the name falls back to UNKNOWN_SENSOR_NAME.
        String sensorName = runningPhysicalId != null ? (String) Optional.ofNullable(camDevice.getCamCapability().getSamsungSensorInfoSensorName(runningPhysicalId)).orElse(UNKNOWN_SENSOR_NAME) : UNKNOWN_SENSOR_NAME;
        Range<Integer> aeTargetFpsRange = (Range) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AE_TARGET_FPS_RANGE);
        long[] gyroHistoryInfo = (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.STATISTICS_GYRO_HISTORY_INFO);
        long[] oisHallInfo = (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.STATISTICS_OIS_HALL_INFO);
        motionPhotoVdisInfoCallback.onMotionPhotoVdisInfo(timestamp, new MotionPhotoVdisInfo.Builder().setTimeStamp(timeStamp).setRollingShutterSkew(rollingShutterSkew).setFrameDuration(frameDuration).setExposureTime(exposureTime).setZoomRatio(zoomRatio).setCameraType(cameraType).setSensorName(sensorName).setAeTargetFpsRange(aeTargetFpsRange).setStatisticsGyroHistoryInfo(gyroHistoryInfo).setStatisticsOisHallInfo(oisHallInfo).build(), camDevice);
    }

    /**
     * Reports the multi-view crop ROI rectangles when the array content changes. A change to null
     * is reported as well, wrapped in a new MultiViewInfo.
     */
    public void sendMultiViewInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        MultiViewInfoCallback multiViewInfoCallback = mMultiViewInfoCallback;
        if (multiViewInfoCallback == null || camDevice == null) {
            return;
        }
        MeteringRectangle[] multiViewCropRoiRects = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_MULTIVIEW_CROP_ROI);
        if (!Arrays.equals(this.mMultiViewCropRoiRects, multiViewCropRoiRects)) {
            this.mMultiViewCropRoiRects = multiViewCropRoiRects;
            multiViewInfoCallback.onMultiViewInfoChanged(timestamp, new MultiViewInfoCallback.MultiViewInfo(multiViewCropRoiRects), camDevice);
            CLog.i(TAG, "sendMultiViewInfoCallback - TimeStamp(%d) multiViewCropRoiRects(%s) camDevice: %s", timestamp, Arrays.deepToString(multiViewCropRoiRects), camDevice);
        }
    }

    /**
     * Requires the natural blur capability. It fires when manual regions, tracking regions,
     * tracking state or crop region differs from the cache. Region arrays are compared deeply, so
     * equal contents in a new array do not fire.
     */
    public void sendNaturalBlurInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        NaturalBlurInfoCallback naturalBlurInfoCallback = mNaturalBlurInfoCallback;
        if (naturalBlurInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureNaturalBlurAvailable()) {
            return;
        }
        MeteringRectangle[] naturalBlurManualTrackingRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS);
        MeteringRectangle[] naturalBlurTrackingRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_NATURAL_BLUR_TRACKING_REGIONS);
        Integer naturalBlurTrackingState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_NATURAL_BLUR_TRACKING_STATE);
        Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
        if (Objects.deepEquals(mNaturalBlurInfo.getNaturalBlurManualTrackingRegions(), naturalBlurManualTrackingRegions) && Objects.deepEquals(mNaturalBlurInfo.getNaturalBlurTrackingRegions(), naturalBlurTrackingRegions) && Objects.equals(mNaturalBlurInfo.getNaturalBlurTrackingState(), naturalBlurTrackingState) && Objects.equals(mNaturalBlurInfo.getCropRegion(), cropRegion)) {
            return;
        }
        mNaturalBlurInfo.setNaturalBlurManualTrackingRegions(naturalBlurManualTrackingRegions);
        mNaturalBlurInfo.setNaturalBlurTrackingRegions(naturalBlurTrackingRegions);
        mNaturalBlurInfo.setNaturalBlurTrackingState(naturalBlurTrackingState);
        mNaturalBlurInfo.setCropRegion(cropRegion);
        naturalBlurInfoCallback.onNaturalBlurInfoChanged(timestamp, new NaturalBlurInfoCallback.NaturalBlurInfo(naturalBlurManualTrackingRegions, naturalBlurTrackingRegions, naturalBlurTrackingState, cropRegion), camDevice);
        CLog.v(TAG, "sendNaturalBlurInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, this.mNaturalBlurInfo, camDevice);
    }

    /**
     * Reports night mode suggestion and night icon state together when either differs. It is
     * logged at info level with the cache's own toString.
     */
    public void sendNightSceneInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        NightSceneInfoCallback nightSceneInfoCallback = mNightSceneInfoCallback;
        if (nightSceneInfoCallback == null || camDevice == null) {
            return;
        }
        Integer nightModeSuggestion = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_NIGHT_MODE_SUGGESTION);
        Integer nightIconState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_NIGHT_ICON_STATE);
        if (Objects.equals(mNightSceneInfo.getNightModeSuggestion(), nightModeSuggestion) && Objects.equals(mNightSceneInfo.getNightIconState(), nightIconState)) {
            return;
        }
        mNightSceneInfo.setNightModeSuggestion(nightModeSuggestion);
        mNightSceneInfo.setNightIconState(nightIconState);
        nightSceneInfoCallback.onNightSceneInfoChanged(timestamp, new NightSceneInfoCallback.NightSceneInfo(nightModeSuggestion, nightIconState), camDevice);
        CLog.i(TAG, "sendNightSceneInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, mNightSceneInfo, camDevice);
    }

    /**
     * Requires the object detector capability. It fires when the detection array content changes.
     * The crop region is looked up only when firing, and is not part of the change test. The
     * listener receives no timestamp.
     */
    public void sendObjectDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ObjectDetectionInfoCallback objectDetectionInfoCallback = mObjectDetectionInfoCallback;
        if (objectDetectionInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureObjectDetectorAvailable()) {
            return;
        }
        MeteringRectangle[] objectDetectionResult = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_OBJECT_DETECTION_RESULT);
        if (!Arrays.equals(objectDetectionResult, this.mObjectDetectionResult)) {
            this.mObjectDetectionResult = objectDetectionResult;
            objectDetectionInfoCallback.onObjectDetectionInfoChanged(objectDetectionResult, (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION)), camDevice);
            CLog.v(TAG, "sendObjectDetectionInfoCallback - TimeStamp(%d) %s, camDevice: %s", timestamp, Arrays.toString(objectDetectionResult), camDevice);
        }
    }

    /**
     * Acts only when the AF mode equals 101 or 102, and sends AF state, AF regions, tracking
     * regions, tracking state and crop on every such frame with no caching. Any other AF mode, or
     * a missing one, sends nothing.
     */
    public void sendObjectTrackingInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ObjectTrackingInfoCallback objectTrackingInfoCallback = mObjectTrackingInfoCallback;
        if (objectTrackingInfoCallback == null || camDevice == null) {
            return;
        }
        if (Objects.equals(SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_MODE), Integer.valueOf(101)) || Objects.equals(SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_MODE), Integer.valueOf(102))) {
            Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
            ObjectTrackingInfoCallback.ObjectTrackingInfo objectTrackingInfo = new ObjectTrackingInfoCallback.ObjectTrackingInfo((Integer) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_STATE), (MeteringRectangle[]) SemCaptureResult.get(partialResult, CaptureResult.CONTROL_AF_REGIONS), (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_OBJECT_TRACKING_REGIONS), (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_OBJECT_TRACKING_STATE), cropRegion);
            objectTrackingInfoCallback.onObjectTrackingInfoChanged(timestamp, objectTrackingInfo, camDevice);
        }
    }

    /**
     * Requires pet detection and a crop region. When PetInfo unmarshals to a non-empty list, the
     * pets are sent on every such frame. A single empty list follows once they vanish, under the
     * same one-shot rule as faces.
     */
    public void sendPetDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        PetDetectionInfoCallback petDetectionInfoCallback = mPetDetectionInfoCallback;
        if (petDetectionInfoCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeaturePetDetectionInfoAvailable()) {
            return;
        }
        Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
        if (cropRegion == null) {
            CLog.e(TAG, "sendPetDetectionCallback - CropRegion(null)");
            return;
        }
        PetInfo petInfo = MarshalUtils.unmarshalPetDetectionInfo(SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_PET_DETECTION_INFO));
        // A null PetInfo and an empty pet list both go to the else branch, so both can trigger the
        // single empty callback.
        if (petInfo != null && petInfo.getPetDetectionInfo().length > 0) {
            this.mNeedPetDetectionInfoNullCb = true;
            petDetectionInfoCallback.onPetDetectionInfoChanged(new PetDetectionInfoCallback.PetDetectionTotalInfo(petInfo.getPetDetectionInfo(), cropRegion), camDevice);
            // the string is only built when verbose logging is on
            CLog.lazyV(TAG, "sendPetDetectionInfoCallback - Timestamp(%d), petDetectionInfo(%s), CamDevice: %s", timestamp, (Supplier<String>) () -> petInfoToString(petInfo), camDevice);
        } else if (this.mNeedPetDetectionInfoNullCb) {
            this.mNeedPetDetectionInfoNullCb = false;
            petDetectionInfoCallback.onPetDetectionInfoChanged(new PetDetectionInfoCallback.PetDetectionTotalInfo(new PetDetectionInfo[0], cropRegion), camDevice);
            CLog.v(TAG, "sendPetDetectionInfoCallback - Timestamp(%d), petDetectionInfo([]), CamDevice: %s", timestamp, camDevice);
        }
    }

    /**
     * Requires the rapid moment score capability. Any non-null score array is forwarded each time,
     * without comparison.
     */
    public void sendRapidMomentScoreCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        RapidMomentScoreCallback rapidMomentScoreCallback = mRapidMomentScoreCallback;
        if (rapidMomentScoreCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureRapidMomentScore()) {
            return;
        }
        long[] rapidMomentScore = (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_RAPID_MOMENT_SCORE);
        if (rapidMomentScore != null) {
            rapidMomentScoreCallback.onRapidMomentScore(timestamp, rapidMomentScore, camDevice);
            CLog.v(TAG, "sendRapidMomentScoreCallback - TimeStamp(%d) rapidMomentScore(%s) camDevice: %s", timestamp, StringUtils.deepToString(rapidMomentScore), camDevice);
        }
    }

    /**
     * Reports only while the motion speed mode equals 10 or 98. Any other mode, including null,
     * returns without updating the cache. Within those modes, the callback fires when the mode or
     * the suggested mode changes.
     */
    public void sendRecordingMotionSpeedModeInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        RecordingMotionSpeedModeInfoCallback recordingMotionSpeedModeInfoCallback = mRecordingMotionSpeedModeInfoCallback;
        if (recordingMotionSpeedModeInfoCallback == null || camDevice == null) {
            return;
        }
        Integer motionSpeedMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_RECORDING_MOTION_SPEED_MODE);
        // Example: mode 10 continues, and mode 11 or a missing key returns here, which leaves the
        // last reported pair in the cache.
        if (!Objects.equals(Integer.valueOf(10), motionSpeedMode) && !Objects.equals(Integer.valueOf(98), motionSpeedMode)) {
            return;
        }
        Integer suggestedMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_RECORDING_SUGGESTED_MOTION_SPEED_MODE);
        if (Objects.equals(mRecordingMotionSpeedModeInfo.getRecordingMotionSpeedMode(), motionSpeedMode) && Objects.equals(mRecordingMotionSpeedModeInfo.getRecordingSuggestedMotionSpeedMode(), suggestedMode)) {
            return;
        }
        mRecordingMotionSpeedModeInfo.setRecordingMotionSpeedMode(motionSpeedMode);
        mRecordingMotionSpeedModeInfo.setRecordingSuggestedMotionSpeedMode(suggestedMode);
        recordingMotionSpeedModeInfoCallback.onRecordingMotionSpeedModeInfoChanged(timestamp, new RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo(motionSpeedMode, suggestedMode), camDevice);
        CLog.v(TAG, "sendRecordingMotionSpeedModeInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mRecordingMotionSpeedModeInfo, camDevice);
    }

    /**
     * The physical ID arrives as a parameter rather than from a result. A null ID is ignored, and
     * any non-null ID is forwarded without checking whether it changed.
     */
    public void sendRunningPhysicalIdCallback(CamDevice camDevice, Long timestamp, String runningPhysicalId) {
        RunningPhysicalIdCallback runningPhysicalIdCallback = mRunningPhysicalIdCallback;
        if (runningPhysicalIdCallback == null || camDevice == null || runningPhysicalId == null) {
            return;
        }
        runningPhysicalIdCallback.onRunningPhysicalIdChanged(timestamp, runningPhysicalId, camDevice);
        CLog.i(TAG, "sendRunningPhysicalIdCallback - TimeStamp(%d) runningPhysicalId(%s) camDevice: %s", timestamp, runningPhysicalId, camDevice);
    }

    /**
     * Fires when the scene detection array content changes. A non-null array sends its element at
     * index 1, narrowed from long to int, together with the full array. A change to null sends 0
     * and null.
     */
    public void sendSceneDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        SceneDetectionInfoCallback sceneDetectionInfoCallback = mSceneDetectionInfoCallback;
        if (sceneDetectionInfoCallback == null || camDevice == null) {
            return;
        }
        long[] sceneDetectionInfo = (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO);
        if (!Arrays.equals(mSceneDetectionInfo, sceneDetectionInfo)) {
            mSceneDetectionInfo = sceneDetectionInfo;
            if (sceneDetectionInfo != null) {
                sceneDetectionInfoCallback.onSceneDetectionInfo(timestamp, (int) sceneDetectionInfo[1], sceneDetectionInfo, camDevice);
            } else {
                sceneDetectionInfoCallback.onSceneDetectionInfo(timestamp, 0, null, camDevice);
            }
            CLog.i(TAG, "sendSceneDetectionInfoCallback - TimeStamp(%d) SceneDetectionInfo(%s) camDevice: %s", timestamp, StringUtils.deepToString(sceneDetectionInfo), camDevice);
        }
    }

    /**
     * Sensor sensitivity comes from the standard SENSOR_SENSITIVITY key, and changes are sent with
     * the result timestamp.
     */
    public void sendSensorSensitivityCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        SensorSensitivityCallback sensorSensitivityCallback = mSensorSensitivityCallback;
        if (sensorSensitivityCallback == null || camDevice == null) {
            return;
        }
        Integer sensitivityValue = (Integer) SemCaptureResult.get(partialResult, CaptureResult.SENSOR_SENSITIVITY);
        if (!Objects.equals(this.mSensorSensitivity, sensitivityValue)) {
            this.mSensorSensitivity = sensitivityValue;
            sensorSensitivityCallback.onSensorSensitivityChanged(timestamp, sensitivityValue, camDevice);
            CLog.v(TAG, "sendSensorSensitivityCallback - TimeStamp(%d) SensorSensitivity(%d) camDevice: %s", timestamp, sensitivityValue, camDevice);
        }
    }

    /**
     * Requires the super night shot capability. A change of progress is cached and logged even
     * when the new value is null, but the listener is called only for non-null progress. The frame
     * number is read only for the log.
     */
    public void sendStillCaptureProgressCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        StillCaptureProgressCallback stillCaptureProgressCallback = mStillCaptureProgressCallback;
        if (stillCaptureProgressCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureSuperNightShotAvailable()) {
            return;
        }
        Integer progress = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_STILL_CAPTURE_PROGRESS);
        Long frameNumber = partialResult.getFrameNumber();
        if (!Objects.equals(this.mStillCaptureProgress, progress)) {
            this.mStillCaptureProgress = progress;
            if (progress != null) {
                stillCaptureProgressCallback.onStillCaptureProgressChanged(timestamp, progress, camDevice);
            }
            CLog.i(TAG, "sendStillCaptureProgressCallback - TimeStamp(%d) StillCaptureProgress(%d) FrameNumber(%d) camDevice: %s", timestamp, progress, frameNumber, camDevice);
        }
    }

    /**
     * Debug-only path with no listener. It runs only when mEnableCameraLogging was set at
     * construction and the device supports sun detection. On a change, it posts a logging message
     * to PostProcessThread.
     */
    public void sendSunDetectionInfo(CamDevice camDevice, CaptureResult partialResult) {
        if (!mEnableCameraLogging) {
            return;
        }
        if (camDevice == null || !camDevice.getCamCapability().getSamsungFeatureSunDetectionAvailable()) {
            return;
        }
        // When the key is absent, a six-zero default keeps the two index reads below in bounds.
        // Only elements 0 and 1 are used.
        int[] sunDetectionInfo = (int[]) Optional.ofNullable((int[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SUN_DETECTION_INFO)).orElse(new int[]{0, 0, 0, 0, 0, 0});
        int lightSource = sunDetectionInfo[0];
        int confidenceScore = sunDetectionInfo[1];
        if (mLightSource != lightSource || mConfidenceScore != confidenceScore) {
            mLightSource = lightSource;
            mConfidenceScore = confidenceScore;
            // LightSource.valueOf maps the raw int to the enum. Its name, with the confidence
            // score, goes into logging message 5.
            LightSource lightSourceEnum = LightSource.valueOf(lightSource);
            CLog.i(TAG, "sendSunDetectionInfo - lightSource: %s, confidenceScore = %d", lightSourceEnum, Integer.valueOf(confidenceScore));
            PostProcessThread.sendLoggingMessage(5, confidenceScore, 0, lightSourceEnum.name());
        }
    }

    /**
     * Needs FRC or super slow motion capability. It reads mode, state, trigger and, when the
     * device lists HAL FRC fps values, the HAL FRC results array. A callback fires when any of
     * them differs from the cache.
     */
    public void sendSuperSlowMotionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        SuperSlowMotionInfoCallback superSlowMotionInfoCallback = mSuperSlowMotionInfoCallback;
        if (superSlowMotionInfoCallback == null || camDevice == null) {
            return;
        }
        boolean isFrcSupported = camDevice.getCamCapability().getSamsungFeatureFrcSsmAvailable();
        boolean isSuperSlowMotionSupported = camDevice.getCamCapability().getSamsungFeatureSuperSlowMotionAvailable();
        if (isFrcSupported || isSuperSlowMotionSupported) {
            Integer mode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_MODE);
            Integer state = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_STATE);
            Integer trigger = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_TRIGGER);
            // With an empty fps list the results are forced to null. Arrays.equals then always
            // matches null to null for that field.
            long[] halFrcResults = camDevice.getCamCapability().getSamsungControlAvailableHalFrcFps().length > 0 ? (long[]) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_HAL_FRC_RESULTS) : null;
            if (Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionMode(), mode) && Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionState(), state) && Objects.equals(mSuperSlowMotionInfo.getSuperSlowMotionTrigger(), trigger) && Arrays.equals(mSuperSlowMotionInfo.getSuperSlowMotionHalFrcResults(), halFrcResults)) {
                return;
            }
            mSuperSlowMotionInfo.setSuperSlowMotionMode(mode);
            mSuperSlowMotionInfo.setSuperSlowMotionState(state);
            mSuperSlowMotionInfo.setSuperSlowMotionTrigger(trigger);
            mSuperSlowMotionInfo.setSuperSlowMotionHalFrcResults(halFrcResults);
            superSlowMotionInfoCallback.onSuperSlowMotionInfoChanged(timestamp, new SuperSlowMotionInfoCallback.SuperSlowMotionInfo(mode, state, trigger, halFrcResults), camDevice);
            CLog.v(TAG, "sendSuperSlowMotionInfoCallback - TimeStamp(%d) %s camDevice: %s", timestamp, mSuperSlowMotionInfo, camDevice);
        }
    }

    /**
     * Reports the text detection value when it changes. It is logged at info level.
     */
    public void sendTextDetectionInfoCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        TextDetectionInfoCallback textDetectionInfoCallback = mTextDetectionInfoCallback;
        if (textDetectionInfoCallback == null || camDevice == null) {
            return;
        }
        Integer textDetectionInfo = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_TEXT_DETECTION_INFO);
        if (!Objects.equals(mTextDetectionInfo, textDetectionInfo)) {
            mTextDetectionInfo = textDetectionInfo;
            textDetectionInfoCallback.onTextDetectionInfo(timestamp, textDetectionInfo, camDevice);
            CLog.i(TAG, "sendTextDetectionInfoCallback - TimeStamp(%d) textDetectionInfo(%d) camDevice: %s", timestamp, textDetectionInfo, camDevice);
        }
    }

    /**
     * Touch AE state changes are sent with the timestamp and logged at verbose level.
     */
    public void sendTouchAeStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        TouchAeStateCallback touchAeStateCallback = mTouchAeStateCallback;
        if (touchAeStateCallback == null || camDevice == null) {
            return;
        }
        Integer touchAeState = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_TOUCH_AE_STATE);
        if (!Objects.equals(mTouchAeState, touchAeState)) {
            mTouchAeState = touchAeState;
            touchAeStateCallback.onTouchAeStateChanged(timestamp, touchAeState, camDevice);
            CLog.v(TAG, "sendTouchAeStateCallback - TimeStamp(%d) TouchAeState(%d) camDevice: %s", timestamp, touchAeState, camDevice);
        }
    }

    /**
     * Requires beauty preview in HAL and a non-zero beauty face detect mode, plus a crop region.
     * Faces unmarshalled from the vendor key are sent when ArrayUtils.containsAllNonNullElements
     * accepts them. Otherwise a single empty callback follows an earlier delivery. No timestamp is
     * passed to the listener.
     */
    public void sendUnihalBeautyFaceDetectionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        UnihalBeautyFaceDetectionCallback unihalBeautyFaceDetectionCallback = mUnihalBeautyFaceDetectionCallback;
        if (unihalBeautyFaceDetectionCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureBeautyPreviewInHal()) {
            return;
        }
        Integer faceDetectMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_STATISTICS_BEAUTY_FACE_DETECT_MODE);
        if (faceDetectMode != null && faceDetectMode.intValue() != 0) {
            Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
            if (cropRegion == null) {
                CLog.e(TAG, "sendUnihalBeautyFaceDetectionCallback - CropRegion(null)");
                return;
            }
            Face[] faceInfo = MarshalUtils.unmarshalUnihalBeautyFaces(SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_STATISTICS_BEAUTY_FACES));
            if (ArrayUtils.containsAllNonNullElements(faceInfo)) {
                this.mNeedUnihalBeautyNullFaceCb = true;
                unihalBeautyFaceDetectionCallback.onUnihalBeautyFaceDetection(new UnihalBeautyFaceDetectionCallback.FaceDetectionInfo(faceInfo, cropRegion), camDevice);
                CLog.lazyV(TAG, "sendUnihalBeautyFaceDetectionCallback - Timestamp(%d), Faces(%s), CamDevice: %s", timestamp, (Supplier<String>) () -> facesToString(faceInfo), camDevice);
            } else if (this.mNeedUnihalBeautyNullFaceCb) {
                this.mNeedUnihalBeautyNullFaceCb = false;
                unihalBeautyFaceDetectionCallback.onUnihalBeautyFaceDetection(new UnihalBeautyFaceDetectionCallback.FaceDetectionInfo(new Face[0], cropRegion), camDevice);
                CLog.v(TAG, "sendUnihalBeautyFaceDetectionCallback - Timestamp(%d), Faces([]), CamDevice: %s", timestamp, camDevice);
            }
        }
    }

    /**
     * Acts only while the document detection mode equals 2 and a crop region exists. A region
     * accepted by containsAllNonNullElements with at least four points is sent on every such
     * frame. Otherwise one empty Point[0] callback follows a prior detection.
     */
    public void sendUnihalDocumentDetectionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        UnihalDocumentDetectionCallback unihalDocumentDetectionCallback = mUnihalDocumentDetectionCallback;
        if (unihalDocumentDetectionCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureDocumentDetectionInHal()) {
            return;
        }
        Integer documentDetectionMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_DOCUMENT_DETECTION_MODE);
        if (documentDetectionMode != null && 2 == documentDetectionMode.intValue()) {
            Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
            if (cropRegion == null) {
                CLog.e(TAG, "sendUnihalDocumentDetectionCallback - CropRegion(null)");
                return;
            }
            Point[] recognizedRegion = (Point[]) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_DOCUMENT_DETECTION_RECOGNIZED_REGION);
            if (ArrayUtils.containsAllNonNullElements(recognizedRegion) && recognizedRegion.length >= 4) {
                this.mNeedUnihalDocumentDetectionInfoNullCb = true;
                unihalDocumentDetectionCallback.onUnihalDocumentDetected(new UnihalDocumentDetectionCallback.DocumentDetectionInfo(recognizedRegion, cropRegion), camDevice);
                CLog.lazyV(TAG, "sendUnihalDocumentDetectionCallback - Timestamp(%d), Document Region(%s), CropRegion(%s), CamDevice: %s", timestamp, (Supplier<String>) () -> pointsToString(recognizedRegion), cropRegion, camDevice);
            } else if (this.mNeedUnihalDocumentDetectionInfoNullCb) {
                this.mNeedUnihalDocumentDetectionInfoNullCb = false;
                unihalDocumentDetectionCallback.onUnihalDocumentDetected(new UnihalDocumentDetectionCallback.DocumentDetectionInfo(new Point[0], cropRegion), camDevice);
                CLog.v(TAG, "sendUnihalDocumentDetectionCallback - Timestamp(%d), Document Region([]), CropRegion(%s), CamDevice: %s", timestamp, cropRegion, camDevice);
            }
        }
    }

    /**
     * Needs QR detection in HAL and a mode above 1. For example, mode 1 or null returns here, and
     * mode 2 continues. Data, regions and crop must all pass the checks. There is no cache and no
     * empty follow-up, so frames without a code send nothing.
     */
    public void sendUnihalQrCodeDetectionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        UnihalQrCodeDetectionCallback unihalQrCodeDetectionCallback = mUnihalQrCodeDetectionCallback;
        if (unihalQrCodeDetectionCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureQrCodeDetectionInHal()) {
            return;
        }
        Integer qrCodeDetectionMode = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_QR_CODE_DETECTION_MODE);
        if (qrCodeDetectionMode == null || 1 >= qrCodeDetectionMode.intValue()) {
            return;
        }
        String[] recognizedData = (String[]) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_QR_CODE_DETECTION_RECOGNIZED_DATA);
        MeteringRectangle[] recognizedRegions = (MeteringRectangle[]) SemCaptureResult.get(partialResult, SemCaptureResult.UNIHAL_QR_CODE_DETECTION_RECOGNIZED_REGIONS);
        Rect cropRegion = (Rect) Optional.ofNullable((Rect) SemCaptureResult.get(partialResult, SemCaptureResult.SCALER_CROP_REGION)).orElse((Rect) SemCaptureResult.get(partialResult, CaptureResult.SCALER_CROP_REGION));
        if (ArrayUtils.containsAllNonNullElements(recognizedData) && ArrayUtils.containsAllNonNullElements(recognizedRegions) && cropRegion != null) {
            unihalQrCodeDetectionCallback.onUnihalQrCodeDetected(new UnihalQrCodeDetectionCallback.QrCodeDetectionInfo(recognizedData, recognizedRegions, cropRegion), camDevice);
            CLog.lazyV(TAG, "sendUnihalQrCodeDetectionCallback - Timestamp(%d), QR Code Data(%s), QR Code Regions(%s), CropRegion(%s), CamDevice(%s)", timestamp, (Supplier<String>) () -> qrCodeDataToString(recognizedData), (Supplier<String>) () -> rectanglesToString(recognizedRegions), cropRegion, camDevice);
        }
    }

    /**
     * Requires the zoom lock capability. It reports state changes, including a change to null.
     */
    public void sendZoomLockStateCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ZoomLockStateCallback zoomLockStateCallback = mZoomLockStateCallback;
        if (zoomLockStateCallback == null || camDevice == null || !camDevice.getCamCapability().getSamsungFeatureZoomLockAvailable()) {
            return;
        }
        Integer state = (Integer) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ZOOM_LOCK_STATE);
        if (!Objects.equals(this.mZoomLockState, state)) {
            this.mZoomLockState = state;
            zoomLockStateCallback.onZoomLockStateChanged(timestamp, state, camDevice);
            CLog.v(TAG, "sendZoomLockStateCallback - TimeStamp(%d) ZoomLockState(%d) camDevice: %s", timestamp, state, camDevice);
        }
    }

    /**
     * Float suggestions are compared with Objects.equals, so the boxed values must be exactly
     * equal to count as unchanged.
     */
    public void sendZoomRatioSuggestionCallback(CamDevice camDevice, Long timestamp, CaptureResult partialResult) {
        ZoomRatioSuggestionCallback zoomRatioSuggestionCallback = mZoomRatioSuggestionCallback;
        if (zoomRatioSuggestionCallback == null || camDevice == null) {
            return;
        }
        Float suggestion = (Float) SemCaptureResult.get(partialResult, SemCaptureResult.CONTROL_ZOOM_RATIO_SUGGESTION);
        if (!Objects.equals(this.mZoomRatioSuggestion, suggestion)) {
            this.mZoomRatioSuggestion = suggestion;
            zoomRatioSuggestionCallback.onZoomRatioSuggestion(timestamp, suggestion, camDevice);
            CLog.i(TAG, "sendZoomRatioSuggestionCallback - TimeStamp(%d) zoomRatioSuggestion(%f) camDevice: %s", timestamp, suggestion, camDevice);
        }
    }

    /**
     * Each callback setter logs the new listener, casts it to the feature type, and stores a
     * forwarder built from it and the handler. A null handler means mEventHandler. A listener of
     * the wrong type throws ClassCastException at the cast.
     */
    public void setActionShotResultCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setActionShotResultCallback - ", callback, TAG);
        this.mActionShotResultCallback = ActionShotResultCallbackForwarder.newInstance((ActionShotResultCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setAdaptiveLensModeInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setAdaptiveLensModeInfoCallback - ", callback, TAG);
        // Resetting before the new forwarder is stored makes the next send compare against the
        // reset state, rather than against what the previous listener last received.
        this.mAdaptiveLensModeInfo.reset();
        this.mAdaptiveLensModeInfoCallback = AdaptiveLensModeInfoCallbackForwarder.newInstance((AdaptiveLensModeInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setAeInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setAeInfoCallback - ", callback, TAG);
        this.mAeInfo.reset();
        this.mAeInfoCallback = AeInfoCallbackForwarder.newInstance((AeInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setAfInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setAfInfoCallback - ", callback, TAG);
        this.mAfInfo.reset();
        this.mAfInfoCallback = AfInfoCallbackForwarder.newInstance((AfInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setAgifEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setAgifEventCallback - ", callback, TAG);
        this.mAgifEventCallback = AgifEventCallbackForwarder.newInstance((AgifEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setAutoFramingInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setAutoFramingInfoCallback - ", callback, TAG);
        this.mAutoFramingInfo.reset();
        this.mAutoFramingInfoCallback = AutoFramingInfoCallbackForwarder.newInstance((AutoFramingInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    /**
     * Both bokeh caches are reset because sendBokehInfoCallback picks between them by capability.
     * Either may be the one compared next.
     */
    public void setBokehInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setBokehInfoCallback - ", callback, TAG);
        this.mBokehInfo.reset();
        this.mBokehInfo_V2.reset();
        this.mBokehInfoCallback = BokehInfoCallbackForwarder.newInstance((BokehInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setBokehMetadataCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setBokehMetadataCallback - ", callback, TAG);
        this.mBokehMetadataCallback = BokehMetadataCallbackForwarder.newInstance((BokehMetadataCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setBrightnessValueCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setBrightnessValueCallback - ", callback, TAG);
        // Clearing to null means the first non-null brightness after registration differs and is
        // sent.
        this.mBrightnessValue = null;
        this.mBrightnessValueCallback = BrightnessValueCallbackForwarder.newInstance((BrightnessValueCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setBurstShotFpsCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setBurstShotFpsCallback - ", callback, TAG);
        this.mBurstShotFps = null;
        this.mBurstShotFpsCallback = BurstShotFpsCallbackForwarder.newInstance((BurstShotFpsCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setCameraRunningDebugInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setCameraRunningDebugInfoCallback - ", callback, TAG);
        // Clearing the byte array means the first non-null debug blob after registration is
        // delivered.
        this.mCameraRunningDebugInfo = null;
        this.mCameraRunningDebugInfoCallback = CameraRunningDebugInfoCallbackForwarder.newInstance((CameraRunningDebugInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setColorTemperatureCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setColorTemperatureCallback - ", callback, TAG);
        this.mColorTemperature = null;
        this.mColorTemperatureCallback = ColorTemperatureCallbackForwarder.newInstance((ColorTemperatureCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setCompositionGuideEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setCompositionGuideEventCallback - ", callback, TAG);
        this.mCompositionGuideEventCallback = CompositionGuideEventCallbackForwarder.newInstance((CompositionGuideEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setCompositionGuideInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setCompositionGuideInfoCallback - ", callback, TAG);
        this.mCompositionGuideInfo.reset();
        this.mCompositionGuideInfoCallback = CompositionGuideInfoCallbackForwarder.newInstance((CompositionGuideInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setDepthInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setDepthInfoCallback - ", callback, TAG);
        // A null depth cache makes the next non-null first element count as a change.
        this.mCenterDepth = null;
        this.mDepthInfoCallback = DepthInfoCallbackForwarder.newInstance((DepthInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setDofMultiInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setDofMultiInfoCallback - ", callback, TAG);
        this.mDofMultiInfoCallback = DofMultiInfoCallbackForwarder.newInstance((DofMultiInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    /**
     * Logs through CLog.i instead of AppUtils. It restores the Integer.MIN_VALUE sentinel, so the
     * next result is sent even if its duration is 0.
     */
    public void setDynamicShotCaptureDurationCallback(MakerCallback callback, Handler handler) {
        CLog.i(TAG, "setDynamicShotCaptureDurationCallback - " + callback);
        this.mDsCaptureDuration = Integer.MIN_VALUE;
        this.mDynamicShotCaptureDurationCallback = DynamicShotCaptureDurationCallbackForwarder.newInstance((DynamicShotCaptureDurationCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setDynamicShotInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setDynamicShotInfoCallback - ", callback, TAG);
        // Resetting the dynamic shot cache also affects callers holding it through
        // getDynamicShotInfo, since they share the same object.
        this.mDynamicShotInfo.reset();
        this.mDynamicShotInfoCallback = DynamicShotInfoCallbackForwarder.newInstance((DynamicShotInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setEvCompensationValueCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setEvCompensationValueCallback - ", callback, TAG);
        this.mEvCompensationValue = null;
        this.mEvCompensationValueCallback = EvCompensationValueCallbackForwarder.newInstance((EvCompensationValueCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setEventFinderResultCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setEventFinderResultCallback - ", callback, TAG);
        this.mEventFinderResultCallback = EventFinderResultCallbackForwarder.newInstance((EventFinderResultCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setExposureTimeCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setExposureTimeCallback - ", callback, TAG);
        this.mExposureTime = null;
        this.mExposureTimeCallback = ExposureTimeCallbackForwarder.newInstance((ExposureTimeCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFRTrackingEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("FRTrackingEventCallback - ", callback, TAG);
        this.mFRTrackingEventCallback = FRTrackingEventCallbackForwarder.newInstance((FRTrackingEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFaceAlignmentEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFaceAlignmentEventCallback - ", callback, TAG);
        this.mFaceAlignmentEventCallback = FaceAlignmentEventCallbackForwarder.newInstance((FaceAlignmentEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFaceRecognitionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFaceRecognitionEventCallback - ", callback, TAG);
        this.mFaceRecognitionEventCallback = FaceRecognitionEventCallbackForwarder.newInstance((FaceRecognitionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFaceDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFaceDetectionInfoCallback - ", callback, TAG);
        // Only the forwarder is replaced here. mNeedNullFaceCb keeps its value, so an empty face
        // notice still pending from the previous listener can go to the new one.
        this.mFaceDetectionInfoCallback = FaceDetectionInfoCallbackForwarder.newInstance((FaceDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFaceLandmarkEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFaceLandmarkEventCallback - ", callback, TAG);
        this.mFaceLandmarkEventCallback = FaceLandmarkEventCallbackForwarder.newInstance((FaceLandmarkEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFacialAttributeEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFacialAttributeEventCallback - ", callback, TAG);
        this.mFacialAttributeEventCallback = FacialAttributeEventCallbackForwarder.newInstance((FacialAttributeEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setFoodEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setFoodEventCallback - ", callback, TAG);
        this.mFoodEventCallback = FoodEventCallbackForwarder.newInstance((FoodEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setHandGestureDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setHandGestureDetectionInfoCallback - ", callback, TAG);
        this.mHandGestureDetectionInfoCallback = HandGestureDetectionInfoCallbackForwarder.newInstance((HandGestureDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setHumanTrackingEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setHumanTrackingEventCallback - ", callback, TAG);
        this.mHumanTrackingEventCallback = HumanTrackingEventCallbackForwarder.newInstance((HumanTrackingEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setHyperlapseInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setHyperlapseInfoCallback - ", callback, TAG);
        // No cache reset here, unlike most info setters. mHyperlapseInfo keeps the last state and
        // trigger seen.
        this.mHyperlapseInfoCallback = HyperlapseInfoCallbackForwarder.newInstance((HyperlapseInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    /**
     * Stores debug overrides read by sendDynamicShotInfoCallback on its next call. A negative
     * value, such as DEFAULT_INJECTED_DS_VALUE, disables that override. For example, (3, -10)
     * forces condition 3 and leaves extra info alone.
     */
    public void setInjectedDSC(int injectedDsCondition, int injectedDsExtraInfo) {
        this.mInjectedDsCondition = injectedDsCondition;
        this.mInjectedDsExtraInfo = injectedDsExtraInfo;
    }

    public void setLensDirtyDetectCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setLensDirtyDetectCallback - ", callback, TAG);
        this.mLensDirtyDetect = null;
        this.mLensDirtyDetectCallback = LensDirtyDetectCallbackForwarder.newInstance((LensDirtyDetectCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setLensInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setLensInfoCallback - ", callback, TAG);
        // The lens cache covers aperture, position, focus distance and state, and all four are
        // reset together.
        this.mLensInfo.reset();
        this.mLensInfoCallback = LensInfoCallbackForwarder.newInstance((LensInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setLensSuggestionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setLensSuggestionCallback - ", callback, TAG);
        this.mLensSuggestion = null;
        this.mLensSuggestionCallback = LensSuggestionCallbackForwarder.newInstance((LensSuggestionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setLightConditionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setLightConditionCallback - ", callback, TAG);
        this.mLightCondition = null;
        this.mLightConditionCallback = LightConditionCallbackForwarder.newInstance((LightConditionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setLiveHdrStateCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setLiveHdrStateCallback - ", callback, TAG);
        this.mLiveHdrState = null;
        this.mLiveHdrStateCallback = LiveHdrStateCallbackForwarder.newInstance((LiveHdrStateCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setMotionPhotoVdisInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setMotionPhotoVdisInfoCallback - ", callback, TAG);
        this.mMotionPhotoVdisInfoCallback = MotionPhotoVdisInfoCallbackForwarder.newInstance((MotionPhotoVdisInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setMultiViewInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setMultiViewInfoCallback - ", callback, TAG);
        // Dropping the cached ROI array lets the first non-null multi-view result after
        // registration fire.
        this.mMultiViewCropRoiRects = null;
        this.mMultiViewInfoCallback = MultiViewInfoCallbackForwarder.newInstance((MultiViewInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setNaturalBlurInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setNaturalBlurInfoCallback - ", callback, TAG);
        this.mNaturalBlurInfo.reset();
        this.mNaturalBlurInfoCallback = NaturalBlurInfoCallbackForwarder.newInstance((NaturalBlurInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setNightSceneInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setNightSceneInfoCallback - ", callback, TAG);
        this.mNightSceneInfo.reset();
        this.mNightSceneInfoCallback = NightSceneInfoCallbackForwarder.newInstance((NightSceneInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setObjectDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setObjectDetectionInfoCallback - ", callback, TAG);
        this.mObjectDetectionResult = null;
        this.mObjectDetectionInfoCallback = ObjectDetectionInfoCallbackForwarder.newInstance((ObjectDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setObjectTrackingInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setObjectTrackingInfoCallback - ", callback, TAG);
        this.mObjectTrackingInfoCallback = ObjectTrackingInfoCallbackForwarder.newInstance((ObjectTrackingInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPalmDetectionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPalmDetectionEventCallback - ", callback, TAG);
        this.mPalmDetectionEventCallback = PalmDetectionEventCallbackForwarder.newInstance((PalmDetectionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPanoramaEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPanoramaEventCallback - ", callback, TAG);
        // The old field is cast to PanoramaEventCallbackForwarder, which relies on it having been
        // stored by newInstance below. Queued callbacks are cancelled before the swap, and a null
        // field skips the cancel.
        Optional.ofNullable((PanoramaEventCallbackForwarder) this.mPanoramaEventCallback).ifPresent(MakerCallbackManager::cancelPanoramaForwarder);
        this.mPanoramaEventCallback = PanoramaEventCallbackForwarder.newInstance((PanoramaEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPetDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPetDetectionInfoCallback - ", callback, TAG);
        this.mPetDetectionInfoCallback = PetDetectionInfoCallbackForwarder.newInstance((PetDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPostProcessorStatusCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPostProcessorStatusCallback - ", callback, TAG);
        this.mPostProcessorStatusCallback = PostProcessorStatusCallbackForwarder.newInstance((PostProcessorStatusCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPreviewSnapShotCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPreviewSnapShotCallback - ", callback, TAG);
        this.mPreviewSnapShotCallback = PreviewSnapShotCallbackForwarder.newInstance((PreviewSnapShotCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setPreviewStateCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setPreviewStateCallback - ", callback, TAG);
        this.mPreviewStateCallback = PreviewStateCallbackForwarder.newInstance((PreviewStateCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setQRCodeDetectionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setQRCodeDetectionEventCallback - ", callback, TAG);
        this.mQRCodeDetectionEventCallback = QRCodeDetectionEventCallbackForwarder.newInstance((QRCodeDetectionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setRapidMomentScoreCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setRapidMomentScoreCallback - ", callback, TAG);
        this.mRapidMomentScoreCallback = RapidMomentScoreCallbackForwarder.newInstance((RapidMomentScoreCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    /**
     * Takes the typed callback directly, so no cast is needed, and logs through CLog.i rather than
     * AppUtils.logInfoWithCallback.
     */
    public void setRecordingMotionSpeedModeInfoCallback(RecordingMotionSpeedModeInfoCallback callback, Handler handler) {
        CLog.i(TAG, "setRecordingMotionSpeedModeInfoCallback - " + callback);
        // Reset before storing, as in the other info setters, so the first result in mode 10 or 98
        // is compared against the reset state.
        this.mRecordingMotionSpeedModeInfo.reset();
        this.mRecordingMotionSpeedModeInfoCallback = RecordingMotionSpeedModeInfoCallbackForwarder.newInstance(callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setRunningPhysicalIdCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setRunningPhysicalIdCallback - ", callback, TAG);
        this.mRunningPhysicalIdCallback = RunningPhysicalIdCallbackForwarder.newInstance((RunningPhysicalIdCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSTPictureCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSTPictureCallback - ", callback, TAG);
        this.mSTPictureCallback = STPictureCallbackForwarder.newInstance((STPictureCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSceneDetectionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSceneDetectionEventCallback - ", callback, TAG);
        this.mSceneDetectionEventCallback = SceneDetectionEventCallbackForwarder.newInstance((SceneDetectionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSceneDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSceneDetectionInfoCallback - ", callback, TAG);
        // With the cache null, the next non-null scene array differs and reaches the new listener.
        this.mSceneDetectionInfo = null;
        this.mSceneDetectionInfoCallback = SceneDetectionInfoCallbackForwarder.newInstance((SceneDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSensorSensitivityCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSensorSensitivityCallback - ", callback, TAG);
        this.mSensorSensitivity = null;
        this.mSensorSensitivityCallback = SensorSensitivityCallbackForwarder.newInstance((SensorSensitivityCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSingleBokehEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSingleBokehEventCallback - ", callback, TAG);
        this.mSingleBokehEventCallback = SingleBokehEventCallbackForwarder.newInstance((SingleBokehEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSlowMotionEventDetectionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSlowMotionEventDetectionEventCallback - ", callback, TAG);
        this.mSlowMotionEventDetectionEventCallback = SlowMotionEventDetectionEventCallbackForwarder.newInstance((SlowMotionEventDetectionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSmartScanEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSmartScanEventCallback - ", callback, TAG);
        this.mSmartScanEventCallback = SmartScanEventCallbackForwarder.newInstance((SmartScanEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setStillCaptureProgressCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setStillCaptureProgressCallback - ", callback, TAG);
        // Clearing progress lets the next non-null value be sent. A null result then matches the
        // cleared cache and is neither logged nor sent.
        this.mStillCaptureProgress = null;
        this.mStillCaptureProgressCallback = StillCaptureProgressCallbackForwarder.newInstance((StillCaptureProgressCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSuperSlowMotionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSuperSlowMotionInfoCallback - ", callback, TAG);
        // Mode, state, trigger and HAL FRC results are reset together before the forwarder is
        // replaced.
        this.mSuperSlowMotionInfo.reset();
        this.mSuperSlowMotionInfoCallback = SuperSlowMotionInfoCallbackForwarder.newInstance((SuperSlowMotionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setSwFaceDetectionEventCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setSwFaceDetectionEventCallback - ", callback, TAG);
        this.mSwFaceDetectionEventCallback = SwFaceDetectionEventCallbackForwarder.newInstance((SwFaceDetectionEventCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setTextDetectionInfoCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setTextDetectionInfoCallback - ", callback, TAG);
        this.mTextDetectionInfo = null;
        this.mTextDetectionInfoCallback = TextDetectionInfoCallbackForwarder.newInstance((TextDetectionInfoCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setTouchAeStateCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setTouchAeStateCallback - ", callback, TAG);
        this.mTouchAeState = null;
        this.mTouchAeStateCallback = TouchAeStateCallbackForwarder.newInstance((TouchAeStateCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setUnihalBeautyFaceDetectionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setUnihalBeautyFaceDetectionCallback - ", callback, TAG);
        // The beauty face one-shot flag is left as is, like the face and pet flags in their
        // setters.
        this.mUnihalBeautyFaceDetectionCallback = UnihalBeautyFaceDetectionCallbackForwarder.newInstance((UnihalBeautyFaceDetectionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setUnihalDocumentDetectionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setUnihalDocumentDetectionCallback - ", callback, TAG);
        this.mUnihalDocumentDetectionCallback = UnihalDocumentDetectionCallbackForwarder.newInstance((UnihalDocumentDetectionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setUnihalQrCodeDetectionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setUnihalQrCodeDetectionCallback - ", callback, TAG);
        this.mUnihalQrCodeDetectionCallback = UnihalQrCodeDetectionCallbackForwarder.newInstance((UnihalQrCodeDetectionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setZoomLockStateCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setZoomLockStateCallback - ", callback, TAG);
        // Clearing to null means the first non-null lock state after registration is reported.
        this.mZoomLockState = null;
        this.mZoomLockStateCallback = ZoomLockStateCallbackForwarder.newInstance((ZoomLockStateCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }

    public void setZoomRatioSuggestionCallback(MakerCallback callback, Handler handler) {
        AppUtils.logInfoWithCallback("setZoomRatioSuggestionCallback - ", callback, TAG);
        // After the reset, the first non-null zoom ratio suggestion is delivered to the new
        // forwarder.
        this.mZoomRatioSuggestion = null;
        this.mZoomRatioSuggestionCallback = ZoomRatioSuggestionCallbackForwarder.newInstance((ZoomRatioSuggestionCallback) callback, Optional.ofNullable(handler).orElse(this.mEventHandler));
    }
}
