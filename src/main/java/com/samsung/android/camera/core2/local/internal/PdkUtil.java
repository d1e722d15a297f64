/*
 * Forwards a parameter string to a CameraDevice through a method that is looked up by reflection
 * in a jar outside the app. The static initializer loads the helper class and finds its method
 * once. setSamsungParameter then calls it, or only logs an error if the lookup failed. Lookup and
 * call failures of the caught kinds are logged rather than thrown.
 */
package com.samsung.android.camera.core2.local.internal;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides samsung APIs related {@link android.hardware.camera2.CameraDevice}
 */
public class PdkUtil {
    private static final String TAG = "PdkUtil";

    /**
     * Its parent is the loader of the platform Log class, so platform types such as CameraDevice
     * resolve to the same classes the app uses, and the getMethod signature below can match.
     */
    private static final ClassLoader mClassLoader = new PathClassLoader("/system/framework/scamera_sdk_util.jar",
            Log.class.getClassLoader());

    /**
     * Stays null when the lookup fails; setSamsungParameter checks it to decide whether any call
     * can be made.
     */
    private static Method mSetParameterMethods = null;
    static {
        try {
            // Passing true runs the helper class's static initializer as soon as it is loaded.
            Class<?> customInterface = Class.forName(
                    "com.samsung.android.sdk.camera.impl.internal.CustomInterfaceHelper",
                    true, mClassLoader);
            mSetParameterMethods =
                    customInterface.getMethod("setSamsungParameter", CameraDevice.class, String.class);

            Log.v(TAG, "Custom interface setSamsungParameter Impl. from preloaded jar.");
        } catch (NoSuchMethodException | ClassNotFoundException ex) {
            mSetParameterMethods = null;
        }
    }

    /**
     * To set samsung parameters to camera device.
     *
     * @param device samsung camera device
     * @param params samsung camera parameters
     */
    public static void setSamsungParameter(CameraDevice device, String params) {
        if (mSetParameterMethods == null) {
            Log.e(TAG, "Fail to set samsung parameter to camera device. (No implementation)");
            return;
        }

        try {
            // The receiver is null, so the looked-up method is called as a static method.
            // Exceptions it throws arrive wrapped in InvocationTargetException and are logged.
            mSetParameterMethods.invoke(null, device, params);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(TAG, "Fail to set samsung parameter to camera device.", e);
        }
    }
}
