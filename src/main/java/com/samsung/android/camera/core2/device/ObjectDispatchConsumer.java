/*
 * Puts five unrelated single-argument actions behind one Consumer. The object fixed at
 * construction and the accepted value are cast to the types the selected static handler expects,
 * so the caller must pair each kind with matching argument types.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;

import java.util.function.Consumer;

/**
 * Lambda consumer dispatching a captured object and the accepted value to the selected handler.
 */
public final class ObjectDispatchConsumer implements Consumer {
  public final int kind;
  public final Object argument;

  public ObjectDispatchConsumer(int kind, Object argument) {
    this.kind = kind;
    this.argument = argument;
  }

  @Override
  public final void accept(Object p1) {
    // Kinds 0 and 1 pass PictureData to the burst or burst-record callback. Kind 2 gives a
    // SessionConfiguration and a request builder to CamDeviceImpl.applySessionParameters, and kind
    // 3 gives a Runnable and a Handler to CamDeviceImpl.postRunnable. Any other kind gives a
    // CallbackHolder to the send-picture runnable.
    switch (kind) {
      case 0:
        CamDeviceBurstPicCaptureCallback.notifyBufferLostData(
                (CamDeviceBurstPicCaptureCallback) argument, (CamDeviceUtils.PictureData) p1);
        return;
      case 1:
        CamDeviceBurstPicRecordCaptureCallback.discardPictureData(
                (CamDeviceBurstPicRecordCaptureCallback) argument, (CamDeviceUtils.PictureData) p1);
        return;
      case 2:
        CamDeviceImpl.applySessionParameters(
                (SessionConfiguration) argument, (CaptureRequest.Builder) p1);
        return;
      case 3:
        CamDeviceImpl.postRunnable((Runnable) argument, (Handler) p1);
        return;
      default:
        CamDeviceSendPictureRunnable.storePictureCallback(
                (CamDeviceSendPictureRunnable) argument, (CamDeviceUtils.CallbackHolder) p1);
    }
  }
}
