/*
 * Stand-in for the listener type of the phone maker's sensor-hub context service (a system-image
 * interface).
 */
package com.samsung.android.hardware.context;

public interface SemContextListener {
    void onSemContextChanged(SemContextEvent event);
}
