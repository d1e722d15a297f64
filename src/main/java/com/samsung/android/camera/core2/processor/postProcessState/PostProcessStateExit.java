package com.samsung.android.camera.core2.processor.postProcessState;

/**
 *   EXIT: final; the post processor has stopped and no call leaves this state.
 */
class PostProcessStateExit extends PostProcessState {

    public PostProcessStateExit(PostProcessStateManager manager) {
        super(manager);
    }

    @Override
    public PostProcessStateName getStateName() {
        return PostProcessStateName.EXIT;
    }

    /**
     * An exit that has already happened can't be withdrawn.
     */
    @Override
    public boolean cancelExit() {
        return false;
    }
}
