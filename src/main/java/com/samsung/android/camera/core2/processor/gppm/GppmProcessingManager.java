/*
 * Keeps a connection to the global post-processing service and routes processing requests through
 * it as a state machine. The manager holds the current IGppmProcessingState. Its public methods
 * and the session listener callbacks take one ReentrantLock and forward to that state. Idle's
 * start initializes GPPService and connects a GPPServiceSession. The first onServiceBound replaces
 * Idle with Started, which owns a GPPProcessing and reconnects after an unbind or error. A stop
 * from Idle or Started, or a failed initialization, leads to Stopped, where calls only log or, for
 * run, throw. States switch themselves through setState while the manager's lock is held.
 */
package com.samsung.android.camera.core2.processor.gppm;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.globalpostprocmgr.GPPProcessing;
import com.samsung.android.sdk.globalpostprocmgr.GPPService;
import com.samsung.android.sdk.globalpostprocmgr.GPPServiceSession;
import com.samsung.android.sdk.globalpostprocmgr.GPPServiceSessionFactory;
import com.samsung.android.sdk.globalpostprocmgr.IGPPServiceSessionListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class manages the connection status between CAPP and GPPM
 * It manages the operation proceeded by receiving connection state and service bound state from {@link GPPServiceSession}.
 * It is implemented as a state machine whose transitions are guarded by a single lock.
 */
public class GppmProcessingManager {
    private static final CLog.Tag TAG = new CLog.Tag(GppmProcessingManager.class.getSimpleName());
    /**
     * Set to Idle at the end of the constructor and replaced only through setState; the public
     * methods read it only while holding mGppmProcessingStateLock.
     */
    private IGppmProcessingState mCurrentGppmProcessingState = null;
    /**
     * Non-fair lock guarding the current state. Started builds its Condition from this same lock,
     * so run can release it while it waits and a listener callback can take it to signal a rebind.
     */
    private final ReentrantLock mGppmProcessingStateLock = new ReentrantLock(false);

    public GppmProcessingManager() {
        // One listener serves the whole session lifetime. Each callback delegates to whichever
        // state is current when it arrives, so the same object drives the move from Idle to
        // Started and later reconnects in Started.
        IGPPServiceSessionListener sessionListener = new IGPPServiceSessionListener() {
            @Override
            public void onServiceBound() {
                mGppmProcessingStateLock.lock();
                try {
                    PLog.i(TAG, "onServiceBound - call in [%s] state", mCurrentGppmProcessingState.getStateName());
                    mCurrentGppmProcessingState.onServiceBound();
                } finally {
                    mGppmProcessingStateLock.unlock();
                }
            }

            @Override
            public void onServiceUnbound() {
                mGppmProcessingStateLock.lock();
                try {
                    PLog.i(TAG, "onServiceUnbound - call in [%s] state", mCurrentGppmProcessingState.getStateName());
                    mCurrentGppmProcessingState.onServiceUnbound();
                } finally {
                    mGppmProcessingStateLock.unlock();
                }
            }

            @Override
            public void onServiceError() {
                mGppmProcessingStateLock.lock();
                try {
                    PLog.i(TAG, "onServiceError - call in [%s] state", mCurrentGppmProcessingState.getStateName());
                    mCurrentGppmProcessingState.onServiceError();
                } finally {
                    mGppmProcessingStateLock.unlock();
                }
            }
        };
        // The listener reads mCurrentGppmProcessingState, so the field must be set before any
        // session can call back; the session is only created later, in Idle.start.
        mCurrentGppmProcessingState = new GppmProcessingStateIdle(GppmProcessingManager.this, sessionListener);
    }

    /**
     * Idle and Stopped fall back to the interface default of false; only Started reports a tracked
     * flag.
     */
    public boolean isServiceBound() {
        mGppmProcessingStateLock.lock();
        try {
            return mCurrentGppmProcessingState.isServiceBound();
        } finally {
            mGppmProcessingStateLock.unlock();
        }
    }

    /**
     * In Started this call can block for up to 10 seconds waiting for a rebind, and
     * Condition.await gives up the lock meanwhile. In Idle or Stopped the default run throws
     * UnsupportedOperationException, so start must have been called and the service bound first.
     */
    public void run(Bundle bundle) {
        mGppmProcessingStateLock.lock();
        try {
            PLog.i(TAG, "run - call in [%s] state", mCurrentGppmProcessingState.getStateName());
            mCurrentGppmProcessingState.run(bundle);
        } finally {
            mGppmProcessingStateLock.unlock();
        }
    }

