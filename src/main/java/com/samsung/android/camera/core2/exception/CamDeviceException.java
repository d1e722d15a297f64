/*
 * Builds Android exceptions that carry a Type from a fixed catalogue of numbered error kinds, so
 * callers can branch on getType() instead of parsing text. Each constructor composes the message
 * differently from the type: the default text alone, the type name and id with caller text, or the
 * default text with the cause's message.
 */
package com.samsung.android.camera.core2.exception;

import android.util.AndroidException;

import java.util.Locale;

public class CamDeviceException extends AndroidException {
    private final Type mType;

    public CamDeviceException(Type type) {
        super(type.getDefaultMessage());
        mType = type;
    }

    /**
     * The message becomes name, id and caller text, so ILLEGAL_ARGUMENT with "bad size" reads
     * "ILLEGAL_ARGUMENT (41): bad size".
     */
    public CamDeviceException(Type type, String message) {
        super(getCombinedMessage(type, message));
        mType = type;
    }

    /**
     * The cause must be non-null because its getMessage() is called. A null message from it is
     * formatted as the text "null", giving for example "Invalid operation, cause: null".
     */
    public CamDeviceException(Type type, Throwable cause) {
        super(getCombinedMessage(type.getDefaultMessage(), cause));
        mType = type;
    }

    public final Type getType() {
        return mType;
    }

    private static String getCombinedMessage(String message, Throwable cause) {
        return String.format(Locale.UK, "%s, cause: %s", message, cause.getMessage());
    }

    private static String getCombinedMessage(Type type, String message) {
        // A fixed Locale.UK keeps the %d output of the id the same whatever the device's default
        // locale is.
        return String.format(Locale.UK, "%s (%d): %s", type.name(), type.getId(), message);
    }

    /**
     * Ids fall in groups: 1 for the capture session, 11 to 21 for missing surfaces, readers,
     * writers and output configurations, 31 for the request builder, and 41 to 44 for general
     * argument, operation and support errors.
     */
    public enum Type {
        NO_CAPTURE_SESSION(1, "There is no capture session"),
        NO_PREVIEW_SURFACE(11, "There is no preview surface"),
        NO_RECORD_SURFACE(12, "There is no record surface"),
        NO_PREVIEW_EXTRA_SURFACE(13, "There is no preview extra surface"),
        NO_PREVIEW_IMAGE_READER(14, "There is no preview image reader"),
        NO_PICTURE_IMAGE_READER(15, "There is no picture image reader"),
        NO_PICTURE_IMAGE_WRITER(16, "There is no picture image writer"),
        NO_THUMBNAIL_IMAGE_READER(17, "There is no thumbnail image reader"),
        NO_PREVIEW_DEPTH_READER(18, "There is no preview depth reader"),
        NO_PICTURE_DEPTH_READER(19, "There is no picture depth reader"),
        NO_DEFERRED_PREVIEW_OUTPUT_CONFIGURATION(21, "There is no deferred preview output configuration"),
        NO_REQUEST_BUILDER(31, "There is no request builder"),

        ILLEGAL_ARGUMENT(41, "Illegal argument"),
        INVALID_OPERATION(42, "Invalid operation"),
        UNSUPPORTED_OS_VERSION(43, "Unsupported OS version"),
        UNSUPPORTED_OPERATION(44, "Unsupported operation"),
        ;

        private final int id;
        private final String defaultMessage;

        Type(int id, String defaultMessage) {
            this.id = id;
            this.defaultMessage = defaultMessage;
        }

        public String getDefaultMessage() {
            return defaultMessage;
        }

        public int getId() {
            return id;
        }
    }
}
