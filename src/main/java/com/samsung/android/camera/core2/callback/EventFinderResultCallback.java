/*
 * Delivers a timestamped event code with a raw byte payload and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface EventFinderResultCallback extends MakerCallback {
    void onEventFinderResult(Long timestamp, Integer eventCode, byte[] payload, CamDevice camDevice);
}
