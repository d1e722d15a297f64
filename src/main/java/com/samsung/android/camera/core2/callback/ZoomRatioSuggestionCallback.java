/*
 * Hands a listener a suggested zoom ratio together with its frame number.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface ZoomRatioSuggestionCallback extends MakerCallback {
    void onZoomRatioSuggestion(Long frameNumber, Float zoomRatio, CamDevice camDevice);
}
