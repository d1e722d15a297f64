/*
 * Sets up and drives constrained high-speed camera sessions for slow-motion preview and recording.
 * connectCamDevice validates the device and configuration, prepares the surfaces, and reads the
 * device's slow-motion preview fps range into mSlowMotionPreviewFps. It then creates a high-speed
 * capture session and marks the maker as connecting or reconnecting. Once the session state
 * reaches CONNECTED, startPreviewRepeating or startRecordRepeating reads the AE target fps range
 * and turns it into per-surface request counts through the two calculate methods. Those counts are
 * passed to the camera device. Both calculate methods divide by mSlowMotionPreviewFps, so its
 * value at the time of the call decides every count.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Optional;

abstract class SlowMotionVideoMakerBase extends VideoMakerBase {
    /**
     * Resolved once, at construction, through the overridable getMakerTag().
     */
    private final CLog.Tag SLOW_MOTION_VIDEO_BASE_TAG = getMakerTag();

    /**
     * Slow-motion preview rate. It stays at 60 unless connectCamDevice finds a special fps range,
     * and it is the divisor for every repeating-count ratio below.
     */
    protected int mSlowMotionPreviewFps = 60;

    public SlowMotionVideoMakerBase(Class<?> classType, Context context,
            Handler handler) {
        super(classType, context, handler);
    }

    /**
     * Static entry point that connectCamDevice uses to copy a capability range into the given
     * maker.
     */
    public static void applySpecialFpsRange(SlowMotionVideoMakerBase maker,
            CamCapabilityContainer.SpecialFunctionsFpsRange range) {
        maker.updateSlowMotionPreviewFps(range);
    }

    private void updateSlowMotionPreviewFps(
            CamCapabilityContainer.SpecialFunctionsFpsRange range) {
        // Only the upper bound is kept: a range whose upper bound is 60 sets 60.
        mSlowMotionPreviewFps = range.getFps().getUpper();

        CLog.i(TAG, "connectCamDevice - SlowMotion previewAvailableFpsRange : " + range);
    }

    /**
     * Builds preview-only counts. The record surface is switched off, and each preview output and
     * the preview callback is enabled at the full preview rate only when it exists.
     */
    public MakerRepeatingModeManager.HighSpeedRepeatingCount
            calculateSlowMotionPreviewRepeatingCnt(int maxAeTargetFps) {
        CLog.i(TAG, "calculateSlowMotionPreviewRepeatingCnt - maxAeTargetFps(%d), previewFps(%d)",
                maxAeTargetFps, mSlowMotionPreviewFps);
        // The floor is 120 or the preview rate, whichever is higher. With a preview rate of 60 the
        // floor is 120; with 240 it is 240. This keeps the ratio passed below at 1 or more.
        final int minFps = Math.max(120, mSlowMotionPreviewFps);
        if (maxAeTargetFps < minFps) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "calculateSlowMotionPreviewRepeatingCnt fail - wrong maxAeTargetFps(%d), " +
                            "which is less than minFps(%d)", maxAeTargetFps, minFps));
        }

        // Preview bursts carry no record requests.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, false);

        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE,
                FrameRate.RATIO_MAX_PREVIEW_FPS, (getMainPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE,
                FrameRate.RATIO_MAX_PREVIEW_FPS, (getFirstExtraPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE,
                FrameRate.RATIO_MAX_PREVIEW_FPS, (getSecondExtraPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK,
                FrameRate.RATIO_MAX_PREVIEW_FPS, (mMainPreviewCallback != null));

        // Integer division: 240 / 60 passes 4, while 200 / 60 is truncated to 3.
        MakerRepeatingModeManager.HighSpeedRepeatingCount repeatingCount =
                mRepeatingModeManager.calculateHighSpeedRepeatingCount(
                        maxAeTargetFps / mSlowMotionPreviewFps);
        return repeatingCount;
    }

    /**
     * Record variant with the same floor check. Here the record surface runs at the full preview
     * rate, and the preview outputs are thinned to the share of frames given by previewFps /
     * maxAeTargetFps.
     */
    public MakerRepeatingModeManager.HighSpeedRepeatingCount
    calculateSlowMotionRecordRepeatingCnt(int maxAeTargetFps) {
        CLog.i(TAG, "calculateSlowMotionRecordRepeatingCnt - maxAeTargetFps(%d), previewFps(%d)",
                maxAeTargetFps, mSlowMotionPreviewFps);
        final int minFps = Math.max(120, mSlowMotionPreviewFps);
        if (maxAeTargetFps < minFps) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "calculateSlowMotionRecordRepeatingCnt fail - wrong maxAeTargetFps(%d), which" +
                            " is less than minFps(%d)", maxAeTargetFps, minFps));
        }

        final FrameRate previewFrameRate = FrameRate.RATIO_MAX_PREVIEW_FPS;

        // With a preview rate of 60 and an AE target of 240, this is 60/240, so preview outputs
        // are fed one frame in four.
        final Rational aeTargetFpsRatio = new Rational(mSlowMotionPreviewFps, maxAeTargetFps);
        // Throws if no FrameRate matches the ratio, so an AE target that is not a supported
        // multiple of the preview rate fails here, before any key is enabled.
        final FrameRate aeTargetFrameRate = FrameRate.getFrameRateOrThrow(aeTargetFpsRatio,
                String.format(Locale.UK, "can't find previewFrameRate corresponding %s",
                        aeTargetFpsRatio));

        // The record surface is enabled only when a recorder surface exists, and it gets every
        // frame of the burst.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, previewFrameRate,
                (getFirstRecorderSurface() != null));

        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, aeTargetFrameRate,
                (getMainPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_EXTRA_PREVIEW_SURFACE, aeTargetFrameRate,
                (getFirstExtraPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_EXTRA_PREVIEW_SURFACE, aeTargetFrameRate,
                (getSecondExtraPreviewSurface() != null));
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, aeTargetFrameRate,
                (mMainPreviewCallback != null));

        // The ratio is the same as for preview, e.g. 240 / 60 = 4.
        MakerRepeatingModeManager.HighSpeedRepeatingCount repeatingCount =
                mRepeatingModeManager.calculateHighSpeedRepeatingCount(
                        maxAeTargetFps / mSlowMotionPreviewFps);
        return repeatingCount;
    }

    /**
     * Order matters. All checks run before any field is written. mCamDevice is replaced only after
     * the reconnect test. Makers are released before a new initialization thread starts, and the
     * session is created while that thread runs.
     */
    @Override
    public synchronized void connectCamDevice(CamDevice camDevice,
            DeviceConfiguration deviceConfiguration,
            MakerStateCallback callback,
            Handler eventHandler) throws CamAccessException {
        CLog.i(SLOW_MOTION_VIDEO_BASE_TAG, "[CAMFWKPI] connectCamDevice E  - %s, %s, %s", camDevice,
                deviceConfiguration, Integer.toHexString(System.identityHashCode(callback)));

        // A failure in either check throws before the maker's state is touched.
        checkValidConnection(camDevice, deviceConfiguration);
        ConditionChecker.checkNotNull(callback, "callback");

        // check DeviceConfiguration about available stream
        checkAvailableDeviceConfiguration(camDevice, deviceConfiguration);
        // check CamDeviceState
        final boolean reconnect = camDevice.equals(mCamDevice);
        // The target state is checked against the current one before anything is changed. A
        // reconnect means the same device that is already held.
        getCamDeviceSessionState().checkTransitState(reconnect
                ? MakerUtils.CamDeviceSessionState.RECONNECTING
                : MakerUtils.CamDeviceSessionState.CONNECTING);

        // A null eventHandler falls back to the maker's own event handler.
        mMakerStateCallback =
                MakerStateCallbackForwarder.newInstance(callback,
                        Optional.ofNullable(eventHandler).orElse(getEventHandler()));

        CamCapability camCapability = camDevice.getCamCapability();

        // Assigned only after the equality test, so a reconnect is judged against the previously
        // held device.
        mCamDevice = camDevice;

        prepareSurfaceConfig(deviceConfiguration);
        prepareRecorderSurfaceConfig(deviceConfiguration);
        preparePreviewCbConfig(deviceConfiguration);

        mDeviceUsageType = deviceConfiguration.getDeviceUsageType();

        setPictureEncodeFormat(deviceConfiguration);
        setMirrorMode(deviceConfiguration.getParameters().getSensorFlipMode());

        // When the capability has no slow-motion range, mSlowMotionPreviewFps keeps its earlier
        // value: the default 60, or whatever a previous connection set.
        Optional.ofNullable(camCapability.getSamsungControlSMPreviewAvailableFpsRange())
                .ifPresent(range -> {
                    applySpecialFpsRange(this, range);
                });
        CLog.i(TAG, "connectCamDevice - SlowMotion PreviewFps : " + mSlowMotionPreviewFps);

        createMakerRequestBuilder();

        setSessionKeys(
                camCapability.getAvailableSamsungSessionKeyNames(),
                deviceConfiguration.getParameters().getSessionKeys());

        // On reconnect, processes are disabled and the old makers are released before
        // startInitializeMakerThread, so release and new initialization do not overlap.
        if (reconnect) {
            enableProcesses(false);

            // release makers
            TraceWrapper.traceBegin(SLOW_MOTION_VIDEO_BASE_TAG + "-releaseMaker");
            releaseMaker(camCapability);
            TraceWrapper.traceEnd();
        }

        // Initialization runs alongside session creation. Both failure branches join this thread
        // before releasing makers.
        startInitializeMakerThread(camCapability);

        try {
            CLog.i(TAG, "[CAMFWKPI] createHighSpeedCaptureSession E");
            // A high-speed session, not a regular capture session, is what the high-speed
            // repeating calls below run on.
            camDevice.createHighSpeedCaptureSession(
                    new SessionConfig.Builder(createSurfaceConfig(deviceConfiguration),
                            createBuilderConfig(),
                            buildCameraParameter(deviceConfiguration.getParameters()),
                            getCamDeviceSessionStateCallback())
                            .setPreviewCbConfigs(createPreviewCbConfig())
                            .build());
            CLog.i(TAG, "[CAMFWKPI] createHighSpeedCaptureSession X");
        } catch (CamDeviceException e) {
            joinInitializeMakerThread();

            // release makers
            releaseMaker(camCapability);
            // Device errors are wrapped in InvalidOperationException, while CamAccessException is
            // rethrown unchanged.
            throw new InvalidOperationException("createHighSpeedCaptureSession fail", e);
        } catch (CamAccessException e) {
            joinInitializeMakerThread();

            // release makers
            releaseMaker(camCapability);
            throw e;
        }

        // Reached only when the session was created without an exception.
        setRepeatingKey(camCapability);

        // Only CONNECTING or RECONNECTING is set here. The CONNECTED state that both start methods
        // check for is not set in this method.
        setCamDeviceSessionState(reconnect
                ? MakerUtils.CamDeviceSessionState.RECONNECTING
                : MakerUtils.CamDeviceSessionState.CONNECTING);
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    /**
     * Returns null, so the session is built with a null preview callback collector unless a
     * subclass overrides this.
     */
    public SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        return null;
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(SLOW_MOTION_VIDEO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");

        // Fails before any repeating work unless the session is CONNECTED.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        preparePreviewBufferCallbackForwarder();

        // repeating state 2: record repeating is running
        if (mCamDevice.getRepeatingState().getId() == 2) {
            // Switching from record repeating back to preview first prepares the record stop.
            prepareStopRecordRepeating();
        }

        // When no AE target range is set, 120..120 is used. The upper bound becomes
        // maxAeTargetFps, so a 240..240 range with a 60 preview rate gives a ratio of 4.
        Range<Integer> range = (Range<Integer>) Optional.ofNullable(
                getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(120, 120));
        int minFps = (int) range.getUpper();

        // Can throw IllegalArgumentException before any device call if the upper bound is below
        // the floor.
        MakerRepeatingModeManager.RepeatingCount repeatingCount =
                calculateSlowMotionPreviewRepeatingCnt(minFps);
        try {
            // Only the preview outputs and the preview callback get counts; no record count is
            // set.
            final int ret = mCamDevice.startHighSpeedPreviewRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                            .build(),
                    getCamDevicePreviewStateCallback());
            return ret;
        } catch (CamDeviceException e) {
            CLog.e(SLOW_MOTION_VIDEO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            // Device errors are wrapped in InvalidOperationException; CamAccessException passes
            // through.
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(SLOW_MOTION_VIDEO_BASE_TAG, "startRecordRepeating");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // wait until the recorder surface is available
        waitRecordSurfacePreAlloc();

        preparePreviewBufferCallbackForwarder();

        // Record preparation happens before the counts are computed and before the device call.
        prepareStartRecordRepeating();

        Range<Integer> range = (Range<Integer>) Optional.ofNullable(
                getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(120, 120));
        // Same fallback as preview: 120..120 when unset, with its upper bound as maxAeTargetFps.
        int minFps = (int) range.getUpper();

        MakerRepeatingModeManager.RepeatingCount repeatingCount =
                calculateSlowMotionRecordRepeatingCnt(minFps);
        try {
            // Unlike preview, the first record surface's count is also sent.
            final int ret = mCamDevice.startHighSpeedRecordRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                            .setMainPreviewCbRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setFirstExtraPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                            .setSecondExtraPreviewRequestCnt(repeatingCount.getCount(
                                    MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                            .build(),
                    getCamDeviceRecordStateCallback());
            return ret;
        } catch (CamDeviceException e) {
            CLog.e(SLOW_MOTION_VIDEO_BASE_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }
}
