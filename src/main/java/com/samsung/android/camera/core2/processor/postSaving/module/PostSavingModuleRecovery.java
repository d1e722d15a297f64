/*
 * Saves the container's image as the final result and registers it in the SecMp database, falling
 * back to the draft file when that fails. runModule returns early when the container reports the
 * SecMp entry as already updated. Otherwise it aligns the result file extension with the image
 * format, then creates or updates the SecMp row, saves the file, adds the update values and scans
 * the file. On any exception it moves the draft image onto the result path, scans it, and marks
 * the SecMp row as having no media type.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import app.beltetra.AppUtils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;

public class PostSavingModuleRecovery extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleRecovery");

    /**
     * Marks the container's SecMp row with MEDIA_TYPE_NONE; does nothing when the container holds
     * no SecMp uri.
     */
    private void invalidateDBUri(SavingInfoContainer savingInfoContainer) {
        if (savingInfoContainer.getSecMpUri() != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            PostProcessDBHelper.updateToSecMpDB(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), contentValues);
        }
    }

    /**
     * Callback for MediaScannerConnection that logs the scanned path and the uri returned for it.
     */
    private static void logScanResult(String path, Uri uri) {
        PLog.i(TAG, path + " - " + uri + " was scanned successfully.");
    }

    /**
     * Both the draft path and the result file must be non-null, or the check throws. The draft
     * replaces any existing file at the result path, and the moved file is then scanned. Any
     * exception, including a failed check, is only logged, so the rest of the failure handling
     * still runs.
     */
    private void moveRealDraftFileToRealPath(SavingInfoContainer savingInfoContainer) {
        try {
            ConditionChecker.checkNotNull(savingInfoContainer.getRealDraftImageFilePath(), "RealDraftImageFilePath");
            ConditionChecker.checkNotNull(savingInfoContainer.getResultFile(), "ResultFile");

            FileUtils.moveFile(savingInfoContainer.getRealDraftImageFilePath(),
                    savingInfoContainer.getResultFile().toPath(), true, StandardCopyOption.REPLACE_EXISTING);

            MediaScannerConnection.scanFile(savingInfoContainer.getContext().getApplicationContext(),
                    new String[] {savingInfoContainer.getResultFile().toString()},
                    null, PostSavingModuleRecovery::logScanResult);
        } catch (Exception e) {
            AppUtils.logErrorWithException("Critical error occurred in PostSavingModule!! - ", e, TAG);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleRecovery";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        PLog.i(TAG, "runModule E");
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }
        if (savingInfoContainer.isSecMpUpdated()) {
            PLog.i(TAG, "runModule X : already saved");
            return;
        }

        // Must run before the content values are built, because a changed extension changes the
        // result file that outputFile and the DATA value are taken from.
        boolean fileExtensionChanged = changeResultFileExtensionToImageFormat(savingInfoContainer);
        Context context = savingInfoContainer.getContext();
        File outputFile = savingInfoContainer.getResultFile();
        Uri secMpUri = savingInfoContainer.getSecMpUri();
        final ImageBuffer imageBuffer = savingInfoContainer.getImageBuffer();
        ContentValues contentValues = PostProcessDBHelper.createContentValues(context, outputFile, imageBuffer.getImageInfo(),
                savingInfoContainer.getExtraBundle(), outputFile, false, imageBuffer.capacity());

        try {
            /// 1. create DB Uri
            if (secMpUri == null) {
                // With no uri yet, a new SecMp row is inserted. An existing row is rewritten only
                // when the extension changed, so that its stored path matches the renamed file.
                secMpUri = PostProcessDBHelper.insertToDB(context, PostProcessDBHelper.SEC_MEDIA_PROVIDER_URI, contentValues);
            } else if (fileExtensionChanged) {
                // already uri exist. We need to update file path (_DATA) once again
                PLog.i(TAG, "Result file extension changed : DATA update to SecMp with changed path");
                PostProcessDBHelper.updateToSecMpDB(context, secMpUri, contentValues);
            }

            // A failed insert ends up here as well, which sends control to the draft fallback.
            if (secMpUri == null) {
                throw new IllegalStateException();
            }

            // Copies the row's favorite value into the values passed to the update in step 3.
            contentValues.put("is_favorite", PostProcessDBHelper.getIsFavoriteFromDB(context, secMpUri));

            /// 2. save to file
            if (!FileUtils.saveToFile(imageBuffer, outputFile, true)) {
                throw new IOException();
            }
            PLog.i(TAG, "runModule : recovery is done");

            PostProcessDBHelper.addContentValuesForUpdate(savingInfoContainer.getPpSequenceId(), contentValues,
                    savingInfoContainer.getImageBuffer().getImageInfo(), savingInfoContainer.getExtraBundle());

            /// 3. update DB & scan
            PostProcessDBHelper.updateSecMpAndScanFile(context, secMpUri, savingInfoContainer.getResultFile(),
                    savingInfoContainer.getSefFileTypes(), contentValues);

        } catch (Exception e) {
            // In the fallback, the draft file takes the result path and then the SecMp row is
            // invalidated. invalidateDBUri only covers a uri held by the container. A row inserted
            // in step 1 is known only through the local secMpUri, so it is invalidated separately
            // below.
            moveRealDraftFileToRealPath(savingInfoContainer);
            invalidateDBUri(savingInfoContainer);
            if (savingInfoContainer.getSecMpUri() == null && secMpUri != null) {
                ContentValues invalidValues = new ContentValues();
                invalidValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                PostProcessDBHelper.updateToSecMpDB(context, secMpUri, invalidValues);
            }
        }
        PLog.i(TAG, "runModule X");
    }

}
