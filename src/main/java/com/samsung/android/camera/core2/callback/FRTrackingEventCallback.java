package com.samsung.android.camera.core2.callback;

public interface FRTrackingEventCallback extends MakerCallback {
}
