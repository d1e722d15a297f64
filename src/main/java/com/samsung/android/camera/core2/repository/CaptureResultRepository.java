package com.samsung.android.camera.core2.repository;

import android.hardware.camera2.CaptureResult;

/**
 * Where the capture result values of one picture are kept: in memory while the device delivers
 * them, or in a file once the picture waits for post processing.
 */
public abstract class CaptureResultRepository {
    /**
     * The capture result itself, or null when only its values are kept.
     */
    public abstract CaptureResult getCaptureResult();

    /**
     * Sequence id of the capture, -1 when it is unknown.
     */
    public abstract int getSequenceId();

    /**
     * The value of the key, null when the result doesn't hold it.
     */
    public abstract <T> T getValue(CaptureResult.Key<T> key);
}
