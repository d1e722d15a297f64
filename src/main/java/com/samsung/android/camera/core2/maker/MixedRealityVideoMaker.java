/*
 * Video maker whose record requests target two physical cameras behind one logical device.
 * connectCamDevice takes the main physical id and the first other physical id, keeps both in a set
 * ordered by numeric comparison, and only then runs the base connect. The record request builders
 * are created for that set, and the two recorder surfaces are bound to the main and sub ids.
 * createMakerRequestBuilder and createSurfaceConfig read these fields, so they hold null until
 * connectCamDevice has run.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

class MixedRealityVideoMaker extends VideoMakerBase {
    private static final CLog.Tag MIXED_REALITY_VIDEO_TAG = new CLog.Tag("MixedRealityVideoMaker");
    /**
     * Ordered by StringUtils.NumComparator; holds the main id and at most one sub id.
     */
    private Set<String> mMixedRealityIds;
    private String mMainPhysicalId;
    private String mSubPhysicalId;

    public MixedRealityVideoMaker(Class<?> clazz, Context context, Handler eventHandler) {
        super(clazz, context, eventHandler);
    }

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice,
                                              DeviceConfiguration deviceConfiguration,
                                              MakerStateCallback callback, Handler eventHandler) throws CamAccessException {
        CamCapability capability = camDevice.getCamCapability();
        // A fresh set on each connect, so ids from an earlier device do not carry over.
        mMixedRealityIds = new TreeSet<>(new StringUtils.NumComparator());
        // A failure here is rethrown as IllegalArgumentException with a message about a null main
        // id, and the base connect never runs.
        try {
            mMainPhysicalId = capability.getSamsungLogicalMultiCameraMainPhysicalId();
            mMixedRealityIds.add(mMainPhysicalId);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Null MainPhysicalId received from HAL with error -" + e.getMessage());
        }
        // Takes only the first id that differs from the main id. If there is none, mSubPhysicalId
        // stays null and the set holds just the main id.
        mSubPhysicalId = null;
        for (String id : capability.getPhysicalCameraIds()) {
            if (!Objects.equals(id, mMainPhysicalId)) {
                mSubPhysicalId = id;
                mMixedRealityIds.add(mSubPhysicalId);
                break;
            }
        }
        CLog.i(MIXED_REALITY_VIDEO_TAG, "MixedRealityIds : %s MainId : %s SubId : %s",
                mMixedRealityIds, mMainPhysicalId, mSubPhysicalId);
        // The base connect runs only after the ids are in place.
        super.connectCamDevice(camDevice, deviceConfiguration, callback, eventHandler);
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        // With no device nothing is built; the call logs and returns without throwing.
        if (mCamDevice == null) {
            CLog.e(MIXED_REALITY_VIDEO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, 1, null);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, 3, null);
        // Only the record builders get the physical id set; the preview and picture builders get
        // null.
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, 3, mMixedRealityIds);
    }

    @Override
    public SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration config) {
        // The first recorder output is tied to the main physical camera and the second to the sub
        // one, which is null when the device lists no other physical id.
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(),
                        mMainPreviewSurfaceOption, getMainPreviewSurfaceSize(), config.getMainPreviewSurfaceSource(),
                        mMirrorMode),
                new SessionConfig.SurfaceConfig(getFirstRecorderSurface(), mFirstRecordSurfaceOption,
                        mMainPhysicalId),
                new SessionConfig.SurfaceConfig(getSecondRecorderSurface(), mSecondRecordSurfaceOption,
                        mSubPhysicalId),
                new SessionConfig.ExtraPreviewSurfaceConfig(getFirstExtraPreviewSurface(),
                        mExtraPreviewSurfaceOption, mPreviewUpdateByHal),
                new SessionConfig.ExtraPreviewSurfaceConfig(getSecondExtraPreviewSurface(),
                        mExtraPreviewSurfaceOption, mPreviewUpdateByHal));
    }

    @Override
    public CLog.Tag getMakerTag() {
        return MIXED_REALITY_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 46;
    }
}
