/*
 * Defines the common base of the post-saving modules: each subclass gives a name and does its one
 * step in runModule on a SavingInfoContainer. An extra container can be attached with
 * setExtraSavingInfoContainer, and several subclasses check it in runModule and use it in place of
 * the container they were passed. Two shared helpers work on a container. One swaps the result
 * file for one whose extension matches the image buffer's format. The other picks the secure
 * directory under which recovery draft files are created.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

/**
 * This is base class for all components of post saving module.
 *
 */
public abstract class PostSavingModule {
    protected static final CLog.Tag TAG = new CLog.Tag("PostSavingModule");

    /**
     * Stays null until setExtraSavingInfoContainer is called; subclasses that check it use it
     * instead of the runModule argument.
     */
    protected SavingInfoContainer mExtraSavingInfoContainer;

    /**
     * @return module's name. This is only for showing module's name logging message
     */
    @NonNull
    public abstract String getName();

    /**
     * @param savingInfoContainer data information which will be used for post-saving progress
     */
    public abstract void runModule(@NonNull SavingInfoContainer savingInfoContainer);

    /**
     * Returns this so the call can be chained while the module is being set up.
     */
    @NonNull
    public PostSavingModule setExtraSavingInfoContainer(@NonNull SavingInfoContainer savingInfoContainer) {
        mExtraSavingInfoContainer = savingInfoContainer;
        return this;
    }

    /**
     * Compares the extension derived from the image buffer's format with the result file's current
     * extension. When they differ, it replaces the container's result file with a File whose name
     * is the path without extension joined directly to the expected extension string. Only the
     * File reference in the container changes; nothing is renamed on disk here. Returns true only
     * when the file was replaced. A null expected extension leaves the file unchanged, and any
     * exception is logged and gives false.
     */
    public boolean changeResultFileExtensionToImageFormat(@NonNull SavingInfoContainer savingInfoContainer) {
        boolean isFileExtensionChanged = false;
        try {
            File resultFile = savingInfoContainer.getResultFile();
            String expectedFileExtension = FileUtils.getEncodedFormatExtension(savingInfoContainer.getImageBuffer()
                    .getImageInfo().getFormat());
            String currentFileExtension = FileUtils.getFileExtension(savingInfoContainer.getResultFile().toPath());
            if (expectedFileExtension != null && !Objects.equals(expectedFileExtension, currentFileExtension)) {
                // modify file extension based on result image format
                PLog.i(TAG, "changeResultFileExtensionToImageFormat : resultFile(%s) is not a %s file. so, it will be changed to %s file.",
                        currentFileExtension, expectedFileExtension, expectedFileExtension);
                String originalFileNameWithoutExtension = FileUtils.getFileNameWithoutExtension(resultFile.toPath().toString());
                String changedFileName = originalFileNameWithoutExtension + expectedFileExtension;
                savingInfoContainer.setResultFile(new File(changedFileName));
                isFileExtensionChanged = true;
            }
        } catch (Exception e) {
            PLog.w(TAG, "changeResultFileExtensionToImageFormat : changing extension is failed : " + e);
        }
        return isFileExtensionChanged;
    }

    /**
     * Get temporary directory for recovery
     *
     * @param savingInfoContainer the data information for post saving
     * @return temp directory path which will be created
     */
    public Path getBaseDirectoryPathForRecovery(@NonNull SavingInfoContainer savingInfoContainer) {
        final Path baseDir;
        // When GPPM_TASK_MODE is present, each capture gets its own folder under the secure GPPM
        // directory, named from the result file name without extension, an underscore and the pp
        // sequence id (sequence 7 gives a name ending in _7). Otherwise every capture shares the
        // secure PPP directory. Locale.UK keeps the %d digits the same whatever the device locale
        // is.
        if (savingInfoContainer.getExtraBundle().get(ExtraBundle.GPPM_TASK_MODE) != null) {
            String fileName = FileUtils.getFileNameWithoutExtension(savingInfoContainer.getResultFile().getName());
            String folderName = String.format(Locale.UK, "%s_%d", fileName, savingInfoContainer.getPpSequenceId());
            baseDir = FileUtils.SECURE_GPPM_DIRECTORY_PATH.resolve(folderName);
        } else {
            baseDir = FileUtils.SECURE_PPP_DIRECTORY_PATH;
        }
        return baseDir;
    }
}
