/*
 * Wraps one camera2 CameraDevice and turns SessionConfig objects into capture sessions, then into
 * repeating preview and record requests. createCaptureSession and createHighSpeedCaptureSession go
 * through createCaptureSessionInternal. It stops any repeating request, rebuilds the ImageReaders
 * and the shared output configuration list, and submits a SessionConfiguration.
 * CaptureSessionStateCallback.onConfigured later stores the session that the start methods need.
 * The start methods save their per-target counts, build request groups with the DISPERSION policy,
 * call setRepeatingBurst and switch mRepeatingState, which later serves applySettings, triggers
 * and stopRepeating. Shared state is guarded by mInterfaceLock, and client notifications are
 * posted to handlers owned by CamDeviceHandlerManager.
 */
package com.samsung.android.camera.core2.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.CamDeviceRequestOptions.PictureRequestType;
import com.samsung.android.camera.core2.PublicMetadata;
import com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo.PicType;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.SessionConfig.ExtraPreviewSurfaceConfig;
import com.samsung.android.camera.core2.container.SessionConfig.PreviewSurfaceConfig;
import com.samsung.android.camera.core2.container.SessionConfig.SurfaceConfig;
import com.samsung.android.camera.core2.device.CamDeviceCaptureRequestGroup.CaptureRequestTarget;
import com.samsung.android.camera.core2.device.CamDevicePrevTypeImgAvailableCallback.PrevType;
import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureData;
import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureData.ImageStream;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.CamDeviceException.Type;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequest.Sequence;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StringUtils;
import com.samsung.android.sdk.SemCompat;
import com.sec.android.app.TraceWrapper;

import app.ar.drawing.CaptureStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

/**
 * The repeating-state objects and capture callbacks are built with this instance, and the public
 * accessors expose its maps, handlers and readers to them. When both an ARCore session and a
 * shared camera are supplied, high-speed sessions, recording, applySettings and the AF triggers
 * throw UNSUPPORTED_OPERATION, and the ARCore surfaces are added to every session.
 */
class CamDeviceImpl extends CamDevice {
    /**
     * The camera id is part of the tag, so log lines from several devices open at once can be told
     * apart.
     */
    private final CLog.Tag TAG;
    private final Context mContext;
    private final CamCapability mCamCapability;
    private final String mId;
    private final String mLastId;
    /**
     * This is the client's callback wrapped by CamDeviceStateCallbackForwarder with the handler
     * chosen in the constructor, so device events reach the client through that wrapper.
     */
    private final StateCallback mStateCallback;
    /**
     * This is true only when both the shared session and the shared camera were given. It decides
     * whether ARCore surfaces are added and whether the operations that reject ARCore throw.
     */
    private final boolean mIsSupportArCore;
    private final Session mSharedSession;
    private final SharedCamera mSharedCamera;

    /**
     * This is null when the session was configured with only a preview size.
     * createPreviewSurfaceOutputConfig then builds a deferred output from that size, and the
     * request builders skip the main preview target with a warning.
     */
    private Surface mMainPreviewSurface;
    private Surface mFirstRecordSurface;
    private Surface mSecondRecordSurface;
    private Surface mFirstExtraPreviewSurface;
    private Surface mSecondExtraPreviewSurface;

    /**
     * Both readers are closed and recreated on every session build, and each one is a key in
     * mPreviewCbMappingTable. A preview callback registered for the old reader therefore stops
     * receiving frames after a new session is created.
     */
    private ImageReader mMainPreviewImageReader;
    private ImageReader mSubPreviewImageReader;

    /**
     * The picture depth and thumbnail readers survive session rebuilds when
     * checkBlockingImageReader accepts their size and format. Otherwise they are closed and
     * replaced.
     */
    private BlockingImageReader mPictureDepthImageReader;
    private BlockingImageReader mThumbnailImageReader;
    /**
     * This holds one reader per picture request type. clearPicImageReader removes an entry
     * together with its type in mCurrentPictureRequestTypeSet, so the two stay in step.
     */
    private Map<PictureRequestType, BlockingImageReader> mPicImageReaderMap;
    private ImageReader mPreviewDepthImageReader;

    /**
     * This is set only when the preview has a size but no Surface yet. prepareSurfaceConfigs
     * resets it before each session, and close resets it too.
     */
    private OutputConfiguration mDeferredPreviewOutputConfiguration;

    /**
     * The last counts passed to startPreviewRepeating and startRecordRepeating. The restart
     * methods reuse them to rebuild the same repeating request. createPreviewCaptureRequestList
     * and createRecordCaptureRequestList turn them into 0 or 1.
     */
    private int mMainPreviewCbRequestCnt;
    private int mSubPreviewCbRequestCnt;
    private int mMainPreviewRequestCnt;
    private int mFirstRecordRequestCnt;
    private int mSecondRecordRequestCnt;
    /**
     * The counterparts used for high-speed sessions. startHighSpeedPreviewRepeating and
     * startHighSpeedRecordRepeating write them, and the high-speed restart and list-building paths
     * read them.
     */
    private int mMainCHSPreviewCbRequestCnt;
    private int mSubCHSPreviewCbRequestCnt;
    private int mMainCHSPreviewRequestCnt;
    private int mFirstCHSExtraPreviewRequestCnt;
    private int mSecondCHSExtraPreviewRequestCnt;
    private int mCHSRecordRequestCnt;
    private int mPreviewDepthRequestCnt;
    private int mFirstExtraPreviewRequestCnt;
    private int mSecondExtraPreviewRequestCnt;
    private int mArCoreRequestCnt;

    /**
     * This is null until CameraDeviceStateCallbacks.onOpened stores the device under
     * mInterfaceLock. Every session or builder call before that point has no device to work on.
     */
    private CameraDevice mCameraDevice;
    /**
     * This is assigned only in onConfigured, and only while the instance is not closed. onClosed
     * clears it only when the closing session is this one, and onConfigureFailed always clears it.
     */
    private CameraCaptureSession mCaptureSession;

    /**
     * The three builder maps are keyed by a pair of camera id and physical id set and are taken
     * from the SessionConfig at session build time. SemCaptureRequest looks up builders by these
     * keys, for example Pair(mId, null) for the session parameters.
     */
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPreviewRequestBuilderMap;
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPictureRequestBuilderMap;
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mRecordRequestBuilderMap;

    private final CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDeviceStateCallbacks();
    private final CamDeviceHandlerManager mCamDeviceHandlerManager;

    /**
     * A plain HashMap. Every read and write in this class happens while mInterfaceLock is held:
     * prepareCreateCaptureSession runs inside createCaptureSessionInternal's lock, and close,
     * onClosed and onConfigured lock explicitly.
     */
    private final Map<CameraCaptureSession, SessionStateCallback> mSessionStateCbMappingTable = new HashMap<>();
    /**
     * These tables are keyed by reader. Entries are removed when the reader is cleared and added
     * by the setters only while the reader exists.
     */
    private final Map<ImageReader, PreviewCallback> mPreviewCbMappingTable = new ConcurrentHashMap<>();
    private final Map<ImageReader, PreviewDepthCallback> mPreviewDepthCbMappingTable = new ConcurrentHashMap<>();
    /**
     * The picture-type callbacks are keyed by the session that was current when they were
     * registered. CaptureSessionStateCallback.onClosed drops that session's entries, so callbacks
     * must be registered again for each new session.
     */
    private final Map<CameraCaptureSession, PictureCallback> mPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, MultiPictureCallback> mMultiPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, ThumbnailCallback> mThumbnailCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, BurstPictureCallback> mBurstPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, PictureDepthCallback> mPictureDepthCbMappingTable = new ConcurrentHashMap<>();

    /**
     * ConcurrentSkipListMap keeps the timestamps sorted, so anyone holding it through
     * getTimestampToPictureDataMappingTable can use ordered lookups such as floor or range views
     * while other threads insert.
     */
    private final ConcurrentNavigableMap<Long, PictureData> mTimestampToPictureDataMappingTable = new ConcurrentSkipListMap<>();

    /**
     * There is one long-lived instance per repeating state. Transitions just reassign
     * mRepeatingState, and the stopped instance is the starting state.
     */
    private final CamDeviceRepeatingState mRepeatingStopped = new CamDeviceRepeatingStateStopped(this);
    private final CamDeviceRepeatingState mRepeatingPreview = new CamDeviceRepeatingStatePreview(this);
    private final CamDeviceRepeatingState mRepeatingPicture = new CamDeviceRepeatingStatePicture(this);
    private final CamDeviceRepeatingState mRepeatingRecord = new CamDeviceRepeatingStateRecord(this);
    private final CamDeviceRepeatingState mRepeatingBurstPicRecord = new CamDeviceRepeatingStateBurstPicRecord(this);

    /**
     * This guards the device, the session, the readers, the builder maps, the session mode and the
     * repeating state. Java monitors are reentrant, so internal helpers can take it again while a
     * public method already holds it.
     */
    private final Object mInterfaceLock = new Object();
    private SessionMode mSessionMode;
    private final EnumSet<PictureRequestType> mCurrentPictureRequestTypeSet;
    private CamDeviceRepeatingState mRepeatingState;
    /**
     * This starts with a count of zero and onReady counts it down. CountDownLatch.countDown on a
     * zero count does nothing, and await returns at once.
     */
    private CountDownLatch mCamDeviceReadyLatch;
    /**
     * Volatile because setCaptureState writes it without mInterfaceLock while getCaptureState may
     * run on another thread.
     */
    private volatile CaptureState mCaptureState;
    /**
     * close sets this once and never resets it. onConfigured checks it so that a session finishing
     * configuration after close is neither stored nor reported.
     */
    private boolean mIsClosed;

    /**
     * This holds the client callback of a session that has been requested but not yet configured.
     * onConfigured and onConfigureFailed clear it. close uses it as a fallback so the client still
     * gets onDeviceClosed while configuration is pending.
     */
    private SessionStateCallback mLatestSessionStateCallback;
    /**
     * The restart methods reuse these two callbacks. They throw INVALID_OPERATION while the
     * callback for their path is still null.
     */
    private PreviewStateCallback mLatestPreviewStateCallback;
    private RecordStateCallback mLatestRecordStateCallback;
    private CamDeviceRequestOptions mLatestBurstRequestOptions;

    /**
     * This maps an int binder to its processing sequence. pollSequence removes an entry once its
     * collection is complete. clearPictureProcessSequenceMap ends any sequence left over when the
     * device closes, disconnects or fails.
     */
    private final Map<Integer, Sequence<ImageBuffer>> mPictureProcessSequenceMap = new ConcurrentHashMap<>();

    /**
     * getSequenceId reads this map and answers -1 for unknown ids. It is cleared together with the
     * sequence map.
     */
    private final Map<Integer, Integer> mSequenceIdMap = new ConcurrentHashMap<>();

    /**
     * Every request group built here takes the next value through
     * getAndIncreaseRequestBuildNumber.
     */
    private long mRequestBuildNumber;

    private long mLatestPreviewTimestamp;

    /**
     * Callbacks are keyed by their runtime class, so registering a second callback of the same
     * class replaces the first. A preview capture callback and a record capture callback can
     * coexist because their classes differ.
     */
    private final Map<Class<?>, CamDeviceCaptureCallback<?>> mCamDeviceCaptureCallbackMap;

    /**
     * Builds from a config with no ARCore session or shared camera, so mIsSupportArCore ends up
     * false.
     */
    public CamDeviceImpl(CamDeviceConfig camDeviceConfig) throws CamDeviceException {
        this(camDeviceConfig.getContext()
                , null
                , null
                , camDeviceConfig.getStateCallback()
                , camDeviceConfig.getCamCapability()
                , camDeviceConfig.getHandler()
                , camDeviceConfig.getLastCameraId());
    }

    /**
     * Uses automatic mirroring and no surface group, and leaves only the stream option to the
     * caller. SemCompat performs the actual OutputConfiguration construction.
     */
    private OutputConfiguration createOutputConfiguration(@NonNull  Surface outputSurface,
                                                          int streamOption) {
        int mirrorMode = OutputConfiguration.MIRROR_MODE_AUTO;
        int surfaceGroupId = OutputConfiguration.SURFACE_GROUP_ID_NONE;

        OutputConfiguration outputConfiguration = SemCompat
                .createOutputConfiguration(surfaceGroupId, outputSurface, mirrorMode, streamOption);

        return outputConfiguration;
    }

    /**
     * The size-and-class variant describes an output whose Surface does not exist yet.
     * createPreviewSurfaceOutputConfig uses it for deferred preview.
     */
    private <T> OutputConfiguration createOutputConfiguration(@NonNull Size surfaceSize, @NonNull  Class<T> klass,
                                                              int streamOption) {
        return SemCompat.createOutputConfiguration(surfaceSize, klass, streamOption);
    }

    /**
     * A null last camera id means onOpened adds no device-switching parameter.
     */
    public CamDeviceImpl(@NonNull Context context
            , @Nullable Session sharedSession, @Nullable SharedCamera sharedCamera, @NonNull StateCallback stateCallback
            , @NonNull CamCapability capability, @Nullable Handler handler) throws CamDeviceException {
        this(context, sharedSession, sharedCamera, stateCallback, capability, handler, null);
    }

