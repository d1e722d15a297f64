/*
 * Inserts one row for the capture into the media provider at SEC_MEDIA_PROVIDER_URI, then stores
 * the returned URI and the ContentValues in the container. The constructor flag picks whether the
 * row describes the draft file or the final result file. A container that already has a URI is
 * skipped, so repeated runs insert at most one row per container. PostSavingModuleSecMpUpdate
 * later reuses the stored values and URI.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;

public class PostSavingModuleSecMpInsert extends PostSavingModule {

    /**
     * Fixed at construction; the no-argument constructor sets it to false, which means complete
     * mode.
     */
    private final boolean mIsDraft;

    public PostSavingModuleSecMpInsert() {
        this(false);
    }

    public PostSavingModuleSecMpInsert(boolean draft) {
        mIsDraft = draft;
    }

    @Override
    public String getName() {
        return PostSavingModuleSecMpInsert.class.getSimpleName();
    }

    @Override
    public void runModule(SavingInfoContainer container) {
        final SavingInfoContainer savingInfoContainer = (mExtraSavingInfoContainer == null) ? container : mExtraSavingInfoContainer;
        // An existing URI means a row was already inserted for this container, so nothing is done.
        if (savingInfoContainer.getSecMpUri() != null)
            return;
        
        if (mIsDraft)
            insertToSecMpForDraft(savingInfoContainer, savingInfoContainer.getImageBuffer());
        else
            insertToSecMpForComplete(savingInfoContainer, savingInfoContainer.getImageBuffer());
    }

    private void insertToSecMpForComplete(SavingInfoContainer container, ImageBuffer buffer) {
        Context context = container.getContext();
        File resultFile = container.getResultFile();
        ExtraBundle extraBundle = container.getExtraBundle();
        // The result file serves both as the file the row describes and as the result file, and
        // the buffer's capacity is passed as a size.
        ContentValues values = PostProcessDBHelper.createContentValues(context, resultFile, buffer.getImageInfo(), extraBundle, resultFile, mIsDraft, buffer.capacity());
        // Only complete inserts add the sef file types; draft inserts leave them out.
        values.put("sef_file_types", container.getSefFileTypes());
        Uri uri = PostProcessDBHelper.insertToDB(context, PostProcessDBHelper.SEC_MEDIA_PROVIDER_URI, values);
        // PostSavingModuleRecoveryDataSave reads this URI, and a non-null value here makes later
        // runs skip insertion.
        container.setSecMpUri(uri);
        container.setContentValues(values);
    }

    private void insertToSecMpForDraft(SavingInfoContainer container, ImageBuffer buffer) {
        Context context = container.getContext();
        // The row describes the real draft file, while the final result file is passed alongside
        // it.
        File draftFile = container.getRealDraftImageFilePath().toFile();
        File resultFile = container.getResultFile();
        ExtraBundle extraBundle = container.getExtraBundle();
        ContentValues values = PostProcessDBHelper.createContentValues(context, draftFile, buffer.getImageInfo(), extraBundle, resultFile, mIsDraft, buffer.capacity());
        Uri uri = PostProcessDBHelper.insertToDB(context, PostProcessDBHelper.SEC_MEDIA_PROVIDER_URI, values);
        container.setSecMpUri(uri);
        container.setContentValues(values);
    }
}
