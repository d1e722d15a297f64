package com.samsung.android.camera.core2.util;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Logging front of the camera framework onto android.util.Log. Every line goes out under one
 * log tag, prefixed with the caller's Tag, for example "CameraFW: [NodeChain] process E".
 * A message with args is formatted with Locale.UK; a message without args is logged as is.
 */
public final class CLog {
    private static final String LOG_TAG = "CameraFW";
    public static final Tag PERFORMANCE_TAG = new Tag("Performance");
    private static final Map<String, AtomicInteger> sCounters = new ConcurrentHashMap<>();

    private CLog() {
    }

    /**
     * Debug and verbose lines are printed only when this level is loggable for the framework's
     * log tag ("setprop log.tag.CameraFW VERBOSE"); info, warning and error lines always are.
     */
    public static boolean isCLoggable(int level) {
        return level >= Log.INFO || Log.isLoggable(LOG_TAG, level);
    }

    public static void v(Tag tag, String message) {
        if (isCLoggable(Log.VERBOSE)) {
            Log.v(LOG_TAG, line(tag, message));
        }
    }

    public static void v(Tag tag, String message, Object... args) {
        if (isCLoggable(Log.VERBOSE)) {
            Log.v(LOG_TAG, line(tag, format(message, args)));
        }
    }

    public static void v(Tag tag, String message, Throwable tr) {
        if (isCLoggable(Log.VERBOSE)) {
            Log.v(LOG_TAG, line(tag, message), tr);
        }
    }

    public static void d(Tag tag, String message) {
        if (isCLoggable(Log.DEBUG)) {
            Log.d(LOG_TAG, line(tag, message));
        }
    }

    public static void d(Tag tag, String message, Object... args) {
        if (isCLoggable(Log.DEBUG)) {
            Log.d(LOG_TAG, line(tag, format(message, args)));
        }
    }

    public static void d(Tag tag, String message, Throwable tr) {
        if (isCLoggable(Log.DEBUG)) {
            Log.d(LOG_TAG, line(tag, message), tr);
        }
    }

    public static void i(Tag tag, String message) {
        Log.i(LOG_TAG, line(tag, message));
    }

    public static void i(Tag tag, String message, Object... args) {
        Log.i(LOG_TAG, line(tag, format(message, args)));
    }

    public static void i(Tag tag, String message, Throwable tr) {
        Log.i(LOG_TAG, line(tag, message), tr);
    }

    public static void w(Tag tag, String message) {
        Log.w(LOG_TAG, line(tag, message));
    }

    public static void w(Tag tag, String message, Object... args) {
        Log.w(LOG_TAG, line(tag, format(message, args)));
    }

    public static void w(Tag tag, String message, Throwable tr) {
        Log.w(LOG_TAG, line(tag, message), tr);
    }

    public static void e(Tag tag, String message) {
        Log.e(LOG_TAG, line(tag, message));
    }

    public static void e(Tag tag, String message, Object... args) {
        Log.e(LOG_TAG, line(tag, format(message, args)));
    }

    public static void e(Tag tag, String message, Throwable tr) {
        Log.e(LOG_TAG, line(tag, message), tr);
    }

    /**
     * Verbose line whose Supplier args are only evaluated when verbose logging is on, so costly
     * string building is skipped otherwise.
     */
    public static void lazyV(Tag tag, String message, Object... args) {
        if (!isCLoggable(Log.VERBOSE)) {
            return;
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof Supplier ? ((Supplier<?>) args[i]).get() : args[i];
        }
        Log.v(LOG_TAG, line(tag, format(message, resolved)));
    }

    /**
     * Debug line that also tells how many times this tag and message have been counted so far,
     * for example "[BeautyPhotoMaker] AGifNode onCaptureStarted (count 3)".
     */
    public static void counting(Tag tag, String message) {
        int count = sCounters.computeIfAbsent(tag + ":" + message, k -> new AtomicInteger())
                .incrementAndGet();
        d(tag, "%s (count %d)", message, count);
    }

    /**
     * String for a log line: arrays show their elements, anything else its toString, null "null".
     */
    public static String toLogString(Object object) {
        if (object != null && object.getClass().isArray()) {
            String deep = Arrays.deepToString(new Object[]{object});
            return deep.substring(1, deep.length() - 1);
        }
        return String.valueOf(object);
    }

    private static String format(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        return String.format(Locale.UK, message, args);
    }

    private static String line(Tag tag, String message) {
        return "[" + tag + "] " + message;
    }

    /**
     * Name of the class or part that writes a line.
     */
    public static class Tag {
        private final String mTag;

        public Tag(String tag) {
            mTag = tag;
        }

        @Override
        public String toString() {
            return mTag;
        }
    }
}
