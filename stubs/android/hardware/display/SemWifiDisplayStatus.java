/*
 * Stand-in for the phone maker's wireless-display status (a system-image class). It carries the
 * active display state of the platform's WifiDisplayStatus (2 = connected).
 */
package android.hardware.display;

public class SemWifiDisplayStatus {
    private final int activeDisplayState;

    public SemWifiDisplayStatus(WifiDisplayStatus status) {
        this.activeDisplayState = status.getActiveDisplayState();
    }

    public int getActiveDisplayState() {
        return activeDisplayState;
    }
}
