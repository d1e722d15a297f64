/*
 * Reports a lens suggestion as an Integer with the CamDevice; unlike most sibling callbacks, no
 * timestamp is passed.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface LensSuggestionCallback extends MakerCallback {
    void onLensSuggestionChanged(Integer lensSuggestion, CamDevice camDevice);
}
