/*
 * Listener that hands over raw bokeh metadata bytes for one capture request sequence, along with
 * the reporting CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface BokehMetadataCallback extends MakerCallback {
    /**
     * @param requestSequence Capture request sequence.
     **/
    void onBokehMetadata(Long requestSequence, byte[] metdata, CamDevice camDevice);
}
