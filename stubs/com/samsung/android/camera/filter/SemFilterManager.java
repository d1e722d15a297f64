/*
 * Stand-in for the phone maker's camera filter catalogue (com.samsung.android.camera.filter, a
 * system-image SDK). A device without that SDK has no filter packages installed, so every
 * category lists no filter.
 */
package com.samsung.android.camera.filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SemFilterManager {
    public SemFilterManager(Context context) {
    }

    public List<SemFilter> getAvailableFilters(int category) {
        return new ArrayList<>();
    }
}
