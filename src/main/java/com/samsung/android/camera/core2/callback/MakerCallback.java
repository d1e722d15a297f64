package com.samsung.android.camera.core2.callback;

/**
 * Marker of the callbacks a maker reports its events to; each is set with its own setter and
 * called on a handler through a forwarder.
 */
public interface MakerCallback {
}
