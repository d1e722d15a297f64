package com.samsung.android.camera.core2.exception;

/**
 * Thrown when a process request belongs to a sequence that has already been aborted.
 */
public class AbortProcessException extends RuntimeException {
    public AbortProcessException(String message) {
        super(message);
    }
}
