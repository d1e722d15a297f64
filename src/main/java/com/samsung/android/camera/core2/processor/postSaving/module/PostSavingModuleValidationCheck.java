/*
 * Checks the container's image buffer before the later modules run. When the result file's
 * extension changes, it also updates the SecMp record with the new path. The extra container is
 * used when one is set.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class PostSavingModuleValidationCheck extends PostSavingModule {
    @Override
    public String getName() {
        return PostSavingModuleValidationCheck.class.getSimpleName();
    }

    @Override
    public void runModule(SavingInfoContainer savingInfo) {
        savingInfo = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : savingInfo;
        ImageBuffer imageBuffer = savingInfo.getImageBuffer();
        // A null or released buffer clears the container's buffer and throws
        // InvalidOperationException. runModulesInternal does not catch it, so the remaining queued
        // modules do not run.
        if (imageBuffer == null || imageBuffer.isReleased()) {
            PLog.w(TAG, "runModule - invalid imageBuffer : " + imageBuffer);
            savingInfo.clearImageBuffer();
            throw new InvalidOperationException("Invalid imageBuffer : " + imageBuffer);
        }

        // The database is updated only when changeResultFileExtensionToImageFormat returns true
        // and a SecMp uri exists. The "_data" value is first set to the new path so that the
        // update carries it.
        if (changeResultFileExtensionToImageFormat(savingInfo) && savingInfo.getSecMpUri() != null) {
            savingInfo.getContentValues().put("_data", savingInfo.getResultFile().toPath().toString());
            PLog.i(TAG, "Result file extension changed : DATA update to SecMp with changed path");
            PostProcessDBHelper.updateToSecMpDB(savingInfo.getContext(), savingInfo.getSecMpUri(), savingInfo.getContentValues());
        }
    }
}
