package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

/**
 * One state of the post processor. The manager calls these methods with its lock held; a state
 * that has nothing to do for a call leaves it as it is. exit() only marks the exit as requested,
 * the manager confirms it in checkExitRequested.
 */
public abstract class PostProcessState {
    protected static final CLog.Tag TAG = new CLog.Tag("PostProcessState");

    protected final PostProcessStateManager mPostProcessorStateManager;
    private boolean mIsExitRequested;

    PostProcessState(PostProcessStateManager manager) {
        mPostProcessorStateManager = manager;
    }

    public abstract PostProcessStateName getStateName();

    /**
     * Withdraws a requested exit; false when there was none to withdraw.
     */
    public boolean cancelExit() {
        boolean wasRequested = mIsExitRequested;
        mIsExitRequested = false;
        return wasRequested;
    }

    public void end() {
    }

    public void exit() {
        mIsExitRequested = true;
    }

    public boolean isExitRequested() {
        return mIsExitRequested;
    }

    public void pause() {
    }

    public void process() {
    }

    /**
     * Clears what the state kept from its last turn, when the manager leaves it.
     */
    public void reset() {
        mIsExitRequested = false;
    }

    public void resume(long delay) {
    }

    public void setIsExitRequested(boolean isExitRequested) {
        mIsExitRequested = isExitRequested;
    }

    @Override
    public String toString() {
        return getStateName().name();
    }

    public enum PostProcessStateName {
        IDLE,
        PAUSED,
        PROCESSING,
        EXIT
    }
}
