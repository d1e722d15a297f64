/*
 * Sets up an EGL display, an 8-bit RGBA config carrying the recordable attribute, and an OpenGL ES
 * 3 context, then hands out their native handles as longs for code that works with raw EGL
 * objects. The constructor runs initialize, so each getInstance call returns a separately
 * initialized environment. release destroys the context and resets all three fields; after that,
 * getEGLConfig would throw because the config slot is null.
 */
package com.samsung.android.arscene.vizar;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.GLUtils;
import android.util.Log;

public class VizAREnvironment {
    private static final String TAG = "VizAREnvironment";
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    /**
     * One-slot array because eglChooseConfig writes matches into an array; only the first matching
     * config is kept.
     */
    private EGLConfig[] mEglConfig = new EGLConfig[1];
    
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	
	/**
	 * The boolean from initialize is dropped, so a failed step shows only in the log and in
	 * whatever handles the completed steps left in the fields.
	 */
	private VizAREnvironment() {
        initialize();
	}
	
	public static VizAREnvironment getInstance() {
        return new VizAREnvironment();
	}
    public long getEGLConfig() {
		return mEglConfig[0].getNativeHandle();
    }
    public long getEGLContext() {
        return mEglContext.getNativeHandle();
    }
    public long getEGLDisplay() {
        return mEglDisplay.getNativeHandle();
    }
	
    public boolean initialize() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            Log.v(TAG, "eglGetDisplay() failed "
                    + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        int[] version = new int[2];
        // The major and minor EGL versions go into slots 0 and 1 of the same array.
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1)) {
            Log.v(TAG, "eglInitialize() failed "
                    + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        final int EGL_OPENGL_ES3_BIT = 0x40;
        // Key/value pairs ended by EGL_NONE: window-capable, ES3-renderable, 8 bits per RGBA
        // channel, with EGL_RECORDABLE_ANDROID set to 1.
        final int[] configAttribs = {
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES3_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};

        int[] numConfigs = new int[1];
        // The call can succeed and still match nothing, so the match count is checked as well.
        if (!EGL14.eglChooseConfig(mEglDisplay,
        						   configAttribs, 0,
        						   mEglConfig, 0,
        						   mEglConfig.length, numConfigs, 0) || numConfigs[0] <= 0) {
            Log.v(TAG, "eglChooseConfig() failed");
            return false;
        }

        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        final int[] contextAttribs = {
                EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL14.EGL_NONE};
        // Passing EGL_NO_CONTEXT as the share context means this context shares no objects with
        // any other.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig[0],
                EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mEglContext == null || mEglContext == EGL14.EGL_NO_CONTEXT) {
            Log.v(TAG, "eglCreateContext() failed "
                    + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        return true;
    }
    public void release() {
        EGL14.eglDestroyContext(mEglDisplay, mEglContext);
        // The fields are reset so the display and context getters then return the no-display and
        // no-context handles.
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglConfig[0] = null;
    }
}