    /**
     * Takes no lock itself; the states call it from within methods that the manager already runs
     * under mGppmProcessingStateLock.
     */
    public void setState(IGppmProcessingState state) {
        PLog.i(TAG, "setState - change state [%s] -> [%s]", mCurrentGppmProcessingState.getStateName(), state.getStateName());
        mCurrentGppmProcessingState = state;
    }

    public void start(Context context) {
        mGppmProcessingStateLock.lock();
        try {
            // Start is forwarded only in Idle and is ignored without a log in Started or Stopped.
            // A repeated call while still Idle reaches the mIsStartCalled guard inside the Idle
            // state.
            if (mCurrentGppmProcessingState.getStateName() == IGppmProcessingState.StateName.IDLE) {
                PLog.i(TAG, "start - call in [%s] state", mCurrentGppmProcessingState.getStateName());
                mCurrentGppmProcessingState.start(context);
            }
        } finally {
            mGppmProcessingStateLock.unlock();
        }
    }

    public void stop() {
        mGppmProcessingStateLock.lock();
        try {
            // Idle and Started both end in Stopped when stopped, so a second stop is skipped here.
            if (mCurrentGppmProcessingState.getStateName() != IGppmProcessingState.StateName.STOPPED) {
                PLog.i(TAG, "stop - call in [%s] state", mCurrentGppmProcessingState.getStateName());
                mCurrentGppmProcessingState.stop();
            }
        } finally {
            mGppmProcessingStateLock.unlock();
        }
    }

    /**
     * Each operation has a default that logs an error, or for run throws, so a state overrides
     * only the events it handles. isServiceBound defaults to false.
     */
    public interface IGppmProcessingState {
        enum StateName {
            IDLE,
            STARTED,
            STOPPED,
        }

        StateName getStateName();

        default boolean isServiceBound() {
            return false;
        }

        default void onServiceBound() {
            PLog.e(TAG, "Unsupported onServiceBound operation in [%s] state", getStateName());
        }

        default void onServiceError() {
            PLog.e(TAG, "Unsupported onServiceError operation in [%s] state", getStateName());
        }

        default void onServiceUnbound() {
            PLog.e(TAG, "Unsupported onServiceUnbound operation in [%s] state", getStateName());
        }

        /**
         * Throwing instead of logging makes run fail for the caller whenever no GPPProcessing
         * exists, for example before the first bind or after stop.
         */
        default void run(Bundle info) {
            throw new UnsupportedOperationException("Unsupported run operation");
        }

        default void start(Context context) {
            PLog.e(TAG, "Unsupported start operation in [%s] state", getStateName());
        }

        default void stop() {
            PLog.e(TAG, "Unsupported stop operation in [%s] state", getStateName());
        }
    }

    /**
     * First state: creates and connects the session on start, retries connect on a service error,
     * and hands the session to Started on the first bind.
     */
    public static class GppmProcessingStateIdle implements IGppmProcessingState {
        private final IGPPServiceSessionListener mSessionListener;
        private final GppmProcessingManager mGppmProcessingManager;
        /**
         * Null until start builds it; it stays null if GPPService initialization throws.
         */
        private GPPServiceSession mServiceSession = null;
        /**
         * Set before initialization, so a start that fails is not retried; that failure also moves
         * the manager to Stopped.
         */
        private boolean mIsStartCalled = false;

        public GppmProcessingStateIdle(GppmProcessingManager gppmProcessingManager, IGPPServiceSessionListener sessionListener) {
            mGppmProcessingManager = gppmProcessingManager;
            mSessionListener = sessionListener;
        }

        @Override
        public StateName getStateName() {
            return StateName.IDLE;
        }

        @Override
        public void onServiceBound() {
            PLog.i(TAG, "GppmServiceSessionListener - onServiceBound");
            // The session built in start passes to Started, which wraps it in a GPPProcessing;
            // this Idle instance is no longer referenced by the manager afterwards.
            mGppmProcessingManager.setState(new GppmProcessingStateStarted(mGppmProcessingManager, mServiceSession));
        }

        @Override
        public void onServiceError() {
            PLog.i(TAG, "GppmServiceSessionListener - onServiceError - try connect service");
            // An error that arrives before start has built a session has nothing to reconnect and
            // is ignored.
            if (mServiceSession != null) {
                mServiceSession.connect();
            }
        }

