/*
 * Serves a picture's capture result values straight from the CaptureResult the device delivered,
 * so getCaptureResult, getSequenceId and getValue each read the one wrapped object.
 */
package com.samsung.android.camera.core2.repository;

import android.hardware.camera2.CaptureResult;

/**
 * A capture result as the device delivered it; a null result holds no values.
 */
public class InMemoryCaptureResult extends CaptureResultRepository {
    private final CaptureResult mCaptureResult;

    public InMemoryCaptureResult(CaptureResult captureResult) {
        // The reference is kept as given, so later reads see that same object; null is accepted
        // here.
        mCaptureResult = captureResult;
    }

    @Override
    public CaptureResult getCaptureResult() {
        return mCaptureResult;
    }

    @Override
    public int getSequenceId() {
        // Without a result, -1 reports the sequence id as unknown, as the base class allows.
        return mCaptureResult != null ? mCaptureResult.getSequenceId() : -1;
    }

    @Override
    public <T> T getValue(CaptureResult.Key<T> key) {
        return mCaptureResult != null ? mCaptureResult.get(key) : null;
    }
}
