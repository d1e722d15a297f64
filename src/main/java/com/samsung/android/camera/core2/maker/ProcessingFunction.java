/*
 * Binds an int to several mapping functions across makers. The captured int is passed first and
 * the applied object second, and the kind picks which static mapper produces the returned result.
 */
package com.samsung.android.camera.core2.maker;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;

import java.util.Map;
import java.util.function.Function;

public final class ProcessingFunction implements Function {
    public final int kind;
    public final int val$cameraId;

    /**
     * Argument order differs from field order: the first int becomes val$cameraId and the second
     * becomes kind. So new ProcessingFunction(2, 0) maps sizes with 2 captured.
     */
    public ProcessingFunction(int i, int i2) {
        this.kind = i2;
        this.val$cameraId = i;
    }

    @Override
    public final Object apply(Object obj) {
        Object obj2;
        // Kind 0 expects a Size, kinds 1 to 4 a CamDevice, and any other kind a Map.Entry; a wrong
        // type throws ClassCastException.
        switch (this.kind) {
            case 0:
                obj2 = ProPhotoMaker.mapSizeForIndex(this.val$cameraId, (Size) obj);
                break;
            case 1:
                obj2 = ProcessingPhotoMakerBase$3.mapDeviceValue(this.val$cameraId, (CamDevice) obj);
                break;
            case 2:
                obj2 = ProcessingPhotoMakerBase$3.mapDeviceSetting(this.val$cameraId, (CamDevice) obj);
                break;
            case 3:
                obj2 = ProcessingPhotoMakerBase$3.mapDeviceParameter(this.val$cameraId, (CamDevice) obj);
                break;
            case 4:
                obj2 = ProcessingPhotoMakerBase$3.mapDeviceOption(this.val$cameraId, (CamDevice) obj);
                break;
            default:
                obj2 = MakerRepeatingModeManager.RepeatingCount.mapEntry(this.val$cameraId, (Map.Entry) obj);
                break;
        }
        return obj2;
    }
}
