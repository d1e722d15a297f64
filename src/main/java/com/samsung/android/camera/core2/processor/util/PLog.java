/*
 * Writes post-processor log lines through CLog and also forwards each one, marked with a
 * one-letter level, to the camera service worker as a post-process event once setContext has
 * supplied the worker wrapper. Debug and verbose methods check CLog.isCLoggable first and skip
 * both outputs when that level is off, while error, info and warning always send. Format-string
 * overloads render the text with Locale.UK for the worker, while CLog gets the raw pattern and
 * arguments.
 */
package com.samsung.android.camera.core2.processor.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.wrapper.CameraServiceWorkerWrapper;

import java.util.Locale;

/**
 * PLog (Post Logging) is a wrapping class of "CLog"
 *
 * Besides printing the log, PLog also sends each post-processor log line
 * to the camera service worker.
 */
public class PLog {
    private static final CLog.Tag TAG = new CLog.Tag("PLog");
    /**
     * This is null until setContext runs. While it is null, sendLogToWorker skips forwarding and
     * lines reach CLog only.
     */
    private static CameraServiceWorkerWrapper cameraServiceWorkerWrapper;

    public static void d(CLog.Tag tag, String message) {
        // Checking the level before sending keeps disabled debug lines out of the worker as well
        // as out of CLog.
        if (CLog.isCLoggable(Log.DEBUG)) {
            sendLogToWorker(tag, "D", message);
            CLog.d(tag, message);
        }
    }

    public static void e(CLog.Tag tag, String message) {
        sendLogToWorker(tag, "E", message);
        CLog.e(tag, message);
    }

    public static void i(CLog.Tag tag, String message) {
        sendLogToWorker(tag, "I", message);
        CLog.i(tag, message);
    }

    public static void v(CLog.Tag tag, String message) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            sendLogToWorker(tag, "V", message);
            CLog.v(tag, message);
        }
    }

    public static void w(CLog.Tag tag, String message) {
        sendLogToWorker(tag, "W", message);
        CLog.w(tag, message);
    }

    /**
     * Only the message goes to the worker. The throwable is handed to CLog alone, so its stack
     * trace is missing from the forwarded line.
     */
    public static void e(CLog.Tag tag, String message, Throwable tr) {
        sendLogToWorker(tag, "E", message);
        CLog.e(tag, message, tr);
    }

    public static void i(CLog.Tag tag, String message, Throwable tr) {
        sendLogToWorker(tag, "I", message);
        CLog.i(tag, message, tr);
    }

    public static void w(CLog.Tag tag, String message, Throwable tr) {
        sendLogToWorker(tag, "W", message);
        CLog.w(tag, message, tr);
    }

    public static void d(CLog.Tag tag, String message, Throwable tr) {
        if (CLog.isCLoggable(Log.DEBUG)) {
            sendLogToWorker(tag, "D", message);
            CLog.d(tag, message, tr);
        }
    }

    public static void v(CLog.Tag tag, String message, Throwable tr) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            sendLogToWorker(tag, "V", message);
            CLog.v(tag, message, tr);
        }
    }

    public static void e(CLog.Tag tag, String message, Object ... args) {
        // Formatting comes before either output, so a pattern that doesn't match args throws here
        // and neither the worker nor CLog receives the line.
        String msg = String.format(Locale.UK, message, args);
        sendLogToWorker(tag, "E", msg);
        CLog.e(tag, message, args);
    }

    public static void i(CLog.Tag tag, String message, Object ... args) {
        String msg = String.format(Locale.UK, message, args);
        sendLogToWorker(tag, "I", msg);
        CLog.i(tag, message, args);
    }

    public static void w(CLog.Tag tag, String message, Object ... args) {
        String msg = String.format(Locale.UK, message, args);
        sendLogToWorker(tag, "W", msg);
        CLog.w(tag, message, args);
    }

    public static void d(CLog.Tag tag, String message, Object ... args) {
        // For debug and verbose the formatting sits inside the level check, so a disabled level
        // costs no formatting.
        if (CLog.isCLoggable(Log.DEBUG)) {
            String msg = String.format(Locale.UK, message, args);
            sendLogToWorker(tag, "D", msg);
            CLog.d(tag, message, args);
        }
    }

    public static void v(CLog.Tag tag, String message, Object ... args) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            String msg = String.format(Locale.UK, message, args);
            sendLogToWorker(tag, "V", msg);
            CLog.v(tag, message, args);
        }
    }

    private static void sendLogToWorker(CLog.Tag tag, String prefix, String message) {
        if (cameraServiceWorkerWrapper != null) {
            // For example, pid 1234, tid 1250, prefix "W" and message "late" give "1234 1250 W
            // <tag>: late".
            String msg = String.format(Locale.UK, "%d %d %s %s: %s", Process.myPid(), Process.myTid(), prefix, tag, message);
            try {
                cameraServiceWorkerWrapper.storeLoggingData(CameraServiceWorkerWrapper.POST_PROCESS_EVENT, msg);
            } catch (Exception e) {
                CLog.w(TAG, "sendLogToWorker failed (%s)", e.toString());
            }
        }
    }

    public static void setContext(Context context) {
        // Only the first call sets the wrapper; later calls keep the existing one.
        if (PLog.cameraServiceWorkerWrapper == null) {
            PLog.cameraServiceWorkerWrapper = CameraServiceWorkerWrapper.getInstance(context);
        }
    }
}
