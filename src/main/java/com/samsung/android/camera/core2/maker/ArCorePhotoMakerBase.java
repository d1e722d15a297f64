/*
 * A shared base for ARCore photo makers that accepts only ARCore-capable devices and limits the
 * session to a single main preview surface. applySettings, setAfTrigger and
 * setAfAndAePreCaptureTrigger each log a warning and throw UnsupportedOperationException. Every
 * depth, picture and thumbnail callback config is null. The operation mode is reported as "arcore"
 * and the shooting mode as 0. Request builders are cached in the maps passed in, keyed by device
 * id and physical camera set. createMakerRequestBuilder fills both the preview map and the picture
 * map with TEMPLATE_RECORD builders. setRepeatingKey always enables the ARCore preview key and
 * enables the main-preview-callback key only while a callback is stored.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Pair;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Map;
import java.util.Set;

abstract class ArCorePhotoMakerBase extends PhotoMakerBase {

    /**
     * This field is set during superclass construction by calling the overridable getMakerTag. At
     * that point the subclass's own instance fields are not yet assigned, so the tag must come
     * from a static or constant value.
     */
    private final CLog.Tag ARCORE_PHOTO_TAG = getMakerTag();

    public ArCorePhotoMakerBase(Class<?> childClass, Context context, Handler eventHandler) {
        super(childClass, context, eventHandler);
    }

    @Override
    public int applySettings() {
        CLog.w(ARCORE_PHOTO_TAG, "ArCorePhotoMakerBase variants cannot support applySettings");
        throw new UnsupportedOperationException("ArCorePhotoMakerBase variants cannot support applySettings");
    }

    @Override
    public String getOperationMode() {
        return "arcore";
    }

    @Override
    public int getMakerShootingMode() {
        return 0;
    }

    @Override
    public void setAfTrigger(int afTrigger) {
        CLog.w(ARCORE_PHOTO_TAG, "ArCorePhotoMakerBase variants cannot support setAfTrigger");
        throw new UnsupportedOperationException("ArCorePhotoMakerBase variants cannot support setAfTrigger");
    }

    @Override
    public void setAfAndAePreCaptureTrigger(int afTrigger, int preCaptureTrigger) {
        CLog.w(ARCORE_PHOTO_TAG, "ArCorePhotoMakerBase variants cannot support setAfAndAePreCaptureTrigger");
        throw new UnsupportedOperationException("ArCorePhotoMakerBase variants cannot support setAfAndAePreCaptureTrigger");
    }

    @Override
    public void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfig) {
        if (!camDevice.isSupportArCore()) {
            throw new IllegalArgumentException("camDevice must support ArCore in this maker which extends ArCorePhotoMakerBase");
        }
        // A preview surface or a preview surface size is enough on its own; the check throws only
        // when both are null.
        if (deviceConfig.getMainPreviewSurface() == null && deviceConfig.getMainPreviewSurfaceSize() == null) {
            throw new IllegalArgumentException("cannot configure previewCb");
        }
    }

    @Override
    public CaptureRequest.Builder createRequestBuilder(CamDevice camDevice,
                                                       Map<Pair<String, Set<String>>, CaptureRequest.Builder> reqBuilders,
                                                       int reqTemplate,
                                                       Set<String> physicalList) throws CamAccessException {
        // Locking on the map itself makes the lookup and the insert one step for every caller that
        // locks the same map, so two callers cannot create two builders for the same key.
        synchronized (reqBuilders) {
            final String deviceId = camDevice.getId();
            // The physical list is part of the key. For example, device "0" with a null list gives
            // the key ("0", null), and a second call with that key returns the cached builder
            // without asking the device again.
            final Pair<String, Set<String>> deviceIdKey = new Pair<>(deviceId, physicalList);
            CaptureRequest.Builder reqBuilder = reqBuilders.get(deviceIdKey);
            if (reqBuilder == null) {
                try {
                    CLog.i(ARCORE_PHOTO_TAG, "arcore createRequestBuilder");
                    reqBuilder = camDevice.createRequestBuilder(reqTemplate, physicalList);
                    reqBuilders.put(deviceIdKey, reqBuilder);
                } catch (CamDeviceException ex) {
                    CLog.e(TAG, "camDevice createRequestBuilder fail(%d) by template(%s)",
                            reqTemplate, ex.getType().name());
                    reqBuilder = null;
                }
            }

            return reqBuilder;
        }
    }

    @Override
    public void setRepeatingKey(CamCapability cap) {
        // The main-preview-callback key follows whether mMainPreviewCallback is currently set,
        // while the ARCore preview key is turned on unconditionally.
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_AR_CORE, true);
    }

    @Override
    public SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfig) {
        // Only the preview slot is filled, using mMainPreviewSurfaceOption with the other preview
        // fields null or 0; every other collector slot is null.
        return new SessionConfig.SurfaceConfigCollector(
            new SessionConfig.PreviewSurfaceConfig(null,
                    mMainPreviewSurfaceOption,
                    null,
                    null,
                    0),
            null,
            null,
            null,
            null);
    }

    @Override
    public SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.PicCbConfigCollector createFourthPicCbConfig() {
        return null;
    }

    @Override
    public SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return null;
    }

    @Override
    public synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a connected device this logs and returns, leaving both builder maps unchanged.
        if (mCamDevice == null) {
            CLog.e(ARCORE_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        // The returned builders are discarded; callers reach them through the maps. Both maps use
        // TEMPLATE_RECORD with a null physical list, so each map gets one entry keyed by (device
        // id, null).
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
    }
}
