package com.samsung.android.beltetra.main.provider;

import app.ar.drawing.IntCallback;
import app.ar.drawing.ListController;

/**
 * The app's flex state manager for devices without flex mode: the state stays 0 (normal) and
 * never changes, so listeners are never called. TaskWrapper also keeps one as the payload of its
 * kinds other than 4.
 */
public final class NoFlexStateManager implements ListController {

    @Override
    public void clear() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void addListener(IntCallback intCallback) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void removeListener(IntCallback intCallback) {
    }
}
