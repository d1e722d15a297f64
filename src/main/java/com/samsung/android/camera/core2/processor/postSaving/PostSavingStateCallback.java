package com.samsung.android.camera.core2.processor.postSaving;

/**
 * Told when the saving of a post-processed sequence has finished.
 */
public interface PostSavingStateCallback {
    void onStateDone(int ppSequenceId);
}
