/*
 * Reads camera debug switches from system properties and maps the boot debug level to an enum.
 * DebugMode pairs each property key with a text default that is used when the property is unset.
 * The is...Enabled helpers treat a value of "T" or "t" as on and anything else as off.
 * isDebugModeEnabled and isShipMode gate features on Build.TYPE and SemWrapper.semIsProductDev().
 */
package com.samsung.android.camera.core2.util;

import android.os.Build;
import android.os.SemSystemProperties;

import java.util.Arrays;

public class DebugUtils {
    /**
     * Read once when the class is initialized, so later changes to the property are not seen; a
     * code that matches no DebugLevel, including the default 0, yields NONE.
     */
    public static final DebugLevel BOOT_DEBUG_LEVEL = DebugLevel
            .valueOf(SemSystemProperties.getInt("ro.boot.debug_level", 0));

    public enum DebugMode {
        CAMERA_LOG_LEVEL("sec.camera.LOG_LEVEL", "D"),
        CAMERA_LOG_TIME("sec.camera.LOG_TIME", "F"),
        CAMERA_PREVIEW_DUMP("sec.camera.PREVIEW_DUMP", "F"),
        CAMERA_CAPTURE_DUMP("sec.camera.CAPTURE_DUMP", "F"),
        CAMERA_PPP_DUMP("sec.camera.PPP_DUMP", "F"),
        CAMERA_PPP_LOGGING("sec.camera.PPP_LOGGING", "F"),
        CAMERA_PPP_WORKER_DUMP("sec.camera.PPP_WORKER_DUMP", "F"),
        CAMERA_AIF_DUMP("sec.camera.AIF_DUMP", "0"),
        CAMERA_INJECT_DS_CONDITION("sec.camera.INJECT_DS_CONDITION", "-10"),
        CAMERA_INJECT_DS_EXTRA_INFO("sec.camera.INJECT_DS_EXTRA_INFO", "-10"),
        CAMERA_INJECT_PREVIEW_FRAMES("sec.camera.INJECT_PREVIEW_FRAMES", "0");

        private final String tag;
        private final String defaultValue;

        DebugMode(String tag, String defaultValue) {
            this.tag = tag;
            this.defaultValue = defaultValue;
        }

        /**
         * Java evaluates Integer.parseInt on the default even when the property is set, so this
         * throws NumberFormatException for entries whose default is not numeric, such as "F"; for
         * CAMERA_INJECT_PREVIEW_FRAMES an unset property gives 0.
         */
        public int getDebugIntValue() {
            return SemSystemProperties.getInt(tag, Integer.parseInt(defaultValue));
        }

        public String getDebugValue() {
            return SemSystemProperties.get(tag, defaultValue);
        }
    }

    public enum DebugLevel {
        NONE(0),
        LOW(0x4F4C),
        MID(0x494D),
        HIGH(0x4948);

        private final int levelCode;

        /**
         * This overload takes the numeric code, not the constant name; findFirst returns the first
         * match and falls back to NONE, e.g. 0x494D gives MID and 1 gives NONE.
         */
        public static DebugLevel valueOf(final int code) {
            return Arrays.stream(DebugLevel.values())
                    .filter(level -> level.getLevelCode() == code)
                    .findFirst().orElse(NONE);
        }

        DebugLevel(int levelCode) {
            this.levelCode = levelCode;
        }

        public int getLevelCode() {
            return levelCode;
        }
    }

    /**
     * True on every build whose Build.TYPE is not exactly "user", and on a "user" build only when
     * semIsProductDev() returns true.
     */
    public static boolean isDebugModeEnabled() {
        return !(Build.TYPE.equals("user")) || SemWrapper.semIsProductDev();
    }

    public static boolean isPostProcessorLoggingEnabled() {
        String isLogEnable = DebugMode.CAMERA_PPP_LOGGING.getDebugValue();
        return isLogEnable.equals("T") || isLogEnable.equals("t");
    }

    public static boolean isCameraPppDumpEnabled() {
        String isCameraPppDumpEnabled = DebugMode.CAMERA_PPP_DUMP.getDebugValue();
        return isCameraPppDumpEnabled.equals("T") || isCameraPppDumpEnabled.equals("t");
    }

    public static boolean isCameraPppWorkerDumpEnabled() {
        String isCameraPppDumpEnabled = DebugMode.CAMERA_PPP_WORKER_DUMP.getDebugValue();
        return isCameraPppDumpEnabled.equals("T") || isCameraPppDumpEnabled.equals("t");
    }

    public static boolean isShipMode() {
        return !SemWrapper.semIsProductDev();
    }
}
