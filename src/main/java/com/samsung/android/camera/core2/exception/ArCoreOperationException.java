package com.samsung.android.camera.core2.exception;

/**
 * Thrown when an operation on the shared ARCore session fails.
 */
public class ArCoreOperationException extends RuntimeException {
    public ArCoreOperationException(String message) {
        super(message);
    }
}
