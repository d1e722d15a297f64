/*
 * Static pass-throughs to vendor platform calls for brand name, SDK level, user IDs, storage
 * paths, development-build checks and the One UI version.
 */
package com.samsung.android.camera.core2.util;

import android.os.SemSystemProperties;
import android.os.storage.StorageVolume;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.sdk.SemCompat;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class SemWrapper {
    // Only static helpers, so instances are not allowed.
    private SemWrapper() {
    }

    public static String getBrandNameFromCscFeature() {
        return SemCscFeature.getInstance().getString("CscFeature_Common_ConfigDevBrandName");
    }

    public static int semFirstSdkInt() {
        return SemCompat.firstSdkInt();
    }

    public static int semGetCurrentUser() {
        return SemCompat.getCurrentUser();
    }

    public static int semGetMyUserId() {
        return SemCompat.myUserId();
    }

    public static String semGetPath(StorageVolume vol) {
        return SemCompat.getPath(vol);
    }

    public static boolean semIsProductDev() {
        return SemCompat.isProductDev();
    }

    // Returns 0 when the system property is absent.
    public static int semOneUIVersion() {
        return SemSystemProperties.getInt("ro.build.version.oneui", 0);
    }
}