    /**
     * The handler is used only to forward device state events to the client. Capture work runs on
     * the threads that CamDeviceHandlerManager starts at the end of this constructor, and close
     * stops them.
     */
    public CamDeviceImpl(@NonNull Context context
            , @Nullable Session sharedSession, @Nullable SharedCamera sharedCamera, @NonNull StateCallback stateCallback
            , @NonNull CamCapability capability, @Nullable Handler handler
            , @Nullable String lastCameraId) throws CamDeviceException {
        TAG = new CLog.Tag(CamDeviceImpl.class.getSimpleName() + "-" + capability.getCameraId());

        // Preconditions
        try {
            // Null-argument failures from ConditionChecker come back as CamDeviceException with
            // type ILLEGAL_ARGUMENT, so callers handle one exception type.
            ConditionChecker.checkNotNull(context, "context");
            ConditionChecker.checkNotNull(stateCallback, "callback");
            ConditionChecker.checkNotNull(capability, "camCapability");
        } catch (IllegalArgumentException ex) {
            throw new CamDeviceException(Type.ILLEGAL_ARGUMENT, ex);
        }

        // A new instance starts in DEFAULT mode with no picture request types, the stopped
        // repeating state, a latch already at zero and an IDLE capture state.
        this.mSessionMode = SessionMode.DEFAULT;

        mCurrentPictureRequestTypeSet = EnumSet.noneOf(PictureRequestType.class);

        mRepeatingState = mRepeatingStopped;
        mCamDeviceReadyLatch = new CountDownLatch(0);
        mCaptureState = CaptureState.IDLE;

        mContext = context;
        mCamCapability = capability;
        mId = mCamCapability.getCameraId();
        mLastId = lastCameraId;
        mPicImageReaderMap = new ConcurrentHashMap<>();

        mCamDeviceCaptureCallbackMap = new ConcurrentHashMap<>();

        // Auto-chose handler if none specified
        if (handler == null) {
            // The current thread's looper comes first and the main looper second. If neither
            // exists, construction fails with ILLEGAL_ARGUMENT.
            Looper looper = Looper.myLooper();

            if (looper == null) {
                looper = Looper.getMainLooper();
                if (looper == null) {
                    throw new CamDeviceException(Type.ILLEGAL_ARGUMENT,
                            "No handler given, and current thread has no looper!");
                }
            }

            handler = new Handler(looper);
        }

        mStateCallback = CamDeviceStateCallbackForwarder.newInstance(stateCallback, handler);

        mSharedSession = sharedSession;
        mSharedCamera = sharedCamera;
        // ARCore support needs both objects. Passing only one of them behaves exactly like a
        // normal device.
        mIsSupportArCore = (sharedSession != null && sharedCamera != null);

        // The handler threads start here, and close stops them without restarting them, so an
        // instance cannot be used again after close.
        mCamDeviceHandlerManager = new CamDeviceHandlerManager(this);
        mCamDeviceHandlerManager.startCamDeviceHandlerThreads();
        CLog.i(TAG, "CamDeviceImpl is created : Id %s, LastId %s, IsSupportArCore %b",
                mId, mLastId, mIsSupportArCore);
    }

    /**
     * Forwarding is disabled before the map is cleared, so results still arriving for requests
     * already in flight are not passed to the client. The map's monitor pairs this with
     * registerCamDeviceCaptureCallback.
     */
    private void clearCamDeviceCaptureCallbacks() {
        synchronized (mCamDeviceCaptureCallbackMap) {
            for (Map.Entry<Class<?>, CamDeviceCaptureCallback<?>> entry : mCamDeviceCaptureCallbackMap.entrySet()) {
                entry.getValue().disableForwardCallback();
            }
            mCamDeviceCaptureCallbackMap.clear();
        }
    }

    private void clearDepthImageReaders() {
        clearPreviewDepthImageReader();
        clearPictureDepthImageReader();
    }

    /**
     * The callback entry goes first, then the reader is closed and nulled while its own monitor is
     * held. Any code that locks the same reader object cannot overlap the close. A null reader
     * makes this a no-op.
     */
    private void clearMainPreviewImageReader() {
        if (mMainPreviewImageReader != null) {
            mPreviewCbMappingTable.remove(mMainPreviewImageReader);

            synchronized (mMainPreviewImageReader) {
                CLog.i(TAG, "clearMainPreviewImageReader");
                mMainPreviewImageReader.close();
                mMainPreviewImageReader = null;
            }
        }
    }

    /**
     * Does nothing when no reader is stored for the type. Otherwise it closes the reader and
     * removes it from both the reader map and the current type set.
     */
    private void clearPicImageReader(@NonNull PictureRequestType pictureRequestType) {
        Optional.ofNullable(mPicImageReaderMap.get(pictureRequestType))
                .ifPresent(blockingImageReader -> {
                    CLog.i(TAG, "clearPicImageReader %s", pictureRequestType);
                    blockingImageReader.close();
                    mPicImageReaderMap.remove(pictureRequestType);
                    mCurrentPictureRequestTypeSet.remove(pictureRequestType);
                });
    }

    /**
     * clearPicImageReader removes entries while this loop walks the key set. ConcurrentHashMap's
     * weakly consistent iterators allow that without ConcurrentModificationException.
     */
    private void clearPicImageReaders() {
        mPicImageReaderMap.keySet().forEach(pictureRequestType -> {
            clearPicImageReader(pictureRequestType);
        });
    }

    private void clearPictureDepthImageReader() {
        if (mPictureDepthImageReader != null) {
            synchronized (mPictureDepthImageReader) {
                CLog.i(TAG, "clearPictureDepthImageReader");
                mPictureDepthImageReader.close();
                mPictureDepthImageReader = null;
            }
        }
    }

    /**
     * Takes a snapshot and clears the map under the map's monitor, then does the processing
     * outside it. This keeps pollSequence, which takes the same monitor, from waiting on the
     * processing work.
     */
    private void clearPictureProcessSequenceMap() {
        ConcurrentHashMap<Integer, Sequence<ImageBuffer>> pictureSequences;
        synchronized (mPictureProcessSequenceMap) {
            pictureSequences = new ConcurrentHashMap<>(mPictureProcessSequenceMap);
            mPictureProcessSequenceMap.clear();
            CLog.i(TAG, "clearPictureProcessSequenceMap - " + pictureSequences.size());
        }
        for (Sequence<ImageBuffer> pictureSequence : pictureSequences.values()) {
            // PreCaution
            if (pictureSequence == null) {
                // Every pending sequence is turned into an error request and sent to
                // PictureProcessorManager. Whatever waits on that sequence is ended instead of
                // being left hanging when the device goes away.
                continue;
            }

            ProcessRequest processRequest = pictureSequence.errorRequest(
                    1, String.format(Locale.UK,
                            "%s : getting ended while process sequence is on going", TAG));
            // PreCaution
            if (processRequest == null) {
                continue;
            }
            PictureProcessorManager.getInstance().process(processRequest,
                    mContext);
        }
        // The id map is cleared after the sequences are ended, and without the map monitor.
        mSequenceIdMap.clear();
    }

    /**
     * The callback entry is removed before the reader is closed, so no entry keyed by a closed
     * reader remains. The reader field is then nulled under the reader's own monitor.
     */
    private void clearPreviewDepthImageReader() {
        if (mPreviewDepthImageReader != null) {
            mPreviewDepthCbMappingTable.remove(mPreviewDepthImageReader);

            synchronized (mPreviewDepthImageReader) {
                CLog.i(TAG, "clearPreviewDepthImageReader");
                mPreviewDepthImageReader.close();
                mPreviewDepthImageReader = null;
            }
        }
    }

    private void clearPreviewImageReaders() {
        clearMainPreviewImageReader();
        clearSubPreviewImageReader();
    }

    private void clearSubPreviewImageReader() {
        if (mSubPreviewImageReader != null) {
            mPreviewCbMappingTable.remove(mSubPreviewImageReader);

            synchronized (mSubPreviewImageReader) {
                CLog.i(TAG, "clearSubPreviewImageReader");
                mSubPreviewImageReader.close();
                mSubPreviewImageReader = null;
            }
        }
    }

    /**
     * The thumbnail reader has no callback table keyed by the reader. Clearing it only closes it
     * and nulls the field under the reader's monitor.
     */
    private void clearThumbnailImageReader() {
        if (mThumbnailImageReader != null) {
            synchronized (mThumbnailImageReader) {
                CLog.i(TAG, "clearThumbnailImageReader");
                mThumbnailImageReader.close();
                mThumbnailImageReader = null;
            }
        }
    }

