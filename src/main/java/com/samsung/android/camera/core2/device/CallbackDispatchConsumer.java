package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.function.Consumer;

/**
 * Lambda consumer of applying Callback implementations.
 */

public final class CallbackDispatchConsumer implements Consumer {
    /**
     * Selects one of seventeen handlers. Any value outside 0 to 15, including negatives, reaches
     * the thumbnail handler.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Nothing is checked here. A mismatch between kind and the stored objects only shows up as
     * ClassCastException inside accept.
     */
    public CallbackDispatchConsumer(Object target, int kind, Object appCb) {
        this.kind = kind;
        this.target = target;
        argument = appCb;
    }

    @Override
    public final void accept(Object p1) {
        // Kinds 0 and 7 to 10 take a preview state callback as p1, while 2 and 11 to 14 take a
        // record state callback. 15 and the default take a depth or thumbnail callback.
        switch (kind) {
            case 0:
                CamDeviceBurstPicCaptureCallback.notifyCaptureCompleted((CamDeviceBurstPicCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 1:
                // Here target is the PictureData and p1 a PictureRequestInfo, unlike the kinds
                // where target is the callback.
                CamDeviceBurstPicRecordCaptureCallback.applyRequestInfoFromResult((CamDeviceUtils.PictureData) target,
                        (TotalCaptureResult) argument, (CamDeviceUtils.PictureRequestInfo) p1);
                return;
            case 2:
                CamDeviceBurstPicRecordCaptureCallback.notifyRecordCaptureResult((CamDeviceBurstPicRecordCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.RecordStateCallback) p1);
                return;
            case 3:
                // argument is a picture request type, not a result.
                CamDeviceImpl.removePicImageReader((CamDeviceImpl) target,
                        (CamDeviceRequestOptions.PictureRequestType) argument, (BlockingImageReader) p1);
                return;
            case 4:
                CamDeviceImpl.postSessionDisconnected((CamDeviceImpl) target,
                        (CameraCaptureSession) argument, (CamDevice.SessionStateCallback) p1);
                return;
            case 5:
                // p1 is a String passed to the parameter builder held in argument.
                CamDeviceImpl.CameraDeviceStateCallbacks.setDeviceSwitchingParameter(
                        (CamDeviceImpl.CameraDeviceStateCallbacks) target,
                        (SemCameraParameter.Builder) argument, (String) p1);
                return;
            case 6:
                // Fills the given ImageInfo from the Image in argument.
                CamDevicePicTypeImgAvailableCallback.fillImageInfo((CamDevicePicTypeImgAvailableCallback) target,
                        (Image) argument, (ImageInfo) p1);
                return;
            case 7:
                CamDevicePrevCaptureCallback.notifyCaptureResult((CamDevicePrevCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 8:
                CamDevicePrevCaptureCallback.notifyPartialCaptureResult((CamDevicePrevCaptureCallback) target,
                        (CaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 9:
                CamDevicePrevSingleCaptureCallback.invokeCaptureProgressed((CamDevicePrevSingleCaptureCallback) target,
                        (CaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 10:
                CamDevicePrevSingleCaptureCallback.invokeCaptureCompleted((CamDevicePrevSingleCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.PreviewStateCallback) p1);
                return;
            case 11:
                CamDeviceRecCaptureCallback.invokeCaptureProgressed((CamDeviceRecCaptureCallback) target,
                        (CaptureResult) argument, (CamDevice.RecordStateCallback) p1);
                return;
            case 12:
                CamDeviceRecCaptureCallback.invokeCaptureCompleted((CamDeviceRecCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.RecordStateCallback) p1);
                return;
            case 13:
                CamDeviceRecSingleCaptureCallback.invokeCaptureCompleted((CamDeviceRecSingleCaptureCallback) target,
                        (TotalCaptureResult) argument, (CamDevice.RecordStateCallback) p1);
                return;
            case 14:
                CamDeviceRecSingleCaptureCallback.invokeCaptureProgressed((CamDeviceRecSingleCaptureCallback) target,
                        (CaptureResult) argument, (CamDevice.RecordStateCallback) p1);
                return;
            case 15:
                // argument is the ImageBuffer delivered to the depth callback.
                CamDeviceSendPictureDepthRunnable.sendPictureDepthResult((CamDeviceSendPictureDepthRunnable) target,
                        (ImageBuffer) argument, (CamDevice.PictureDepthCallback) p1);
                return;
            default:
                CamDeviceSendThumbnailRunnable.sendPictureThumbnailResult((CamDeviceSendThumbnailRunnable) target,
                        (ImageBuffer) argument, (CamDevice.ThumbnailCallback) p1);
        }
    }
}
