/*
 * Notifies a face landmark or face alignment callback with a byte array and a CamDevice captured
 * at construction. The id picks which of three notify methods, from ArPhotoMaker$2,
 * BeautyPhotoMaker$4 or BeautyPhotoMaker$5, receives them.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;

import java.util.function.Consumer;

public final class FaceLandmarkDispatcher implements Consumer {
    /**
     * The array reference is stored as given, so the callback receives the very array passed to
     * the constructor.
     */
    public final byte[] data;
    public final CamDevice device;
    public final int id;

    public FaceLandmarkDispatcher(byte[] data, CamDevice camDevice, int id) {
        this.id = id;
        this.data = data;
        this.device = camDevice;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        byte[] data = this.data;
        CamDevice camDevice = this.device;
        // Id 1 needs a FaceAlignmentEventCallback and the other ids a FaceLandmarkEventCallback; a
        // mismatched callback type throws ClassCastException.
        switch (id) {
            case 0:
                ArPhotoMaker$2.notifyFaceLandmark(data, camDevice, (FaceLandmarkEventCallback) obj);
                return;
            case 1:
                BeautyPhotoMaker$4.notifyFaceAlignment(data, camDevice, (FaceAlignmentEventCallback) obj);
                return;
            default:
                BeautyPhotoMaker$5.notifyFaceLandmark(data, camDevice, (FaceLandmarkEventCallback) obj);
                return;
        }
    }
}
