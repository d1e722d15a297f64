/*
 * Binds a preview image to its image-available callback. When applied to an app-side callback, it
 * forwards all three to a static CamDevicePrevTypeImgAvailableCallback method: kind 0 expects a
 * CamDevice.PreviewCallback and any other kind a CamDevice.PreviewDepthCallback. An argument of
 * the wrong type throws ClassCastException.
 */
package com.samsung.android.camera.core2.device;

import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;

import java.util.function.Consumer;

/**
 * Lambda consumer of calling CamDevice.PreviewCallback or CamDevice.PreviewDepthCallback
 */
public final class PreviewImageConsumer implements Consumer {
  public final int kind;
  public final CamDevicePrevTypeImgAvailableCallback callback;
  public final Image image;

  public PreviewImageConsumer(CamDevicePrevTypeImgAvailableCallback callback, Image image, int kind) {
    this.kind = kind;
    this.callback = callback;
    this.image = image;
  }

  @Override
  public final void accept(Object p1) {
    switch (kind) {
      case 0:
        CamDevicePrevTypeImgAvailableCallback.invokePreviewFrame(callback, image, (CamDevice.PreviewCallback) p1);
        return;
      default:
        CamDevicePrevTypeImgAvailableCallback.invokePreviewDepth(callback, image, (CamDevice.PreviewDepthCallback) p1);
    }
  }
}
