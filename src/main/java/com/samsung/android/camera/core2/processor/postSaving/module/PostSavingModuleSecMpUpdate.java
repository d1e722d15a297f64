/*
 * Completes the provider row made by PostSavingModuleSecMpInsert. It adds update fields to the
 * stored ContentValues, updates the row at the saved URI, scans the result file, and marks the
 * container as updated.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

public class PostSavingModuleSecMpUpdate extends PostSavingModule {

    @Override
    public String getName() {
        return PostSavingModuleSecMpUpdate.class.getSimpleName();
    }

    @Override
    public void runModule(SavingInfoContainer container) {
        final SavingInfoContainer savingInfoContainer = (mExtraSavingInfoContainer == null) ? container : mExtraSavingInfoContainer;
        // Relies on the values and URI stored by the insert module, so that module must have run
        // for this container first.
        ContentValues values = savingInfoContainer.getContentValues();
        PostProcessDBHelper.addContentValuesForUpdate(savingInfoContainer.getPpSequenceId(), values, savingInfoContainer.getImageBuffer().getImageInfo(), savingInfoContainer.getExtraBundle());
        PostProcessDBHelper.updateSecMpAndScanFile(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), savingInfoContainer.getResultFile(), savingInfoContainer.getSefFileTypes(), values);
        // Set only after the update call returns without throwing.
        savingInfoContainer.setSecMpUpdated(true);
    }
}
