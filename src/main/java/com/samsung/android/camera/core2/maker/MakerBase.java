/*
 * Shared base for camera makers: it links to a CamDevice, caches capture request builders per
 * camera and physical-id set, and routes public, private and session settings into them. Session
 * state changes only through setCamDeviceSessionState, which validates the transition, fires
 * internal and subclass callbacks, switches three process flag locks and arms a one-shot report of
 * the first applied preview repeating request. Capture results update running physical id, dynamic
 * FOV stream type and over-heat tracking. getPicType uses picture slot configs and sensor pixel
 * mode to choose a buffer's callback slot. Subclass initialization may run on a thread that must
 * be joined.
 */
package com.samsung.android.camera.core2.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.LibraryLoader;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.PublicMetadata;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.forwarder.BufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SensorStreamType;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.PostProcessThread;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.BlockingReference;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.FlagLock;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MutableReference;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StringUtils;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

public abstract class MakerBase implements MakerInterface {

    //Mirror Mode
    private static final int MIRROR_MODE_NONE = 0;
    /**
     * Values stored in mMirrorMode by setMirrorMode; MIRROR_MODE_NONE is also the fallback for a
     * null or unmatched flip mode.
     */
    private static final int MIRROR_MODE_FLIP_VERTICAL = 2;
    private static final int MIRROR_MODE_FLIP_HORIZONTAL = 3;
    /**
     * isOverHeatCondition reports true when the preview request's hint is at least this value, so
     * 16 or 20 give true and 15 gives false.
     */
    private static final int BASE_OVER_HEAT_LEVEL = 16;

    /**
     * Seconds joinInitializeMakerThread waits for the initializing thread to signal that it
     * started before it joins the thread anyway.
     */
    private static final int INITIALIZE_MAKER_LATCH_WAIT_TIMEOUT_S = 5;

    static {
        // Loads native code once, when the class is initialized, before any constructor runs.
        LibraryLoader.load();
    }

    protected final Context mContext;
    protected final Class<?> mKeyClass;
    /**
     * Sync related definitions start
     **/
    protected final ReentrantLock mTakePictureRequestLock = new ReentrantLock();
    /**
     * Filled by calling the abstract getMakerTag while the base fields are initialized, before any
     * subclass field is assigned, so an override must not depend on subclass instance state.
     */
    protected final CLog.Tag TAG = getMakerTag();
    protected final ExecutorServiceEx mPausePppThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    /**
     * Holds the most recent repeating capture result; getLatestRepeatingCaptureResult reads it
     * through getNow, and getSensorPixelMode checks its shooting mode.
     */
    protected final BlockingReference<TotalCaptureResult> mLatestRepeatingCaptureResult = new BlockingReference<>();
    /**
     * Public keys that setPublicSetting drops without touching any builder; the set itself is not
     * synchronized, and setPublicSetting reads it under the maker's monitor.
     */
    protected final Set<CaptureRequest.Key<?>> mIgnoredPublicSettingList = new HashSet<>();
    /**
     * Request builder caches keyed by (logical camera id, physical camera id set);
     * createRequestBuilder fills them and the setting methods write through them by camera id.
     */
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPreviewRequestBuilderMap = new ConcurrentHashMap<>();
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPictureRequestBuilderMap = new ConcurrentHashMap<>();
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mRecordRequestBuilderMap = new ConcurrentHashMap<>();
    /**
     * Switched together by enableProcesses: enabled when the session becomes CONNECTED, disabled
     * on DEVICE_CLOSED and DISCONNECTED.
     */
    protected final FlagLock mPreviewProcessLock = new FlagLock();
    protected final FlagLock mPictureProcessLock = new FlagLock();
    protected final FlagLock mPreviewDepthProcessLock = new FlagLock();
    /**
     * Holds the external callbacks and the event handler; built in the constructor from TAG,
     * context and handler.
     */
    protected final MakerCallbackManager mMakerCallbackManager;
    /**
     * Sync related definitions end
     **/

    protected boolean mEnableCameraLogging;

    protected MakerStateCallback mMakerStateCallback;

    // Common
    protected CamDevice mCamDevice;
    protected int mDeviceUsageType;

    /**
     * isPicCbImgSizeSelected compares its decimal string form with a picture config's camera id,
     * so 2 matches the id "2".
     */
    protected volatile int mCapturePhysicalId;
    /**
     * Last running physical id seen in a capture result; setRunningPhysicalId writes it only when
     * the value changes.
     */
    protected volatile String mRunningPhysicalId;

    /**
     * Cached by getAvailableMakerPrivateKeys on its first call and never rebuilt afterwards.
     */
    protected List<MakerPrivateKey<?>> mAvailableMakerPrivateKeys;
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> mApplyRepeatingKeyExecutionMap;
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> mMakerPrivateKeySetterExecutionMap;
    protected Future<?> mPausePppTaskFuture;
    protected Thread mMakerInitializingThread;
    /**
     * Starts at count 0 so an await before startInitializeMakerThread returns at once; each new
     * initializing thread gets a fresh latch of count 1.
     */
    protected CountDownLatch mMakerInitializingLatch = new CountDownLatch(0);

    /**
     * Picture callback size configs per slot and format; getPicType picks among them and
     * isPicCbImgSizeSelected matches their camera id and sensor pixel mode, while a null config
     * never selects its slot.
     */
    protected PicCbImgSizeConfig mFirstCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mFirstRawPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mSecondCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mSecondRawPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mSecondUnCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mThirdCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mThirdRawPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mFourthCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mFourthRawPicCbImgSizeConfig;
    // Maker's state.
    protected MakerUtils.CamDeviceSessionState mCamDeviceSessionState = MakerUtils.CamDeviceSessionState.DISCONNECTED;

    /**
     * Preview Thread related definitions start
     */
    protected Integer mMainPreviewSurfaceOption;
    protected Integer mMainPreviewCbOption;
    protected Integer mSubPreviewCbOption;
    protected Boolean mPreviewUpdateByHal = true;
    /** Preview Thread related definitions end */

    /**
     * Recording related definitions start
     */
    protected Integer mFirstRecordSurfaceOption;
    protected Integer mSecondRecordSurfaceOption;
    /**
     * Recording related definitions end
     */

    /**
     * Extra Preview related definitions start
     */
    protected Integer mExtraPreviewSurfaceOption;
    protected Size mMainPreviewCbSize;
    protected Size mSubPreviewCbSize;
    protected Integer mFirstCompPicCbOption;
    protected Integer mFirstUnCompPicCbOption;
    protected Integer mFirstRawPicCbOption;
    protected Integer mSecondCompPicCbOption;
    protected Integer mSecondUnCompPicCbOption;
    protected Integer mSecondRawPicCbOption;
    protected Integer mThirdCompPicCbOption;
    protected Integer mThirdUnCompPicCbOption;
    protected Integer mThirdRawPicCbOption;
    protected Integer mFourthCompPicCbOption;
    protected Integer mFourthUnCompPicCbOption;
    protected Integer mFourthRawPicCbOption;
    protected Integer mThumbnailCbOption;
    protected Integer mPreviewDepthCbOption;
    protected Integer mPictureDepthCbOption;
    /**
     * Extra Preview related definitions end
     */

