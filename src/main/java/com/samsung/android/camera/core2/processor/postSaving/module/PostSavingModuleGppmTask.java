/*
 * Dispatches a GPPM task chosen by the GPPM_TASK_MODE value in the container's extra bundle. The
 * constructor registers one processor per mode in a map, and only mode 1, the watermark task, is
 * registered. The watermark processor builds GppmProcessingData from the container and hands its
 * task info to the GppmProcessingManager.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.gppm.GppmProcessingData;
import com.samsung.android.camera.core2.processor.gppm.GppmProcessingManager;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;

import java.util.HashMap;
import java.util.Objects;
import java.util.function.Consumer;

public class PostSavingModuleGppmTask extends PostSavingModule {
    /**
     * Maps each task mode to its processor; the map is filled once in the constructor.
     */
    private final HashMap<Integer, Consumer<SavingInfoContainer>> taskProcessorMap = new HashMap<>();
    private final GppmProcessingManager mGppmProcessingManager;

    public PostSavingModuleGppmTask(GppmProcessingManager gppmProcessingManager) {
        mGppmProcessingManager = gppmProcessingManager;
        taskProcessorMap.put(1, this::processWatermarkTask);
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleGppmTask";
    }

    /**
     * Each put call adds one group of information taken from the container to the task data before
     * build is called.
     */
    public void processWatermarkTask(SavingInfoContainer photoData) {
        GppmProcessingData gppmProcessingData = new GppmProcessingData.Builder(photoData)
                .putTaskInfo("watermark")
                .putDraftImgInfo()
                .putDstImgInfo()
                .putSrcImgInfo()
                .putSecMpId()
                .putExifInfo()
                .putThumbnailInfo()
                .putSefInfo()
                .putMotionPhotoInfo()
                .putLocationInfo()
                .putWatermarkInfo()
                .build();
        mGppmProcessingManager.run(gppmProcessingData.getTaskInfo());
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        // The mode must be present in the bundle because it is unboxed to an int. A mode with no
        // registered processor makes requireNonNull throw a NullPointerException.
        int mode = savingInfoContainer.getExtraBundle().get(ExtraBundle.GPPM_TASK_MODE);
        PLog.i(TAG, "process taskMode : " + mode);
        Consumer<SavingInfoContainer> taskProcessor = taskProcessorMap.get(mode);
        Objects.requireNonNull(taskProcessor, "no taskProcessor for taskMode");
        taskProcessor.accept(savingInfoContainer);
    }
}
