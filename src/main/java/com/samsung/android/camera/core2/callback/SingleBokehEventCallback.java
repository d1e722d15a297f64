/*
 * Bokeh info arrives in two forms keyed by request id: NormalizedRect results, or
 * BokehFocusedRectWithPet results through the V2 method; errors come as an int code.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.BokehFocusedRectWithPet;
import com.samsung.android.camera.core2.container.NormalizedRect;

public interface SingleBokehEventCallback extends MakerCallback {
    void onSingleBokehInfoChanged(int requestId, NormalizedRect[] result, CamDevice camDevice);

    void onSingleBokehInfoV2Changed(int requestId, BokehFocusedRectWithPet[] result, CamDevice camDevice);

    void onError(int error, CamDevice camDevice);
}