    /**
     * BufferCallback related definitions start
     */
    protected PreviewBufferCallbackForwarder mMainPreviewCallback;
    protected PreviewBufferCallbackForwarder mSubPreviewCallback;
    protected BurstPictureBufferCallbackForwarder mBurstPictureCallback;
    /**
     * BufferCallback related definitions end
     */

    protected volatile Integer mDFovStreamType;

    // Last OverHeatHint from camera driver.
    protected volatile Integer mLatestOverHeatHint;

    /**
     * Guards the five surfaces and the main preview size; each getter and setter takes it, and
     * takePreviewSnapShot reads surface and size together under it so the pair belongs together.
     */
    private final Object mSurfaceLock = new Object();
    private Surface mMainPreviewSurface;
    private Surface mFirstRecorderSurface;
    private Surface mSecondRecorderSurface;
    private Surface mFirstExtraPreviewSurface;
    private Surface mSecondExtraPreviewSurface;
    private Size mMainPreviewSurfaceSize;
    /**
     * Guards mFirstPrevRepeatingReqConsumer, which is set on CONNECTED, cleared on every other
     * state and consumed at most once by onPrevRepeatingRequestApplied.
     */
    private final Object mFirstPrevRepeatingReqConsumerLock = new Object();
    private Consumer<Integer> mFirstPrevRepeatingReqConsumer;

    // Common JNI Utils Start
    protected int mMainPreviewCbImageFormat;
    protected int mSubPreviewCbImageFormat;
    /**
     * Image format per picture slot and format; zero means the slot is not configured for that
     * format, which the isSupport checks and the isSupported checks rely on.
     */
    protected int mFirstCompPicCbImageFormat;
    protected int mFirstUnCompPicCbImageFormat;
    protected int mFirstRawPicCbImageFormat;
    protected int mSecondCompPicCbImageFormat;
    protected int mSecondUnCompPicCbImageFormat;
    protected int mSecondRawPicCbImageFormat;
    protected int mThirdCompPicCbImageFormat;
    protected int mThirdUnCompPicCbImageFormat;
    protected int mThirdRawPicCbImageFormat;
    protected int mFourthCompPicCbImageFormat;
    protected int mFourthUnCompPicCbImageFormat;
    protected int mFourthRawPicCbImageFormat;
    // Common JNI Utils End

    protected int mPictureEncodeFormat = 256;

    /**
     * One of the MIRROR_MODE constants, set only by setMirrorMode.
     */
    protected int mMirrorMode = MIRROR_MODE_NONE;

    /**
     * Called during base construction to fill TAG and again directly in some logging paths.
     */
    protected abstract CLog.Tag getMakerTag();

    /**
     * startInitializeMakerThread runs this on a dedicated maximum-priority thread;
     * joinInitializeMakerThread waits for it.
     */
    public abstract void initializeMaker(CamCapability camCapability);

    /**
     * MakerBase connection related definitions start
     */
    protected CamDevice.PreviewCallback mCamDeviceMainPreviewCallback = new CamDevice.PreviewCallback() {
        @Override
        public void onPreviewFrame(Image image, CamCapability camCapability) {
            // Reads mMainPreviewCallback at each frame, so a forwarder swapped in later receives
            // the following frames; the image goes out with the current device.
            CallbackHelper.PreviewCallbackHelper.onPreviewFrame(TAG, mMainPreviewCallback, image, mCamDevice);
        }
    };

    protected CamDevice.PreviewCallback mCamDeviceSubPreviewCallback = new CamDevice.PreviewCallback() {
        @Override
        public void onPreviewFrame(Image image, CamCapability camCapability) {
            CallbackHelper.PreviewCallbackHelper.onPreviewFrame(TAG, mSubPreviewCallback, image, mCamDevice);
        }
    };

    /**
     * Assigns default stream and callback options, checks keyClass and context, then builds the
     * callback manager. In debug mode, dynamic-shot condition and extra info from debug settings
     * are injected into the callback manager and logging follows the post-processor debug switch;
     * otherwise logging stays off.
     */
    public MakerBase(Class<?> keyClass, Context context, Handler handler) {
        mMainPreviewSurfaceOption = 1;
        mMainPreviewCbOption = 1;
        mSubPreviewCbOption = 257;
        mFirstRecordSurfaceOption = 1;
        mSecondRecordSurfaceOption = 1;
        mExtraPreviewSurfaceOption = 128;
        mFirstCompPicCbOption = 2;
        mFirstUnCompPicCbOption = 2;
        mFirstRawPicCbOption = 2;
        mSecondCompPicCbOption = 2;
        mSecondUnCompPicCbOption = 2;
        mSecondRawPicCbOption = 2;
        mThirdCompPicCbOption = 2;
        mThirdUnCompPicCbOption = 2;
        mThirdRawPicCbOption = 2;
        mFourthCompPicCbOption = 2;
        mFourthUnCompPicCbOption = 2;
        mFourthRawPicCbOption = 2;
        mThumbnailCbOption = 4;
        mPreviewDepthCbOption = 9;
        mPictureDepthCbOption = 10;

        ConditionChecker.checkNotNull(keyClass, "keyClass");
        ConditionChecker.checkNotNull(context, "context");
        mKeyClass = keyClass;
        mContext = context;
        mMakerCallbackManager = new MakerCallbackManager(TAG, context, handler);
        if (DebugUtils.isDebugModeEnabled()) {
            mMakerCallbackManager.setInjectedDSC(DebugUtils.DebugMode.CAMERA_INJECT_DS_CONDITION.getDebugIntValue(),
                    DebugUtils.DebugMode.CAMERA_INJECT_DS_EXTRA_INFO.getDebugIntValue());
            mEnableCameraLogging = DebugUtils.isPostProcessorLoggingEnabled();
        }
        CLog.v(TAG, "MakerBase constructor : mEnableCameraLogging " + mEnableCameraLogging);
        if (mEnableCameraLogging) {
            PostProcessThread.sendLoggingMessage(0, 0, 0, null);
        }
    }

    /**
     * The latch is replaced before the thread field is set and the thread started, so a joiner
     * that sees the new thread waits on the new latch; a second call before joining replaces both
     * and the earlier thread is no longer tracked.
     */
    public void startInitializeMakerThread(CamCapability camCapability) {
        mMakerInitializingLatch = new CountDownLatch(1);
        mMakerInitializingThread = new Thread(TAG + " Initializing Thread") {
            @Override
            public void run() {
                TraceWrapper.traceBegin(TAG + "-initMaker");
                CLog.i(TAG, "run InitializeMakerThread");
                // Counted down before initializeMaker, so the latch marks that the thread began
                // running; completion is awaited by the join.
                mMakerInitializingLatch.countDown();
                initializeMaker(camCapability);
                TraceWrapper.traceEnd();
            }
        };
        mMakerInitializingThread.setPriority(Thread.MAX_PRIORITY);
        mMakerInitializingThread.start();
    }

