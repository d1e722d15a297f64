/*
 * Sends smart scan results from the smart scan node, a detected flag and a float array of points,
 * to the smart scan listener registered with the maker, along with the maker's camera device.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SmartScanEventCallback;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;

import java.util.Optional;

class BeautyPhotoMaker$8 implements SmartScanNodeBase.NodeCallback {
    final BeautyPhotoMaker maker;

    public BeautyPhotoMaker$8(BeautyPhotoMaker beautyPhotoMaker) {
        this.maker = beautyPhotoMaker;
    }

    // Entry point used by the callback consumer
    public static void dispatchSmartScanResult(boolean detected, float[] points, CamDevice camDevice, SmartScanEventCallback smartScanEventCallback) {
        lambda$onSmartScanResult$0(detected, points, camDevice, smartScanEventCallback);
    }

    private static void lambda$onSmartScanResult$0(boolean detected, float[] points, CamDevice camDevice, SmartScanEventCallback smartScanEventCallback) {
        smartScanEventCallback.onSmartScanResult(detected, points, camDevice);
    }

    @Override
    public void onSmartScanResult(boolean detected, float[] points) {
        CamDevice camDevice = this.maker.mCamDevice;
        if (camDevice != null) {
            // The device is read once into a local and checked, so a result is dropped while the
            // maker has no device or no listener is registered.
            Optional.ofNullable(this.maker.mMakerCallbackManager.getSmartScanEventCallback()).ifPresent(new SmartScanCallbackConsumer(detected, points, camDevice, 1));
        }
    }
}
