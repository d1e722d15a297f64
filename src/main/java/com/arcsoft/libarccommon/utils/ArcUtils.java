/*
 * Reports a pending OpenGL ES error, if any, through ArcLog at error level with a hex code.
 */
package com.arcsoft.libarccommon.utils;

import android.opengl.GLES20;

public class ArcUtils {
    /**
     * ArcSoft Trace Tag
     */
    private static final String TAG = "ArcSoft_ArcUtils";

    public static void checkGLError(String fileName, String message) {
        // Each call reads and clears one error flag.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            ArcLog.e(fileName, message + ", " + "opengles error, " + "glerror = 0x" + Integer.toHexString(error));
        }
    }
}