    /**
     * Waits up to the timeout for the thread to start, logs a warning on timeout, then joins
     * without a time limit. The field is cleared only after the join returns; on interrupt it
     * stays set and the error is logged, so a later call joins again. Returns at once when no
     * thread is pending.
     */
    public void joinInitializeMakerThread() {
        try {
            // Local copy so the null check and the join act on the same thread object even if the
            // field changes meanwhile.
            Thread makerThread = mMakerInitializingThread;
            if (makerThread != null) {
                CLog.d(TAG, "joinInitializeMakerThread : wait maker initializing latch - start");
                if (!mMakerInitializingLatch.await(INITIALIZE_MAKER_LATCH_WAIT_TIMEOUT_S, TimeUnit.SECONDS)) {
                    CLog.w(TAG, "joinInitializeMakerThread - can't wait for Initializing Maker");
                }
                CLog.d(TAG, "joinInitializeMakerThread : wait maker initializing latch - end");
                makerThread.join();
                mMakerInitializingThread = null;
            }
        } catch (InterruptedException e) {
            CLog.e(TAG, "joinInitializeMakerThread fail - " + e);
        }
    }

    /**
     * MakerBase connection related definitions end
     */

    public final SemCameraParameter buildCameraParameter(DeviceConfiguration.Parameters parameters) {
        // Shooting mode and operation mode are always set; the camera-info flag is set only when
        // the operation mode is not "arcore" and the app's package is in PublicMetadata's package
        // list. Recording fields are added only when parameters is non-null.
        CLog.v(TAG, "buildCameraParameter - %s", parameters);
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();

        String operationMode = getOperationMode();
        if ((!Objects.equals(operationMode, "arcore")) &&
            (PublicMetadata.SAMSUNG_PACKAGES.contains(mContext.getPackageName()))) {
            builder.setParameter(SemCameraParameter.INFO_SAMSUNG_CAMERA, true);
        }
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, getMakerShootingMode());
        builder.setParameter(SemCameraParameter.CONTROL_OPERATION_MODE, operationMode);

        if (parameters != null) {
            builder.setParameter(SemCameraParameter.CONTROL_RECORDING_MAX_FPS, parameters.getMaxFps());
            // SW VDIS is sent as a boolean: a positive byte value enables it, zero or a negative
            // one disables it.
            builder.setParameter(SemCameraParameter.CONTROL_SW_VDIS, parameters.getSwVdis().byteValue() > 0);
            //CHECKSTYLE IGNORE LineLength -->
            builder.setParameter(SemCameraParameter.CONTROL_VIDEO_BEAUTY_FACE, parameters.getVideoBeautyFace());
            builder.setParameter(SemCameraParameter.CONTROL_SSM_SHOT_MODE, parameters.getSsmShotMode().getValue());
            builder.setParameter(SemCameraParameter.CONTROL_RECORDING_DR_MODE, parameters.getRecordingDrMode().getValue());
            builder.setParameter(SemCameraParameter.CONTROL_SW_SUPER_VDIS, parameters.getSwSuperVdis());
            builder.setParameter(SemCameraParameter.SENSOR_STREAM_TYPE, parameters.getStreamType().getValue());
            //CHECKSTYLE IGNORE LineLength <--
        }

