/*
 * Stand-in for the listener type of the phone maker's location service (a system-image
 * interface): it receives the fixes that SemLocationManager delivers.
 */
package com.samsung.android.location;

import android.location.Location;

public interface SemLocationListener {
    void onLocationChanged(Location location);
}
