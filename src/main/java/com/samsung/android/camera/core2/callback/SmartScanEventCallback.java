/*
 * Delivers a many-subject flag and a float ontology array with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface SmartScanEventCallback extends MakerCallback {
    void onSmartScanResult(boolean manySubject, float[] ontology, CamDevice camDevice);
}
