/*
 * Delivers facial attribute bytes tagged with a callback id, and has a separate path for int error
 * codes.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FacialAttributeEventCallback extends MakerCallback {
    void onFacialAttributeResult(long callbackId, byte[] data, CamDevice camDevice);

    void onError(int error, CamDevice camDevice);
}