    /**
     * The order matters. prepareCreateCaptureSession stops the old repeating request and empties
     * the output list. The surface, preview-reader and picture/depth/thumbnail steps then append
     * outputs in that order. The device is asked for the session last, and the result comes back
     * asynchronously through CaptureSessionStateCallback.
     */
    private void createCaptureSessionInternal(@NonNull SessionConfig sessionConfig
            , @NonNull SessionMode sessionMode) throws CamAccessException, CamDeviceException {
        TraceWrapper.traceBegin("Prepare-CreateCaptureSession");
        sessionConfig.dump();
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "createCaptureSessionInternal E");
            // The calling thread runs at maximum priority while the session is built. The finally
            // block restores the saved priority even when an exception is thrown.
            int currentThreadPriority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {

            this.prepareCreateCaptureSession();
            this.prepareSurfaceConfigs(sessionConfig.surfaceConfigCollector, sessionMode);
            this.preparePreviewImageReaders(sessionConfig.previewCbConfigCollector);

            // getSessionType also prepares or clears the picture, depth and thumbnail readers, so
            // it must run before the output list is turned into the SessionConfiguration.
            int sessionType = getSessionType(sessionConfig, sessionMode);
            mPreviewRequestBuilderMap = sessionConfig.builderConfig.getPreviewRequestBuilderMap();
            mPictureRequestBuilderMap = sessionConfig.builderConfig.getPictureRequestBuilderMap();
            mRecordRequestBuilderMap = sessionConfig.builderConfig.getRecordRequestBuilderMap();

            // One callback object is made per session request and carries this session's client
            // callback, so events from an older session still reach the client that asked for it.
            CameraCaptureSession.StateCallback captureSessionStateCallback
                    = new CaptureSessionStateCallback(sessionConfig.callback);

            // With ARCore, every shared-camera surface is appended with a null physical id, and
            // the session callback is wrapped by the shared camera so ARCore also sees session
            // events.
            if (mIsSupportArCore) {
                List<Surface> arCoreSurfaces = mSharedCamera.getArCoreSurfaces();
                for (Surface surface : arCoreSurfaces) {
                    OutputConfiguration outputConfiguration = createOutputConfiguration(surface, 1/*streamOption*/);
                    mOutputConfigurationList.add(new Pair(outputConfiguration, null /*physicalId*/));
                }
                captureSessionStateCallback = mSharedCamera.createARSessionStateCallback(captureSessionStateCallback,
                        mCamDeviceHandlerManager.getBackgroundHandler());

            }

            // The parameters in the SessionConfig go to the device before the session is
            // requested. An empty parameter string fails here, before any session call is made.
            setCameraParameter(sessionConfig.cameraParameter);
            TraceWrapper.traceEnd();

            try {
                TraceWrapper.asyncTraceBegin("CreateCaptureSession", 0);
                // The physical ids kept beside each output configuration are dropped here, and
                // only the configurations go into the SessionConfiguration, in the order they were
                // appended.
                List<OutputConfiguration> outputConfigurations =  mOutputConfigurationList.stream()
                        .map(outputConfigurationPair -> outputConfigurationPair.first).collect(Collectors.toList());

                // Session callbacks are posted to the background handler, if there is one.
                Executor executor = r -> Optional.ofNullable(mCamDeviceHandlerManager.getBackgroundHandler())
                        .ifPresent(backgroundHandler -> postRunnable(r, backgroundHandler));

                // The executor posts onto the background handler. When that handler is null the
                // runnable is discarded, so no session callback runs and mCaptureSession is never
                // set for this request.
                SessionConfiguration sessionConfiguration = new SessionConfiguration(sessionType
                        , outputConfigurations, executor, captureSessionStateCallback);
                // Session parameters come from the preview builder stored under the logical id
                // with a null physical set. If no such builder exists, the session is created
                // without session parameters.
                Optional.ofNullable(SemCaptureRequest
                        .findBuilder(mPreviewRequestBuilderMap, new Pair<>(mId, null)))
                        .ifPresent(captureRequestBuilder -> {
                            applySessionParameters(sessionConfiguration, captureRequestBuilder);
                        });
                // The call returns before configuration finishes. Until onConfigured runs,
                // mCaptureSession still refers to the previous session, or to null.
                mCameraDevice.createCaptureSession(sessionConfiguration);
                // The mode is recorded as soon as the request is submitted, so
                // startPreviewRepeating and startHighSpeedPreviewRepeating already judge by the
                // new mode while configuration is pending.
                setSessionMode(sessionMode);
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            } catch (SecurityException ex) {
                throw new CamAccessException(ex);
            } catch (Exception ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }

            // This is stored only after a successful submission. close uses it to report
            // onDeviceClosed if the device closes before onConfigured.
            this.mLatestSessionStateCallback = sessionConfig.callback;
            } finally {
                Thread.currentThread().setPriority(currentThreadPriority);
            }
            CLog.i(TAG, "createCaptureSessionInternal X");
        }
    }

    /**
     * The reader holds at most three images. Frames are delivered on the MAIN_PREVIEW reader
     * handler and tagged MAIN_PREVIEW. With ARCore, the reader's surface is also given to the
     * shared camera under the config's physical id, or the logical id when that is null.
     */
    private void createMainPreviewImageReader(@NonNull SessionConfig.ImageCbConfig imageCbConfig) {
        CLog.i(TAG, "createMainPreviewImageReader");
        mMainPreviewImageReader = ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                imageCbConfig.getImageSize().getHeight(),
                imageCbConfig.getImageFormat(),
                3);
        mMainPreviewImageReader.setOnImageAvailableListener(new CamDevicePrevTypeImgAvailableCallback(
                this, CamDevicePrevTypeImgAvailableCallback.PrevType.MAIN_PREVIEW)
                , mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.MAIN_PREVIEW));

        if (mIsSupportArCore) {
            mSharedCamera.setAppSurfaces(Optional.ofNullable(imageCbConfig.getPhysicalId()).orElse(mId),
                    Collections.singletonList(mMainPreviewImageReader.getSurface()));
        }
    }

    /**
     * A reader is reused when checkBlockingImageReader accepts the old reader for the new size and
     * format, and only its physical id and stream option are refreshed. Otherwise the old one is
     * cleared, which also drops the type from mCurrentPictureRequestTypeSet, and a new reader
     * holding maxImageNum images is stored.
     */
    private void createPicImageReader(@NonNull PictureRequestType pictureRequestType
            , @NonNull SessionConfig.ImageCbConfig imageCbConfig, int maxImageNum) {
        int pictureImgFormat = imageCbConfig.getImageFormat();
        BlockingImageReader oldPicImageReader = mPicImageReaderMap.get(pictureRequestType);
        BlockingImageReader newPicImageReader;
        if (CamDeviceUtils.checkBlockingImageReader(
                oldPicImageReader, imageCbConfig.getImageSize(), pictureImgFormat)) {
            newPicImageReader = oldPicImageReader;
            newPicImageReader.setPhysicalId(imageCbConfig.getPhysicalId());
            newPicImageReader.setStreamOption(imageCbConfig.getStreamOption());
            CLog.i(TAG, "createPicImageReader - reuse(%s)", pictureRequestType);
        } else {
            clearPicImageReader(pictureRequestType);
            CLog.i(TAG, "createPicImageReader - create(%s, cnt:%d)", pictureRequestType, maxImageNum);
            newPicImageReader = new BlockingImageReader(ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                    imageCbConfig.getImageSize().getHeight(),
                    pictureImgFormat,
                    maxImageNum),
                    imageCbConfig.getPhysicalId(),
                    pictureRequestType.getPicType(),
                    imageCbConfig.getStreamOption());
            mPicImageReaderMap.put(pictureRequestType, newPicImageReader);
        }
    }

    /**
     * The reuse rule is the same as for picture readers, but reuse refreshes only the physical id.
     * A new reader holds five images, carries no picture type, and is tagged DEPTH on the
     * PICTURE_DEPTH handler.
     */
    private void createPictureDepthImageReader(@NonNull SessionConfig.ImageCbConfig imageCbConfig) {
        int pictureDepthFormat = imageCbConfig.getImageFormat();
        BlockingImageReader oldPictureDepthImageReader = mPictureDepthImageReader;
        BlockingImageReader newPictureDepthImageReader;
        if (CamDeviceUtils.checkBlockingImageReader(
                oldPictureDepthImageReader, imageCbConfig.getImageSize(), pictureDepthFormat)) {
            newPictureDepthImageReader = oldPictureDepthImageReader;
            CLog.i(TAG, "createPictureDepthImageReader - reuse");
            newPictureDepthImageReader.setPhysicalId(imageCbConfig.getPhysicalId());
        } else {
            clearPictureDepthImageReader();
            CLog.i(TAG, "createPictureDepthImageReader - create");
            newPictureDepthImageReader = new BlockingImageReader(
                    ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                            imageCbConfig.getImageSize().getHeight(),
                            pictureDepthFormat,
                            5),
                    imageCbConfig.getPhysicalId(),
                    PicType.UNDEFINED,
                    imageCbConfig.getStreamOption());
            mPictureDepthImageReader = newPictureDepthImageReader;
            newPictureDepthImageReader.setOnImageAvailableListener(new CamDevicePicTypeImgAvailableCallback(
                            this, newPictureDepthImageReader, ImageStream.Type.DEPTH)
                    , mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.PICTURE_DEPTH));
        }
    }

    /**
     * This always makes a new reader. prepareDepthImageReaders clears the old preview depth reader
     * first, so nothing is reused here.
     */
    private void createPreviewDepthImageReader(@NonNull SessionConfig.ImageCbConfig imageCbConfig) {
        CLog.i(TAG, "createPreviewDepthImageReader");

        mPreviewDepthImageReader = ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                imageCbConfig.getImageSize().getHeight(),
                imageCbConfig.getImageFormat(),
                3);
        mPreviewDepthImageReader.setOnImageAvailableListener(new CamDevicePrevTypeImgAvailableCallback(
                this, PrevType.DEPTH)
                , mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.PREVIEW_DEPTH));
    }

    /**
     * There are three cases. With a real preview Surface, an output is built from it. With no
     * Surface but a size, a deferred output is built from the size and source class, defaulting to
     * SurfaceHolder, and kept in mDeferredPreviewOutputConfiguration. With neither, null is
     * returned and the session gets no main preview output.
     */
    @SuppressLint("WrongConstant")
    private OutputConfiguration createPreviewSurfaceOutputConfig(
            @NonNull SessionConfig.PreviewSurfaceConfig surfaceConfig) {
        OutputConfiguration previewSurfaceOutput = null;

        if (mMainPreviewSurface != null) {
            previewSurfaceOutput = createOutputConfiguration(mMainPreviewSurface,
                    surfaceConfig.getStreamOption());
            previewSurfaceOutput.setMirrorMode(surfaceConfig.getMirrorMode());
            previewSurfaceOutput.setPhysicalCameraId(surfaceConfig.getPhysicalId());
        } else {
            if (surfaceConfig.getSurfaceSize() != null) {
                Class klass = surfaceConfig.getSurfaceSource();
                if (klass == null) {
                    klass = SurfaceHolder.class;
                }
                previewSurfaceOutput = createOutputConfiguration(
                        surfaceConfig.getSurfaceSize(),
                        klass,
                        surfaceConfig.getStreamOption());
                previewSurfaceOutput.setMirrorMode(surfaceConfig.getMirrorMode());
                previewSurfaceOutput.setPhysicalCameraId(surfaceConfig.getPhysicalId());
                mDeferredPreviewOutputConfiguration = previewSurfaceOutput;
            }
        }

        return previewSurfaceOutput;
    }

    /**
     * This matches the main preview reader with three images, but the frames are tagged
     * SUB_PREVIEW and use their own handler. The sub reader is never shared with ARCore.
     */
    private void createSubPreviewImageReader(@NonNull SessionConfig.ImageCbConfig imageCbConfig) {
        CLog.i(TAG, "createSubPreviewImageReader");
        mSubPreviewImageReader = ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                imageCbConfig.getImageSize().getHeight(),
                imageCbConfig.getImageFormat(),
                3);

        mSubPreviewImageReader.setOnImageAvailableListener(new CamDevicePrevTypeImgAvailableCallback(
                this, PrevType.SUB_PREVIEW)
                , mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.SUB_PREVIEW));
    }

    /**
     * The thumbnail reader follows the depth reader rule: it is reused on a matching size and
     * format with only the physical id refreshed. Otherwise it is rebuilt with five images and
     * tagged THUMBNAIL on its own handler.
     */
    private void createThumbnailImageReader(@NonNull SessionConfig.ImageCbConfig imageCbConfig) {
        int thumbnailFormat = imageCbConfig.getImageFormat();
        BlockingImageReader oldThumbnailImageReader = mThumbnailImageReader;
        BlockingImageReader newThumbnailImageReader;
        if (CamDeviceUtils.checkBlockingImageReader(
                oldThumbnailImageReader, imageCbConfig.getImageSize(), thumbnailFormat)) {
            newThumbnailImageReader = oldThumbnailImageReader;
            CLog.i(TAG, "createThumbnailImageReader - reuse");
            newThumbnailImageReader.setPhysicalId(imageCbConfig.getPhysicalId());
        } else {
            clearThumbnailImageReader();
            CLog.i(TAG, "createThumbnailImageReader - create");
            newThumbnailImageReader = new BlockingImageReader(
                    ImageReader.newInstance(imageCbConfig.getImageSize().getWidth(),
                            imageCbConfig.getImageSize().getHeight(),
                            thumbnailFormat,
                            5),
                    imageCbConfig.getPhysicalId(),
                    PicType.UNDEFINED,
                    imageCbConfig.getStreamOption());
            mThumbnailImageReader = newThumbnailImageReader;
            newThumbnailImageReader.setOnImageAvailableListener(new CamDevicePicTypeImgAvailableCallback(
                            this, newThumbnailImageReader, ImageStream.Type.THUMBNAIL)
                    , mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.THUMBNAIL));
        }
    }

    private static void postRunnable(Runnable runnable, @NonNull Handler handler) {
        handler.post(runnable);
    }

    /**
     * DEFAULT prepares the picture readers, then depth, then thumbnail, so their outputs follow
     * the preview outputs in the list. HIGH_SPEED closes all of them, because a camera2
     * constrained high-speed session takes only preview and recording outputs.
     */
    private int getSessionType(@NonNull SessionConfig sessionConfig, @NonNull SessionMode sessionMode) {
        int sessionType;
        switch (sessionMode) {
            case DEFAULT:
                this.preparePicImageReaders(sessionConfig);
                this.prepareDepthImageReaders(sessionConfig.depthCbConfigCollector);
                this.prepareThumbnailImageReader(sessionConfig);
                sessionType = SessionConfiguration.SESSION_REGULAR;
                break;
            case HIGH_SPEED:
                clearPicImageReaders();
                clearDepthImageReaders();
                clearThumbnailImageReader();
                sessionType = SessionConfiguration.SESSION_HIGH_SPEED;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + sessionMode);
        }
        return sessionType;
    }

    /**
     * Runs on the send-session handler, never on the camera callback thread.
     */
    private void notifyDeviceClosed(SessionStateCallback sessionStateCb) {
        CLog.i(TAG, "post SessionCallback(onDeviceClosed)");
        sessionStateCb.onDeviceClosed();
    }

    /**
     * Builds one request from the builder and hands it over as session parameters. Values set on
     * the builder later do not change what the session was created with.
     */
    private static void applySessionParameters(SessionConfiguration sessionConfiguration
            , CaptureRequest.Builder captureRequestBuilder) {
        sessionConfiguration.setSessionParameters(captureRequestBuilder.build());
    }

    private void notifySessionDisconnected(CameraCaptureSession session
            , SessionStateCallback sessionStateCb) {
        CLog.i(TAG, "post SessionCallback(onDisconnected) - session(%s)"
                , Integer.toHexString(System.identityHashCode(session)));
        sessionStateCb.onDisconnected();
    }

    /**
     * A missing handler or a rejected post is only logged, and the client then never receives
     * onDisconnected for that session.
     */
    private void postSessionDisconnected(CameraCaptureSession session
            , SessionStateCallback sessionStateCb) {
        Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
        if (sendSessionCallbackHandler != null) {
            if (!sendSessionCallbackHandler.post(() -> notifySessionDisconnected(session, sessionStateCb))) {
                CLog.e(TAG, "post SessionCallback(onDisconnected) fail - post fail");
            }
        } else {
            CLog.e(TAG, "post SessionCallback(onDisconnected) fail - postHandler is null");
        }
    }

    /**
     * The YUV buffer limit comes from device memory and the RAW limit from the capability. Both
     * are refreshed before every DEFAULT session so the picture readers are sized for the current
     * camera.
     */
    private void updateImageReaderMaxCounts(@NonNull CamCapability camCapability) {
        this.mYuvPictureImageReaderMaxImageCnt = MemoryUtils.getMaxBufferNumOfYuvImageReader();
        this.mRawPictureImageReaderMaxImageCnt = MemoryUtils
                .getMaxBufferCountOfRawImageReader(camCapability);
    }

    private void prepareCreateCaptureSession() {
        // Stop repeating request during creating capture session (state id 0 means stopped)
        if (getRepeatingState().getId() != 0) {
            // A failure to stop is only logged. Session creation continues, because replacing the
            // session ends its repeating request anyway.
            try {
                stopRepeating();
            } catch (Exception ex) {
                CaptureStrings.logError("prepareCreateCaptureSession - stopRepeating is failed : "
                        , ex, TAG);
            }
        }

        // Remove mCamDeviceCaptureCallbackMap
        // and Remove SessionStateCallback from SessionStateCbMappingTable
        if (mCaptureSession != null) {
            // The old session's client callback is removed from the table before onDisconnected is
            // posted. When that session's onClosed arrives later it finds no entry and does not
            // notify a second time.
            clearCamDeviceCaptureCallbacks();
            SessionStateCallback sessionStateCb = mSessionStateCbMappingTable.remove(mCaptureSession);
            Optional.ofNullable(sessionStateCb).ifPresent(sessionCallback -> {
                postSessionDisconnected(mCaptureSession, sessionCallback);
            });
        }

        // Emptied so each session starts from nothing and outputs of the previous configuration
        // are not carried over.
        mOutputConfigurationList.clear();
    }

    /**
     * The preview depth reader is always closed and only rebuilt when its config is valid. The
     * picture depth reader may be reused, and is closed only when its config is invalid. Each
     * valid reader adds one output tagged with its physical id.
     */
    private void prepareDepthImageReaders(@NonNull SessionConfig.DepthCbConfigCollector depthCbConfigCollector) {
        SessionConfig.ImageCbConfig previewDepthCbConfig = depthCbConfigCollector.getPreviewDepthCbConfig();
        SessionConfig.ImageCbConfig pictureDepthCbConfig = depthCbConfigCollector.getPictureDepthCbConfig();

        clearPreviewDepthImageReader();
        if (SessionConfig.checkValidImageCbConfig(previewDepthCbConfig)) {
            createPreviewDepthImageReader(previewDepthCbConfig);
            OutputConfiguration previewDepthOutputConfig = createOutputConfiguration(
                    mPreviewDepthImageReader.getSurface(), previewDepthCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(previewDepthOutputConfig, previewDepthCbConfig.getPhysicalId()),
                    previewDepthCbConfig.getPhysicalId()));
        }

        if (SessionConfig.checkValidImageCbConfig(pictureDepthCbConfig)) {
            createPictureDepthImageReader(pictureDepthCbConfig);
            OutputConfiguration pictureDepthOutputConfig = createOutputConfiguration(
                    mPictureDepthImageReader.getSurface(), pictureDepthCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(pictureDepthOutputConfig, pictureDepthCbConfig.getPhysicalId()),
                    pictureDepthCbConfig.getPhysicalId()));
        } else {
            clearPictureDepthImageReader();
        }
    }

    /**
     * With sharing, the extra surface is added to the main preview's own output configuration, so
     * both receive the same stream. Without sharing, a DEFAULT session gets a separate output. A
     * HIGH_SPEED session gets only an error log and no output for that surface.
     */
    private void prepareExtraPreviewSurfaceConfigInternal(@NonNull OutputConfiguration previewSurfaceOutput,
                                                          @NonNull Surface previewSurface,
                                                          @NonNull SessionConfig.ExtraPreviewSurfaceConfig surfaceConfig,
                                                          @NonNull SessionMode sessionMode) {
        if (surfaceConfig.getUseSharing()) {
            previewSurfaceOutput.enableSurfaceSharing();
            previewSurfaceOutput.addSurface(previewSurface);
        } else {
            if (sessionMode == SessionMode.HIGH_SPEED) {
                CLog.e(TAG, "highSpeedCaptureSession only support SurfaceSharing");
            } else {
                OutputConfiguration extraPreviewSurfaceOutput = createOutputConfiguration(previewSurface,
                        surfaceConfig.getStreamOption());
                mOutputConfigurationList.add(new Pair(
                        setPhysicalCameraId(extraPreviewSurfaceOutput, surfaceConfig.getPhysicalId()),
                        surfaceConfig.getPhysicalId()));
            }
        }
    }

    /**
     * The surface field is set only for a valid config, and prepareSurfaceConfigs nulls it
     * beforehand. The start methods' extra preview checks therefore see null whenever this session
     * has no first extra preview config.
     */
    private void prepareFirstExtraPreviewSurfaceConfig(@NonNull OutputConfiguration previewSurfaceOutput,
                                                       @NonNull SessionConfig.ExtraPreviewSurfaceConfig firstExtraPreviewSurfaceConfig,
                                                       @NonNull SessionMode sessionMode) {
        if (SessionConfig.checkValidSurfaceConfig(firstExtraPreviewSurfaceConfig)) {
            mFirstExtraPreviewSurface = firstExtraPreviewSurfaceConfig.getSurface();
            this.prepareExtraPreviewSurfaceConfigInternal(previewSurfaceOutput, mFirstExtraPreviewSurface,
                    firstExtraPreviewSurfaceConfig, sessionMode);
        }
    }

    /**
     * The collector is asked for the config matching the type's picture format. An invalid config
     * closes any reader of that type and adds no output. A valid one creates or reuses the reader
     * and appends its surface with the config's physical id.
     */
    private void preparePicImageReader(@NonNull PictureRequestType pictureRequestType,
                                       @NonNull SessionConfig.PicCbConfigCollector picCbConfigCollector,
                                       int maxImageNum) {
        SessionConfig.ImageCbConfig imageCbConfig = picCbConfigCollector
                .getPicCbConfig(pictureRequestType.getPicFormat());

        if (!SessionConfig.checkValidImageCbConfig(imageCbConfig)) {
            clearPicImageReader(pictureRequestType);
            return;
        }

        createPicImageReader(pictureRequestType, imageCbConfig, maxImageNum);
        OutputConfiguration pictureCbOutputConfiguration = createOutputConfiguration(
                mPicImageReaderMap.get(pictureRequestType).getSurface(), imageCbConfig.getStreamOption());
        mOutputConfigurationList.add(new Pair(
                setPhysicalCameraId(pictureCbOutputConfiguration, imageCbConfig.getPhysicalId()),
                imageCbConfig.getPhysicalId()));
    }

    /**
     * Four collectors times three formats give up to twelve picture outputs. Compressed readers
     * hold five images, YUV readers the memory-based limit, and RAW readers the capability-based
     * limit. All are appended in the fixed order first, second, third, fourth.
     */
    private void preparePicImageReaders(@NonNull SessionConfig sessionConfig) {
        Optional.ofNullable(mCamCapability).ifPresent(camCapability -> {
            updateImageReaderMaxCounts(camCapability);
        });

        SessionConfig.PicCbConfigCollector firstPicCbConfigCollector = sessionConfig.firstPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.FIRST_COMP, firstPicCbConfigCollector
                , 5);
        preparePicImageReader(PictureRequestType.FIRST_UN_COMP, firstPicCbConfigCollector
                , mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.FIRST_RAW, firstPicCbConfigCollector
                , mRawPictureImageReaderMaxImageCnt);

        SessionConfig.PicCbConfigCollector secondPicCbConfigCollector = sessionConfig.secondPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.SECOND_COMP, secondPicCbConfigCollector
                , 5);
        preparePicImageReader(PictureRequestType.SECOND_UN_COMP, secondPicCbConfigCollector
                , mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.SECOND_RAW, secondPicCbConfigCollector
                , mRawPictureImageReaderMaxImageCnt);

        SessionConfig.PicCbConfigCollector thirdPicCbConfigCollector = sessionConfig.thirdPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.THIRD_COMP, thirdPicCbConfigCollector
                , 5);
        preparePicImageReader(PictureRequestType.THIRD_UN_COMP, thirdPicCbConfigCollector
                , mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.THIRD_RAW, thirdPicCbConfigCollector
                , mRawPictureImageReaderMaxImageCnt);

        SessionConfig.PicCbConfigCollector fourthPicCbConfigCollector = sessionConfig.fourthPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.FOURTH_COMP, fourthPicCbConfigCollector
                , 5);
        preparePicImageReader(PictureRequestType.FOURTH_UN_COMP, fourthPicCbConfigCollector
                , mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.FOURTH_RAW, fourthPicCbConfigCollector
                , mRawPictureImageReaderMaxImageCnt);
    }

    /**
     * Both preview readers are always closed first, so every session gets new ones. The main
     * reader's output comes before the sub reader's when both configs are valid.
     */
    private void preparePreviewImageReaders(@NonNull SessionConfig.PreviewCbConfigCollector previewCbConfigCollector) {
        SessionConfig.ImageCbConfig mainPreviewCbConfig = previewCbConfigCollector.getMainPreviewCbConfig();
        SessionConfig.ImageCbConfig subPreviewCbConfig = previewCbConfigCollector.getSubPreviewCbConfig();

        clearMainPreviewImageReader();
        clearSubPreviewImageReader();
        if (SessionConfig.checkValidImageCbConfig(mainPreviewCbConfig)) {
            createMainPreviewImageReader(mainPreviewCbConfig);
            OutputConfiguration mainPreviewOutputConfiguration = createOutputConfiguration(
                    mMainPreviewImageReader.getSurface(), mainPreviewCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(mainPreviewOutputConfiguration, mainPreviewCbConfig.getPhysicalId()),
                    mainPreviewCbConfig.getPhysicalId()));
        }

        if (SessionConfig.checkValidImageCbConfig(subPreviewCbConfig)) {
            createSubPreviewImageReader(subPreviewCbConfig);
            OutputConfiguration subPreviewOutputConfiguration = createOutputConfiguration(
                    mSubPreviewImageReader.getSurface(), subPreviewCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(subPreviewOutputConfiguration, subPreviewCbConfig.getPhysicalId()),
                    subPreviewCbConfig.getPhysicalId()));
        }
    }

    /**
     * An invalid config sets the record surface to null, so a surface from the previous session is
     * never targeted. startRecordRepeating's checks then reject a positive count for that surface.
     */
    private void prepareRecordSurfaceConfigs(@NonNull SessionConfig.SurfaceConfig firstRecordSurfaceConfig
            , @NonNull SessionConfig.SurfaceConfig secondRecordSurfaceConfig) {
        if (SessionConfig.checkValidSurfaceConfig(firstRecordSurfaceConfig)) {
            mFirstRecordSurface = firstRecordSurfaceConfig.getSurface();
            OutputConfiguration fistRecordSurfaceOutput = createOutputConfiguration(mFirstRecordSurface
                    , firstRecordSurfaceConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(fistRecordSurfaceOutput, firstRecordSurfaceConfig.getPhysicalId()),
                    firstRecordSurfaceConfig.getPhysicalId()));
        } else {
            mFirstRecordSurface = null;
        }

        if (SessionConfig.checkValidSurfaceConfig(secondRecordSurfaceConfig)) {
            mSecondRecordSurface = secondRecordSurfaceConfig.getSurface();
            OutputConfiguration secondRecordSurfaceOutput = createOutputConfiguration(mSecondRecordSurface
                    , secondRecordSurfaceConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair(
                    setPhysicalCameraId(secondRecordSurfaceOutput, secondRecordSurfaceConfig.getPhysicalId()),
                    secondRecordSurfaceConfig.getPhysicalId()));
        } else {
            mSecondRecordSurface = null;
        }
    }

    private void prepareSecondExtraPreviewSurfaceConfig(@NonNull OutputConfiguration previewSurfaceOutput,
                                                        @NonNull SessionConfig.ExtraPreviewSurfaceConfig secondExtraPreviewSurfaceConfig,
                                                        @NonNull SessionMode sessionMode) {
        if (SessionConfig.checkValidSurfaceConfig(secondExtraPreviewSurfaceConfig)) {
            mSecondExtraPreviewSurface = secondExtraPreviewSurfaceConfig.getSurface();
            this.prepareExtraPreviewSurfaceConfigInternal(previewSurfaceOutput, mSecondExtraPreviewSurface,
                    secondExtraPreviewSurfaceConfig, sessionMode);
        }
    }

    /**
     * The extra surfaces and the deferred output are reset first. The main preview output is added
     * to the list only after both extra configs are handled, so surfaces shared into it are
     * already attached. Unshared extra outputs land before it, and the record outputs come after.
     */
    private void prepareSurfaceConfigs(@NonNull SessionConfig.SurfaceConfigCollector surfaceConfigCollector
            , @NonNull SessionMode sessionMode) {
        PreviewSurfaceConfig mainPreviewSurfaceConfig = surfaceConfigCollector.getMainPreviewSurfaceConfig();
        ExtraPreviewSurfaceConfig firstExtraPreviewSurfaceConfig = surfaceConfigCollector.getFirstExtraPreviewSurfaceConfig();
        ExtraPreviewSurfaceConfig secondExtraPreviewSurfaceConfig = surfaceConfigCollector.getSecondExtraPreviewSurfaceConfig();
        SurfaceConfig firstRecordSurfaceConfig = surfaceConfigCollector.getFirstRecordSurfaceConfig();
        SurfaceConfig secondRecordSurfaceConfig = surfaceConfigCollector.getSecondRecordSurfaceConfig();

        mMainPreviewSurface = mainPreviewSurfaceConfig.getSurface();
        mFirstExtraPreviewSurface = null;
        mSecondExtraPreviewSurface = null;
        mDeferredPreviewOutputConfiguration = null;
        OutputConfiguration previewOutputConfiguration = createPreviewSurfaceOutputConfig(mainPreviewSurfaceConfig);
        // When there is neither a preview Surface nor a size, the extra preview configs are
        // skipped as well, even if they are valid, because sharing needs the main preview output.
        if (previewOutputConfiguration != null) {
            this.prepareFirstExtraPreviewSurfaceConfig(
                    previewOutputConfiguration, firstExtraPreviewSurfaceConfig, sessionMode);
            this.prepareSecondExtraPreviewSurfaceConfig(
                    previewOutputConfiguration, secondExtraPreviewSurfaceConfig, sessionMode);
            mOutputConfigurationList.add(new Pair(
                    previewOutputConfiguration,
                    mainPreviewSurfaceConfig.getPhysicalId()));

        }
        this.prepareRecordSurfaceConfigs(firstRecordSurfaceConfig, secondRecordSurfaceConfig);
    }

    /**
     * An invalid thumbnail config closes any existing thumbnail reader and adds no output. A valid
     * one creates or reuses the reader and appends its surface.
     */
    private void prepareThumbnailImageReader(@NonNull SessionConfig sessionConfig) {
        SessionConfig.ImageCbConfig thumbnailCbConfig = sessionConfig.thumbnailCbConfig;
        if (!SessionConfig.checkValidImageCbConfig(thumbnailCbConfig)) {
            clearThumbnailImageReader();
            return;
        }

        createThumbnailImageReader(thumbnailCbConfig);
        OutputConfiguration thumbnailCbOutputConfig = createOutputConfiguration(
                mThumbnailImageReader.getSurface(), thumbnailCbConfig.getStreamOption());
        mOutputConfigurationList.add(new Pair(
                setPhysicalCameraId(thumbnailCbOutputConfig, thumbnailCbConfig.getPhysicalId()),
                thumbnailCbConfig.getPhysicalId()));
    }

    /**
     * The empty check runs on the parameter's string form, and its failure becomes
     * ILLEGAL_ARGUMENT. Any failure while applying to the device becomes INVALID_OPERATION.
     */
    private void setCameraParameter(SemCameraParameter rawParam) throws CamDeviceException {
        // Checks preconditions.
        try {
            ConditionChecker.checkNotEmpty(rawParam.toString(), "raw params");
        } catch (IllegalArgumentException ex) {
            throw new CamDeviceException(Type.ILLEGAL_ARGUMENT, ex);
        }

        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setCameraParameter - rawParam " + rawParam);
            try {
                SemCameraParameter.applyToCameraDevice(mCameraDevice, rawParam);
            } catch (Exception ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }
        }
    }

    /**
     * Returns the same object, so output creation and the physical id can be written in one
     * expression when appending to the list.
     */
    private OutputConfiguration setPhysicalCameraId(@NonNull OutputConfiguration outputConfiguration,
                                                    @Nullable String physicalId) {
        outputConfiguration.setPhysicalCameraId(physicalId);
        return outputConfiguration;
    }

    private void setSessionMode(@NonNull SessionMode sessionMode) {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setSessionMode - sessionMode " + sessionMode);
            mSessionMode = sessionMode;
        }
    }

    /**
     * Builds a preview repeating burst from the requested counts. The targets are, in order, main
     * preview callback, sub preview callback, main preview surface, depth, ARCore, first extra and
     * second extra. Depth and ARCore are left out for high-speed requests. Every target uses the
     * preview builder map and passes 0.
     */
    private int startPreviewRepeatingInternal(@NonNull CamDeviceRepeatingRequestCnt requestCnt
            , @NonNull PreviewStateCallback previewStateCb, boolean isHighSpeedRequests)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startPreviewRepeatingInternal E - CamDeviceRepeatingRequestCnt %s"
                    + ", PreviewStateCallback %s, isHighSpeedRequests %b", requestCnt,
                    Integer.toHexString(System.identityHashCode(previewStateCb)),
                    isHighSpeedRequests);

            // Checks preconditions
            CamDeviceChecker.checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            // Each conditional check pairs a positive count with the reader or surface that target
            // would use, so a missing output fails before any request is built.
            CamDeviceChecker.checkNotNull(mPreviewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            CamDeviceChecker.checkNotNull(requestCnt.getMainPreviewCbRequestCnt() > 0, mMainPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            CamDeviceChecker.checkNotNull(requestCnt.getSubPreviewCbRequestCnt() > 0, mSubPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            CamDeviceChecker.checkNotNull(requestCnt.getPreviewDepthRequestCnt() > 0, mPreviewDepthImageReader
                    , CamDeviceException.Type.NO_PREVIEW_DEPTH_READER);
            CamDeviceChecker.checkNotNull(requestCnt.getFirstExtraPreviewRequestCnt() > 0, mFirstExtraPreviewSurface
                    , CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);
            CamDeviceChecker.checkNotNull(requestCnt.getSecondExtraPreviewRequestCnt() > 0, mSecondExtraPreviewSurface
                    , CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);

            final int mainPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
            final int subPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
            final int mainPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
            final int previewDepthRequestCnt = requestCnt.getPreviewDepthRequestCnt();
            final int arCoreRequestCnt = requestCnt.getArCoreRequestCnt();
            final int firstExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
            final int secondExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

            final List<CaptureRequestTarget> captureRequestTargets = new ArrayList<>();
            // 1. main preview cb
            if (mainPreviewCbRequestCnt > 0) {
                // Example: main preview callback count 2 with main preview count 1 gives two
                // targets, the reader's surface with count 2 and the preview surface with count 1.
                // The DISPERSION group is then built from these two.
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                        , 0
                        , mMainPreviewImageReader.getSurface()
                        , mainPreviewCbRequestCnt));
            }

            // 2. sub preview cb
            if (subPreviewCbRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                        , 0
                        , mSubPreviewImageReader.getSurface()
                        , subPreviewCbRequestCnt));
            }

            // 3. main preview
            if (mainPreviewRequestCnt > 0) {
                // With a deferred preview there is no Surface yet. The target is skipped with a
                // warning instead of failing.
                if (mMainPreviewSurface != null) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                    , 0
                                    , mMainPreviewSurface
                                    , mainPreviewRequestCnt));
                } else {
                    CLog.w(TAG, "startPreviewRepeatingInternal - mMainPreviewSurface is null"
                            + ", may be in deferred preview surface case");
                }
            }

            if (!isHighSpeedRequests) {
                // 4. preview depth cb
                if (previewDepthRequestCnt > 0) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                    , 0
                                    , mPreviewDepthImageReader.getSurface()
                                    , previewDepthRequestCnt));
                }

                // 5. arcore
                if (arCoreRequestCnt > 0) {
                    // A positive ARCore count on a device without ARCore is rejected, and one
                    // target with that count is added for each shared-camera surface.
                    if (!mIsSupportArCore) {
                        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION
                                , "arCoreRequestCnt must be zero in normal camDevice");
                    }
                    List<Surface> arCoreSurfaces = mSharedCamera.getArCoreSurfaces();
                    for (Surface arCoreSurface : arCoreSurfaces) {
                        captureRequestTargets.add(
                                new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                        , 0
                                        , arCoreSurface
                                        , arCoreRequestCnt));
                    }
                }
            }

            // 6. first extra preview cb
            if (firstExtraPreviewRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                        , 0
                        , mFirstExtraPreviewSurface
                        , firstExtraPreviewRequestCnt));
            }

            // 7. second extra preview cb
            if (secondExtraPreviewRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                        , 0
                        , mSecondExtraPreviewSurface
                        , secondExtraPreviewRequestCnt));
            }

            // Get CaptureRequestList
            CamDeviceCaptureRequestGroup captureRequestGroup = null;
            try {
                // Each group takes a new build number. A failure while building the group becomes
                // INVALID_OPERATION before anything is sent to the session.
                captureRequestGroup = CamDeviceCaptureRequestGroup
                        .Policy.DISPERSION.createCaptureRequestGroup(captureRequestTargets
                                , getAndIncreaseRequestBuildNumber(), isHighSpeedRequests);
            } catch (IllegalArgumentException ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }

            CamDevicePrevCaptureCallback previewCaptureCb = new CamDevicePrevCaptureCallback(
                    this, previewStateCb);

            int sequenceId;

            // For non-high-speed ARCore preview, the same capture callback is also handed to the
            // shared camera on the background handler.
            if (!isHighSpeedRequests && mIsSupportArCore && requestCnt.getArCoreRequestCnt() > 0) {
                mSharedCamera.setCaptureCallback(previewCaptureCb
                        , mCamDeviceHandlerManager.getBackgroundHandler());
            }

            // Create request with CamDeviceCaptureRequestGroup
            try {
                // In camera2, setRepeatingBurst replaces any repeating request already running, so
                // no separate stop is needed. Results are delivered on the background handler.
                sequenceId = mCaptureSession.setRepeatingBurst(captureRequestGroup.getCaptureRequestList()
                        , previewCaptureCb, mCamDeviceHandlerManager.getBackgroundHandler());
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            } catch (SecurityException ex) {
                throw new CamAccessException(ex);
            } catch (IllegalStateException | IllegalArgumentException ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }

            // The callback is registered only after the burst is accepted, and it replaces any
            // earlier callback of the same class. A failed submission leaves the previous callback
            // registered.
            this.registerCamDeviceCaptureCallback(previewCaptureCb);

            // Update PreviewStateCallback
            this.mLatestPreviewStateCallback = previewStateCb;
            // The preview callback is saved and the state is switched only after success, so a
            // failed start keeps the previous repeating state.
            this.setRepeatingState(mRepeatingPreview);
            CLog.i(TAG, "startPreviewRepeatingInternal X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * Builds a record repeating burst. In non-high-speed mode the record surfaces use the record
     * builder map with 1 and the preview-side targets use the preview map with 0. In high-speed
     * mode every target uses the record map with 1. There are no depth or ARCore targets.
     */
    private int startRecordRepeatingInternal(@NonNull CamDeviceRepeatingRequestCnt requestCnt,
                                             @NonNull RecordStateCallback recordStateCb, boolean isHighSpeedRequests)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startRecordRepeatingInternal E - CamDeviceRepeatingRequestCnt %s"
                            + ", RecordStateCallback %s, isHighSpeedRequests %b",
                    requestCnt, Integer.toHexString(System.identityHashCode(recordStateCb)),
                    isHighSpeedRequests);

            // Checks preconditions
            CamDeviceChecker.checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            // The preview builder map is required only in DEFAULT mode, because only there do the
            // preview-side targets use it.
            CamDeviceChecker.checkNotNull(CamDevice.SessionMode.DEFAULT == getSessionMode(),
                    mPreviewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            CamDeviceChecker.checkNotNull(mRecordRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            // ARCore devices cannot record through this path. The check comes after the session
            // and builder checks, so those errors are reported first.
            if (mIsSupportArCore) {
                throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                        , "startRecordRepeatingInternal isn't supported in ArCoreCamDevice");
            }
            CamDeviceChecker.checkNotNull(requestCnt.getFirstRecordRequestCnt() > 0, mFirstRecordSurface
                    , CamDeviceException.Type.NO_RECORD_SURFACE);
            CamDeviceChecker.checkNotNull(requestCnt.getSecondRecordRequestCnt() > 0, mSecondRecordSurface
                    , CamDeviceException.Type.NO_RECORD_SURFACE);
            CamDeviceChecker.checkNotNull(requestCnt.getMainPreviewCbRequestCnt() > 0, mMainPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            CamDeviceChecker.checkNotNull(requestCnt.getSubPreviewCbRequestCnt() > 0, mSubPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            CamDeviceChecker.checkNotNull(requestCnt.getFirstExtraPreviewRequestCnt() > 0, mFirstExtraPreviewSurface
                    , CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);
            CamDeviceChecker.checkNotNull(requestCnt.getSecondExtraPreviewRequestCnt() > 0, mSecondExtraPreviewSurface
                    , CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);

            final int firstRecordRequestCnt = requestCnt.getFirstRecordRequestCnt();
            final int secondRecordRequestCnt = requestCnt.getSecondRecordRequestCnt();
            final int mainPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
            final int mainPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
            final int subPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
            final int firstExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
            final int secondExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

            final List<CaptureRequestTarget> captureRequestTargets = new ArrayList<>();
            // 1. first record
            if (firstRecordRequestCnt > 0) {
                // The record surfaces come first in the target list, then the main preview, then
                // the preview callback readers, then the extra previews.
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mFirstRecordSurface
                                , firstRecordRequestCnt));
            }

            // 2. second record
            if (secondRecordRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mSecondRecordSurface
                                , secondRecordRequestCnt));
            }

            // 3. main preview
            if (mainPreviewRequestCnt > 0) {
                // As in preview, a deferred preview without a Surface is skipped with a warning.
                // The builder map depends on whether these are high-speed requests.
                if (mMainPreviewSurface != null) {
                    CaptureRequestTarget target;
                    if (isHighSpeedRequests) {
                        target = new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mMainPreviewSurface
                                , mainPreviewRequestCnt);
                    } else {
                        target = new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                , 0
                                , mMainPreviewSurface
                                , mainPreviewRequestCnt);
                    }
                    captureRequestTargets.add(target);
                } else {
                    CLog.w(TAG, "startRecordRepeatingInternal - mMainPreviewSurface is null"
                            + ", may be in deferred preview surface case");
                }
            }

            // 4. main preview cb
            if (mainPreviewCbRequestCnt > 0) {
                // The main preview callback reader is dereferenced without a null check here. The
                // precondition above guarantees a reader whenever the count is positive.
                CaptureRequestTarget target;
                if (isHighSpeedRequests) {
                    target = new CaptureRequestTarget(this, mRecordRequestBuilderMap
                            , 1
                            , mMainPreviewImageReader.getSurface()
                            , mainPreviewCbRequestCnt);
                } else {
                    target = new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                            , 0
                            , mMainPreviewImageReader.getSurface()
                            , mainPreviewCbRequestCnt);
                }
                captureRequestTargets.add(target);
            }

            // 5. sub preview cb
            if (subPreviewCbRequestCnt > 0) {
                CaptureRequestTarget target;
                if (isHighSpeedRequests) {
                    target = new CaptureRequestTarget(this, mRecordRequestBuilderMap
                            , 1
                            , mSubPreviewImageReader.getSurface()
                            , subPreviewCbRequestCnt);
                } else {
                    target = new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                            , 0
                            , mSubPreviewImageReader.getSurface()
                            , subPreviewCbRequestCnt);
                }
                captureRequestTargets.add(target);
            }

            // 6. first extra preview cb
            if (firstExtraPreviewRequestCnt > 0) {
                CaptureRequestTarget target;
                if (isHighSpeedRequests) {
                    target = new CaptureRequestTarget(this, mRecordRequestBuilderMap
                            , 1
                            , mFirstExtraPreviewSurface
                            , firstExtraPreviewRequestCnt);
                } else {
                    target = new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                            , 0
                            , mFirstExtraPreviewSurface
                            , firstExtraPreviewRequestCnt);
                }
                captureRequestTargets.add(target);
            }

            // 7. second extra preview cb
            if (secondExtraPreviewRequestCnt > 0) {
                CaptureRequestTarget target;
                if (isHighSpeedRequests) {
                    target = new CaptureRequestTarget(this, mRecordRequestBuilderMap
                            , 1
                            , mSecondExtraPreviewSurface
                            , secondExtraPreviewRequestCnt);
                } else {
                    target = new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                            , 0
                            , mSecondExtraPreviewSurface
                            , secondExtraPreviewRequestCnt);
                }
                captureRequestTargets.add(target);
            }

            // Get CaptureRequestList
            CamDeviceCaptureRequestGroup captureRequestGroup = null;
            try {
                // Group creation failures are logged and then turned into INVALID_OPERATION. The
                // session is left untouched.
                captureRequestGroup = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(captureRequestTargets
                                , getAndIncreaseRequestBuildNumber(), isHighSpeedRequests);
            } catch (IllegalArgumentException ex) {
                CLog.e(TAG, "startRecordRepeatingInternal - CamDeviceCaptureRequestGroup.createCaptureRequestGroup is failed : " + ex);
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }

            CamDeviceRecCaptureCallback recordCaptureCb =
                    new CamDeviceRecCaptureCallback(this, recordStateCb);

            int sequenceId;
            // Create request with CamDeviceCaptureRequestGroup
            try {
                // The record callback is attached to the whole burst, so preview-side frames in
                // the same burst report through it as well.
                sequenceId = mCaptureSession.setRepeatingBurst(captureRequestGroup.getCaptureRequestList(),
                        recordCaptureCb, mCamDeviceHandlerManager.getBackgroundHandler());
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            } catch (SecurityException ex) {
                throw new CamAccessException(ex);
            } catch (IllegalStateException | IllegalArgumentException ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }

            // Registering the record callback does not remove a registered preview callback,
            // because the two are keyed by different classes.
            this.registerCamDeviceCaptureCallback(recordCaptureCb);

            // Update RecordStateCallback
            this.mLatestRecordStateCallback = recordStateCb;
            // The record state callback is kept for restartRecordRepeatingInternal and
            // restartHighSpeedRecordRepeatingInternal, and the state becomes recording.
            this.setRepeatingState(mRepeatingRecord);
            CLog.i(TAG, "startRecordRepeatingInternal X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * ARCore devices are rejected first. Otherwise the current repeating state object decides what
     * applying settings means and which sequence id comes back.
     */
    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                    , "applySettings isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CamDeviceRepeatingState repeatingState = mRepeatingState;
            int sequenceId = repeatingState.applySettings();
            CLog.i(TAG, "applySettings - "
                    + " sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    public void checkDiscardPictureData(PictureData pictureData) {
        mCamDeviceHandlerManager.checkDiscardPictureData(pictureData);
    }

    /**
     * Any status except OPENED throws, including before onOpened has run. The status is written by
     * CameraDeviceStateCallbacks.
     */
    @Override
    public void checkValidDeviceStatus() throws CamAccessException {
        CamDevice.DeviceStatus deviceStatus = getCurrentDeviceStatus();

        if (deviceStatus != CamDevice.DeviceStatus.OPENED) {
            CLog.e(TAG, "checkValidDeviceStatus - deviceStatus(%s)", deviceStatus);
            throw new CamAccessException(1
                    , "camera device not opened. current state: " + deviceStatus);
        }
    }

    /**
     * Tear-down happens in stages. Under the lock: mark closed, set the stopped state, detach
     * capture callbacks, post onDeviceClosed, close the device and drop surface references.
     * Outside the lock: stop the handler threads. Under the lock again: close all readers. Last,
     * empty the callback tables.
     */
    @Override
    public void close() {
        SessionStateCallback sessionStateCb = null;
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "close E - cameraDevice(%s)", Integer.toHexString(System.identityHashCode(mCameraDevice)));
            // A second call returns at once, so close can be called more than once.
            if (mIsClosed) {
                CLog.i(TAG, "close - CamDevice is closed already");
                return;
            }
            mIsClosed = true;

            // Only the state object is switched; the repeating request itself ends when the device
            // closes below.
            setRepeatingState(mRepeatingStopped);
            clearCamDeviceCaptureCallbacks();

            if (mCaptureSession != null) {
                sessionStateCb = mSessionStateCbMappingTable.remove(mCaptureSession);
            }

            // When no configured session has a callback, the callback of a session still being
            // configured is used, so a client waiting on configuration still learns that the
            // device closed.
            if (sessionStateCb == null) {
                sessionStateCb = mLatestSessionStateCallback;
            }

            // check client for receiving CamDeviceClosed.
            if (sessionStateCb != null) {
                final SessionStateCallback deviceClosedCb = sessionStateCb;
                Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
                if (sendSessionCallbackHandler != null) {
                    if (!sendSessionCallbackHandler.post(() -> notifyDeviceClosed(deviceClosedCb))) {
                        CLog.e(TAG, "post SessionCallback(onDeviceClosed) fail - post fail");
                    }
                } else {
                    CLog.e(TAG, "post SessionCallback(onDeviceClosed) fail - postHandler is null");
                }
            }

            // CameraDevice.close makes camera2 call onClosed later, and that is where pending
            // picture sequences are ended.
            Optional.ofNullable(mCameraDevice).ifPresent(CameraDevice::close);
            mMainPreviewSurface = null;
            mDeferredPreviewOutputConfiguration = null;
            mFirstRecordSurface = null;
            mSecondRecordSurface = null;
            mFirstExtraPreviewSurface = null;
            mSecondExtraPreviewSurface = null;
        }

        // The readers are closed only after the reader and device handler threads have been told
        // to stop.
        mCamDeviceHandlerManager.stopImageReaderHandlerThread();
        mCamDeviceHandlerManager.stopCamDeviceHandlerThreads();

        synchronized (mInterfaceLock) {
            clearPreviewImageReaders();
            clearPicImageReaders();
            clearDepthImageReaders();
            clearThumbnailImageReader();
        }

        // The tables are emptied outside mInterfaceLock. They are concurrent maps, and every
        // setter checks for a live reader or session first.
        mPreviewCbMappingTable.clear();
        mPictureCbMappingTable.clear();
        mMultiPictureCbMappingTable.clear();
        mBurstPictureCbMappingTable.clear();
        mPreviewDepthCbMappingTable.clear();
        mPictureDepthCbMappingTable.clear();
        mThumbnailCbMappingTable.clear();
        mPicImageReaderMap.clear();

        CLog.i(TAG, "close X");
    }

    @Override
    public void createCaptureSession(@NonNull SessionConfig sessionConfig) throws CamAccessException, CamDeviceException {
        // Preconditions
        try {
            // Both the config and its client callback must be present, because the session
            // callbacks report only to that client callback.
            ConditionChecker.checkNotNull(sessionConfig, "sessionConfig");
            ConditionChecker.checkNotNull(sessionConfig.callback, "sessionConfig.callback");
        } catch (IllegalArgumentException ex) {
            throw new CamDeviceException(Type.ILLEGAL_ARGUMENT, ex);
        }

        this.createCaptureSessionInternal(sessionConfig, SessionMode.DEFAULT);
    }

    @Override
    public void createHighSpeedCaptureSession(@NonNull SessionConfig sessionConfig) throws CamAccessException, CamDeviceException {
        // Preconditions
        try {
            ConditionChecker.checkNotNull(sessionConfig, "sessionConfig");
            ConditionChecker.checkNotNull(sessionConfig.callback, "sessionConfig.callback");
        } catch (IllegalArgumentException ex) {
            throw new CamDeviceException(Type.ILLEGAL_ARGUMENT, ex);
        }

        // ARCore devices are rejected before any reader or output is touched.
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                    , "highSpeedCaptureSession isn't supported in ArCoreCamDevice");
        }
        this.createCaptureSessionInternal(sessionConfig, SessionMode.HIGH_SPEED);
    }

    /**
     * Builds a preview request list without making it repeating. In high-speed mode the CHS counts
     * are used as stored. Otherwise each positive count becomes 1, so a stored main callback count
     * of 3 yields one request target. The given keys temporarily override the builder's values and
     * are restored afterwards.
     */
    public List<CaptureRequest> createPreviewCaptureRequestList(@NonNull Map<CaptureRequest.Key, Object> captureRequestMap
                                                                , boolean isHighSpeedRequests)
            throws CamDeviceException {
        synchronized (mInterfaceLock) {
            final int mainCHSPreviewCbRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewCbRequestCnt : (mMainPreviewCbRequestCnt > 0) ? 1 : 0;
            final int subCHSPreviewCbRequestCnt = isHighSpeedRequests
                    ? mSubCHSPreviewCbRequestCnt : (mSubPreviewCbRequestCnt > 0) ? 1 : 0;
            final int mainCHSPreviewRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewRequestCnt : (mMainPreviewRequestCnt > 0) ? 1 : 0;
            final int firstCHSExtraRequestCnt = isHighSpeedRequests
                    ? mFirstCHSExtraPreviewRequestCnt : (mFirstExtraPreviewRequestCnt > 0) ? 1 : 0;
            final int secondCHSExtraRequestCnt = isHighSpeedRequests
                    ? mSecondCHSExtraPreviewRequestCnt : (mSecondExtraPreviewRequestCnt > 0) ? 1 : 0;

            // Checks preconditions.
            CamDeviceChecker.checkNotNull(mPreviewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            // Only the preview callback readers are checked. Missing extra preview surfaces are
            // skipped below without an error.
            if (mainCHSPreviewCbRequestCnt > 0) {
                CamDeviceChecker.checkNotNull(mMainPreviewImageReader, CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            }
            if (subCHSPreviewCbRequestCnt > 0) {
                CamDeviceChecker.checkNotNull(mSubPreviewImageReader, CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            }

            final List<CaptureRequestTarget> captureRequestTargets = new ArrayList<>();
            if (mainCHSPreviewCbRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                , 0
                                , mMainPreviewImageReader.getSurface()
                                , mainCHSPreviewCbRequestCnt));
            }
            if (subCHSPreviewCbRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                , 0
                                , mSubPreviewImageReader.getSurface()
                                , subCHSPreviewCbRequestCnt));
            }

            if (mainCHSPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                    , 0
                                    , mMainPreviewSurface
                                    , mainCHSPreviewRequestCnt));
                } else {
                    CLog.w(TAG, "createPreviewCaptureRequestList - mMainPreviewSurface is null"
                            + ", may be in deferred preview surface case");
                }
            }

            if (firstCHSExtraRequestCnt > 0) {
                if (mFirstExtraPreviewSurface != null) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                    , 0
                                    , mFirstExtraPreviewSurface
                                    , firstCHSExtraRequestCnt));
                }
            }

            if (secondCHSExtraRequestCnt > 0) {
                if (mSecondExtraPreviewSurface != null) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mPreviewRequestBuilderMap
                                    , 0
                                    , mSecondExtraPreviewSurface
                                    , secondCHSExtraRequestCnt));
                }
            }

            // The current value of each key is saved before it is overridden, so the finally block
            // can restore the builder to its earlier settings whether or not group creation fails.
            Map<CaptureRequest.Key, Object> backupValueMap = new HashMap<>();
            for (Map.Entry<CaptureRequest.Key, Object> param : captureRequestMap.entrySet()) {
                backupValueMap.put(param.getKey(),
                        SemCaptureRequest.get(mPreviewRequestBuilderMap, mId, param.getKey()));
                SemCaptureRequest.set(mPreviewRequestBuilderMap, mId, param.getKey(), param.getValue());
            }

            // Get CaptureRequestList
            CamDeviceCaptureRequestGroup captureRequestGroup = null;
            try {
                captureRequestGroup = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(captureRequestTargets
                                , getAndIncreaseRequestBuildNumber()
                                , isHighSpeedRequests);
            } catch (IllegalArgumentException ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            } finally {
                // Restoring writes back every saved value, including values that were null before,
                // so the builder is shared state only temporarily.
                for (Map.Entry<CaptureRequest.Key, Object> restoreParam : backupValueMap.entrySet()) {
                    SemCaptureRequest.set(mPreviewRequestBuilderMap, mId, restoreParam.getKey(), restoreParam.getValue());
                }
            }

            CLog.i(TAG, "createPreviewCaptureRequestList - captureRequest list size %d",
                    captureRequestGroup.getCaptureRequestList().size());
            return captureRequestGroup.getCaptureRequestList();
        }
    }

    /**
     * Every target here uses the record builder map and passes 1, also in non-high-speed mode.
     * High-speed mode forces the second record count to 0 and uses mCHSRecordRequestCnt for the
     * first. As in the preview variant, the given keys are applied only for this build.
     */
    public List<CaptureRequest> createRecordCaptureRequestList(@NonNull Map<CaptureRequest.Key, Object> captureRequestMap
                                                               , boolean isHighSpeedRequests)
            throws CamDeviceException {
        synchronized (mInterfaceLock) {
            final int firstCHSRecordRequestCnt = isHighSpeedRequests
                    ? mCHSRecordRequestCnt : (mFirstRecordRequestCnt > 0) ? 1 : 0;
            final int secondCHSRecordRequestCnt = isHighSpeedRequests ? 0 : (mSecondRecordRequestCnt > 0) ? 1 : 0;
            final int mainCHSPreviewCbRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewCbRequestCnt : (mMainPreviewCbRequestCnt > 0) ? 1 : 0;
            final int subCHSPreviewCbRequestCnt = (isHighSpeedRequests)
                    ? mSubCHSPreviewCbRequestCnt : (mSubPreviewCbRequestCnt > 0) ? 1 : 0;
            final int mainCHSPreviewRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewRequestCnt : (mMainPreviewRequestCnt > 0) ? 1 : 0;

            // Checks preconditions.
            CamDeviceChecker.checkNotNull(mRecordRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            // These checks run on the derived counts. A surface is required only when its derived
            // count is positive.
            CamDeviceChecker.checkNotNull(firstCHSRecordRequestCnt > 0, mFirstRecordSurface
                    , CamDeviceException.Type.NO_RECORD_SURFACE);
            CamDeviceChecker.checkNotNull(secondCHSRecordRequestCnt > 0, mSecondRecordSurface
                    , CamDeviceException.Type.NO_RECORD_SURFACE);
            CamDeviceChecker.checkNotNull(mainCHSPreviewCbRequestCnt > 0, mMainPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            CamDeviceChecker.checkNotNull(subCHSPreviewCbRequestCnt > 0, mSubPreviewImageReader
                    , CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);

            final List<CaptureRequestTarget> captureRequestTargets = new ArrayList<>();
            if (firstCHSRecordRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mFirstRecordSurface
                                , firstCHSRecordRequestCnt));
            }
            if (secondCHSRecordRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mSecondRecordSurface
                                , secondCHSRecordRequestCnt));
            }

            if (mainCHSPreviewCbRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mMainPreviewImageReader.getSurface()
                                , mainCHSPreviewCbRequestCnt));
            }

            if (subCHSPreviewCbRequestCnt > 0) {
                captureRequestTargets.add(
                        new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                , 1
                                , mSubPreviewImageReader.getSurface()
                                , subCHSPreviewCbRequestCnt));
            }

            if (mainCHSPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    captureRequestTargets.add(
                            new CaptureRequestTarget(this, mRecordRequestBuilderMap
                                    , 1
                                    , mMainPreviewSurface
                                    , mainCHSPreviewRequestCnt));
                } else {
                    CLog.w(TAG, "createRecordCaptureRequestList - mMainPreviewSurface is null"
                            + ", may be in deferred preview surface case");
                }
            }

            // The backup reads from and writes to the record builder map under the logical id.
            Map<CaptureRequest.Key, Object> backupValueMap = new HashMap<>();
            for (Map.Entry<CaptureRequest.Key, Object> param : captureRequestMap.entrySet()) {
                backupValueMap.put(param.getKey()
                        , SemCaptureRequest.get(mRecordRequestBuilderMap, mId, param.getKey()));
                SemCaptureRequest.set(mRecordRequestBuilderMap, mId, param.getKey(), param.getValue());
            }

            // Get CaptureRequestList
            CamDeviceCaptureRequestGroup captureRequestGroup = null;
            try {
                captureRequestGroup = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(captureRequestTargets
                                , getAndIncreaseRequestBuildNumber()
                                , isHighSpeedRequests);
            } catch (IllegalArgumentException ex) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, ex);
            } finally {
                for (Map.Entry<CaptureRequest.Key, Object> restoreParam : backupValueMap.entrySet()) {
                    SemCaptureRequest.set(mRecordRequestBuilderMap, mId, restoreParam.getKey(), restoreParam.getValue());
                }
            }

            CLog.i(TAG, "createRecordCaptureRequestList - captureRequest list size %d",
                    captureRequestGroup.getCaptureRequestList().size());
            return captureRequestGroup.getCaptureRequestList();
        }
    }

    /**
     * Without a physical id set, a plain template request is made. With one, camera2's
     * physical-camera overload is used. Access and security errors become CamAccessException, and
     * argument or state errors become INVALID_OPERATION.
     */
    @Override
    public CaptureRequest.Builder createRequestBuilder(int requestTemplate, Set<String> surfacePhysicalIdSet)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "createRequestBuilder Template %d IdSet %s",
                    requestTemplate, StringUtils.deepToString(surfacePhysicalIdSet));
            try {
                return surfacePhysicalIdSet == null
                        ? mCameraDevice.createCaptureRequest(requestTemplate)
                        : mCameraDevice.createCaptureRequest(requestTemplate, surfacePhysicalIdSet);
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            } catch (SecurityException ex) {
                throw new CamAccessException(ex);
            } catch (IllegalArgumentException | IllegalStateException ex) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, ex);
            }
        }
    }

    /**
     * Post-increment: the first call returns 0 and leaves 1 stored. It is not atomic on its own,
     * and every caller in this class holds mInterfaceLock when it calls it.
     */
    public long getAndIncreaseRequestBuildNumber() {
        return mRequestBuildNumber++;
    }

    public Handler getBackgroundHandler() {
        return mCamDeviceHandlerManager.getBackgroundHandler();
    }

    @Override
    public CamCapability getCamCapability() {
        return mCamCapability;
    }

    public CameraDevice.StateCallback getCameraDeviceStateCallback() {
        return mCameraDeviceStateCallback;
    }

    public CameraCaptureSession getCaptureSession() {
        return mCaptureSession;
    }

    @Override
    public CaptureState getCaptureState() {
        return mCaptureState;
    }

    public DeviceStatus getCurrentDeviceStatus() {
        return mCurrentDeviceStatus;
    }

    @Override
    public String getId() {
        return mId;
    }

    public CamDeviceRequestOptions getLatestBurstRequestOptions() {
        return mLatestBurstRequestOptions;
    }

    public PreviewStateCallback getLatestPreviewStateCallback() {
        return mLatestPreviewStateCallback;
    }

    public RecordStateCallback getLatestRecordStateCallback() {
        return mLatestRecordStateCallback;
    }

    public Map<PictureRequestType, BlockingImageReader> getPicImageReaderMap() {
        return mPicImageReaderMap;
    }

    public Map<ImageReader, PreviewCallback> getPreviewCbMappingTable() {
        return mPreviewCbMappingTable;
    }

    public Map<ImageReader, PreviewDepthCallback> getPreviewDepthCbMappingTable() {
        return mPreviewDepthCbMappingTable;
    }

    @Override
    public CamDeviceRepeatingState getRepeatingState() {
        synchronized (mInterfaceLock) {
            return mRepeatingState;
        }
    }

    public CamDeviceRepeatingState getRepeatingStateStopped() {
        return mRepeatingStopped;
    }

    public Handler getSendPictureHandler() {
        return mCamDeviceHandlerManager.getSendPictureHandler();
    }

    public Handler getSendShutterHandler() {
        return mCamDeviceHandlerManager.getSendShutterHandler();
    }

    /**
     * This only reads. pollSequence is the method that removes a finished sequence.
     */
    public Sequence<ImageBuffer> getSequence(int binder) {
        return mPictureProcessSequenceMap.get(binder);
    }

    /**
     * Returns -1 when no mapping exists.
     */
    @Override
    public int getSequenceId(int newSequenceId) {
        return Optional.ofNullable(mSequenceIdMap.get(newSequenceId)).orElse(-1);
    }

    public SessionMode getSessionMode() {
        return mSessionMode;
    }

    public CLog.Tag getTAG() {
        return TAG;
    }

    public BlockingImageReader getThumbnailImageReader() {
        return mThumbnailImageReader;
    }

    public ConcurrentNavigableMap<Long, PictureData> getTimestampToPictureDataMappingTable() {
        return mTimestampToPictureDataMappingTable;
    }

    public boolean isClosed() {
        return mIsClosed;
    }

    @Override
    public boolean isSupportArCore() {
        return mIsSupportArCore;
    }

    /**
     * Under the map's monitor, the sequence is removed only once its collection reports
     * completion. An unfinished sequence is returned and stays in the map for the next poll.
     */
    public Sequence<ImageBuffer> pollSequence(int binder) {
        synchronized (mPictureProcessSequenceMap) {
            Sequence<ImageBuffer> sequence = mPictureProcessSequenceMap.get(binder);
            if (sequence != null && sequence.collect().isCollectionCompleted()) {
                mPictureProcessSequenceMap.remove(binder);
            }
            return sequence;
        }
    }

    /**
     * Needs a configured session. Camera2 then reports completion through onSurfacePrepared, which
     * this class forwards to the client. Access failures become CamAccessException and anything
     * else becomes INVALID_OPERATION.
     */
    @Override
    public void prepareSurface(Surface surface) throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            TraceWrapper.traceBegin("prepareSurface");
            try {
                CamDeviceChecker.checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
                CLog.i(TAG, "prepareSurface : " + surface);
                mCaptureSession.prepare(surface);
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            } catch (Exception ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            }
            TraceWrapper.traceEnd();
        }
    }

    public void registerCamDeviceCaptureCallback(CamDeviceCaptureCallback<?> camDeviceCaptureCallback) {
        synchronized (mCamDeviceCaptureCallbackMap) {
            mCamDeviceCaptureCallbackMap.put(camDeviceCaptureCallback.getClass(), camDeviceCaptureCallback);
        }
    }

    /**
     * Rebuilds the high-speed record burst from the saved CHS counts and the last record callback.
     * No second record count is set. The call goes through the public start method, which writes
     * the same counts back.
     */
    public int restartHighSpeedRecordRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartHighSpeedRecordRepeatingInternal");
            // Checks preconditions.
            CamDeviceChecker.checkNotNull(mLatestRecordStateCallback, Type.INVALID_OPERATION
                    , "can't find recordStateCallback on current session");

            return this.startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(mCHSRecordRequestCnt)
                            .setMainPreviewCbRequestCnt(mMainCHSPreviewCbRequestCnt)
                            .setSubPreviewCbRequestCnt(mSubCHSPreviewCbRequestCnt)
                            .setMainPreviewRequestCnt(mMainCHSPreviewRequestCnt)
                            .setFirstExtraPreviewRequestCnt(mFirstCHSExtraPreviewRequestCnt)
                            .setSecondExtraPreviewRequestCnt(mSecondCHSExtraPreviewRequestCnt)
                            .build()
                    , mLatestRecordStateCallback);
        }
    }

    /**
     * The session mode decides between the high-speed preview restart with CHS counts and the
     * regular one, which also carries the depth and ARCore counts.
     */
    public int restartPreviewRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartPreviewRepeatingInternal");
            // Checks preconditions.
            CamDeviceChecker.checkNotNull(mLatestPreviewStateCallback, Type.INVALID_OPERATION
                    , "can't find previewStateCallback on current session");
            if (CamDevice.SessionMode.HIGH_SPEED == this.getSessionMode()) {
                return startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                                .setMainPreviewCbRequestCnt(mMainCHSPreviewCbRequestCnt)
                                .setSubPreviewCbRequestCnt(mSubCHSPreviewCbRequestCnt)
                                .setMainPreviewRequestCnt(mMainCHSPreviewRequestCnt)
                                .setFirstExtraPreviewRequestCnt(mFirstCHSExtraPreviewRequestCnt)
                                .setSecondExtraPreviewRequestCnt(mSecondCHSExtraPreviewRequestCnt)
                                .build()
                        , mLatestPreviewStateCallback);
            } else {
                return startPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                                .setMainPreviewCbRequestCnt(mMainPreviewCbRequestCnt)
                                .setSubPreviewCbRequestCnt(mSubPreviewCbRequestCnt)
                                .setMainPreviewRequestCnt(mMainPreviewRequestCnt)
                                .setPreviewDepthRequestCnt(mPreviewDepthRequestCnt)
                                .setArCoreRequestCnt(mArCoreRequestCnt)
                                .setFirstExtraPreviewRequestCnt(mFirstExtraPreviewRequestCnt)
                                .setSecondExtraPreviewRequestCnt(mSecondExtraPreviewRequestCnt)
                                .build()
                        , mLatestPreviewStateCallback);
            }
        }
    }

    /**
     * Replays the last regular record counts through startRecordRepeating, which saves them again
     * before building the burst.
     */
    public int restartRecordRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartRecordRepeatingInternal");
            // Checks preconditions.
            CamDeviceChecker.checkNotNull(mLatestRecordStateCallback, Type.INVALID_OPERATION
                    , "can't find recordStateCallback on current session");

            return startRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(mFirstRecordRequestCnt)
                            .setSecondRecordRequestCnt(mSecondRecordRequestCnt)
                            .setMainPreviewCbRequestCnt(mMainPreviewCbRequestCnt)
                            .setSubPreviewCbRequestCnt(mSubPreviewCbRequestCnt)
                            .setMainPreviewRequestCnt(mMainPreviewRequestCnt)
                            .setFirstExtraPreviewRequestCnt(mFirstExtraPreviewRequestCnt)
                            .setSecondExtraPreviewRequestCnt(mSecondExtraPreviewRequestCnt)
                            .build()
                    , mLatestRecordStateCallback);
        }
    }

    public void sendPictureCallback(PictureData pictureData) {
        mCamDeviceHandlerManager.sendPictureCallback(pictureData);
    }

    /**
     * ARCore devices are rejected. The current repeating state submits the trigger, and its
     * sequence id is logged, not returned.
     */
    @Override
    public void setAfAndAePreCaptureTrigger(int afTrigger, int aePreCaptureTrigger) throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                    , "setAfAndAePreCaptureTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CamDeviceRepeatingState repeatingState = mRepeatingState;
            int sequenceId = repeatingState.setAfAndAePreCaptureTrigger(afTrigger, aePreCaptureTrigger);
            CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d)"
                    + " - sequenceId %d", afTrigger, aePreCaptureTrigger, sequenceId);
        }
    }

    @Override
    public void setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                    , "setAfTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CamDeviceRepeatingState repeatingState = mRepeatingState;
            int sequenceId = repeatingState.setAfTrigger(afTrigger);
            CLog.i(TAG, "setAfTrigger(%d)"
                    + " - sequenceId %d", afTrigger, sequenceId);
        }
    }

    /**
     * The callback is tied to the session that is current at call time. With no session, or with a
     * null callback, nothing is stored and nothing is removed.
     */
    @Override
    public void setBurstPictureCallback(BurstPictureCallback burstPictureCallback) {
        CameraCaptureSession captureSession = null;
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setBurstPictureCallback(%s)", Integer.toHexString(System.identityHashCode(burstPictureCallback)));
            captureSession = this.mCaptureSession;
        }
        if (captureSession != null && burstPictureCallback != null) {
            mBurstPictureCbMappingTable.put(captureSession, burstPictureCallback);
        }
    }

    /**
     * An absent device fails the null check, which becomes INVALID_OPERATION. Camera access errors
     * become CamAccessException.
     */
    @Override
    public void setCameraAudioRestriction(int mode) throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setCameraAudioRestriction - mode " + mode);
            try {
                ConditionChecker.checkNotNull(mCameraDevice, "cameraDevice");
                mCameraDevice.setCameraAudioRestriction(mode);
            } catch (IllegalArgumentException | IllegalStateException ex) {
                throw new CamDeviceException(Type.INVALID_OPERATION, ex);
            } catch (CameraAccessException ex) {
                throw new CamAccessException(ex);
            }
        }
    }

    /**
     * No lock is taken, and the volatile field makes the new state visible to other threads.
     */
    public void setCaptureState(CaptureState captureState) {
        CLog.i(TAG, "setCaptureState - captureState " + captureState);
        this.mCaptureState = captureState;
    }

    public void setLatestPreviewTimestamp(long timestamp) {
        this.mLatestPreviewTimestamp = timestamp;
    }

    /**
     * The reader is read under the lock and the table is updated outside it. The callback is
     * stored only while a main preview reader exists, and must be set again after each session
     * rebuild, since the reader is recreated.
     */
    @Override
    public void setMainPreviewCallback(PreviewCallback previewCallback) {
        ImageReader mainPreviewImageReader = null;
        synchronized (mInterfaceLock) {
            mainPreviewImageReader = mMainPreviewImageReader;
        }
        if (mainPreviewImageReader != null && previewCallback != null) {
            CLog.i(TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
            mPreviewCbMappingTable.put(mainPreviewImageReader, previewCallback);
        }
    }

    @Override
    public void setMultiPictureCallback(MultiPictureCallback multiPictureCallback) {
        CameraCaptureSession captureSession = null;
        synchronized (mInterfaceLock) {
            captureSession = this.mCaptureSession;
        }
        if (captureSession != null && multiPictureCallback != null) {
            CLog.i(TAG, "setMultiPictureCallback(%s)", Integer.toHexString(System.identityHashCode(multiPictureCallback)));
            mMultiPictureCbMappingTable.put(captureSession, multiPictureCallback);
        }
    }

    @Override
    public void setPictureCallback(PictureCallback pictureCallback) {
        CameraCaptureSession captureSession = null;
        synchronized (mInterfaceLock) {
            captureSession = this.mCaptureSession;
        }
        if (captureSession != null && pictureCallback != null) {
            CLog.i(TAG, "setPictureCallback(%s)", Integer.toHexString(System.identityHashCode(pictureCallback)));
            mPictureCbMappingTable.put(captureSession, pictureCallback);
        }
    }

    @Override
    public void setPictureDepthCallback(PictureDepthCallback pictureDepthCallback) {
        CameraCaptureSession captureSession = null;
        synchronized (mInterfaceLock) {
            captureSession = this.mCaptureSession;
        }
        if (captureSession != null && pictureDepthCallback != null) {
            CLog.i(TAG, "setPictureDepthCallback(%s)", Integer.toHexString(System.identityHashCode(pictureDepthCallback)));
            mPictureDepthCbMappingTable.put(captureSession, pictureDepthCallback);
        }
    }

    @Override
    public void setPreviewDepthCallback(PreviewDepthCallback previewDepthCallback) {
        ImageReader previewDepthImageReader = null;
        synchronized (mInterfaceLock) {
            previewDepthImageReader = mPreviewDepthImageReader;
        }
        if (previewDepthImageReader != null && previewDepthCallback != null) {
            CLog.i(TAG, "setPreviewDepthCallback(%s)", Integer.toHexString(System.identityHashCode(previewDepthCallback)));
            mPreviewDepthCbMappingTable.put(previewDepthImageReader, previewDepthCallback);
        }
    }

    /**
     * Takes mInterfaceLock, which callers may already hold because monitors are reentrant. This is
     * the only place the state field changes.
     */
    public void setRepeatingState(CamDeviceRepeatingState repeatingState) {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setRepeatingState - repeatingState " + repeatingState);
            mRepeatingState = repeatingState;
        }
    }

    @Override
    public void setSubPreviewCallback(PreviewCallback previewCallback) {
        ImageReader subPreviewImageReader = null;
        synchronized (mInterfaceLock) {
            subPreviewImageReader = mSubPreviewImageReader;
        }
        if (subPreviewImageReader != null && previewCallback != null) {
            CLog.i(TAG, "setSubPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
            mPreviewCbMappingTable.put(subPreviewImageReader, previewCallback);
        }
    }

    @Override
    public void setThumbnailCallback(ThumbnailCallback thumbnailCallback) {
        CameraCaptureSession captureSession = null;
        synchronized (mInterfaceLock) {
            captureSession = this.mCaptureSession;
        }
        if (captureSession != null && thumbnailCallback != null) {
            CLog.i(TAG, "setThumbnailCallback(%s)", Integer.toHexString(System.identityHashCode(thumbnailCallback)));
            mThumbnailCbMappingTable.put(captureSession, thumbnailCallback);
        }
    }

    /**
     * Accepted only in HIGH_SPEED mode and never with ARCore. The CHS counts are saved before the
     * burst is built, so even a failed start changes what a later restart replays.
     */
    @Override
    public int startHighSpeedPreviewRepeating(@NonNull CamDeviceRepeatingRequestCnt requestCnt, @NonNull PreviewStateCallback previewStateCb) throws CamAccessException, CamDeviceException {
        if (CamDevice.SessionMode.HIGH_SPEED != this.getSessionMode()) {
            throw new CamDeviceException(Type.INVALID_OPERATION, "sessionMode is not highSpeed");
        }
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION
                    , "startHighSpeedPreviewRepeating isn't supported in ArCoreCamDevice");
        }
        this.mMainCHSPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
        this.mSubCHSPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
        this.mMainCHSPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
        this.mFirstCHSExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
        this.mSecondCHSExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

        return startPreviewRepeatingInternal(requestCnt, previewStateCb, true/*isHighSpeedRequests*/);
    }

    @Override
    public int startHighSpeedRecordRepeating(@NonNull CamDeviceRepeatingRequestCnt requestCnt,
                                             @NonNull RecordStateCallback recordStateCb) throws CamAccessException, CamDeviceException {
        this.mCHSRecordRequestCnt = requestCnt.getFirstRecordRequestCnt();
        this.mMainCHSPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
        this.mMainCHSPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
        this.mSubCHSPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
        this.mFirstCHSExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
        this.mSecondCHSExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

        return startRecordRepeatingInternal(requestCnt, recordStateCb, true/*isHighSpeedRequests*/);
    }

    /**
     * Rejected in HIGH_SPEED mode. All seven preview counts are saved before the internal start
     * runs.
     */
    @Override
    public int startPreviewRepeating(@NonNull CamDeviceRepeatingRequestCnt requestCnt,
                                     @NonNull PreviewStateCallback previewStateCb) throws CamAccessException, CamDeviceException {
        if (CamDevice.SessionMode.HIGH_SPEED == this.getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION
                    , "sessionMode is highSpeed");
        }
        this.mMainPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
        this.mSubPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
        this.mMainPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
        this.mPreviewDepthRequestCnt = requestCnt.getPreviewDepthRequestCnt();
        this.mArCoreRequestCnt = requestCnt.getArCoreRequestCnt();
        this.mFirstExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
        this.mSecondExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

        return startPreviewRepeatingInternal(requestCnt, previewStateCb, false/*isHighSpeedRequests*/);
    }

    /**
     * The record counts, including the second record count, are saved before
     * startRecordRepeatingInternal checks the session.
     */
    @Override
    public int startRecordRepeating(@NonNull CamDeviceRepeatingRequestCnt requestCnt,
                                    @NonNull RecordStateCallback recordStateCb) throws CamAccessException, CamDeviceException {
        this.mFirstRecordRequestCnt = requestCnt.getFirstRecordRequestCnt();
        this.mSecondRecordRequestCnt = requestCnt.getSecondRecordRequestCnt();
        this.mMainPreviewRequestCnt = requestCnt.getMainPreviewRequestCnt();
        this.mMainPreviewCbRequestCnt = requestCnt.getMainPreviewCbRequestCnt();
        this.mSubPreviewCbRequestCnt = requestCnt.getSubPreviewCbRequestCnt();
        this.mFirstExtraPreviewRequestCnt = requestCnt.getFirstExtraPreviewRequestCnt();
        this.mSecondExtraPreviewRequestCnt = requestCnt.getSecondExtraPreviewRequestCnt();

        return startRecordRepeatingInternal(requestCnt, recordStateCb, false/*isHighSpeedRequests*/);
    }

    /**
     * The current repeating state object carries out the stop, so its behaviour depends on which
     * state is active.
     */
    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "stopRepeating");
            mRepeatingState.stopRepeating();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "CamDeviceImpl(%s)"
                        + " - id(%s) - CameraDevice(%s)"
                , Integer.toHexString(hashCode())
                , getId()
                , Integer.toHexString(System.identityHashCode(mCameraDevice)));
    }

    /**
     * One instance exists per device and is returned by getCameraDeviceStateCallback, so that it
     * can be passed to the device open call. Every event updates mCurrentDeviceStatus and is
     * forwarded through mStateCallback.
     */
    public class CameraDeviceStateCallbacks extends CameraDevice.StateCallback {

        private CameraDeviceStateCallbacks() {
        }

        /**
         * The parameter value pairs the previous camera id with this camera's id.
         */
        private void setDeviceSwitchingParameter(SemCameraParameter.Builder rawBuilder,
                                                 @NonNull String lastCameraId) {
            rawBuilder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING
                            , new Pair<>(lastCameraId, mId));
        }

        /**
         * The status is set before the lock is taken. Pending picture sequences are ended and the
         * client is told while mInterfaceLock is held.
         */
        @Override
        public void onClosed(CameraDevice cameraDevice) {
            mCurrentDeviceStatus = DeviceStatus.CLOSED;
            synchronized (mInterfaceLock) {
                clearPictureProcessSequenceMap();
                TraceWrapper.asyncTraceEnd("OpenCamera", 0);
                CLog.i(TAG, "CameraDeviceStateCallbacks onClosed - cameraDevice(%s)"
                        , Integer.toHexString(System.identityHashCode(cameraDevice)));
                mStateCallback.onCameraDeviceClosed(CamDeviceImpl.this);
            }
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // Disconnect and error end the pending sequences and update the status without taking
            // mInterfaceLock.
            clearPictureProcessSequenceMap();
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.DISCONNECTED;
            CLog.i(TAG, "CameraDeviceStateCallbacks onDisconnected - cameraDevice(%s)"
                    , Integer.toHexString(System.identityHashCode(cameraDevice)));
            mStateCallback.onCameraDeviceDisconnected(CamDeviceImpl.this);
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            clearPictureProcessSequenceMap();
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.ERROR;
            CLog.e(TAG, "CameraDeviceStateCallbacks onError - cameraDevice(%s)"
                            + ", error %d", Integer.toHexString(System.identityHashCode(cameraDevice)),
                    error);
            mStateCallback.onCameraDeviceError(CamDeviceImpl.this, error);
        }

        /**
         * Device parameters are built before the device is published. The first-entrance flag is
         * always set. The package-list flag is set only without ARCore and only for a package in
         * PublicMetadata's set. The switching pair is set when a last id exists. The whole set is
         * applied unless the capability disables it.
         */
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.OPENED;
            CLog.i(TAG, "[CAMFWKPI] CameraDeviceStateCallbacks onOpened E - cameraDevice(%s)"
                    , Integer.toHexString(System.identityHashCode(cameraDevice)));

            long start = System.currentTimeMillis();

            SemCameraParameter.Builder rawBuilder = SemCameraParameter.createBuilder();
            rawBuilder.setParameter(SemCameraParameter.INFO_FIRST_ENTRANCE, true);

            if (!mIsSupportArCore &&
                    PublicMetadata.SAMSUNG_PACKAGES.contains(mContext.getPackageName())) {
                rawBuilder.setParameter(SemCameraParameter.INFO_SAMSUNG_CAMERA, true);
            }
            Optional.ofNullable(mLastId).ifPresent(lastCameraId -> setDeviceSwitchingParameter(rawBuilder, lastCameraId));

            // A failure to build or apply the parameters is logged only, and the open still
            // completes.
            try {
                SemCameraParameter rawParam = rawBuilder.build();
                CLog.i(TAG, "onOpened - rawParam " + rawParam.toString());
                if (!mCamCapability.getSamsungFeatureNoFirstSetParam()) {
                    SemCameraParameter.applyToCameraDevice(cameraDevice, rawParam);
                }
            } catch (Exception ex) {
                CaptureStrings.logError("SemCameraParameter applyToCameraDevice is failed ", ex, TAG);
            }

            // The device is stored before the client is told, so a client that creates a session
            // from onCameraDeviceOpened already finds it.
            synchronized (mInterfaceLock) {
                mCameraDevice = cameraDevice;
            }
            mStateCallback.onCameraDeviceOpened(CamDeviceImpl.this);
            CLog.i(TAG, "[CAMFWKPI] CameraDeviceStateCallbacks onOpened X - cameraDevice(%s)"
                    + " - %d ms", Integer.toHexString(System.identityHashCode(cameraDevice))
                    , (System.currentTimeMillis() - start));
        }
    }

    /**
     * One instance is created per session request and holds that request's client callback. Every
     * client notification is posted to the send-session handler, and a missing handler or failed
     * post is only logged.
     */
    public class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        private final SessionStateCallback mSessionStateCallback;

        public CaptureSessionStateCallback(SessionStateCallback sessionStateCallback) {
            this.mSessionStateCallback = sessionStateCallback;
        }

        /**
         * The client is told of a closed session through onDisconnected.
         */
        private void notifyClosed(CameraCaptureSession session, SessionStateCallback sessionStateCb) {
            CLog.i(TAG, "post SessionCallback(onClosed) - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            sessionStateCb.onDisconnected();
        }

        private void notifyConfigureFailed(CameraCaptureSession session) {
            CLog.i(TAG, "post SessionCallback(onConfigureFailed) - session(%s)"
                    , Integer.toHexString(System.identityHashCode(session)));
            mSessionStateCallback.onConfigureFailed();
        }

        private void notifyConfigured(CameraCaptureSession session) {
            CLog.i(TAG, "post SessionCallback(onConfigured) - session(%s)"
                    , Integer.toHexString(System.identityHashCode(session)));
            mSessionStateCallback.onConfigured();
        }

        private void notifyReady(CameraCaptureSession session) {
            CLog.i(TAG, "post SessionCallback(onReady) - session(%s)"
                    , Integer.toHexString(System.identityHashCode(session)));
            mSessionStateCallback.onReady();
        }

        private void notifySurfacePrepared(CameraCaptureSession session, Surface surface) {
            CLog.i(TAG, "post SessionCallback(onSurfacePrepared) - session(%s)"
                    , Integer.toHexString(System.identityHashCode(session)));
            mSessionStateCallback.onSurfacePrepared(surface);
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onActive - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
        }

        /**
         * mCaptureSession is cleared only if it still refers to this session, because a newer
         * session may already have replaced it. The client is notified only when the session's
         * callback was still mapped. prepareCreateCaptureSession removes it earlier when a new
         * session replaces this one.
         */
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onClosed - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            SessionStateCallback sessionStateCb;
            synchronized (mInterfaceLock) {
                if (session.equals(mCaptureSession)) {
                    mCaptureSession = null;
                }
                sessionStateCb = mSessionStateCbMappingTable.remove(session);
            }

            // All picture-type callbacks registered for this session are dropped, whether or not
            // the client is notified.
            mPictureCbMappingTable.remove(session);
            mMultiPictureCbMappingTable.remove(session);
            mThumbnailCbMappingTable.remove(session);
            mBurstPictureCbMappingTable.remove(session);
            mPictureDepthCbMappingTable.remove(session);

            if (sessionStateCb != null) {
                Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
                if (sendSessionCallbackHandler != null) {
                    if (!sendSessionCallbackHandler.post(() -> notifyClosed(session, sessionStateCb))) {
                        CLog.e(TAG, "post SessionCallback(onClosed) fail - post fail");
                    }
                } else {
                    CLog.e(TAG, "post SessionCallback(onClosed) fail - postHandler is null");
                }
            }
        }

        /**
         * Both the pending client callback and the current session are cleared. close will then
         * find no fallback callback for this failed request.
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            TraceWrapper.asyncTraceEnd("CreateCaptureSession", 0);
            CLog.e(TAG, "CameraCaptureSession StateCallback onConfigureFailed - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            synchronized (mInterfaceLock) {
                mLatestSessionStateCallback = null;
                mCaptureSession = null;
            }

            Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (sendSessionCallbackHandler != null) {
                if (!sendSessionCallbackHandler.post(() -> notifyConfigureFailed(session))) {
                    CLog.e(TAG, "post SessionCallback(onConfigureFailed) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onConfigureFailed) fail - postHandler is null");
            }
        }

        /**
         * The pending callback is cleared in every case. After close, the session is neither
         * stored nor reported, and the client was already given onDeviceClosed by close.
         */
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            TraceWrapper.asyncTraceEnd("CreateCaptureSession", 0);
            synchronized (mInterfaceLock) {
                CLog.i(TAG, "CameraCaptureSession StateCallback onConfigured - session(%s)",
                        Integer.toHexString(System.identityHashCode(session)));
                mLatestSessionStateCallback = null;

                if (mIsClosed) {
                    CLog.e(TAG, "CameraCaptureSession StateCallback onConfigured - CamDevice is closed");
                    return;
                }

                // From here on the start methods use this session, and the client callback is
                // mapped to it for onClosed and the next session rebuild.
                mCaptureSession = session;
                mSessionStateCbMappingTable.put(session, this.mSessionStateCallback);
            }

            Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (sendSessionCallbackHandler != null) {
                if (!sendSessionCallbackHandler.post(() -> notifyConfigured(session))) {
                    CLog.e(TAG, "post SessionCallback(onConfigured) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onConfigured) fail - postHandler is null");
            }
        }

        /**
         * The latch count starts at zero and is never raised, so this countdown has no effect. The
         * client is then notified through the posted onReady.
         */
        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onReady - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            mCamDeviceReadyLatch.countDown();

            Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (sendSessionCallbackHandler != null) {
                if (!sendSessionCallbackHandler.post(() -> notifyReady(session))) {
                    CLog.e(TAG, "post SessionCallback(onReady) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onReady) fail - postHandler is null");
            }
        }

        /**
         * Follows a prepareSurface call and passes the prepared surface on to the client's
         * callback.
         */
        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, Surface surface) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onSurfacePrepared - session %s, surface %s",
                    Integer.toHexString(System.identityHashCode(session)), surface);

            Handler sendSessionCallbackHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (sendSessionCallbackHandler != null) {
                if (!sendSessionCallbackHandler.post(() -> notifySurfacePrepared(session, surface))) {
                    CLog.e(TAG, "post SessionCallback(onSurfacePrepared) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onSurfacePrepared) fail - postHandler is null");
            }
        }
    }
}
