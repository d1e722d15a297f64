package com.samsung.android.camera.core2.processor.postSaving.module;

/**
 * Told by a post-saving state which state comes next.
 */
public interface PostSavingStateChangedCallback {
    void onStateChanged(PostSavingState.StateType stateType);
}
