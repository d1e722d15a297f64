/*
 * Tracks a repeating-preview loop of four states (IDLE, MONITORING, WAITING, ANALYZING) that
 * decides when a frame analysis task may run and when a scene change calls for another one. Each
 * repeating capture result writes AF mode, AF state, AE state and a brightness reading onto the
 * current enum constant, then runs the handler for that state. run() starts the loop in WAITING;
 * once AE converges and focus settles, it moves to ANALYZING. A task submitted through submitTask
 * runs on a single worker thread and restarts both timers when it begins. When that task is done
 * the loop returns to MONITORING until a timeout, a brightness jump or an AF or AE search sends it
 * back to WAITING.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SceneStateManager {
    private final CLog.Tag TAG;
    /**
     * Guards mCurrentState and the readings stored on it; onRepeatingCaptureResult holds it while
     * also taking mFutureLock, so the order is always state lock first, then future lock.
     */
    private final Object mStateLock = new Object();
    private final ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    /**
     * Guards mFuture so that a new task is only submitted once the previous one is done.
     */
    private final Object mFutureLock = new Object();
    private final TimeChecker mBreakTimeChecker;
    private final TimeChecker mIntervalTimeChecker;
    private final StateChangedCallback mStateChangedCallback;
    private final TaskCallback mTaskCallback;
    private Future<?> mFuture;
    private State mCurrentState = State.IDLE;
    /**
     * Set on the worker thread by onTaskStarted and cleared when ANALYZING ends, so ANALYZING
     * cannot finish on a future that never began running.
     */
    private boolean mIsTaskStarted;
    private int mCheckFlag;
    /**
     * Brightness captured on entering ANALYZING; MONITORING compares later readings against it.
     */
    private int mAnalyzedBrightnessValue = Integer.MIN_VALUE;
    /**
     * Largest brightness difference still treated as the same scene: analyzed 200 and current 280
     * differ by 80, which exceeds 75 and triggers WAITING.
     */
    private static final int BRIGHTNESS_VALUE_THRESHOLD = 75;
    /**
     * Bit flags for the checkFlag argument; a value of AF_CHECK | AE_CHECK (0x3) runs only the AF
     * checks, because the AE branch is an else-if.
     */
    public static int AF_CHECK = 0x1;
    public static int AE_CHECK = 0x2;

    public SceneStateManager(CLog.Tag tag, long breakTime, long intervalTime
            , StateChangedCallback callback, int checkFlag) {
        mBreakTimeChecker = new TimeChecker(breakTime, TimeUnit.MILLISECONDS);
        mIntervalTimeChecker = new TimeChecker(intervalTime, TimeUnit.MILLISECONDS);
        TAG = new CLog.Tag(tag + "/SceneStateManager");
        mStateChangedCallback = callback;
        mCheckFlag = checkFlag;
        // Restarting both timers when a task begins makes the interval and break times count from
        // task start, not from submission.
        mTaskCallback = new TaskCallback() {
            @Override
            public void onTaskStarted() {
                CLog.i(TAG, "TaskCallback onTaskStarted");
                // Task start time
                mIsTaskStarted = true;
                mIntervalTimeChecker.checkTime();
                mBreakTimeChecker.checkTime();
            }

            @Override
            public void onTaskFinished() {
                CLog.i(TAG, "TaskCallback onTaskFinished");
            }
        };
    }

    private void processAnalyzingState() {
        synchronized (mFutureLock) {
            // Leaves ANALYZING only after the submitted task has both started and completed; until
            // then each result is ignored.
            if (mIsTaskStarted && (mFuture != null) && mFuture.isDone()) {
                CLog.i(TAG, "ANALYZING - done");
                stateChange(State.MONITORING);
                mIsTaskStarted = false;
            }
        }
    }

    private void processMonitoringState() {
        synchronized (mFutureLock) {
            // A zero configured interval disables the timed re-scan; otherwise, once the interval
            // since task start has passed, no task is running and AE/AF are not both locked, the
            // loop goes back to WAITING.
            if ((mIntervalTimeChecker.getElapseTime(TimeUnit.MILLISECONDS) != 0L) &&
                    mIntervalTimeChecker.isElapsed() && ((mFuture == null) || mFuture.isDone()) &&
                    !mCurrentState.isAeAfLocked()) {
                CLog.i(TAG, "MONITORING - max time");
                stateChange(State.WAITING);
                return;
            }
        }

        // With AF checking, an inactive AF (mode off or the vendor state) relies on the brightness
        // jump, while an active AF re-triggers on any active or passive scan.
        if (AF_CHECK == (AF_CHECK & mCheckFlag)) {
            if (mCurrentState.isInactiveAfStatus()) {
                if (mCurrentState.isBrightnessValueChanged(mAnalyzedBrightnessValue)) {
                    CLog.i(TAG, "MONITORING - change brightness Value");
                    stateChange(State.WAITING);
                }
            } else if (mCurrentState.isAfScanStarted()) {
                CLog.i(TAG, "MONITORING - af scan");
                stateChange(State.WAITING);
            }
        } else if (AE_CHECK == (AE_CHECK & mCheckFlag) && mCurrentState.isAeSearchingStarted()) {
            CLog.i(TAG, "MONITORING - ae searching");
            stateChange(State.WAITING);
        }
    }

    /**
     * Without isRequiredFocus the loop stays in WAITING indefinitely, so callers control when
     * analysis may begin.
     */
    private void processWaitingState(boolean isRequiredFocus) {
        // A zero break time means no minimum gap; otherwise analysis waits until the break time
        // since the last task start has elapsed.
        if ((mBreakTimeChecker.getElapseTime(TimeUnit.MILLISECONDS) == 0L) ||
                mBreakTimeChecker.isElapsed()) {
            if (isRequiredFocus && (mCurrentState.isInactiveAfStatus() ||
                    mCurrentState.isAfScanCompleted()) && mCurrentState.isAeConverged()) {
                CLog.i(TAG, "WAITING - converged and focused");
                // Stored as the reference for isBrightnessValueChanged during the following
                // MONITORING phase.
                mAnalyzedBrightnessValue = mCurrentState.getBrightnessValue();
                stateChange(State.ANALYZING);
            }
        }
    }

    /**
     * Requests for the current state are dropped, so the callback fires only on real transitions,
     * and it runs while mStateLock is held.
     */
    private void stateChange(State afterState) {
        synchronized (mStateLock) {
            if (mCurrentState == afterState) {
                return;
            }
            CLog.i(TAG, "stateChange(" + mCurrentState + " -> " + afterState + ")");
            mCurrentState = afterState;
            if (mStateChangedCallback != null) {
                mStateChangedCallback.onStateChanged(mCurrentState);
            }
        }
    }

    public State getCurrentState() {
        synchronized (mStateLock) {
            return mCurrentState;
        }
    }

    /**
     * Returns the configured interval length, not the time elapsed since the last check.
     */
    public long getInterval() {
        return mIntervalTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }

    /**
     * Called for every repeating result; the handler for the current state may switch states, and
     * the next result is handled by the new state's handler.
     */
    public void onRepeatingCaptureResult(CaptureResult result, boolean focusRequired) {
        synchronized (mStateLock) {
            mCurrentState.setAfMode(result.get(CaptureResult.CONTROL_AF_MODE));
            mCurrentState.setAfState(result.get(CaptureResult.CONTROL_AF_STATE));
            mCurrentState.setAeState(result.get(CaptureResult.CONTROL_AE_STATE));
            // A missing vendor brightness key is recorded as 0.
            mCurrentState.setBrightnessValue(Optional.ofNullable(SemCaptureResult.get(result,
                    SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0));

            // IDLE does nothing, so results before run() or after release() only update readings.
            switch (mCurrentState) {
                case MONITORING:
                    processMonitoringState();
                    break;
                case WAITING:
                    processWaitingState(focusRequired);
                    break;
                case ANALYZING:
                    processAnalyzingState();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shuts down the worker with a 3-second limit, then returns to IDLE without invoking the state
     * callback; clearing mCheckFlag disables the AF and AE checks in MONITORING.
     */
    public void release() {
        mThreadPool.shutdownSafely(TAG, 3L);
        synchronized (mStateLock) {
            mCurrentState = State.IDLE;
        }
        mCheckFlag = 0;
        mAnalyzedBrightnessValue = Integer.MIN_VALUE;
    }

    /**
     * Enters WAITING directly without notifying the callback.
     */
    public void run() {
        synchronized (mStateLock) {
            mCurrentState = State.WAITING;
        }
    }

    public void setBreakTime(long breakTime) {
        mBreakTimeChecker.setElapseTime(breakTime, TimeUnit.MILLISECONDS);
    }

    public void setInterval(long interval) {
        mIntervalTimeChecker.setElapseTime(interval, TimeUnit.MILLISECONDS);
    }

    /**
     * If a task is still pending or running, the new task is silently dropped rather than queued.
     */
    public void submitTask(Task task) {
        synchronized (mFutureLock) {
            if ((mFuture == null) || mFuture.isDone()) {
                task.setTaskCallback(mTaskCallback);
                mFuture = mThreadPool.submit(task);
            }
        }
    }

    /**
     * Each constant also carries the latest AF/AE/brightness readings, written by
     * onRepeatingCaptureResult onto whichever constant is current.
     */
    public enum State {
        IDLE,
        MONITORING,
        WAITING,
        ANALYZING;


        private Integer afMode;
        private Integer afState;
        private Integer aeState;
        private Integer brightnessValue;

        public Integer getBrightnessValue() {
            return brightnessValue;
        }

        /**
         * True only when AF is locked, focused or not, and AE is locked as well.
         */
        public boolean isAeAfLocked() {
            return (Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) &&
                    Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_LOCKED);
        }

        /**
         * FLASH_REQUIRED counts as converged, because exposure has settled even though a flash
         * would be needed.
         */
        public boolean isAeConverged() {
            return Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_CONVERGED) ||
                    Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
        }

        public boolean isAeSearchingStarted() {
            return Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_SEARCHING);
        }

        public boolean isAfScanCompleted() {
            return Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        }

        public boolean isAfScanStarted() {
            return Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN);
        }

        /**
         * Compares the absolute difference with BRIGHTNESS_VALUE_THRESHOLD; the difference must be
         * strictly greater than 75.
         */
        public boolean isBrightnessValueChanged(int analyzedBrightnessValue) {
            return Math.abs(brightnessValue - analyzedBrightnessValue) > BRIGHTNESS_VALUE_THRESHOLD;
        }

        public boolean isInactiveAfStatus() {
            // 101 is a vendor-specific AF state
            return Objects.equals(afMode, CaptureResult.CONTROL_AF_MODE_OFF) ||
                    Objects.equals(afState, 101);
        }

        public void setAeState(Integer aeState) {
            this.aeState = aeState;
        }

        public void setAfMode(Integer afMode) {
            this.afMode = afMode;
        }

        public void setAfState(Integer afState) {
            this.afState = afState;
        }

        public void setBrightnessValue(Integer value) {
            this.brightnessValue = value;
        }
    }

    public interface StateChangedCallback {
        void onStateChanged(State state);
    }

    /**
     * Base unit of work for the worker thread; subclasses override process() and read
     * previewBuffer and timestamp.
     */
    public static class Task implements Runnable {
        protected final ByteBuffer previewBuffer;
        protected long timestamp;
        protected TaskCallback mCallback;

        public Task(ByteBuffer previewBuffer, long timestamp) {
            this.previewBuffer = previewBuffer;
            this.timestamp = timestamp;
        }

        public void process() {
        }

        /**
         * The callbacks wrap process(), and onTaskStarted is what lets ANALYZING detect that the
         * task has begun.
         */
        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onTaskStarted();
            }

            process();

            if (mCallback != null) {
                mCallback.onTaskFinished();
            }
        }

        public void setTaskCallback(TaskCallback callback) {
            mCallback = callback;
        }
    }

    public interface TaskCallback {
        void onTaskFinished();

        void onTaskStarted();
    }
}
