/*
 * Delivers timestamped CompositionGuideInfo; CompositionGuideEventCallback passes the same
 * container type without a timestamp.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

public interface CompositionGuideInfoCallback extends MakerCallback {
    void onCompositionGuideInfo(Long timestamp, CompositionGuideInfo compositionGuideInfo, CamDevice camDevice);
}
