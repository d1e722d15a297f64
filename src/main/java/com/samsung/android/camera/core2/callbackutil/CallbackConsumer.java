/*
 * A Consumer that passes code, timestamp and device to one CallbackHelper notify method chosen by
 * mode, casting the accepted object to that method's callback type. Fields are set once in the
 * constructor, so one instance can be applied to several callback objects with the same values.
 */
package com.samsung.android.camera.core2.callbackutil;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.AstroPictureCallback;
import com.samsung.android.camera.core2.callback.MultiExposurePictureCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.STPictureCallback;
import com.samsung.android.camera.core2.callback.SwNdFilterPictureCallback;

import java.util.function.Consumer;

public final class CallbackConsumer implements Consumer {

    public final int code;
    public final Long timestamp;
    public final CamDevice device;

    public final int mode;

    public CallbackConsumer(int code, Long timestamp, CamDevice device, int mode) {
        this.code = code;
        this.timestamp = timestamp;
        this.device = device;
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        // Modes 0 and 1 go to the Astro helper, 2 and 3 to MultiExposure, 4 and 5 to Picture, 6 to
        // STPicture and 7 to SwNdFilter, the lower number in each pair being started; any other
        // value, e.g. 9, calls notifySwNdFilterCaptureCompleted.
        switch (this.mode) {
            case 0:
                CallbackHelper.AstroPictureCallbackHelper.notifyAstroCaptureStarted(this.code, this.timestamp, this.device, (AstroPictureCallback) obj);
                return;
            case 1:
                CallbackHelper.AstroPictureCallbackHelper.notifyAstroCaptureCompleted(this.code, this.timestamp, this.device, (AstroPictureCallback) obj);
                return;
            case 2:
                CallbackHelper.MultiExposurePictureCallbackHelper.notifyMultiExposureCaptureStarted(this.code, this.timestamp, this.device, (MultiExposurePictureCallback) obj);
                return;
            case 3:
                CallbackHelper.MultiExposurePictureCallbackHelper.notifyMultiExposureCaptureCompleted(this.code, this.timestamp, this.device, (MultiExposurePictureCallback) obj);
                return;
            case 4:
                CallbackHelper.PictureCallbackHelper.notifyPictureCaptureStarted(this.code, this.timestamp, this.device, (PictureCallback) obj);
                return;
            case 5:
                CallbackHelper.PictureCallbackHelper.notifyPictureCaptureCompleted(this.code, this.timestamp, this.device, (PictureCallback) obj);
                return;
            case 6:
                CallbackHelper.STPictureCallbackHelper.notifySTPictureCapture(this.code, this.timestamp, this.device, (STPictureCallback) obj);
                return;
            case 7:
                CallbackHelper.SwNdFilterPictureCallbackHelper.notifySwNdFilterCaptureStarted(this.code, this.timestamp, this.device, (SwNdFilterPictureCallback) obj);
                return;
            default:
                CallbackHelper.SwNdFilterPictureCallbackHelper.notifySwNdFilterCaptureCompleted(this.code, this.timestamp, this.device, (SwNdFilterPictureCallback) obj);
                return;
        }
    }
}
