/*
 * Listener for still capture results, covering picture buffers, processing and post-processing
 * stages, progress, shutter, capture-available notices and errors. Each method receives the
 * reporting CamDevice. The two buffer callbacks carry a PictureDataInfo, and the others are keyed
 * by an int request id.
 */
package com.samsung.android.camera.core2.callback;

import android.net.Uri;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public interface PictureCallback {
    /**
     * Source-only marker with no members; it is not visible at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorReason {
    }

    void onPictureTaken(ByteBuffer data, PictureDataInfo dataInfo, CamDevice camDevice);
    void onProcessingPictureTaken(ByteBuffer jpegData, PictureDataInfo dataInfo, CamDevice camDevice);
    void onProcessingFrameCollected(int requestId, int frameCount, CamDevice camDevice);
    /**
     * Post-processed results arrive as a File rather than a ByteBuffer.
     */
    void onPostProcessingPictureTaken(int requestId, File file, CamDevice camDevice);

    /**
     * Passes both a Uri and a File for the draft result.
     */
    void onDraftPostProcessingPictureTaken(int requestId, Uri uri, File file, CamDevice camDevice);
    
    void onProgress(int requestId, CamDevice camDevice);
    void onPostProcessingFrameCollectionCompleted(int requestId, CamDevice camDevice);
    void onPostProcessingFrameCollectionStopped(int requestId, CamDevice camDevice);
    void onCaptureAvailable(int requestId, Long completedFrameCount, CamDevice camDevice);
    void onShutter(int requestId, Long timestamp, CamDevice camDevice);
    void onError(int requestId, CamDevice camDevice);
    void onPostProcessingError(int requestId, CamDevice camDevice);
}