        @Override
        public void start(Context context) {
            if (!mIsStartCalled) {
                mIsStartCalled = true;
                GPPService gppmService = new GPPService();
                try {
                    // SsdkUnsupportedException means the service cannot be used here. The manager
                    // then goes straight to Stopped without building a session, so later start
                    // calls are not forwarded.
                    gppmService.initialize(context);
                } catch (SsdkUnsupportedException e) {
                    PLog.e(TAG, "start - gppmService initialize failed," + e);
                    mGppmProcessingManager.setState(new GppmProcessingStateStopped());
                    return;
                }
                GPPServiceSessionFactory sessionFactory = new GPPServiceSessionFactory();
                mServiceSession = sessionFactory.setContext(context).build();
                // The listener is attached before connect, so the bind that follows can reach the
                // manager.
                mServiceSession.setSessionListener(mSessionListener);
                mServiceSession.connect();
            } else {
                PLog.e(TAG, "start - already start called");
            }
        }

        @Override
        public void stop() {
            if (mServiceSession != null) {
                // Detaching the manager's listener before destroying the session means callbacks
                // from this session are no longer routed to the states.
                mServiceSession.setSessionListener(null);
                mServiceSession.destroy();
            }
            mGppmProcessingManager.setState(new GppmProcessingStateStopped());
        }
    }

    /**
     * Active state: sends processing requests through a single GPPProcessing built on the bound
     * session. On unbind or error it marks itself unbound and reconnects.
     */
    public static class GppmProcessingStateStarted implements IGppmProcessingState {
        /**
         * Seconds that run waits for a rebind before giving up.
         */
        private static final int WAIT_TIME_FOR_CONNECT = 10;
        private final Condition mCond;
        private final GppmProcessingManager mGppmProcessingManager;
        private final GPPServiceSession mServiceSession;
        private final GPPProcessing mGppmProcessing;
        /**
         * Starts true because this state is created from Idle's onServiceBound callback.
         */
        private boolean mIsServiceBound = true;

        public GppmProcessingStateStarted(GppmProcessingManager gppmProcessingManager, GPPServiceSession serviceSession) {
            mGppmProcessingManager = gppmProcessingManager;
            // A Condition of the manager's own lock, so await in run releases exactly the lock
            // that the listener callbacks need in order to signal.
            mCond = mGppmProcessingManager.mGppmProcessingStateLock.newCondition();
            mServiceSession = serviceSession;
            PLog.i(TAG, "GppmServiceSessionListener - create GppmProcessing and setProcessingListener");
            mGppmProcessing = new GPPProcessing(serviceSession);
        }

        @Override
        public StateName getStateName() {
            return StateName.STARTED;
        }

        @Override
        public boolean isServiceBound() {
            return mIsServiceBound;
        }

        @Override
        public void onServiceBound() {
            PLog.i(TAG, "GppmServiceSessionListener - onServiceBound");
            mIsServiceBound = true;
            // signalAll wakes every run blocked in await, since several callers can be waiting
            // while the lock is released.
            mCond.signalAll();
        }

        @Override
        public void onServiceError() {
            PLog.i(TAG, "GppmServiceSessionListener - onServiceError - try connect service");
            mIsServiceBound = false;
            // The flag stays false until the next onServiceBound, so run calls made in between
            // wait for it.
            mServiceSession.connect();
        }

        @Override
        public void onServiceUnbound() {
            PLog.i(TAG, "GppmServiceSessionListener - onServiceUnbound - try connect service");
            mIsServiceBound = false;
            mServiceSession.connect();
        }

        @Override
        public void run(Bundle info) {
            // Example: after an unbind, run waits. If onServiceBound arrives within 10 seconds,
            // await returns true and processing goes ahead; otherwise await returns false and run
            // throws UnsupportedOperationException. An interrupt logs and returns without
            // processing.
            if (!mIsServiceBound) {
                PLog.i(TAG, "run - service is unBounded - try connect service and wait 10 secs");
                try {
                    if (!mCond.await(WAIT_TIME_FOR_CONNECT, TimeUnit.SECONDS)) {
                        throw new UnsupportedOperationException("The run function cannot be supported because the connection attempt is timed out.");
                    }
                } catch (InterruptedException e) {
                    PLog.e(TAG, "run - interrupted during waiting for connect service - " + e);
                    return;
                }
            }

            PLog.i(TAG, "run - GppmProcessing.run");
            mGppmProcessing.run(info);
        }

        @Override
        public void stop() {
            PLog.i(TAG, "stop");
            // Detaching first matters because onServiceUnbound in this state calls connect again;
            // an unbind caused by this disconnect must not reopen the session.
            mServiceSession.setSessionListener(null);
            mServiceSession.disconnect();
            mServiceSession.destroy();
            mGppmProcessingManager.setState(new GppmProcessingStateStopped());
        }
    }

    /**
     * Terminal state: every call falls through to the interface defaults, so events are only
     * logged and run throws.
     */
    public static class GppmProcessingStateStopped implements IGppmProcessingState {
        @Override
        public StateName getStateName() {
            return StateName.STOPPED;
        }
    }
}