        return builder.build();
    }

    /**
     * Returns the cached builder for (device id, physical ids) or creates one from the template,
     * tags it with the maker shooting mode and caches it. The map's monitor makes lookup and
     * creation atomic per map, so one key never gets two builders. Template and shooting mode
     * apply only at creation; a later call with another template returns the cached builder.
     * Returns null, caching nothing, when the device rejects creation.
     */
    public CaptureRequest.Builder createRequestBuilder(CamDevice camDevice,
            Map<Pair<String, Set<String>>, CaptureRequest.Builder> requestBuilderMap, int templateType,
            Set<String> physicalCameraIdSet) throws CamAccessException {
        synchronized (requestBuilderMap) {
            Pair<String, Set<String>> builderKey = new Pair<>(camDevice.getId(), physicalCameraIdSet);
            CaptureRequest.Builder requestBuilder = requestBuilderMap.get(builderKey);
            if (requestBuilder == null) {
                try {
                    requestBuilder = camDevice.createRequestBuilder(templateType, physicalCameraIdSet);
                    SemCaptureRequest.set(requestBuilder, physicalCameraIdSet, SemCaptureRequest.CONTROL_SHOOTING_MODE,
                            getMakerShootingMode());
                    requestBuilderMap.put(builderKey, requestBuilder);
                } catch (CamDeviceException e) {
                    CLog.e(TAG, "camDevice createRequestBuilder fail(%d) by template(%s)", templateType,
                            e.getType().name());
                    return null;
                }
            }
            return requestBuilder;
        }
    }

    /**
     * Starts from the dynamic shot mode's pixel mode for this extra info and forces minimum
     * resolution when the latest repeating result reports shooting mode 39, the mode lacks the AI
     * high-resolution property, is not SINGLE, and the format is UN_COMP or RAW. COMP keeps the
     * mode's own value. A missing shooting mode counts as 0.
     */
    private SensorPixelMode getSensorPixelMode(PictureDataInfo.PicFormat format, DynamicShotMode dynamicShotMode, int dsExtraInfo) {
        SensorPixelMode sensorPixelMode = dynamicShotMode.getSensorPixelMode(dsExtraInfo);
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(getLatestRepeatingCaptureResult(),
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        if (shootingMode == 39 &&
                !dynamicShotMode.contains(DynamicShotMode.Property.AI_HIGH_RESOLUTION) && dynamicShotMode != DynamicShotMode.SINGLE &&
                (format == PictureDataInfo.PicFormat.UN_COMP || format == PictureDataInfo.PicFormat.RAW)) {
            CLog.i(TAG, "getSensorPixelMode(%s): SensorPixelMode is changed from %s to MODE_MINIMUM_RESOLUTION", format, sensorPixelMode);
            sensorPixelMode = SensorPixelMode.MODE_MINIMUM_RESOLUTION;
        }
        return sensorPixelMode;
    }

    public CaptureResult getLatestRepeatingCaptureResult() {
        return mLatestRepeatingCaptureResult.getNow();
    }

    /**
     * Reads the hint from the cached preview request builder of the current device, not from a
     * capture result; a missing hint becomes -1 and a missing device gives false.
     */
    public boolean isOverHeatCondition() {
        CamDevice camDevice = mCamDevice;
        if (camDevice != null) {
            Integer overHeatHint = Optional.ofNullable(SemCaptureRequest.get(mPreviewRequestBuilderMap, camDevice.getId(), SemCaptureRequest.CONTROL_OVER_HEAT_HINT)).orElse(-1);
            if (overHeatHint >= BASE_OVER_HEAT_LEVEL) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when mPictureEncodeFormat equals this one format constant; the default 256 gives
     * false.
     */
    public boolean isExtraPostProcessCondition() {
        if (1212500294 == mPictureEncodeFormat) {
            return true;
        }
        return false;
    }

    /**
     * Dynamic FOV overrides slot matching: with a second config present, a non-zero second image
     * format for this format, device support for dynamic FOV and stream type 1, the picture goes
     * to SECOND. A null stream type or no device gives false.
     */
    private boolean isDynamicFovSecondPicTypeSelected(PicCbImgSizeConfig secondPicCbImgSizeConfig, PictureDataInfo.PicFormat picFormat, Integer dynamicFovStreamType) {
        if (secondPicCbImgSizeConfig != null && isSupportSecondPic(picFormat)) {
            // camCapability may be null when there is no CamDevice.
            CamCapability camCapability = Optional.ofNullable(mCamDevice)
                    .map(camDevice -> camDevice.getCamCapability()).orElse(null);

            if (camCapability != null && camCapability.getSamsungFeatureDynamicFovAvailable() &&
                    Objects.equals(dynamicFovStreamType, 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the config's camera id is the logical device id or the capture physical id in
     * decimal, and its sensor pixel mode equals the one computed for this shot. Example: device
     * "0" and physical id 2 give {"0","2"}, so a config with id "2" and the same pixel mode
     * matches. A null config or camera id gives false; otherwise mCamDevice must be set.
     */
    private boolean isPicCbImgSizeSelected(PictureDataInfo.PicFormat picFormat, PicCbImgSizeConfig picCbImgSizeConfig, DynamicShotInfo dynamicShotInfo, int dsExtraInfo) {
        if (picCbImgSizeConfig == null || picCbImgSizeConfig.getCameraId() == null) {
            return false;
        }
        Set<String> cameraIdSet = new HashSet<>(Arrays.asList(mCamDevice.getId(), Integer.toString(mCapturePhysicalId)));
        SensorPixelMode sensorPixelMode = getSensorPixelMode(picFormat,
                DynamicShotMode.getDsMode(dynamicShotInfo.getDsMode()),
                dsExtraInfo);
        return cameraIdSet.contains(picCbImgSizeConfig.getCameraId()) &&
                Objects.equals(sensorPixelMode, picCbImgSizeConfig.getSensorPixelMode());
    }

    /**
     * A slot supports a format when its image format field is non-zero; a format outside these
     * three cases gives false.
     */
    private boolean isSupportSecondPic(PictureDataInfo.PicFormat picFormat) {
        switch (picFormat) {
            case COMP: {
                return 0 != mSecondCompPicCbImageFormat;
            }
            case UN_COMP: {
                return 0 != mSecondUnCompPicCbImageFormat;
            }
            case RAW: {
                return 0 != mSecondRawPicCbImageFormat;
            }
        }
        return false;
    }

    /**
     * Same non-zero rule as isSupportSecondPic, applied to the third slot's fields.
     */
    private boolean isSupportThirdPic(PictureDataInfo.PicFormat picFormat) {
        switch (picFormat) {
            case COMP: {
                return 0 != mThirdCompPicCbImageFormat;
            }
            case UN_COMP: {
                return 0 != mThirdUnCompPicCbImageFormat;
            }
            case RAW: {
                return 0 != mThirdRawPicCbImageFormat;
            }
        }
        return false;
    }

    /**
     * Same non-zero rule, applied to the fourth slot's fields.
     */
    private boolean isSupportFourthPic(PictureDataInfo.PicFormat picFormat) {
        switch (picFormat) {
            case COMP: {
                return 0 != mFourthCompPicCbImageFormat;
            }
            case UN_COMP: {
                return 0 != mFourthUnCompPicCbImageFormat;
            }
            case RAW: {
                return 0 != mFourthRawPicCbImageFormat;
            }
        }
        return false;
    }

    /**
     * Maker based common utils start
     */
    public boolean isFirstPicCbImageSupported() {
        // Only compressed and uncompressed formats count, so a slot configured for raw alone
        // reports false; the next three methods follow the same rule.
        return 0 != mFirstCompPicCbImageFormat || 0 != mFirstUnCompPicCbImageFormat;
    }

    public boolean isSecondPicCbImageSupported() {
        return 0 != mSecondCompPicCbImageFormat || 0 != mSecondUnCompPicCbImageFormat;
    }

    public boolean isThirdPicCbImageSupported() {
        return 0 != mThirdCompPicCbImageFormat || 0 != mThirdUnCompPicCbImageFormat;
    }

    public boolean isFourthPicCbImageSupported() {
        return 0 != mFourthCompPicCbImageFormat || 0 != mFourthUnCompPicCbImageFormat;
    }
    /**
     * Maker based common utils end
     */

    private void invokeCamDeviceConnected(final MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceConnected(this, mCamDevice);
    }

    private void invokeCamDeviceConnectFailed(final MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceConnectFailed(this, mCamDevice);
    }

    private void invokeCamDeviceDisconnectedAgain(final MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceDisconnected(this, mCamDevice);
    }

    private void invokeCamDeviceDisconnected(final MakerStateCallback makerStateCallback) {
        makerStateCallback.onCamDeviceDisconnected(this, mCamDevice);
    }

    /**
     * When the sensor flip mode public setting is 2, device orientation becomes (360 - value) %
     * 360: 90 turns into 270, 270 into 90, and 0 stays 0 because 360 % 360 is 0. Other keys and
     * flip modes pass through unchanged; the cast expects orientation values as Integer.
     */
    private <T> T translatePrivateSetting(MakerPrivateKey<T> privateKey, T value) {
        if (privateKey == MakerPrivateKey.DEVICE_ORIENTATION
                && Objects.equals(2, getPublicSetting(MakerPublicKey.SEM_REQUEST_SENSOR_SENSOR_FLIP_MODE))) {
            Integer translatedValue = (360 - ((Integer) value)) % 360;
            CLog.i(getMakerTag(), "translatePrivateSetting - value(%d), translatedValue(%d)", value, translatedValue);
            value = (T) translatedValue;
        }
        return value;
    }

    /**
     * Runs the subclass hook on a new thread, so onPrevRepeatingRequestApplied, which calls this
     * while holding the consumer lock, returns without waiting for it and the hook runs outside
     * that lock.
     */
    private void dispatchFirstPrevRepeatingReqApplied(Integer value) {
        Thread thread = new Thread(() -> this.onFirstPrevRepeatingReqApplied(value));
        thread.start();
    }

    /**
     * Hands the new hint to the shared PictureProcessorManager instance.
     */
    private static void applyOverHeatHintToProcessor(Integer overHeatHint, Integer presentHint) {
        PictureProcessorManager.getInstance().setOverHeatHint(overHeatHint);
    }

    /**
     * Null and any flip mode other than vertical or horizontal map to MIRROR_MODE_NONE.
     */
    public void setMirrorMode(DeviceConfiguration.Parameters.SensorFlipMode sensorFlipMode) {
        if (null == sensorFlipMode) {
            CLog.w(TAG, "setMirrorMode : sensorFlipMode is null.");
            mMirrorMode = MIRROR_MODE_NONE;
            return;
        }
        switch (sensorFlipMode) {
            case FLIP_MODE_VERTICAL:
                mMirrorMode = MIRROR_MODE_FLIP_VERTICAL;
                break;
            case FLIP_MODE_HORIZONTAL:
                mMirrorMode = MIRROR_MODE_FLIP_HORIZONTAL;
                break;
            default:
                mMirrorMode = MIRROR_MODE_NONE;
        }
    }

    /**
     * Acts only when the capability reports second or third picture config or dynamic shot info.
     * On a change of running physical id, including to or from null, it stores the id, sends it
     * with the frame's sensor timestamp to the callback manager and may post logging message 2.
     * Repeated ids are ignored, so the callback fires once per switch.
     */
    public void setRunningPhysicalId(CamCapability makerCamCapability, CaptureResult result) {
        if (makerCamCapability.getSamsungFeatureSecondPictureConfigAvailable() ||
                makerCamCapability.getSamsungFeatureThirdPictureConfigAvailable() ||
                makerCamCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            String runningPhysicalId = SemCaptureResult.get(result, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            if (!Objects.equals(runningPhysicalId, mRunningPhysicalId)) {
                mRunningPhysicalId = runningPhysicalId;
                CLog.i(TAG, "set runningPhysicalId: %s ", runningPhysicalId);
                Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                mMakerCallbackManager.sendRunningPhysicalIdCallback(mCamDevice, timestamp, runningPhysicalId);
                if (mEnableCameraLogging) {
                    PostProcessThread.sendLoggingMessage(2, 0, 0, mRunningPhysicalId);
                }
            }
        }
    }

    /**
     * Tracks the stream type only when dynamic FOV is supported; a change is stored even when the
     * new value is null, but only non-null values are logged and posted.
     */
    public void setDynamicFovStreamType(CamCapability makerCamCapability, TotalCaptureResult result) {
        if (makerCamCapability.getSamsungFeatureDynamicFovAvailable()) {
            Integer dFovStreamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
            if (!Objects.equals(dFovStreamType, mDFovStreamType)) {
                mDFovStreamType = dFovStreamType;
                if (dFovStreamType != null) {
                    CLog.i(TAG, "set dynamicFovStreamType: %s ", SensorStreamType.valueOf(dFovStreamType.intValue()));
                    if (mEnableCameraLogging) {
                        PostProcessThread.sendLoggingMessage(3, 0, 0,
                                SensorStreamType.valueOf(dFovStreamType.intValue()).toString());
                    }
                }
            }
        }
    }

    /**
     * Stores the hint only on change and forwards only non-null hints, so a result without the key
     * clears the stored value but sends nothing to the processor manager.
     */
    public void setOverHeatLevel(TotalCaptureResult result) {
        Integer latestOverHeatHint = SemCaptureResult.get(result, SemCaptureResult.CONTROL_OVER_HEAT_HINT);
        if (!Objects.equals(latestOverHeatHint, mLatestOverHeatHint)) {
            mLatestOverHeatHint = latestOverHeatHint;
            Optional.ofNullable(latestOverHeatHint).ifPresent(
                    presentHint -> applyOverHeatHintToProcessor(latestOverHeatHint, presentHint));
            CLog.i(TAG, "onPreviewCaptureResult : overHeatHint %d ", latestOverHeatHint);
        }
    }

    /**
     * The device status check runs before the configuration checks, so a bad device is reported
     * first; the subclass check runs only after all these pass.
     */
    public void checkValidConnection(CamDevice camDevice, DeviceConfiguration secureConfiguration) throws CamAccessException {
        CLog.v(TAG, "checkValidConnection");
        ConditionChecker.checkNotNull(camDevice, "camDevice");
        camDevice.checkValidDeviceStatus();
        ConditionChecker.checkNotNull(secureConfiguration, "deviceConfiguration");
        ConditionChecker.checkNotNull(secureConfiguration.getParameters(), "parameters in deviceConfiguration");
        checkValidConnectionInternal(camDevice, secureConfiguration);
    }

    public abstract void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfiguration);

    /**
     * Empty in the base, built anew on each call; overrides supply the keys applied to the
     * repeating request. setPrivateSettingInternal calls it up to twice per setting, so an
     * override that builds a new map each time pays that cost.
     */
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Should be over written if there is exist.
        return new HashMap<>();
    }

    /**
     * Keys with direct setters; with neither map overridden, every private key is rejected as
     * unsupported.
     */
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        // Should be over written if there is exist.
        return new HashMap<>();
    }

    /**
     * Shares the monitor with the setter and the synchronized API methods, so they never see a
     * state mid-transition from another thread.
     */
    public synchronized MakerUtils.CamDeviceSessionState getCamDeviceSessionState() {
        return mCamDeviceSessionState;
    }

    /**
     * Validates the transition first, then resets the first-preview-request consumer, runs
     * callbacks and only then records the new state, so callbacks on this thread still read the
     * old state. CONNECTING, RECONNECTING and DISCONNECTING only record the state without
     * callbacks.
     */
    public synchronized void setCamDeviceSessionState(MakerUtils.CamDeviceSessionState camDeviceSessionState) {
        // Transit state.
        CLog.i(TAG, "setCamDeviceSessionState E : " + camDeviceSessionState);
        mCamDeviceSessionState.checkTransitState(camDeviceSessionState);

        // transfer the state of the Maker according to CamDeviceSession state.
        setFirstPrevRepeatingReqConsumer(camDeviceSessionState);
        // By this point the consumer is armed for CONNECTED and dropped for all other states,
        // including the DISCONNECTED case that returns early.
        switch (camDeviceSessionState) {
            // Not dispatch MakerStateCallback just check
            case CONNECTING:
            case RECONNECTING:
            case DISCONNECTING:
                break;
            // Internal callback first, then the subclass hook, then processes enabled, so the
            // three flag locks stay disabled while onCamDeviceConnected runs.
            case CONNECTED:
                // Maker Internal Callback
                Optional.ofNullable(mMakerStateCallback).ifPresent(this::invokeCamDeviceConnected);
                // Maker Public Callback
                CLog.i(TAG, "[CAMFWKPI] onCamDeviceConnected");
                this.onCamDeviceConnected();
                this.enableProcesses(true);
                break;
            case CONNECT_FAILED:
                // Maker Internal Callback
                Optional.ofNullable(mMakerStateCallback).ifPresent(this::invokeCamDeviceConnectFailed);
                // Maker Public Callback
                this.onCamDeviceConnectFailed();
                break;
            // Processes are disabled before the subclass close hook, the reverse of the CONNECTED
            // order.
            case DEVICE_CLOSED:
                // Maker Internal Callback
                Optional.ofNullable(mMakerStateCallback).ifPresent(this::invokeCamDeviceDisconnectedAgain);
                this.enableProcesses(false);
                // Maker Public Callback
                this.onCamDeviceClosed();
                break;
            // Callbacks and disabling always run, but when the current state is RECONNECTING the
            // early return keeps that state instead of recording DISCONNECTED.
            case DISCONNECTED:
                // Maker Internal Callback
                Optional.ofNullable(mMakerStateCallback).ifPresent(this::invokeCamDeviceDisconnected);
                this.enableProcesses(false);
                // Maker Public Callback
                this.onCamDeviceDisconnected();

                // Auto Reconnect : In case of reconnecting, do not reflect the state.
                if (MakerUtils.CamDeviceSessionState.RECONNECTING == mCamDeviceSessionState) {
                    return;
                }
                break;
            // Any state not listed above is rejected here, after checkTransitState accepted it.
            default:
                String formatString = "CamDeviceSessionState can't be changed state to %s";
                String errorString = String.format(Locale.UK, formatString, camDeviceSessionState);
                throw new IllegalArgumentException(errorString);
        }
        CLog.i(TAG, "CamDeviceSessionState is changed - %s -> %s", mCamDeviceSessionState, camDeviceSessionState);
        mCamDeviceSessionState = camDeviceSessionState;

        CLog.i(TAG, "setCamDeviceSessionState X");
    }

    /**
     * Maker Callback definitions - start
     */
    public abstract void onCamDeviceConnected();

    public abstract void onCamDeviceConnectFailed();

    public abstract void onCamDeviceDisconnected();

    public abstract void onCamDeviceClosed();

    protected void onPreviewResult(CaptureResult previewCaptureResult, CamCapability previewCamCapability) {
    }

    public void onRecordResult(CaptureResult recordingCaptureResult, CamCapability recordingCamCapability) {
    }

    public abstract void onFirstPrevRepeatingReqApplied(int requestId);

    /**
     * Maker Callback definitions - end
     */

    public void enableProcesses(boolean enable) {
        mPreviewProcessLock.enableFlag(enable);
        mPictureProcessLock.enableFlag(enable);
        mPreviewDepthProcessLock.enableFlag(enable);
    }

    /**
     * The base never reports an intentional request error.
     */
    public boolean isIntentionalRequestError() {
        return false;
    }

    /**
     * Maker Api Definitions- start
     */

    @Override
    public List<MakerPrivateKey<?>> getAvailableMakerPrivateKeys() {
        // Built once as the union of both execution maps' keys, with duplicates merged by the set;
        // later changes to those maps do not update it, and its order is the set's unspecified
        // order.
        if (mAvailableMakerPrivateKeys == null) {
            Set<MakerPrivateKey<?>> makerPrivateKeySet = new HashSet<>();
            makerPrivateKeySet.addAll(getMakerPrivateKeySetterExecutionMap().keySet());
            makerPrivateKeySet.addAll(getApplyRepeatingKeyExecutionMap().keySet());
            mAvailableMakerPrivateKeys = new ArrayList<>(makerPrivateKeySet);
        }
        return mAvailableMakerPrivateKeys;
    }

    @Override
    public synchronized <T> void setPublicSetting(CaptureRequest.Key<T> publicKey, T value) {
        // Ignored keys skip the CONNECTED check and every builder; values of keys in the secure
        // set are never logged.
        ConditionChecker.checkNotNull(publicKey, "CaptureRequest key");
        if (!MakerPublicKey.SECURE_MAKER_PUBLIC_REQUEST_KEY.contains(publicKey)) {
            CLog.v(TAG, "setPublicSetting - %s : %s", publicKey, StringUtils.deepToString(value));
        }

        if (!mIgnoredPublicSettingList.contains(publicKey)) {
            getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

            // Writes to the preview and picture builders for the current device id; record
            // builders are updated only when the maker type is 2.
            SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), publicKey, value);
            SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), publicKey, value);
            if (2 == getMakerType()) {
                SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), publicKey, value);
            }
        } else {
            CLog.v(TAG, "setPublicSetting %s is ignored", publicKey);
        }
    }

    @Override
    public synchronized <T> void setPrivateSetting(MakerPrivateKey<T> privateKey, T value) {
        CLog.v(getMakerTag(), "setPrivateSetting - %s : %s", privateKey, StringUtils.deepToString(value));
        ConditionChecker.checkNotNull(privateKey, "privateKey");
        ConditionChecker.checkNotNull(value, "value");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // Translation happens before dispatch, so both the setter map and the repeating executor
        // receive the mirrored orientation.
        T translatedValue = translatePrivateSetting(privateKey, value);
        setPrivateSettingInternal(privateKey, translatedValue);
    }

    /**
     * A key in the setter map runs its setter, and an IllegalStateException or ClassCastException
     * from it is only logged. A key in neither the setter map nor the available keys raises
     * UnsupportedOperationException. Then, whether a setter ran, failed or was absent, a repeating
     * executor for the key is applied and its CamAccessException becomes
     * InvalidOperationException.
     */
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> privateKey, T value) {
        if (getMakerPrivateKeySetterExecutionMap().containsKey(privateKey)) {
            try {
                getMakerPrivateKeySetterExecutionMap().get(privateKey).accept(value);
            } catch (IllegalStateException | ClassCastException e) {
                CLog.w(getMakerTag(), "setPrivateSettingInternal fail - " + e);
            }
        } else if (!getAvailableMakerPrivateKeys().contains(privateKey)) {
            String formatString = "privateKey: %s is not supported in %s";
            throw new UnsupportedOperationException(String.format(Locale.UK, formatString, privateKey, getMakerTag().toString()));
        }

        if (getApplyRepeatingKeyExecutionMap().containsKey(privateKey)) {
            try {
                getApplyRepeatingKeyExecutionMap().get(privateKey).apply(value);
            } catch (CamAccessException e) {
                throw new InvalidOperationException("setPrivateSettingInternal fail - ", e);
            }
        }
    }

    @Override
    public synchronized int applySettings() throws CamAccessException {
        // Returns the value from CamDevice.applySettings; device exceptions are wrapped in
        // InvalidOperationException.
        CLog.v(TAG, "applySettings");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.applySettings();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("applySettings fail", e);
        }
    }

    @Override
    public synchronized void setAfTrigger(int afTrigger) throws CamAccessException {
        CLog.v(TAG, "setAfTrigger(%d)", afTrigger);
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.setAfTrigger(afTrigger);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("setAfTrigger fail", e);
        }
    }

    /**
     * Applies only parameters whose key name is in availableSessionKeyNames, to the same builders
     * as setPublicSetting. Unlike the synchronized setters it takes no maker lock and checks no
     * session state. Arcore operation mode or an empty name list skips everything.
     */
    public <T> void setSessionKeys(List<String> availableSessionKeyNames, Map<CaptureRequest.Key<?>, Object> sessionParameters) {
        if (Objects.equals(getOperationMode(), "arcore")) {
            CLog.i(TAG, "setSessionKeys - unsupported operation mode");
            return;
        }

        if (availableSessionKeyNames.size() == 0) {
            CLog.i(TAG, "setSessionKeys - availableSessionKeyNames is empty");
            return;
        }

        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : sessionParameters.entrySet()) {
            // Unchecked casts: each value is taken to match its key's type, and a mismatch is not
            // caught here.
            CaptureRequest.Key<T> key = (CaptureRequest.Key<T>) entry.getKey();
            T value = (T) entry.getValue();
            if (availableSessionKeyNames.contains(key.getName())) {
                CLog.i(TAG, "setSessionKeys - %s : %s", key, value);
                SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), key, value);
                SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), key, value);
                if (2 == getMakerType()) {
                    SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), key, value);
                }
            } else {
                CLog.i(TAG, "setSessionKeys - %s : %s is not available", key, value);
            }
        }
    }

    @Override
    public void setPreviewStateCallback(MakerCallback previewStateCallback, Handler handler) {
        mMakerCallbackManager.setPreviewStateCallback(previewStateCallback, handler);
    }

    @Override
    public void setAfInfoCallback(MakerCallback afInfoCallback, Handler handler) {
        mMakerCallbackManager.setAfInfoCallback(afInfoCallback, handler);
    }

    @Override
    public synchronized void takePreviewSnapShot() {
        CLog.i(TAG, "takePreviewSnapShot E");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // Requires CONNECTED; a null surface or size becomes InvalidOperationException rather than
        // the checker's IllegalArgumentException.
        Surface previewSurface;
        Size previewSurfaceSize;
        synchronized (mSurfaceLock) {
            previewSurface = mMainPreviewSurface;
            previewSurfaceSize = mMainPreviewSurfaceSize;
        }
        try {
            ConditionChecker.checkNotNull(previewSurface, "previewSurface");
            ConditionChecker.checkNotNull(previewSurfaceSize, "previewSurfaceSize");
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException(e);
        }

        // Repeating state ids: 1 = preview, 2 = record
        if ((1 == mCamDevice.getRepeatingState().getId())
                || (2 == mCamDevice.getRepeatingState().getId())) {
            // With no snapshot callback registered nothing is captured and the method returns
            // normally.
            PreviewSnapShotCallback previewSnapShotCallback = mMakerCallbackManager.getPreviewSnapShotCallback();
            if (previewSnapShotCallback != null) {
                // Direct buffer sized for NV21 at the preview size; a RuntimeException while
                // copying or in the callback goes to onError instead of being thrown.
                ByteBuffer previewSnapShot = ByteBuffer.allocateDirect(
                        ImageUtils.getNV21BufferSize(previewSurfaceSize));
                try {
                    NativeUtils.putByteBufferFromSurface(previewSurface, previewSnapShot);
                    previewSnapShotCallback.onPreviewSnapShotTaken(previewSnapShot, previewSurfaceSize, mCamDevice);
                } catch (RuntimeException e) {
                    previewSnapShotCallback.onError(mCamDevice);
                }
            }
        } else {
            throw new InvalidOperationException("RepeatingState is not REPEATING_PREVIEW or not REPEATING_RECORD");
        }

        CLog.i(TAG, "takePreviewSnapShot X");
    }

    /**
     * Maker Api Definitions- end
     */

    /**
     * Maker BufferCallbackForwarder definitions- start
     */
    public final void prepareBufferCallbackForwarder(BufferCallbackForwarder<?> callbackForwarder, MutableReference<BufferForwarder> bufferForwarderReference,
                                                     int bufferSize, int maxConcurrentThreadSize, int mode) {
        // Ensures the callback forwarder uses a live BufferForwarder matching size, thread count
        // and mode. A compatible unreleased one is reused; an incompatible one is released and a
        // released one dropped, then a new one is created and stored in the reference. A null
        // callback forwarder returns before the positivity checks, so zero sizes are rejected only
        // when one is given.
        CLog.v(TAG, "prepareBufferCallbackForwarder - %s, %s, bufferSize %d, maxConcurrentThread %d, forwardMode %d",
                callbackForwarder, bufferForwarderReference, bufferSize, maxConcurrentThreadSize, mode);
        if (callbackForwarder == null) {
            return;
        }
        ConditionChecker.checkPositive(bufferSize, "bufferSize");
        ConditionChecker.checkPositive(maxConcurrentThreadSize, "maxConcurrentThread");

        BufferForwarder bufferForwarder = bufferForwarderReference.get();
        if (bufferForwarder != null) {
            if (!bufferForwarder.isReleased()) {
                if (!bufferForwarder.isCompatibleWith(
                        bufferSize, maxConcurrentThreadSize, mode)) {
                    bufferForwarder.release();
                    bufferForwarder = null;
                }
            } else {
                bufferForwarder = null;
            }
        }
        if (bufferForwarder == null) {
            bufferForwarder = new BufferForwarder(
                    bufferSize, maxConcurrentThreadSize, mode);
            bufferForwarderReference.set(bufferForwarder);
        }
        // Attaches only when the forwarder differs from the one already set.
        if (!bufferForwarder.equals(callbackForwarder.getBufferForwarder())) {
            callbackForwarder.setBufferForwarder(bufferForwarder);
        }
    }

    /**
     * Releases and detaches the forwarder held by the callback forwarder, if any, then releases
     * the one in the reference and clears it.
     */
    public final void releaseBufferCallbackForwarder(BufferCallbackForwarder<?> callbackForwarder, MutableReference<BufferForwarder> bufferForwarderReference) {
        CLog.v(TAG, "releaseBufferCallbackForwarder - %s, %s", callbackForwarder, bufferForwarderReference);
        if (callbackForwarder != null) {
            BufferForwarder bufferForwarder = callbackForwarder.getBufferForwarder();
            if (bufferForwarder != null) {
                bufferForwarder.release();
                callbackForwarder.setBufferForwarder(null);
            }
        }
        BufferForwarder bufferForwarder = bufferForwarderReference.get();
        if (bufferForwarder != null) {
            bufferForwarder.release();
            bufferForwarderReference.clear();
        }
    }
    /**
     * Maker BufferCallbackForwarder definitions- end
     */

    @FunctionalInterface
    public interface ApplyRepeatingKeyExecutor<T, R> {
        /**
         * Applies a private value to the repeating request; setPrivateSettingInternal ignores the
         * integer result and wraps CamAccessException.
         */
        R apply(T t) throws CamAccessException;
    }

    // Part of preview
    public Size getMainPreviewSurfaceSize() {
        synchronized (mSurfaceLock) {
            return mMainPreviewSurfaceSize;
        }
    }

    public void setMainPreviewSurfaceSize(Size previewSurfaceSize) {
        synchronized (mSurfaceLock) {
            mMainPreviewSurfaceSize = previewSurfaceSize;
        }
    }

    public Surface getMainPreviewSurface() {
        synchronized (mSurfaceLock) {
            return mMainPreviewSurface;
        }
    }

    public void setMainPreviewSurface(Surface previewSurface) {
        synchronized (mSurfaceLock) {
            mMainPreviewSurface = previewSurface;
        }
    }

    public Surface getFirstRecorderSurface() {
        synchronized (mSurfaceLock) {
            return mFirstRecorderSurface;
        }
    }

    public void setFirstRecorderSurface(Surface firstRecorderSurface) {
        synchronized (mSurfaceLock) {
            mFirstRecorderSurface = firstRecorderSurface;
        }
    }

    public Surface getSecondRecorderSurface() {
        synchronized (mSurfaceLock) {
            return mSecondRecorderSurface;
        }
    }

    public void setSecondRecorderSurface(Surface secondRecorderSurface) {
        synchronized (mSurfaceLock) {
            mSecondRecorderSurface = secondRecorderSurface;
        }
    }

    public Surface getFirstExtraPreviewSurface() {
        synchronized (mSurfaceLock) {
            return mFirstExtraPreviewSurface;
        }
    }

    public void setFirstExtraPreviewSurface(Surface firstExtraPreviewSurface) {
        synchronized (mSurfaceLock) {
            mFirstExtraPreviewSurface = firstExtraPreviewSurface;
        }
    }

    public Surface getSecondExtraPreviewSurface() {
        synchronized (mSurfaceLock) {
            return mSecondExtraPreviewSurface;
        }
    }

    public void setSecondExtraPreviewSurface(Surface secondExtraPreviewSurface) {
        synchronized (mSurfaceLock) {
            mSecondExtraPreviewSurface = secondExtraPreviewSurface;
        }
    }

    public Handler getEventHandler() {
        return mMakerCallbackManager.getEventHandler();
    }

    /**
     * Arms the one-shot consumer only for CONNECTED; every other state disarms it, so a request
     * applied outside a connected session is not reported.
     */
    private void setFirstPrevRepeatingReqConsumer(MakerUtils.CamDeviceSessionState camDeviceSessionState) {
        synchronized (mFirstPrevRepeatingReqConsumerLock) {
            if (camDeviceSessionState == MakerUtils.CamDeviceSessionState.CONNECTED) {
                mFirstPrevRepeatingReqConsumer = this::dispatchFirstPrevRepeatingReqApplied;
            } else {
                mFirstPrevRepeatingReqConsumer = null;
            }
        }
    }

    /**
     * Only the first applied preview repeating request after each CONNECTED transition is
     * forwarded, because the consumer is cleared right after use under the same lock; later calls
     * find null and do nothing.
     */
    public final void onPrevRepeatingRequestApplied(int i) {
        synchronized (mFirstPrevRepeatingReqConsumerLock) {
            if (mFirstPrevRepeatingReqConsumer != null) {
                CLog.i(getMakerTag(), "onPrevRepeatingRequestApplied - 1stPrevRepeatingRequest : " + i);
                this.mFirstPrevRepeatingReqConsumer.accept(i);
                mFirstPrevRepeatingReqConsumer = null;
            }
        }
    }

    /**
     * Shooting modes 3, 13, 16, 20, 28 and 35 never use partial results; any other mode follows
     * the device capability and gets false when there is no device or capability.
     */
    @SuppressLint("SwitchIntDef")
    public boolean usePartialCaptureResult() {
        CamCapability camCapability = null;
        boolean usePartialCaptureResult = false;
        int shootingMode = this.getMakerShootingMode();
        switch (shootingMode) {
            case 3:
            case 13:
            case 16:
            case 20:
            case 28:
            case 35:
                break;
            default:
                CamDevice camDevice = mCamDevice;
                if (camDevice != null) {
                    camCapability = camDevice.getCamCapability();
                }
                if (camCapability != null)
                    usePartialCaptureResult = camCapability.getRequestPartialResultAvailable();
                break;
        }
        return usePartialCaptureResult;
    }

    /**
     * isExtraPostProcessCondition reads the value copied here.
     */
    public void setPictureEncodeFormat(DeviceConfiguration configuration) {
        mPictureEncodeFormat = configuration.getPictureEncodeFormat();
    }

    /**
     * buildCameraParameter and setSessionKeys treat "arcore" specially, so an override returning
     * it changes both.
     */
    public String getOperationMode() {
        return "none";
    }

    /**
     * A missing dynamic shot condition reads as 0.
     */
    public int getDsCondition(CaptureResult captureResult) {
        return Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_CONDITION)).orElse(0);
    }

    /**
     * A missing extra info reads as 0; the 0x2 bit is cleared when the preview builder's repeating
     * request hint has its 0x1 bit set, and only the low 16 bits are kept. Example: 0x10007 with
     * hint 1 becomes 0x10005, then 0x0005; without a hint the 0x2 bit stays.
     */
    public int getDsExtraInfo(CaptureResult captureResult, CamCapability camCapability) {
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        Integer repeatingRequestHint = SemCaptureRequest.get(mPreviewRequestBuilderMap,
                camCapability.getCameraId(), SemCaptureRequest.CONTROL_REPEATING_REQUEST_HINT);
        if (repeatingRequestHint != null && (repeatingRequestHint & 1) == 0x01) {
            dsExtraInfo &= ~2;
        }
        return dsExtraInfo & 0xFFFF;
    }

    /**
     * Same as the four-argument form with dsExtraInfo 0.
     */
    public final PictureDataInfo.PicType getPicType(PictureDataInfo.PicFormat picFormat, DynamicShotInfo dynamicShotInfo, Integer dFovStreamType) {
        return getPicType(picFormat, dynamicShotInfo, dFovStreamType, 0);
    }

    /**
     * Configs are chosen by format: RAW falls back from each raw config to the compressed one,
     * UN_COMP does so only for the second slot, COMP uses compressed configs. Slots are tried in
     * order dynamic FOV second, fourth, third, second, and FIRST when none matches, each only with
     * a non-zero image format. Example: RAW without a raw second config uses
     * mSecondCompPicCbImgSizeConfig but still needs mSecondRawPicCbImageFormat non-zero.
     */
    public final PictureDataInfo.PicType getPicType(PictureDataInfo.PicFormat picFormat, DynamicShotInfo dynamicShotInfo, Integer dFovStreamType, int dsExtraInfo) {
        PicCbImgSizeConfig secondPicCbImgSizeConfig = null;
        PicCbImgSizeConfig thirdPicCbImgSizeConfig = null;
        PicCbImgSizeConfig fourthPicCbImgSizeConfig = null;
        if (Objects.equals(PictureDataInfo.PicFormat.RAW, picFormat)) {
            secondPicCbImgSizeConfig = Optional.ofNullable(mSecondRawPicCbImgSizeConfig).orElse(mSecondCompPicCbImgSizeConfig);
            thirdPicCbImgSizeConfig = Optional.ofNullable(mThirdRawPicCbImgSizeConfig).orElse(mThirdCompPicCbImgSizeConfig);
            fourthPicCbImgSizeConfig = Optional.ofNullable(mFourthRawPicCbImgSizeConfig).orElse(mFourthCompPicCbImgSizeConfig);
        } else if (Objects.equals(PictureDataInfo.PicFormat.UN_COMP, picFormat)) {
            secondPicCbImgSizeConfig = Optional.ofNullable(mSecondUnCompPicCbImgSizeConfig).orElse(mSecondCompPicCbImgSizeConfig);
            thirdPicCbImgSizeConfig = mThirdCompPicCbImgSizeConfig;
            fourthPicCbImgSizeConfig = mFourthCompPicCbImgSizeConfig;
        } else {
            secondPicCbImgSizeConfig = mSecondCompPicCbImgSizeConfig;
            thirdPicCbImgSizeConfig = mThirdCompPicCbImgSizeConfig;
            fourthPicCbImgSizeConfig = mFourthCompPicCbImgSizeConfig;
        }

        PictureDataInfo.PicType pictureType;
        if (isDynamicFovSecondPicTypeSelected(secondPicCbImgSizeConfig, picFormat, dFovStreamType)) {
            pictureType = PictureDataInfo.PicType.SECOND;
            CLog.d(TAG, "getPicType(%s) - dFovStreamType %d, picType %s",
                    picFormat, dFovStreamType, pictureType);
        } else if (isSupportFourthPic(picFormat) && isPicCbImgSizeSelected(picFormat, fourthPicCbImgSizeConfig, dynamicShotInfo, dsExtraInfo)) {
            pictureType = PictureDataInfo.PicType.FOURTH;
            CLog.d(TAG, "getPicType(%s) - picType %s, %s",
                    picFormat, pictureType, fourthPicCbImgSizeConfig);
        } else if (isSupportThirdPic(picFormat) && isPicCbImgSizeSelected(picFormat, thirdPicCbImgSizeConfig, dynamicShotInfo, dsExtraInfo)) {
            pictureType = PictureDataInfo.PicType.THIRD;
            CLog.d(TAG, "getPicType(%s) - picType %s, %s",
                    picFormat, pictureType, thirdPicCbImgSizeConfig);
        } else if (isSupportSecondPic(picFormat) && isPicCbImgSizeSelected(picFormat, secondPicCbImgSizeConfig, dynamicShotInfo, dsExtraInfo)) {
            pictureType = PictureDataInfo.PicType.SECOND;
            CLog.d(TAG, "getPicType(%s) - picType %s, %s",
                    picFormat, pictureType, secondPicCbImgSizeConfig);
        } else {
            pictureType = PictureDataInfo.PicType.FIRST;
            CLog.d(TAG, "getPicType(%s) - picType %s",
                    picFormat, pictureType);
        }
        return pictureType;
    }

}
