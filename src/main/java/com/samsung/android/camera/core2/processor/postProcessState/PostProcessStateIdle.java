/*
 * Idle state of the post-processing state machine: a process request moves the manager to
 * PROCESSING, and a pause request moves it to PAUSED and then deinitializes the node controller's
 * chain through the manager.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

/**
 *   IDLE - PROCESSING PAUSED
 */
class PostProcessStateIdle extends PostProcessState {

    public PostProcessStateIdle(PostProcessStateManager manager) {
        super(manager);
    }

    @Override
    public PostProcessStateName getStateName() {
        return PostProcessStateName.IDLE;
    }

    @Override
    public void pause() {
        mPostProcessorStateManager.setState(PostProcessState.PostProcessStateName.PAUSED);
        mPostProcessorStateManager.deinitializeNodeController();
    }

    @Override
    public void process() {
        mPostProcessorStateManager.setState(PostProcessState.PostProcessStateName.PROCESSING);
    }
}
