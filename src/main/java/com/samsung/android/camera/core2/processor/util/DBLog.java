/*
 * Writes database and other log lines through CLog and, once a context has been set, also forwards
 * each line to the camera service worker as a database event. Every public level method first
 * writes through CLog, then builds a plain string and hands it to sendLogToWorker, which prefixes
 * the process id, thread id and tag. Three overload families differ in how that string is built:
 * query type plus URI, message plus stack trace, or format string plus arguments. Lines logged
 * before setContext reach CLog only.
 */
package com.samsung.android.camera.core2.processor.util;

import android.content.Context;
import android.net.Uri;
import android.os.Process;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.wrapper.CameraServiceWorkerWrapper;

import java.util.Arrays;
import java.util.Locale;

public class DBLog {
    private static final CLog.Tag TAG = new CLog.Tag("DBLog");

    /**
     * This is null until setContext runs. While it is null, sendLogToWorker drops every line, and
     * once it is set it is never replaced.
     */
    private static CameraServiceWorkerWrapper cameraServiceWorkerWrapper;

    public enum QueryType {
        INSERT, UPDATE, DELETE
    }

    public static void d(CLog.Tag tag, QueryType type, Uri uri, String message) {
        CLog.d(tag, type + " " + uri + " " + message);
        dumpLog(tag, type, uri, message);
    }

    /**
     * Unlike the CLog call, this leaves out a null message, so d(tag, INSERT, uri, null) forwards
     * "INSERT <uri>" rather than "INSERT <uri> null".
     */
    private static void dumpLog(CLog.Tag tag, QueryType type, Uri uri, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append(type).append(" ").append(uri);
        if (message != null) {
            builder.append(" ").append(message);
        }

        sendLogToWorker(tag, builder.toString());
    }

    public static void e(CLog.Tag tag, QueryType type, Uri uri, String message) {
        CLog.e(tag, type + " " + uri + " " + message);
        dumpLog(tag, type, uri, message);
    }

    public static void i(CLog.Tag tag, QueryType type, Uri uri, String message) {
        CLog.i(tag, type + " " + uri + " " + message);
        dumpLog(tag, type, uri, message);
    }

    public static void v(CLog.Tag tag, QueryType type, Uri uri, String message) {
        CLog.v(tag, type + " " + uri + " " + message);
        dumpLog(tag, type, uri, message);
    }

    public static void w(CLog.Tag tag, QueryType type, Uri uri, String message) {
        CLog.w(tag, type + " " + uri + " " + message);
        dumpLog(tag, type, uri, message);
    }

    public static void d(CLog.Tag tag, String message, Throwable tr) {
        CLog.d(tag, message, tr);
        // The throwable's stack trace is read directly, so tr must be non-null. Its frames are
        // joined by Arrays.toString into one bracketed, comma-separated string, and the
        // throwable's own message text is not included.
        dumpLog(tag, message + ": " + Arrays.toString(tr.getStackTrace()));
    }

    public static void e(CLog.Tag tag, String message, Throwable tr) {
        CLog.e(tag, message, tr);
        dumpLog(tag, message + ": " + Arrays.toString(tr.getStackTrace()));
    }

    public static void i(CLog.Tag tag, String message, Throwable tr) {
        CLog.i(tag, message, tr);
        dumpLog(tag, message + ": " + Arrays.toString(tr.getStackTrace()));
    }

    public static void v(CLog.Tag tag, String message, Throwable tr) {
        CLog.v(tag, message, tr);
        dumpLog(tag, message + ": " + Arrays.toString(tr.getStackTrace()));
    }

    public static void w(CLog.Tag tag, String message, Throwable tr) {
        CLog.w(tag, message, tr);
        dumpLog(tag, message + ": " + Arrays.toString(tr.getStackTrace()));
    }

    public static void d(CLog.Tag tag, String message, Object ... args) {
        CLog.d(tag, message, args);
        dumpLog(tag, message, args);
    }

    private static void dumpLog(CLog.Tag tag, String message, Object... args) {
        // This formats with Locale.UK so the forwarded text doesn't vary with the device locale. A
        // pattern that doesn't match args throws here, after CLog has already been called.
        String msg = String.format(Locale.UK, message, args);
        sendLogToWorker(tag, msg);
    }

    public static void e(CLog.Tag tag, String message, Object ... args) {
        CLog.e(tag, message, args);
        dumpLog(tag, message, args);
    }

    public static void i(CLog.Tag tag, String message, Object ... args) {
        CLog.i(tag, message, args);
        dumpLog(tag, message, args);
    }

    public static void v(CLog.Tag tag, String message, Object ... args) {
        CLog.v(tag, message, args);
        dumpLog(tag, message, args);
    }

    public static void w(CLog.Tag tag, String message, Object ... args) {
        CLog.w(tag, message, args);
        dumpLog(tag, message, args);
    }

    private static void sendLogToWorker(CLog.Tag tag, String message) {
        if (cameraServiceWorkerWrapper != null) {
            // For example, pid 1234, tid 1250 and message "x" give "1234 1250 <tag>: x".
            String msg = String.format(Locale.UK, "%d %d %s: %s", Process.myPid(), Process.myTid(), tag, message);
            try {
                cameraServiceWorkerWrapper.storeLoggingData(CameraServiceWorkerWrapper.DATABASE_EVENT, msg);
            } catch (Exception e){
                CLog.w(TAG, "sendLogToWorker failed (%s)", e.toString());
            }
        }
    }

    public static void setContext(Context context) {
        // Only the first call takes effect; later contexts are ignored.
        if (DBLog.cameraServiceWorkerWrapper == null) {
            DBLog.cameraServiceWorkerWrapper = CameraServiceWorkerWrapper.getInstance(context);
        }
    }
}
