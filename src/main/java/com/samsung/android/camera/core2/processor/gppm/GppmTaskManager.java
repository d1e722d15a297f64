/*
 * Chooses which post-processing task, if any, the global post-processing service should apply to
 * the current capture. On first use, confirmGppmTaskType asks GPPService which GppmTaskType modes
 * are enabled and caches them in a static list. Each call then tests the cached types against the
 * capture configuration, keeps the required one with the lowest priority value, and writes its
 * mode into the framework bundle. NONE is returned when the cache holds NONE or no cached type is
 * required.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.content.Context;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.globalpostprocmgr.GPPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class GppmTaskManager {
    private static final CLog.Tag TAG = new CLog.Tag(GppmTaskManager.class.getSimpleName());
    /**
     * Filled on first use and never cleared. After the first fill it always holds at least one
     * entry, because NONE is added when no feature is enabled or the service is unavailable.
     */
    private static final List<GppmTaskType> supportedGppmTaskTypeList = new ArrayList<>();

    /**
     * Function for confirm GppmTaskType.
     * Among the supported task types required by the current configuration,
     * the one with the lowest priority value is selected.
     *
     * @param context context for check supported gppm features
     * @param frameworkBundle ExtraBundle transported from framework
     * @param requirementList frameworkRequirement for shootingMode
     * @param shootingMode shootingMode
     * @param dsMode dynamic shot mode
     * @return GppmTaskType
     */
    public static GppmTaskType confirmGppmTaskType(Context context,
                                                   ExtraBundle frameworkBundle,
                                                   ConcurrentHashMap<MakerPrivateKey<?>, Object> requirementList,
                                                   int shootingMode,
                                                   int dsMode) {
        // Because a fill always leaves at least one entry, the service probe is not repeated on
        // later calls.
        if (supportedGppmTaskTypeList.isEmpty()) {
            GppmTaskManager.setSupportedGppmTaskTypeList(context);
        }
        // NONE in the list skips the configuration checks entirely.
        if (supportedGppmTaskTypeList.contains(GppmTaskType.NONE)) {
            return GppmTaskType.NONE;
        }

        GppmTaskType selectedTaskType = null;
        for (GppmTaskType candidate : supportedGppmTaskTypeList) {
            boolean isTaskRequired = GppmTaskManager.isTaskRequiredForCurrentConfiguration(
                    candidate, frameworkBundle, requirementList, shootingMode, dsMode);
            if (isTaskRequired) {
                // Strict less-than keeps the earlier entry when priorities are equal. Example: if
                // two required types have priorities 2 and 1, the one with 1 is selected.
                if (selectedTaskType == null || candidate.getPriority() < selectedTaskType.getPriority()) {
                    selectedTaskType = candidate;
                }
            }
        }
        PLog.i(TAG, "confirmGppmTaskType - " + selectedTaskType);

        if (selectedTaskType == null) {
            return GppmTaskType.NONE;
        } else {
            // Only a real selection is written to the bundle; when NONE is returned, the bundle is
            // left unchanged.
            frameworkBundle.put(ExtraBundle.GPPM_TASK_MODE, selectedTaskType.getMode());
            return selectedTaskType;
        }
    }

    private static boolean isTaskRequiredForCurrentConfiguration(GppmTaskType taskType,
                                                                 ExtraBundle frameworkBundle,
                                                                 ConcurrentHashMap<MakerPrivateKey<?>, Object> requirementList,
                                                                 int shootingMode,
                                                                 int dsMode) {
        // Recovery-merge dynamic shot mode turns off every task before the task type is examined.
        if (DynamicShotUtils.isRecoveryMergeDsMode(dsMode)) {
            return false;
        }
        if (taskType == GppmTaskType.WATERMARK) {
            boolean enableMotionPhotoGif = Optional.ofNullable(
                    (Boolean) requirementList.get(MakerPrivateKey.ENABLE_MOTION_PHOTO_PPP)
            ).orElse(false);
            // A missing ENABLE_MOTION_PHOTO_PPP entry counts as false through Optional.orElse; a
            // true value rules out the watermark task.
            if (enableMotionPhotoGif) {
                return false;
            }
            // mode check
            if (shootingMode != 1 && shootingMode != 2) {
                return false;
            }
            // Objects.equals against true is false when the key is absent or maps to null, so only
            // an explicit true counts. The watermark task also needs a non-null WATERMARK_INFO
            // entry.
            boolean enableWatermark = Objects.equals(
                    frameworkBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS)
                            .get(MakerPrivateKey.ENABLE_WATERMARK),
                    true
            );
            boolean watermarkInfo = Objects.nonNull(
                    frameworkBundle.get(ExtraBundle.WATERMARK_INFO)
            );
            return enableWatermark && watermarkInfo;
        } else {
            PLog.i(TAG, "isTaskRequiredForCurrentConfiguration - undefined task : " + taskType);
            return false;
        }
    }

    /**
     * Types are added in GppmTaskType.values() order, which is also the order confirmGppmTaskType
     * scans and uses to break priority ties. An SsdkUnsupportedException adds nothing, so NONE is
     * added by the fallback below.
     */
    private static void setSupportedGppmTaskTypeList(Context context) {
        // Check availability for gppm features by gppm service.
        try {
            GPPService gppService = new GPPService();
            gppService.initialize(context);
            for (GppmTaskType gppmTaskType : GppmTaskType.values()) {
                if (gppService.isFeatureEnabled(gppmTaskType.getMode())) {
                    supportedGppmTaskTypeList.add(gppmTaskType);
                }
            }
        } catch (SsdkUnsupportedException e) {
            PLog.w(TAG, "setSupportedGppmTaskTypeList - gppService.initialize SsdkUnsupportedException %s", e.toString());
        }
        if (supportedGppmTaskTypeList.isEmpty()) {
            supportedGppmTaskTypeList.add(GppmTaskType.NONE);
        }
        PLog.i(TAG, "setSupportedGppmTaskTypeList - " + supportedGppmTaskTypeList);
    }
}
