/*
 * Delivers a CompositionGuideInfo event without a timestamp; CompositionGuideInfoCallback carries
 * the same container type with a timestamp.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

public interface CompositionGuideEventCallback extends MakerCallback {
    void onCompositionGuideEvent(CompositionGuideInfo compositionGuideInfo, CamDevice camDevice);
}
