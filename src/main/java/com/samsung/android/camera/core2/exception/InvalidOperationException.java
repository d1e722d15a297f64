package com.samsung.android.camera.core2.exception;

/**
 * Thrown when the framework is asked for something its current state can't do (no context,
 * released maker, missing permission, wrong process type, ...). The cause, when given, is chained.
 */
public class InvalidOperationException extends RuntimeException {
    public InvalidOperationException(String message) {
        super(message);
    }

    public InvalidOperationException(Throwable cause) {
        super(cause);
    }

    public InvalidOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
