/*
 * PAUSED state: process parks the processing thread on mPauseCond until resume or exit, which
 * choose the next state by whether a thread is parked and then wake it.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

import java.util.concurrent.locks.Condition;

/**
 *   PAUSED - PROCESSING IDLE
 */
class PostProcessStatePaused extends PostProcessState {
    private final Condition mPauseCond;
    /**
     * True only while a thread is blocked in process.
     */
    private boolean mIsWaitSignal = false;

    public PostProcessStatePaused(PostProcessStateManager manager, Condition cond) {
        super(manager);
        mPauseCond = cond;
    }

    /**
     * Reads mIsWaitSignal before setState, because setState resets this state and clears the flag;
     * a parked thread leads to PROCESSING, otherwise IDLE. signalAll runs after the switch, so the
     * woken thread sees the new state.
     */
    private void transactionState() {
        if (mIsWaitSignal) {
            mPostProcessorStateManager.setState(PostProcessStateName.PROCESSING);
        } else {
            mPostProcessorStateManager.setState(PostProcessStateName.IDLE);
        }
        mPauseCond.signalAll();
    }

    @Override
    public void exit() {
        super.exit();
        transactionState();
    }

    @Override
    public PostProcessState.PostProcessStateName getStateName() {
        return PostProcessState.PostProcessStateName.PAUSED;
    }

    @Override
    public void process() {
        CLog.i(TAG, "[PostProcessState] wait in state [%s].process() E", this);
        mIsWaitSignal = true;
        mPauseCond.awaitUninterruptibly();
        mIsWaitSignal = false;
        CLog.i(TAG, "[PostProcessState] wait in state [%s].process() X", this);
    }

    @Override
    public void reset() {
        super.reset();
        mIsWaitSignal = false;
    }

    @Override
    public void resume(long delay) {
        transactionState();
    }
}
