/*
 * Stand-in for the phone maker's touch-screen-panel controller (a system-image class). A plain
 * touch screen has no dead-zone setting, so the request changes nothing.
 */
package com.samsung.android.tsp;

import android.os.Bundle;
import android.view.View;

public class SemTspStateManager {
    private SemTspStateManager() {
    }

    public static void setDeadZone(View view, Bundle deadZone) {
    }
}
