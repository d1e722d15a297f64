/*
 * Stand-in for the phone maker's panorama stitching library (com.samsung.android.panorama, a
 * vendor SDK with a native engine). The engine is not on this device: every call answers ERR_NOT_AVAILABLE, so the panorama node reports that its library failed to start.
 */
package com.samsung.android.panorama;

import android.content.Context;

public class Interface {
    /** The result code of every call on a device without the stitching engine. */
    public static final int ERR_NOT_AVAILABLE = -1;

    public Interface(PanoCallbackInterface callback, Context context) {
    }

    public int init(InitParam param) {
        return ERR_NOT_AVAILABLE;
    }

    public int capture(CaptureParam param) {
        return ERR_NOT_AVAILABLE;
    }

    public int selectFrames(SelectFrames frames) {
        return ERR_NOT_AVAILABLE;
    }

    public int addImage(AddImage image) {
        return ERR_NOT_AVAILABLE;
    }

    public int updateUIImage(UpdateUIImage image) {
        return ERR_NOT_AVAILABLE;
    }

    public int stop() {
        return ERR_NOT_AVAILABLE;
    }

    public int cancel() {
        return ERR_NOT_AVAILABLE;
    }

    public int deinit() {
        return ERR_NOT_AVAILABLE;
    }

    /** The factor the engine applies to the horizontal view angle; none without an engine. */
    public float getHorizontalViewAngleFactor() {
        return 1.0f;
    }

    /** The factor the engine applies to the vertical view angle; none without an engine. */
    public float getVerticalViewAngleFactor() {
        return 1.0f;
    }
}
