/*
 * Delivers a Face array and a CamDevice captured at construction to a
 * SwFaceDetectionEventCallback. It does this through the notify method of ArPhotoMaker$1,
 * AutoBeautyPhotoMaker$2, BeautyPhotoMaker$2 or SingleBokehPhotoMaker$2, picked by the id.
 */
package com.samsung.android.camera.core2.maker;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;

import java.util.function.Consumer;

public final class SwFaceDetectionDispatcher implements Consumer {
    /**
     * Stored by reference, so the callback receives the same array object given to the
     * constructor.
     */
    public final Face[] faces;
    public final CamDevice device;
    public final int id;

    public SwFaceDetectionDispatcher(Face[] faces, CamDevice camDevice, int id) {
        this.id = id;
        this.faces = faces;
        this.device = camDevice;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int id = this.id;
        Face[] faces = this.faces;
        CamDevice camDevice = this.device;
        // Ids 0 to 2 are explicit, and every other id uses the SingleBokehPhotoMaker$2 notifier. A
        // value that is not a SwFaceDetectionEventCallback throws ClassCastException.
        switch (id) {
            case 0:
                ArPhotoMaker$1.notifySwFaceDetection(faces, camDevice, (SwFaceDetectionEventCallback) obj);
                return;
            case 1:
                AutoBeautyPhotoMaker$2.notifySwFaceDetection(faces, camDevice, (SwFaceDetectionEventCallback) obj);
                return;
            case 2:
                BeautyPhotoMaker$2.notifySwFaceDetection(faces, camDevice, (SwFaceDetectionEventCallback) obj);
                return;
            default:
                SingleBokehPhotoMaker$2.notifySwFaceDetection(faces, camDevice, (SwFaceDetectionEventCallback) obj);
                return;
        }
    }
}
