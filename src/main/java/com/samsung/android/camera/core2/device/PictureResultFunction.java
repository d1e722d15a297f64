/*
 * Given a capture result, asks one of two static pollSequenceForResult helpers for a sequence
 * object, using the stored CamDeviceImpl. Kind 0 uses the depth variant with a plain
 * CaptureResult; any other kind requires a TotalCaptureResult.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import java.util.function.Function;

/**
 * Lambda function of finding Picture sequence based on CaptureResult.
 */
public final class PictureResultFunction implements Function {
  public final int kind;
  public final CamDeviceImpl impl;

  public PictureResultFunction(CamDeviceImpl impl, int kind) {
    this.kind = kind;
    this.impl = impl;
  }

  @Override
  public final Object apply(Object p1) {
    switch (kind) {
      case 0:
        return CamDeviceSendPictureDepthRunnable.pollSequenceForResult(impl, (CaptureResult)p1);
      default:
        CamDeviceImpl impl = this.impl;
        TotalCaptureResult result = (TotalCaptureResult) p1;
        return CamDeviceSendPictureRunnable.pollSequenceForResult(impl, result);
    }
  }
}
