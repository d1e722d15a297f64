/*
 * Runs the post-processing state machine: one state object per PostProcessStateName lives in an
 * EnumMap, and each public call takes a fair lock and then forwards to the current state. That
 * state may call setState to switch states, or block on a Condition of the same lock. Because
 * waiting on such a Condition releases the lock, a thread parked in PAUSED.process or
 * PROCESSING.pause lets other threads enter resume, end or exit and signal it. Resumes can be
 * delayed on a one-thread scheduler, and the latest state name is also published in a static field
 * that can be read without any instance.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.processor.nodeController.PppNodeController;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessState.PostProcessStateName;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PostProcessStateManager {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessStateManager");

    /**
     * Static and volatile, so every manager shares it and it is read without the lock; whichever
     * instance changed state last decides its value, and it holds EXIT until a manager is built.
     */
    private static volatile PostProcessStateName mGlobalCurrentPostProcessStateName =
            PostProcessStateName.EXIT;

    private final PppNodeController mNodeController;
    /**
     * Runs delayed resume calls one at a time; checkExitRequested shuts it down, after which the
     * executor rejects any further nonzero-delay resume.
     */
    private final ScheduledExecutorService mPostProcessStateNotifyThreadPool =
            Executors.newScheduledThreadPool(1);
    /**
     * Fair, so blocked callers get the lock in arrival order; the PAUSED and PROCESSING conditions
     * are created from it in the constructor.
     */
    private final ReentrantLock mPostProcessStateLock = new ReentrantLock(true);
    private PostProcessState mCurrentPostProcessState;
    private final EnumMap<PostProcessStateName, PostProcessState> mPostProcessStateMap
            = new EnumMap<>(PostProcessStateName.class);

    public PostProcessStateManager(PppNodeController nodeController) {
        mNodeController = nodeController;
        mPostProcessStateMap.put(PostProcessStateName.IDLE,
                new PostProcessStateIdle(this));
        mPostProcessStateMap.put(PostProcessStateName.PAUSED,
                new PostProcessStatePaused(this, mPostProcessStateLock.newCondition()));
        mPostProcessStateMap.put(PostProcessStateName.PROCESSING,
                new PostProcessStateProcessing(this, mPostProcessStateLock.newCondition()));
        mPostProcessStateMap.put(PostProcessStateName.EXIT,
                new PostProcessStateExit(this));
        // Checks that every PostProcessStateName has a state object, so setState's null check
        // cannot fail for a known name; a gap throws during construction.
        Arrays.stream(PostProcessState.PostProcessStateName.values())
                .filter(name -> isStateUnmapped(this, name))
                .findAny()
                .ifPresent(PostProcessStateManager::throwMissingState);
        // Starts in IDLE and overwrites the global name, so a new manager reports post-processing
        // as operating.
        mCurrentPostProcessState = mPostProcessStateMap.get(PostProcessStateName.IDLE);
        setGlobalCurrentStateName(PostProcessStateName.IDLE);
    }

    public static boolean isStateUnmapped(PostProcessStateManager manager,
                                          PostProcessStateName name) {
        return manager.isNameUnmapped(name);
    }

    public static void throwMissingState(PostProcessStateName name) {
        reportMissingState(name);
    }

    /**
     * True for any global state but EXIT, including IDLE right after construction; it reflects the
     * latest state change of any manager.
     */
    public static boolean checkIfPostProcessIsOperating() {
        PostProcessStateName name = mGlobalCurrentPostProcessStateName;
        if (name != PostProcessStateName.EXIT) {
            CLog.w(TAG, "checkIfPostProcessIsOperating true : global current state(%s)",
                    name);
            return true;
        }
        return false;
    }

    private boolean isNameUnmapped(PostProcessStateName name) {
        return !mPostProcessStateMap.containsKey(name);
    }

    private static void reportMissingState(PostProcessStateName missingState) {
        // The missing name is not used; the message is the same for every state.
        throw new RuntimeException("mPostProcessStateMap should contain all state's name");
    }

    /**
     * Runs either directly for a zero delay or later on the scheduler thread, so it takes the lock
     * itself instead of relying on resume.
     */
    private void resumeInternal(long delay) {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "resumeInternal call in [%s] state [delay : %d]", mCurrentPostProcessState,
                    delay);
            mCurrentPostProcessState.resume(delay);
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public static void setGlobalCurrentStateName(PostProcessStateName name) {
        CLog.i(TAG, "setGlobalCurrentStateName : global setState %s -> %s",
                mGlobalCurrentPostProcessStateName, name);
        mGlobalCurrentPostProcessStateName = name;
    }

    public boolean cancelExit() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "cancelExit call in [%s] state", mCurrentPostProcessState);
            return mCurrentPostProcessState.cancelExit();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public boolean checkExitRequested() {
        mPostProcessStateLock.lock();
        try {
            // A call that finds the state already EXIT is logged as abnormal but still answers
            // true.
            if (mCurrentPostProcessState.getStateName() == PostProcessStateName.EXIT) {
                CLog.e(TAG, "abnormal case : mCurrentPostProcessState is EXIT");
                return true;
            }
            // A pending request moves the machine to EXIT and stops queued delayed resumes via
            // shutdownNow, so no resume fires after exit.
            if (mCurrentPostProcessState.isExitRequested()) {
                setState(PostProcessStateName.EXIT);
                mPostProcessStateNotifyThreadPool.shutdownNow();
                return true;
            }
            return false;
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void deinitializeNodeController() {
        CLog.i(TAG, "deinitialize NodeController");

        mNodeController.deinitializeNodeChain();
    }

    public void endSequence() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "endSequence call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.end();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void exit() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "exit call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.exit();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public PostProcessStateName getCurrentStateName() {
        mPostProcessStateLock.lock();
        try {
            return mCurrentPostProcessState.getStateName();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public boolean isExitRequested() {
        mPostProcessStateLock.lock();
        try {
            return mCurrentPostProcessState.isExitRequested();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void pause() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "pause call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.pause();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void processSequence() {
        mPostProcessStateLock.lock();
        try {
            mCurrentPostProcessState.process();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    /**
     * Delay is in milliseconds; zero runs the transition on the calling thread and returns null,
     * and any other value returns the future of the scheduled call.
     */
    public ScheduledFuture<?> resume(long delay) {
        CLog.i(TAG, "resume call [delay : %d]", delay);
        if (delay == 0) {
            resumeInternal(delay);
            return null;
        }
        return mPostProcessStateNotifyThreadPool.schedule(() -> resumeInternal(delay), delay,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Takes no lock itself; its shown callers are the state objects and checkExitRequested, all
     * running while mPostProcessStateLock is held.
     */
    public void setState(PostProcessStateName name) {
        PostProcessState postProcessState = mPostProcessStateMap.get(name);
        Objects.requireNonNull(postProcessState, "postProcessState should not be null");
        CLog.i(TAG, "setState %s -> %s | isExitRequested : %s", mCurrentPostProcessState,
                postProcessState, (mCurrentPostProcessState.isExitRequested() ? "true" : "false"));
        // The exit-requested flag moves to the new state before the old state is reset; for
        // example, if PAUSED reports a request and resume moves to PROCESSING, PROCESSING reports
        // it too, and the next checkExitRequested switches to EXIT.
        PostProcessState tempState = mCurrentPostProcessState;
        mCurrentPostProcessState = postProcessState;
        mCurrentPostProcessState.setIsExitRequested(tempState.isExitRequested());
        tempState.reset();
        setGlobalCurrentStateName(name);
    }
}
