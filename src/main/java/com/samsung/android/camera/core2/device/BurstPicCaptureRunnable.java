/*
 * Wraps a burst callback and an int so one CamDeviceBurstPicCaptureCallback notification can run
 * later as a Runnable. Kind 0 selects sequence completion, 1 selects a completed capture index,
 * and any other value selects the sequence-aborted notification.
 */
package com.samsung.android.camera.core2.device;

/**
 * Lambda runnable of running CamDeviceBurstPicCaptureCallback.
 */
public final class BurstPicCaptureRunnable implements Runnable {
  public final int kind;
  public final CamDeviceBurstPicCaptureCallback callback;
  public final int value;

  public BurstPicCaptureRunnable(CamDeviceBurstPicCaptureCallback callback, int value, int kind) {
    this.kind = kind;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CamDeviceBurstPicCaptureCallback.notifySequenceCompleted(callback, value);
        return;
      case 1:
        CamDeviceBurstPicCaptureCallback.notifyCaptureCompletedIndex(callback, value);
        return;
      default:
        CamDeviceBurstPicCaptureCallback.notifySequenceAborted(callback, value);
    }
  }
}
