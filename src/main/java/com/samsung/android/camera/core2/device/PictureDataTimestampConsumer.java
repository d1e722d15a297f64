package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraCaptureSession;

import java.util.function.Consumer;

/**
 * Lambda consumer of redirecting capture started with picture data.
 */
public final class PictureDataTimestampConsumer implements Consumer {
  /**
   * Kind 0 does nothing (its handler exists in no class). Any other value attaches request info
   * through CamDevicePicCaptureCallback, and the stored callback must be of that class.
   */
  public final int kind;
  public final CameraCaptureSession.CaptureCallback callback;
  public final long timestamp;

  public PictureDataTimestampConsumer(CameraCaptureSession.CaptureCallback callback, long timestamp,
                                      int kind) {
    this.kind = kind;
    this.callback = callback;
    this.timestamp = timestamp;
  }

  /**
   * p1 must be a PictureData. The stored callback is cast to the class chosen by kind.
   */
  @Override
  public final void accept(Object p1) {
    switch (kind) {
      case 0:
        return;
      default:
        CamDevicePicCaptureCallback.attachPictureRequestInfo((CamDevicePicCaptureCallback) callback,
                timestamp, (CamDeviceUtils.PictureData) p1);
    }
  }
}
