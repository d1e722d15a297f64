/*
 * Predicate over PictureData that compares it against a fixed frame number. Kind 0 delegates to
 * the burst callback's matchesFrameNumber, and any other kind delegates to the burst-record
 * callback's version.
 */
package com.samsung.android.camera.core2.device;

import java.util.function.Predicate;

/**
 * Lambda predicate of checking has same frame number.
 */
public final class PictureFrameFilter implements Predicate {
  public final int kind;
  public final long frameNumber;

  public PictureFrameFilter(int kind, long frameNumber) {
    this.kind = kind;
    this.frameNumber = frameNumber;
  }

  @Override
  public final boolean test(Object p1) {
    switch (kind) {
      case 0:
        return CamDeviceBurstPicCaptureCallback.matchesFrameNumber(frameNumber, (CamDeviceUtils.PictureData) p1);
      default:
        return CamDeviceBurstPicRecordCaptureCallback.matchesFrameNumber(frameNumber, (CamDeviceUtils.PictureData) p1);
    }
  }
}
