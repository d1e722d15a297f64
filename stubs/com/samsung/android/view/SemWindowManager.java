/*
 * Stand-in for the phone maker's window-manager extension (a system-image class). It answers as a
 * device with one rigid screen: never folded, never in table (half-open) mode, and it hands no
 * system key to the app.
 */
package com.samsung.android.view;

import android.content.ComponentName;

public class SemWindowManager {
    private static final SemWindowManager INSTANCE = new SemWindowManager();

    private SemWindowManager() {
    }

    public static SemWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isFolded() {
        return false;
    }

    public boolean isTableMode() {
        return false;
    }

    /** Asks for a system key to be delivered to the component; this device grants none. */
    public boolean requestSystemKeyEvent(int keyCode, ComponentName componentName, boolean request) {
        return false;
    }
}
