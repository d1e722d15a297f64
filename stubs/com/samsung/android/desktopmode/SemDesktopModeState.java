/*
 * Stand-in for the phone maker's desktop-mode state (a system-image class): the "enabled" state
 * code that SemDesktopModeManager reports.
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    public final int enabled;

    public SemDesktopModeState(int enabled) {
        this.enabled = enabled;
    }
}
