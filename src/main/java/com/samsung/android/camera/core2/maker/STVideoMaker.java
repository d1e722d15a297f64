/*
 * Adapts the base video maker to a recording mode that also delivers still pictures. The
 * constructor sets both uncompressed picture formats to YUV_420_888 and installs device callbacks
 * that forward single and burst picture events to the ST picture callback held by
 * mMakerCallbackManager, tagged with this class's log tag. createMakerRequestBuilder needs an
 * attached mCamDevice to build the preview, picture and record builder maps.
 * prepareRecorderSurfaceConfig sets the recorder surfaces and their option bits, and
 * startRecordRepeating then starts repeating requests sized by mRepeatingModeManager. Main preview
 * callbacks and private settings are refused.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Objects;
import java.util.Optional;

class STVideoMaker extends VideoMakerBase {
    private static final CLog.Tag ST_VIDEO_TAG = new CLog.Tag("STVideoMaker");

    public STVideoMaker(Class<?> clientContainerClass, @NonNull Context context, @NonNull Handler handler) {
        super(clientContainerClass, context, handler);

        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        // Single-picture callback: every event goes to the same ST picture callback together with
        // mCamDevice.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onPictureTaken(@NonNull ImageBuffer imageBuffer, @NonNull ExtraBundle extraBundle,
                    @NonNull CamCapability surfaceCameraCapability, boolean isPostview) {
                // The analysis value is read from the vendor result key only when the capability
                // reports still-capture analysis, and a missing key becomes 0. Otherwise it is 0,
                // which always takes the success branch.
                int captureStillAnalysis = surfaceCameraCapability.getSamsungFeatureStillCaptureAnalysisAvailable()
                        ? Optional.ofNullable(
                        SemCaptureResult.get(imageBuffer.getImageInfo().getCaptureResult(),
                                SemCaptureResult.CONTROL_STILL_CAPTURE_ANALYSIS)).orElse(
                        0) : 0;

                // For example, 2 has bit 0 clear and takes this branch, while 3 has bit 0 set and
                // takes the error branch.
                if ((captureStillAnalysis & 1) == 0) { // bit 0 clear: picture is delivered without error
                    // The unprocessed image is delivered first and the completion notice second,
                    // so the client sees the picture before the take is reported complete.
                    CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(getStVideoTag(),
                            mMakerCallbackManager.getSTPictureCallback(), imageBuffer, extraBundle, mCamDevice);
                    CallbackHelper.STPictureCallbackHelper.onPictureTakeCompleted(getStVideoTag(),
                            mMakerCallbackManager.getSTPictureCallback(), mCamDevice);

                } else {
                    // The whole analysis value is passed on, not just bit 0. No image is delivered
                    // on this path, and no completion is reported.
                    CallbackHelper.STPictureCallbackHelper.onPictureTakenWithError(getStVideoTag(),
                            mMakerCallbackManager.getSTPictureCallback(), captureStillAnalysis, mCamDevice);
                }
            }

            @Override
            public void onShutter(int sequenceId, @Nullable Long timestamp) {
                CallbackHelper.STPictureCallbackHelper.onShutter(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), sequenceId, timestamp, mCamDevice);
            }

            // The capture-available event is dropped, so the ST callback gets no notice for it.
            @Override
            public void onCaptureAvailable(int sequenceId, @Nullable Long timestamp) {
                // not used
            }

            @Override
            public void onError(@NonNull CaptureFailure capFailure) {
                CallbackHelper.STPictureCallbackHelper.onError(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), capFailure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), sequenceId, frameNumber, mCamDevice);
            }
        };
        // Burst events are mapped onto the same ST callback methods as single pictures.
        mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
            @Override
            public void onBurstPictureTaken(@NonNull ImageBuffer imageBuffer, @NonNull CamCapability surfaceCameraCapability, boolean isPostview) {
                // A burst image carries no extras of its own, so a freshly obtained ExtraBundle
                // stands in for them.
                CallbackHelper.STPictureCallbackHelper.onUnProcessedPictureTaken(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), imageBuffer, ExtraBundle.obtain(), mCamDevice);
            }

            @Override
            public void onBurstRequestApplied(int sequenceId) {
                // A request being applied counts as the shutter. Burst requests have no timestamp
                // here, so null is passed.
                CallbackHelper.STPictureCallbackHelper.onShutter(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), sequenceId, null, mCamDevice);
            }

            @Override
            public void onBurstRequestRemoved(int sequenceId) {
                // Removal of a burst request is reported as a completed sequence, with -1 as the
                // frame number because no frame is known.
                CallbackHelper.STPictureCallbackHelper.onPictureSequenceCompleted(getStVideoTag(),
                        mMakerCallbackManager.getSTPictureCallback(), sequenceId, -1L, mCamDevice);
            }

            @Override
            public void onBurstRequestError(@NonNull CaptureFailure capFailure) {
                // Unlike onError on the single-picture path, burst errors are only logged and
                // never reach the ST callback.
                CLog.e(getStVideoTag(), "BurstPictureCallback onBurstRequestError - sequenceId %d",
                        capFailure.getSequenceId());
            }
        };
    }

    /**
     * Static, so the anonymous callbacks and other code can tag their log lines without an
     * instance.
     */
    public static CLog.Tag getStVideoTag() {
        return ST_VIDEO_TAG;
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a device the method logs and returns, leaving all three builder maps as they
        // were.
        if (mCamDevice == null) {
            CLog.e(ST_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
        // The picture builder uses the record template rather than a still-capture one, so stills
        // share the recording settings.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        // The capture hint is written after the builders exist, and only into the picture and
        // record maps for this device id. The preview builder keeps its template default.
        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(),
                SemCaptureRequest.CONTROL_CAPTURE_HINT, 3);
        SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(),
                SemCaptureRequest.CONTROL_CAPTURE_HINT, 3);
    }

    @Override
    public int getMakerShootingMode() {
        // A front-facing device gives 34. A missing device or any other lens facing gives 33.
        return (mCamDevice != null && Objects.equals(mCamDevice.getCamCapability().getLensFacing(),
                CameraCharacteristics.LENS_FACING_FRONT)) ? 34 : 33;
    }

    @Override
    public CLog.Tag getMakerTag() {
        return ST_VIDEO_TAG;
    }

    @Override
    public void prepareRecorderSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        // setup 1st recorder surface
        setFirstRecorderSurface(deviceConfiguration.getFirstRecorderSurface());
        // OR keeps any bits already present in the option and adds 0x40 to the first recorder
        // surface.
        mFirstRecordSurfaceOption |= 0x40;

        // setup 2nd recorder surface
        setSecondRecorderSurface(deviceConfiguration.getSecondRecorderSurface());
        // The second surface gets 0x100 the same way, so the two surfaces end up with different
        // option bits.
        mSecondRecordSurfaceOption |= 0x100;
    }

    @Override
    public int setMainPreviewCallback(final PreviewCallback previewCallback, @Nullable Handler handler) {
        // Callers get an unchecked exception here instead of an int result code.
        throw new UnsupportedOperationException("STVideoMaker does not support setMainPreviewCallback");
    }

    @Override
    public <T> void setPrivateSettingInternal(@NonNull MakerPrivateKey<T> key, @NonNull T value) {
        // The key and value are discarded; only an error is logged.
        CLog.e(ST_VIDEO_TAG, "setPrivateSettingInternal is not available.");
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(ST_VIDEO_TAG, "startRecordRepeating");
        // The session must be in the CONNECTED state before any surfaces or counts are prepared.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        // The method waits for recorder surface pre-allocation and prepares the preview buffer
        // forwarder before any repeating request is started.
        waitRecordSurfacePreAlloc();
        preparePreviewBufferCallbackForwarder();

        // The counts cover five surfaces (first and second record, main preview, two extra
        // previews), and each is copied into the device request count builder.
        MakerRepeatingModeManager.RepeatingCount repeatingCount = mRepeatingModeManager.calculateRepeatingCount();
        try {
            return mCamDevice.startRecordRepeating(CamDeviceRepeatingRequestCnt.create().setFirstRecordRequestCnt(
                    repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                    .setSecondRecordRequestCnt(
                            repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE))
                    .setMainPreviewRequestCnt(
                            repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                    .setFirstExtraPreviewRequestCnt(
                            repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.FIRST_EXTRA_PREVIEW_SURFACE))
                    .setSecondExtraPreviewRequestCnt(
                            repeatingCount.getCount(MakerRepeatingModeManager.RepeatingMode.SECOND_EXTRA_PREVIEW_SURFACE))
                    .build(), getCamDeviceRecordStateCallback());
        } catch (CamDeviceException e) {
            CLog.e(ST_VIDEO_TAG, "startRecordRepeating fail: " + e.getMessage());
            // CamDeviceException is wrapped with its cause kept, while CamAccessException still
            // propagates as declared.
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }
}
