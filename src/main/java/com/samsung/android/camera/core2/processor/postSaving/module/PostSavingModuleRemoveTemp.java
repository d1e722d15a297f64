/*
 * Removes recovery leftovers once saving is done. runModule first deletes the recovery JSON, the
 * watermark bitmap and any temporary image directory named after the JSON, logging rather than
 * throwing on failure. It then schedules deletion of the draft image on the instance's Timer, 10
 * seconds later. If the draft lives under the secure GPPM directory, that deletion also removes
 * the draft's parent directory.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

public class PostSavingModuleRemoveTemp extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingModuleRemoveTemp.class.getSimpleName());
    /**
     * 10000 ms, so the draft file is deleted 10 seconds after runModule returns.
     */
    public static final int DRAFT_FILE_DELETE_DELAY_MILLIS = 10000;
    /**
     * Each module instance owns one Timer whose single background thread runs the delayed draft
     * deletions one after another.
     */
    private final Timer mDraftImageFileDeleteTimer;

    public PostSavingModuleRemoveTemp() {
        mDraftImageFileDeleteTimer = new Timer();
    }

    @Override
    public String getName() {
        return PostSavingModuleRemoveTemp.class.getSimpleName();
    }

    @Override
    public void runModule(SavingInfoContainer savingInfoContainer) {
        deleteFilesExceptRealDraft(savingInfoContainer);
        // runModule returns at once; the draft deletion runs later on the timer thread, using the
        // same container.
        mDraftImageFileDeleteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                deleteRealDraftFile(savingInfoContainer);
            }
        }, DRAFT_FILE_DELETE_DELAY_MILLIS);
    }

    private void deleteFilesExceptRealDraft(SavingInfoContainer container) {
        try {
            // Any exception in this block, such as from a null recovery path when it is
            // dereferenced below, is only logged as a warning.
            final Path recoveryDatePath = container.getRecoveryDataFilePath();
            final Path recoveryWatermarkBitmapFilePath = container.getRecoveryWatermarkBitmapFilePath();
            FileUtils.deleteFiles(recoveryDatePath, recoveryWatermarkBitmapFilePath);
            PLog.v(TAG, "deleteFilesExceptRealDraft (%s, %s)", recoveryDatePath, recoveryWatermarkBitmapFilePath);

            final String recoveryFileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(recoveryDatePath.toFile().getName());
            // The temp directory shares the JSON's base name in the same folder: for example,
            // /dir/IMG_001_42.json maps to /dir/IMG_001_42.
            final Path tempImageDirPath = recoveryDatePath.getParent().resolve(recoveryFileNameWithoutExtension);
            PLog.v(TAG, "deleteFilesExceptRealDraft - tempImageDirPath(%s)", tempImageDirPath);
            if (Files.exists(tempImageDirPath)) {
                PLog.i(TAG, "deleteFilesExceptRealDraft - tempImageDirPath delete");
                FileUtils.deleteDirectory(tempImageDirPath);
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteFilesExceptRealDraft is failed : " + e);
        }
    }

    /**
     * Runs on the timer thread 10 seconds after runModule.
     */
    private void deleteRealDraftFile(SavingInfoContainer container) {
        final Path draftImageFilePath = container.getRealDraftImageFilePath();
        PLog.v(TAG, "deleteRealDraftFile (%s)", draftImageFilePath);
        FileUtils.deleteFiles(draftImageFilePath);

        // If draftImageFilePath is Real DraftImageFilePath path delete GPPM Directory
        if (draftImageFilePath != null && draftImageFilePath.startsWith(FileUtils.SECURE_GPPM_DIRECTORY_PATH)) {
            try {
                // Path.startsWith compares whole name elements, so only drafts inside the GPPM
                // directory cause their whole parent directory to be deleted. A failure there is
                // only logged.
                final Path gppmPath = draftImageFilePath.getParent();
                PLog.i(TAG, "deleteRealDraftFile - delete gppm Directory : " + gppmPath);
                FileUtils.deleteDirectory(gppmPath);
            } catch (Exception e) {
                PLog.i(TAG, "deleteRealDraftFile - fail delete gppm directory(%s)", e.getMessage());
            }
        }
    }
}
