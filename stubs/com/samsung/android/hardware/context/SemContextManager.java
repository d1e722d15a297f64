/*
 * Stand-in for the phone maker's sensor-hub context service (system service "scontext"). A device
 * without a sensor hub offers no context service, so nothing is delivered to listeners.
 */
package com.samsung.android.hardware.context;

public class SemContextManager {
    public boolean isAvailableService(int type) {
        return false;
    }

    public void registerListener(SemContextListener listener, int type) {
    }

    public void unregisterListener(SemContextListener listener, int type) {
    }
}
