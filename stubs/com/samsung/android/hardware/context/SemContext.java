/*
 * Stand-in for the phone maker's sensor-hub context descriptor (a system-image class): the
 * service type an event belongs to.
 */
package com.samsung.android.hardware.context;

public class SemContext {
    private final int type;

    public SemContext(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
