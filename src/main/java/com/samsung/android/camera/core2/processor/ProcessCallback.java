/*
 * Receives the outcome of post-processing sequences, each call keyed by a ppSequenceId or a
 * ProcessResult; PostProcessor calls onProcessCompleted only after the post-saving state finishes
 * a sequence, and only when a callback is set.
 */
package com.samsung.android.camera.core2.processor;

import android.net.Uri;

import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;

/**
 * Progress and results of the post processor's sequences, by ppSequenceId.
 */
public interface ProcessCallback {
    void onDraftPictureSaved(int ppSequenceId, Uri draftPictureUri, File draftPictureFile);

    void onProcessCompleted(ProcessResult<ImageBuffer> processResult, File draftPictureFile);

    void onProcessError(int ppSequenceId);

    void onProcessProgress(ProcessResult<ImageBuffer> processResult, int percentage);

    void onRequestCollectionCompleted(int ppSequenceId);

    void onRequestCollectionStopped(int ppSequenceId);
}
