/*
 * Serves two unrelated forwarders through one Runnable. The PictureCallbackForwarder constructor
 * fixes opcode 0 and stores a Uri and File for a draft post-processing picture. The
 * SceneDetectionInfoCallbackForwarder constructor fixes opcode 1 and stores a timestamp and a
 * value array. run() casts the shared fields back to the types of whichever constructor built the
 * task.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.net.Uri;

import com.samsung.android.camera.core2.CamDevice;

import java.io.File;
import java.io.Serializable;

public final class PictureOrSceneDetectionTask implements Runnable {
    public final CallbackForwarder forwarder;
    public final int eventCode;
    /**
     * Typed as Comparable so it can hold either the Uri or the Long timestamp, both of which
     * implement it.
     */
    public final Comparable mParameter1;
    /**
     * Holds the File or the long array; both are Serializable.
     */
    public final Serializable mParameter2;
    public final CamDevice camDevice;
    // Selects which forwarder type and callback run() invokes.
    public final int opcode;

    public PictureOrSceneDetectionTask(PictureCallbackForwarder pictureCallbackForwarder, int eventCode,
            Uri uri, File file, CamDevice camDevice) {
        this.opcode = 0;
        this.forwarder = pictureCallbackForwarder;
        this.eventCode = eventCode;
        this.mParameter1 = uri;
        this.mParameter2 = file;
        this.camDevice = camDevice;
    }

    /**
     * Parameter order differs from the other constructor: here the timestamp comes before the
     * event code.
     */
    public PictureOrSceneDetectionTask(SceneDetectionInfoCallbackForwarder sceneDetectionInfoCallbackForwarder,
            Long timestamp, int eventCode, long[] values, CamDevice camDevice) {
        this.opcode = 1;
        this.forwarder = sceneDetectionInfoCallbackForwarder;
        this.mParameter1 = timestamp;
        this.eventCode = eventCode;
        this.mParameter2 = values;
        this.camDevice = camDevice;
    }

    @Override
    public void run() {
        int opcode = this.opcode;
        int eventCode = this.eventCode;
        CamDevice camDevice = this.camDevice;
        Serializable serializable = this.mParameter2;
        Comparable comparable = this.mParameter1;
        CallbackForwarder pictureCallbackForwarder = this.forwarder;
        switch (opcode) {
            case 0:
                PictureCallbackForwarder.dispatchDraftPostProcessingPictureTaken(
                        (PictureCallbackForwarder) pictureCallbackForwarder, eventCode, (Uri) comparable,
                        (File) serializable, camDevice);
                return;
            // The opcode is final and set only by the two constructors. This branch therefore runs
            // exactly for tasks built by the scene detection constructor, and it calls the
            // forwarder's own onSceneDetectionInfo method.
            default:
                ((SceneDetectionInfoCallbackForwarder) pictureCallbackForwarder).onSceneDetectionInfo((Long) comparable,
                        eventCode, (long[]) serializable, camDevice);
                return;
        }
    }
}
