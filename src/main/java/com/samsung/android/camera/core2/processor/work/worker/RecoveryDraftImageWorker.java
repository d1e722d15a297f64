/*
 * Wakes PPP through the PictureProcessorManager singleton with the application context, then
 * always reports success without checking the outcome.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;

/**
 * A worker that wakes up the PPP of PictureProcessorManager.
 */
public class RecoveryDraftImageWorker extends Worker {

    public RecoveryDraftImageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        PictureProcessorManager.getInstance().wakeupPPP(getApplicationContext());
        return Result.success();
    }
}
