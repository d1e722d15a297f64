/*
 * Stand-in for the phone maker's device feature table (a system-image class). A device without
 * that table lists no feature, so every lookup answers "absent": "" or the caller's default. The
 * device these stand-ins describe lists one: its AR doodle library, which detects pets and scans
 * objects (image picking).
 */
package com.samsung.android.feature;

import java.util.Map;

public class SemFloatingFeature {
    private static final Map<String, String> DEVICE = Map.of("SEC_FLOATING_FEATURE_SAIV_CONFIG_ARDOODLE_LIB", "PET_DETECTION,IMG_PICKING");
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    private SemFloatingFeature() {
    }

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String tag) {
        return DEVICE.getOrDefault(tag, "");
    }

    public String getString(String tag, String def) {
        return DEVICE.getOrDefault(tag, def);
    }

    public boolean getBoolean(String tag) {
        return false;
    }

    public boolean getBoolean(String tag, boolean def) {
        return def;
    }

    public int getInt(String tag, int def) {
        return def;
    }
}
