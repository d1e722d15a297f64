/*
 * Stand-in for the phone maker's desktop-mode service (system service "desktopmode"). A device
 * without desktop mode reports it as off.
 */
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {
    public SemDesktopModeState getDesktopModeState() {
        return new SemDesktopModeState(0);
    }
}
