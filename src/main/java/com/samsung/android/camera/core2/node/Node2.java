/*
 * Extends Node with a second state lock, mStateLock2, and its condition, mInitializedCond2. Each
 * lifecycle state change here holds both locks, always taking mStateLock before mStateLock2 and
 * releasing them in reverse, so the lock order stays the same everywhere. The end of
 * initialization and handleInitializingFailed both signal both conditions, so waiters tied to
 * either lock wake up. nativeCall2 and tryNativeCall2 pass the second lock pair to the inherited
 * call helpers.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class Node2 extends Node {

    protected final ReentrantLock mStateLock2 = new ReentrantLock();
    protected final Condition mInitializedCond2 = mStateLock2.newCondition();

    public Node2(int id, CLog.Tag tag) {
        this(id, tag, true);
    }
    public Node2(int id, CLog.Tag tag, boolean threadSafe) {
        super(id, tag, threadSafe);
    }

    @Override
    public void deinitialize() {
        // Node id -1 takes the dummy path, with no locking and no state change.
        if (-1 == mNodeId) {
            dummyDeinitialize();
            return;
        }

        mStateLock.lock();
        mStateLock2.lock();

        try {
            CLog.i(getNodeTag(), "deinitialize");

            if (isDeInitialized()) {
                CLog.w(getNodeTag(), "deinitialize - already node is deInitialized, ignore");
                return;
            } else if (isDeInitializing()) {
                CLog.w(getNodeTag(), "deinitialize - already node is deInitializing, ignore");
                return;
            } else if (isInitializing()) {
                try {
                    // mStateLock2 is dropped while waiting because the initializing path must take
                    // it, after mStateLock, to signal mInitializedCond. The finally re-takes it so
                    // the outer finally unlocks a lock that is actually held. The wait is bounded
                    // at 5 seconds, and a timeout or an interrupt becomes
                    // InvalidOperationException.
                    mStateLock2.unlock();

                    if (!mInitializedCond.await(5L, TimeUnit.SECONDS)) {
                        throw new InvalidOperationException(
                                String.format(Locale.UK, "%s: deinitialize fail - waiting time for node initializing is expired", getNodeTag())
                        );
                    }
                } catch (InterruptedException e) {
                    throw new InvalidOperationException(
                            String.format(Locale.UK, "%s: deinitialize fail - get interrupt during waiting for node initializing, %s", getNodeTag(), e)
                    );
                } finally {
                    mStateLock2.lock();
                }
            }

            // DEINITIALIZING is set before the locks are dropped, so a concurrent deinitialize
            // sees it and returns early.
            mState.checkTransitState(State.DEINITIALIZING);
            mState = State.DEINITIALIZING;
        } catch (IllegalStateException e) {
            throw new IllegalStateException(
                    String.format(Locale.UK, "%s: deinitialize fail - state transition error, %s", getNodeTag(), e)
            );
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();

        }

        if (DEBUG) {
            if (null != mInitTimeoutExecutor) {
                mInitTimeoutExecutor.shutdown();
                mInitTimeoutExecutor = null;
            }
            if (null != mPictureProcessTimeoutExecutor) {
                mPictureProcessTimeoutExecutor.shutdown();
                mPictureProcessTimeoutExecutor = null;
            }
        }

        // onDeinitialized runs with neither state lock held, between the DEINITIALIZING and
        // DEINITIALIZED states.
        TraceWrapper.traceBegin(getNodeTag().toString() + "-onDeinitialized");
        onDeinitialized();
        TraceWrapper.traceEnd();

        mStateLock.lock();
        mStateLock2.lock();
        try {
            // The native node is released and the final state is set under both locks, so no
            // holder of either lock sees DEINITIALIZED while the native node still exists.
            mInitializingThreadId = -1;
            releaseNativeNode();
            mState = State.DEINITIALIZED;
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }

    /**
     * Called when initializeInternal fails, on the calling thread or on the timer thread. It
     * releases the native node, forces DEINITIALIZED and wakes the waiters on both conditions,
     * including a deinitialize blocked on mInitializedCond.
     */
    @Override
    public void handleInitializingFailed(Throwable e) {
        mStateLock.lock();
        mStateLock2.lock();
        try {
            CLog.e(getNodeTag(), "handleInitializingFailed - initializing failed by %s", e.toString());

            mInitializingThreadId = -1;

            releaseNativeNode();

            mState.checkTransitState(State.DEINITIALIZED);
            mState = State.DEINITIALIZED;

            mInitializedCond.signalAll();
            mInitializedCond2.signalAll();
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }

    @Override
    public void initialize(final boolean activate, final boolean asyncInit, final long initializeDelayMills) {
        if (-1 == mNodeId) {
            dummyInitialize();
            return;
        }

        mStateLock.lock();
        mStateLock2.lock();
        try {
            CLog.i(getNodeTag(), "initialize - activate %b, asyncInit %b(delay %dms)", activate, asyncInit, initializeDelayMills);

            if (isInitializing()) {
                CLog.w(getNodeTag(), "initialize - already node is initializing, ignore");
                return;
            } else if (isInitialized()) {
                // An already initialized node only has its activation brought in line with
                // activate.
                if (isActivated() != activate) {
                    setActivate(activate);
                }
                CLog.w(getNodeTag(), "initialize - already node is initialized, ignore");
                return;
            } else {
                mState.checkTransitState(State.INITIALIZING);

                if (asyncInit) {
                    // The thread id stays -1 until the timer thread starts the task after
                    // initializeDelayMills; with a delay of 100, that is about 100 ms after this
                    // call.
                    mInitializingThreadId = -1;

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling from inside the only task lets that task finish and then
                            // ends the Timer's thread, so each async initialize uses one
                            // short-lived thread.
                            timer.cancel();
                            // The scheduling call holds mStateLock until it has set INITIALIZING,
                            // so this task cannot record its thread id before that state is set.
                            mStateLock.lock();
                            mStateLock2.lock();
                            try {
                                mInitializingThreadId = Thread.currentThread().getId();
                            } finally {
                                mStateLock2.unlock();
                                mStateLock.unlock();
                            }

                            try {
                                // initializeInternal runs outside both locks; a failure is cleaned
                                // up by handleInitializingFailed and rethrown out of run.
                                initializeInternal();
                            } catch (Exception e) {
                                handleInitializingFailed(e);
                                throw e;
                            }

                            mStateLock.lock();
                            mStateLock2.lock();
                            try {
                                // setActivate takes both locks again, which ReentrantLock allows
                                // because this thread already holds them.
                                setActivate(activate);

                                mInitializedCond.signalAll();
                                mInitializedCond2.signalAll();
                            } finally {
                                mStateLock2.unlock();
                                mStateLock.unlock();
                            }

                            TraceWrapper.asyncTraceEnd(getNodeTag().toString() + "-initializingThread - delay(" + initializeDelayMills + "ms)", 0);
                        }
                    }, initializeDelayMills);

                    TraceWrapper.asyncTraceBegin(getNodeTag().toString() + "-initializingThread - delay(" + initializeDelayMills + "ms)", 0);
                } else {
                    mInitializingThreadId = Thread.currentThread().getId();
                }

                mState = State.INITIALIZING;
            }
        } catch (IllegalStateException e) {
            throw new IllegalStateException(
                    String.format(Locale.UK, "%s: initialize fail - state transition error, %s", getNodeTag(), e)
            );
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }

        // The sync path runs initializeInternal on the caller's thread after the locks are
        // released, so other callers see INITIALIZING in the meantime.
        if (!asyncInit) {
            try {
                initializeInternal();
            } catch (Exception e) {
                handleInitializingFailed(e);
                throw e;
            }

            mStateLock.lock();
            mStateLock2.lock();
            try {
                setActivate(activate);
                mInitializedCond.signalAll();
                mInitializedCond2.signalAll();
            } finally {
                mStateLock2.unlock();
                mStateLock.unlock();
            }
        }
    }

    /**
     * Hands the method name, mStateLock2 and mInitializedCond2 to the inherited helper.
     */
    public <RET> RET nativeCall2(NativeNode.Command<RET> command, Object... args) {
        return nativeCallInternal("nativeCall2", mStateLock2, mInitializedCond2, command, args);
    }
    public <RET> RET tryNativeCall2(NativeNode.Command<RET> command, Object... args) {
        return tryNativeCallInternal("tryNativeCall2", mStateLock2, mInitializedCond2, command, args);
    }

    @Override
    public void setActivate(boolean activate) {
        mStateLock.lock();
        mStateLock2.lock();

        try {
            CLog.i(getNodeTag(), "setActivate - activate %b", activate);

            // activate picks ACTIVATED, otherwise INITIALIZED. A rejected transition is caught and
            // ignored, leaving mState unchanged, so callers such as initialize never see it
            // thrown.
            State state = activate ? State.ACTIVATED : State.INITIALIZED;
            mState.checkTransitState(state);
            mState = state;
        } catch (IllegalStateException e) {
        } finally {
            mStateLock2.unlock();
            mStateLock.unlock();
        }
    }
}
