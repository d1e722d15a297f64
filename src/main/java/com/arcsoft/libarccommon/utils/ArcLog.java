package com.arcsoft.libarccommon.utils;

import android.util.Log;

/**
 * Wrapper over android.util.Log that prefixes each message with the calling thread id, for example
 * "thread: 12, msg".
 */
public class ArcLog {
    /**
     * Tag日志标志
     */
    public static final String TAG_AVATAR = "ArcSoft_" + "Java";

    public static final String TAG_THREAD = "thread: ";

    public static final String TAG_COMMA = ", ";

    /**
     * Log开关，ture为打开，false为关闭
     */
    public static final boolean LOG_ON = true;

    /**
     * Verbose，打印任意输出
     * @param fileName 文件标识
     * @param message 需要打印的消息
     */
    public static void v(String fileName, String message) {
        // LOG_ON is a compile-time constant, so setting it false lets the compiler drop every log
        // call.
        if (LOG_ON) {
            // A null fileName falls back to TAG_AVATAR as the tag.
            Log.v(fileName != null ? fileName : TAG_AVATAR, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + message);
        }
    }

    /**
     * Debug, 调试输出
     * @param fileName 文件标识
     * @param message 需要打印的消息
     */
    public static void d(String fileName, String message) {
        if (LOG_ON) {
            Log.d(fileName != null ? fileName : TAG_AVATAR, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + message);
        }
    }

    /**
     * Information，打印信息输出
     * @param fileName 文件标识
     * @param message 需要打印的消息
     */
    public static void i(String fileName, String message) {
        if (LOG_ON) {
            Log.i(fileName != null ? fileName : TAG_AVATAR, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + message);
        }
    }

    /**
     * Warnig, 警告输出
     * @param fileName 文件标识
     * @param message 需要打印的消息
     */
    public static void w(String fileName, String message) {
        if (LOG_ON) {
            Log.w(fileName != null ? fileName : TAG_AVATAR, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + message);
        }
    }

    /**
     * Error, 错误输出
     * @param fileName 文件标识
     * @param message 需要打印的消息
     */
    public static void e(String fileName, String message) {
        if (LOG_ON) {
            Log.e(fileName != null ? fileName : TAG_AVATAR, TAG_THREAD + Thread.currentThread().getId() + TAG_COMMA + message);
        }
    }
}
