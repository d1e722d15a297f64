/*
 * Stand-in for the phone maker's location service (system service "sec_location"). A device
 * without that service never hands it out, so the stand-in delivers no fix.
 */
package com.samsung.android.location;

public class SemLocationManager {
    public void requestLocationUpdates(boolean highAccuracy, SemLocationListener listener) {
    }

    public void removeLocationUpdates(SemLocationListener listener) {
    }
}
