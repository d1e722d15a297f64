/*
 * PROCESSING state: pause blocks the caller on mProcessingCond until end, exit or resume signals
 * it, and end then chooses PAUSED or IDLE by whether such a caller is waiting.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

import java.util.concurrent.locks.Condition;

/**
 * PROCESSING - IDLE PAUSED
 */
class PostProcessStateProcessing extends PostProcessState {
    private final Condition mProcessingCond;
    private boolean mIsWaitSignal = false;

    public PostProcessStateProcessing(PostProcessStateManager manager, Condition cond) {
        super(manager);
        mProcessingCond = cond;
    }

    @Override
    public void end() {
        // A waiting pause caller means the pause is honoured: the machine goes to PAUSED and the
        // node controller is deinitialized, as IDLE.pause does; otherwise it goes to IDLE.
        if (mIsWaitSignal) {
            mPostProcessorStateManager.setState(PostProcessStateName.PAUSED);
            mPostProcessorStateManager.deinitializeNodeController();
        } else {
            mPostProcessorStateManager.setState(PostProcessStateName.IDLE);
        }
        mProcessingCond.signalAll();
    }

    @Override
    public void exit() {
        super.exit();
        mProcessingCond.signalAll();
    }

    @Override
    public PostProcessStateName getStateName() {
        return PostProcessStateName.PROCESSING;
    }

    @Override
    public void pause() {
        CLog.i(TAG, "[PostProcessState] wait in state [%s].pause() E", this);
        mIsWaitSignal = true;
        // Releases the manager's lock while waiting, which lets end, exit or resume run.
        mProcessingCond.awaitUninterruptibly();
        mIsWaitSignal = false;
        CLog.i(TAG, "[PostProcessState] wait in state [%s].pause() X", this);
    }

    @Override
    public void reset() {
        super.reset();
        mIsWaitSignal = false;
    }

    @Override
    public void resume(long delay) {
        // Only wakes a waiting pause caller; the state stays PROCESSING.
        mProcessingCond.signalAll();
    }
}
