/*
 * Recovery state: all of its work is in recovery(), while the run methods are unsupported and
 * return false. recovery() first makes sure the container holds an image, reloading the draft file
 * when the buffer is null. It then picks a module list by save option and image format, and runs
 * the modules directly. If a module throws, it invalidates the database entry, deletes the
 * recovery files and drops the remaining modules. After any run, successful or failed, it moves to
 * COMPLETE.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.DraftNodeChainAccessor;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import app.ar.drawing.CaptureStrings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PostSavingStateRecovery extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag(PostSavingStateRecovery.class.getSimpleName());
    private final DraftNodeChainAccessor mDraftRecoveryNodeChainAccessor;

    @Override
    public StateType getStateType() {
        return StateType.RECOVERY;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public void recovery() {
        // Defaults to 1 when the bundle has no save option; only the value 2 selects the
        // invalidate-only path. The container's extra bundle must not be null here.
        int expertMode = (int) Optional.ofNullable(mSavingInfoContainer.getExtraBundle().get(ExtraBundle.PRO_EXPERT_SAVE_OPTION)).orElse(1);
        if (mSavingInfoContainer.getImageBuffer() == null) {
            ImageBuffer loadedImageBuffer = loadFromTempFile();
            if (loadedImageBuffer == null) {
                // This early return skips the modules and leaves the state unchanged.
                PLog.e(TAG, "recovery is failed : RealDraftImageFilePath is null and ImageBuffer is null");
                return;
            }
            mSavingInfoContainer.setImageBuffer(loadedImageBuffer);
        }
        /**
         * Case of Pro-Expert save option with jpeg, jpeg_r image format
         */
        ImageBuffer imageBuffer = mSavingInfoContainer.getImageBuffer();
        final ImgFormat format = imageBuffer.getImageInfo().getFormat();

        // With save option 2 and a JPEG or JPEG_R image, no recovery processing runs. Only the DB
        // row is invalidated, followed by the notify and temp-removal modules.
        if (expertMode == 2 && (format == ImgFormat.JPEG || format == ImgFormat.JPEG_R)) {
            invalidateDBUri(mSavingInfoContainer);
        } else {
            ExtraBundle extraBundle = mSavingInfoContainer.getExtraBundle();
            // The draft is reprocessed and SEF data inserted again when runComplete was never
            // reached or the bundle has a GPPM_TASK_MODE. For example, if runComplete ran with no
            // task mode, only the Recovery module runs before notify and cleanup.
            if (!mSavingInfoContainer.isRunCompleteCalled() || extraBundle.get(ExtraBundle.GPPM_TASK_MODE) != null) {
                addModule(new PostSavingModuleDraftRecoveryProcess(mDraftRecoveryNodeChainAccessor));
                addModule(new PostSavingModuleSefInsert());
            }
            addModule(new PostSavingModuleRecovery());
        }
        addModule(new PostSavingModuleNotifyingComplete());
        addModule(new PostSavingModuleRemoveTemp());

        try {
            // Exceptions from the module run are handled here rather than passed on, so cleanup
            // and the switch to COMPLETE still happen.
            runModulesInternal();
        } catch (Exception e) {
            PLog.i(getTag(), "runModules is failed " + e);
            // Files are deleted only when the DB row was invalidated. With no SecMp uri, or a
            // failed update, the files are kept.
            if (invalidateDBUri(mSavingInfoContainer)) {
                deleteFiles(mSavingInfoContainer);
            }
            // clear all remaining modules
            mPostSavingModuleStore.clear();
        }
        mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        ///unsupported function
        return false;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extraBundle, Supplier<ImageBuffer> imageBufferSupplier,
                            Consumer<SavingInfoContainer> callback) {
        /// unsupported function
        return false;
    }

    @Override
    public boolean runCancel(Consumer<SavingInfoContainer> callback) {
        return false;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraBundle, Consumer<SavingInfoContainer> callback) {
        return false;
    }

    public PostSavingStateRecovery(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback callback, DraftNodeChainAccessor draftRecoveryNodeChainAccessor) {
        super(savingInfoContainer, callback);
        mDraftRecoveryNodeChainAccessor = draftRecoveryNodeChainAccessor;
    }

    /**
     * Deletes the draft, recovery data and watermark bitmap files, then a directory beside the
     * recovery data file named after it without its extension. For example, dir/abc.dat gives
     * dir/abc. Any exception, including a null recovery data path, is only logged.
     */
    private void deleteFiles(SavingInfoContainer savingInfoContainer) {
        try {
            final Path draftImageRealPath = savingInfoContainer.getRealDraftImageFilePath();
            final Path recoveryDataPath = savingInfoContainer.getRecoveryDataFilePath();
            final Path recoveryWatermarkBitmapPath = savingInfoContainer.getRecoveryWatermarkBitmapFilePath();

            FileUtils.deleteFiles(draftImageRealPath, recoveryDataPath, recoveryWatermarkBitmapPath);
            PLog.i(TAG, "deleteFiles (%s, %s, %s)", draftImageRealPath, recoveryDataPath, recoveryWatermarkBitmapPath);
            final String tempImageDirName = FileUtils.getFileNameWithoutExtension(recoveryDataPath.toFile().getName());
            final Path tempImageDirPath = recoveryDataPath.getParent().resolve(tempImageDirName);

            PLog.i(TAG, "deleteFiles - tempImageDirPath(%s)", tempImageDirPath);
            if (Files.exists(tempImageDirPath)) {
                PLog.i(TAG, "deleteFiles - tempImageDirPath delete");
                FileUtils.deleteDirectory(tempImageDirPath);
            }
        } catch (Exception e) {
            CLog.w(TAG, "deleteFiles is failed : " + e);
        }
    }

    /**
     * Marks the SecMp row as MEDIA_TYPE_NONE. It returns false when there is no uri or the update
     * fails.
     */
    private boolean invalidateDBUri(SavingInfoContainer savingInfoContainer) {
        boolean result = false;
        Uri secMpUri = savingInfoContainer.getSecMpUri();
        if (secMpUri != null) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            result = PostProcessDBHelper.updateToSecMpDB(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), contentValues);
        }
        PLog.i(getTag(), "invalidateDBUri : " + result);
        return result;
    }

    /**
     * Returns null if the path, the image info or the file is missing, or if reading fails. On
     * success the buffer is sized to the file length and rewound to its start.
     */
    private ImageBuffer loadFromTempFile() {
        if (mSavingInfoContainer.getRealDraftImageFilePath() == null) {
            PLog.w(TAG, "loadFromTempFile is failed : RealDraftImageFilePath is null");
            return null;
        }

        if (mSavingInfoContainer.getDraftImageInfo() == null) {
            PLog.w(TAG, "loadFromTempFile is failed : getDraftImageInfo is null");
            return null;
        }

        File tempFile = mSavingInfoContainer.getRealDraftImageFilePath().toFile();
        if (!tempFile.exists()) {
            PLog.w(TAG, "loadFromTempFile is failed : tempFile is not exists");
            return null;
        }

        ImageBuffer imageBuffer = ImageBuffer.allocate((int) tempFile.length(), mSavingInfoContainer.getDraftImageInfo());
        try {
            imageBuffer.put(tempFile);
            imageBuffer.rewind();
        } catch (Exception e) {
            CaptureStrings.logError("loadFromFile is failed : ", e, TAG);
            return null;
        }
        CLog.i(TAG, "loadFromTempFile : " + imageBuffer);
        return imageBuffer;
    }
}
