/*
 * Saves the container's image buffer to its result file and prepares the media database values for
 * it. runModule builds ContentValues from the result file, the image info, the extra bundle, the
 * draft flag and the buffer capacity. It then writes the file and lets the motion photo manager
 * work on the saved file, recording the resulting size in those values. Finally the values are
 * stored on the container.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.MotionPhotoManager;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.io.IOException;

public class PostSavingModuleImageWrite extends PostSavingModule {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingModuleImageWrite");
    /**
     * Passed on to createContentValues; the no-argument constructor sets it to false.
     */
    private final boolean mIsDraft;

    public PostSavingModuleImageWrite() {
        this(false);
    }

    public PostSavingModuleImageWrite(boolean isDraft) {
        mIsDraft = isDraft;
    }

    /**
     * Any failure, including saveToFile returning false, is rethrown as InvalidOperationException
     * carrying the cause's message, so callers see a single exception type.
     */
    private void writeImage(@NonNull SavingInfoContainer savingInfoContainer, @NonNull ImageBuffer imageBuffer,
                            @NonNull ContentValues contentValues) {
        try {
            if (!FileUtils.saveToFile(imageBuffer, savingInfoContainer.getResultFile(), true)) {
                throw new IOException();
            }
            // Rewinds after writing so later readers of the buffer start at its beginning.
            imageBuffer.rewind();
            storeMotionPhoto(savingInfoContainer.getPpSequenceId(), contentValues);
        } catch (Exception e) {
            throw new InvalidOperationException("writeImage is failed - " + e.getMessage());
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "PostSavingModuleImageWrite";
    }

    @Override
    public void runModule(@NonNull SavingInfoContainer savingInfoContainer) {
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }
        Context context = savingInfoContainer.getContext();
        ImageBuffer imageBuffer = savingInfoContainer.getImageBuffer();
        ContentValues contentValues = PostProcessDBHelper.createContentValues(context, savingInfoContainer.getResultFile(),
                imageBuffer.getImageInfo(), savingInfoContainer.getExtraBundle(), savingInfoContainer.getResultFile(),
                mIsDraft, imageBuffer.capacity());
        writeImage(savingInfoContainer, imageBuffer, contentValues);
        savingInfoContainer.setContentValues(contentValues);
    }

    /**
     * Opens the file named by the DATA value for reading and writing and hands its descriptor to
     * MotionPhotoManager under the key pfd. The descriptor's stat size is then stored as SIZE, so
     * the size reflects what the file holds after store. A missing DATA value skips all of this.
     * An IOException is logged and not rethrown, and try-with-resources closes the descriptor.
     */
    public void storeMotionPhoto(int photoId, @NonNull ContentValues contentValues) {
        String path = contentValues.getAsString(MediaStore.Images.Media.DATA);
        if (path != null) {
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(path),
                    ParcelFileDescriptor.MODE_READ_WRITE)) {
                Bundle extra = new Bundle();
                extra.putParcelable("pfd", pfd);

                MotionPhotoManager motionPhotoManager = MotionPhotoManager.getInstance();
                motionPhotoManager.store(photoId, contentValues, extra);
                long fileSize = pfd.getStatSize();
                contentValues.put(MediaStore.MediaColumns.SIZE, fileSize);
                CLog.i(TAG, "storeMotionPhoto - file size : " + fileSize);
            } catch (IOException e) {
                CLog.e(TAG, "storeMotionPhoto - failed : " + e);
            }
        }
    }
}
