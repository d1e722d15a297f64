/*
 * Stand-in for the phone maker's sensor-hub context event (a system-image class): the context it
 * belongs to and, for auto rotation, the detected rotation.
 */
package com.samsung.android.hardware.context;

public class SemContextEvent {
    public final SemContext semContext;
    private final SemAutoRotationContext autoRotationContext;

    public SemContextEvent(SemContext semContext, SemAutoRotationContext autoRotationContext) {
        this.semContext = semContext;
        this.autoRotationContext = autoRotationContext;
    }

    public SemAutoRotationContext getAutoRotationContext() {
        return autoRotationContext;
    }
}
