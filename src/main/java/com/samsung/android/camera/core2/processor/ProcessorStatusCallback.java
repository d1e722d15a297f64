/*
 * A listener with two notifications: the post processor has ended, and the sequence count has
 * changed relative to its total.
 */
package com.samsung.android.camera.core2.processor;

public interface ProcessorStatusCallback {
    void onPostProcessorEnded();

    void onPostProcessorSequenceCountChanged(int sequenceCount, int totalSequenceCount);
}
