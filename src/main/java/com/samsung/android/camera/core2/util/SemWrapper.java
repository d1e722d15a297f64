package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.os.SemSystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageVolume;

import com.samsung.android.feature.SemCscFeature;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class SemWrapper {
    private SemWrapper() {
    }

    public static String getBrandNameFromCscFeature() {
        return SemCscFeature.getInstance().getString("CscFeature_Common_ConfigDevBrandName");
    }

    public static int semFirstSdkInt() {
        return Build.VERSION.SEM_FIRST_SDK_INT;
    }

    public static int semGetCurrentUser() {
        return ActivityManager.semGetCurrentUser();
    }

    public static int semGetMyUserId() {
        return UserHandle.semGetMyUserId();
    }

    public static String semGetPath(StorageVolume vol) {
        return vol.semGetPath();
    }

    public static boolean semIsProductDev() {
        return Debug.semIsProductDev();
    }

    public static int semOneUIVersion() {
        // Returns 0 when the property is unset.
        return SemSystemProperties.getInt("ro.build.version.oneui", 0);
    }
}
