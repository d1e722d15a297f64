/*
 * Stand-in for the phone maker's device feature table (a system-image class). A device without
 * that table lists no feature, so every lookup answers "absent": "" or the caller's default.
 */
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    private SemFloatingFeature() {
    }

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String tag) {
        return "";
    }

    public String getString(String tag, String def) {
        return def;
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
