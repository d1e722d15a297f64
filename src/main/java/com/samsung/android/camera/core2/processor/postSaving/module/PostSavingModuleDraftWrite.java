/*
 * Writes the container's image buffer to a draft file in the recovery directory. runModule first
 * reserves a new file path with generateRealDraftImageFile, which stores it in the container.
 * writeRealDraftImage then copies the buffer into that path, so it depends on the path set by the
 * first step. Failures while creating the directory or the file are raised as
 * InvalidOperationException.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

public class PostSavingModuleDraftWrite extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleDraftWrite");

    /**
     * Creates the recovery directory, then asks for a file named as the result file name followed
     * by _temp and an extension: heic for HEIC or HEIC_R buffers and jpg for every other format.
     * The file is created with permissions rw-rw----. The path returned by
     * regeneratePathIfExistsAndCreate, not the requested one, is what gets stored in the
     * container.
     */
    private void generateRealDraftImageFile(@NonNull SavingInfoContainer savingInfoContainer, @NonNull File originalResultFile,
                                            @NonNull ImageBuffer procImg) {
        Path baseDirectoryPathForRecovery;
        try {
            baseDirectoryPathForRecovery = getBaseDirectoryPathForRecovery(savingInfoContainer);
            FileUtils.createDirectories(baseDirectoryPathForRecovery);
        } catch (Exception e) {
            PLog.e(TAG, "generateRealDraftImageFile - creating secure directory is failed : " + e);
            throw new InvalidOperationException("can't create secureDirectory");
        }
        boolean isHeic = (procImg.getImageInfo().getFormat() == ImgFormat.HEIC) ||
                (procImg.getImageInfo().getFormat() == ImgFormat.HEIC_R);
        String fileExt = (isHeic) ? "heic" : "jpg";

        Path realDraftImageFile;
        try {
            realDraftImageFile = FileUtils.regeneratePathIfExistsAndCreate(baseDirectoryPathForRecovery
                    .resolve(String.format(Locale.UK, "%s_temp.%s", FileUtils.getFileName(originalResultFile.toPath()), fileExt)), "rw-rw----");
        } catch (Exception e) {
            PLog.e(TAG, "generateRealDraftImageFile - realDraftImageFile's regenerate file path is failed : " + e);
            // Dumps the working folder status for diagnosis before the failure is raised.
            FileUtils.dumpWorkingFolderStatus();
            throw new InvalidOperationException("can't create realDraftImageFilePath");
        }
        savingInfoContainer.setRealDraftImageFilePath(realDraftImageFile);
    }

    private void writeRealDraftImage(@NonNull SavingInfoContainer savingInfoContainer, @NonNull ImageBuffer procImg) {
        // Rewinds before writing so the whole buffer is copied, and again after writing so later
        // modules read it from its start.
        procImg.rewind();
        procImg.get(savingInfoContainer.getRealDraftImageFilePath().toFile());
        procImg.rewind();
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleDraftWrite";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }
        generateRealDraftImageFile(savingInfoContainer, savingInfoContainer.getResultFile(), savingInfoContainer.getImageBuffer());
        writeRealDraftImage(savingInfoContainer, savingInfoContainer.getImageBuffer());
    }
}
