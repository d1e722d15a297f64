/*
 * Stand-in for the phone maker's work-container (Knox) service (system service "persona"). A
 * device without such containers has no container user and no container type.
 */
package com.samsung.android.knox;

public class SemPersonaManager {
    public static boolean isKnoxId(int userId) {
        return false;
    }

    public int getCurrentContainerType() {
        return 0;
    }
}
