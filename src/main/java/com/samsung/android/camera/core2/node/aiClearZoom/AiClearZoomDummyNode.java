/*
 * Placeholder AI clear zoom node built with id -1, its own log tag and a false safe-to-run flag,
 * adding no behavior.
 */
package com.samsung.android.camera.core2.node.aiClearZoom;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * This is AiClearZoomDummyNode class.
 */
public class AiClearZoomDummyNode extends AiClearZoomNodeBase {
    private static final CLog.Tag AI_CLEAR_ZOOM_DUMMY_TAG = new CLog.Tag("AiClearZoomDummyNode");

    @SuppressLint("WrongConstant")
    public AiClearZoomDummyNode() {
        super(-1, AI_CLEAR_ZOOM_DUMMY_TAG, false);
    }
}
