/*
 * Runs AR requests one at a time on a single worker and wraps each one in state handling.
 * beforeExecute takes the host's request lock, cancels requests that the engine's session or
 * capture state does not allow, applies a request's preset states and, for a blocking request,
 * marks the queue not ready. afterExecute then waits on the condition until the queue is ready
 * again or the timeout passes. It applies the request's result states, releases the request lock
 * and waits on the host's stop latch before the worker continues.
 */
package app.ar.request;

import android.util.Log;

import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.queue.ActionQueue;

import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class RequestQueue
extends ThreadPoolExecutor {
    /**
     * ready, interrupted, interruptible and currentRequest describe the blocking request in
     * progress; currentRequest holds its type code, or -1 when there is none.
     */
    public boolean ready = true;
    public boolean interrupted = false;
    public boolean interruptible = true;
    public boolean stopping = false;
    public int currentRequest = -1;
    public final ActionQueue host;
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition condition = this.lock.newCondition();
    public final StringBuilder logBuilder = new StringBuilder();

    public RequestQueue(ActionQueue actionQueue) {
        // One core and one maximum thread over an unbounded queue, so requests run strictly in
        // submission order.
        super(1, 1, 10L, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
        this.host = actionQueue;
        // With an unbounded queue, submissions are rejected only after shutdown, and they are then
        // dropped without an exception.
        this.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Synchronized because the builder is shared. For code 5 with queued codes 7 and 9 the line
     * reads "[5] [7 9 ]"; code -1 prints "[  ]" instead of a number.
     */
    public final synchronized void logQueue(int code) {
        this.logBuilder.setLength(0);
        if (code == -1) {
            this.logBuilder.append("[  ] [");
        } else {
            this.logBuilder.append("[").append(code).append("] [");
        }
        for (Runnable runnable : this.getQueue()) {
            this.logBuilder.append(((ArRequest2) runnable).type.code);
            this.logBuilder.append(' ');
        }
        this.logBuilder.append(']');
        Log.d("ArRequestQueue", this.logBuilder.toString());
    }

    @Override
    public final void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        ArRequest2 arRequest2 = (ArRequest2) runnable;
        boolean waitsForSignal = arRequest2.waitsForSignal();
        RequestType requestType = arRequest2.type;
        // A blocking request holds the queue until it is signaled or times out.
        if (waitsForSignal && !arRequest2.cancelled) {
            ReentrantLock queueLock = this.lock;
            queueLock.lock();
            try {
                // Looping guards against spurious wake-ups: a wake-up while ready is still false
                // waits again with a full timeout.
                while (!this.ready) {
                    Log.v("ArRequestQueue", "Waiting for a signal : " + requestType.name());
                    // await returns false when the time runs out; ready is then set so the loop
                    // ends, and onTimeout may set result states.
                    if (!this.condition.await(arRequest2.getTimeoutMillis(), TimeUnit.MILLISECONDS)) {
                        this.ready = true;
                        Log.e("ArRequestQueue", "Blocking request timeout! : " + requestType.name());
                        arRequest2.onTimeout();
                        continue;
                    }
                    Log.d("ArRequestQueue", "Signaled : " + requestType.name());
                }
                // interrupted is cleared in beforeExecute, so only a change during this request
                // triggers onInterrupted.
                if (this.interrupted) {
                    Log.w("ArRequestQueue", "Interrupted : " + requestType.name());
                    arRequest2.onInterrupted();
                }
            }
            catch (InterruptedException interruptedException) {
                Log.e("ArRequestQueue", "InterruptedException : " + requestType.name());
                arRequest2.onInterrupted();
                // Restores the thread's interrupt flag, which throwing the exception cleared.
                Thread.currentThread().interrupt();
            }
            finally {
                queueLock.unlock();
            }
        }
        // Read after the wait, so results set by onTimeout or onInterrupted are applied too.
        SessionState resultState = arRequest2.resultState;
        ActionQueue actionQueue = this.host;
        if (resultState != null) {
            actionQueue.owner.setState(resultState);
        }
        RecordingState resultCaptureState = arRequest2.resultCaptureState;
        if (resultCaptureState != null) {
            actionQueue.owner.setCaptureState(resultCaptureState);
        }
        // When nothing else is queued and the activity is resumed, the engine gets a UI task with
        // code 13.
        if (this.getQueue().isEmpty()) {
            SurfaceCallbacks surfaceCallbacks = actionQueue.engine;
            if (surfaceCallbacks != null && ((BelteTraActivity) actionQueue.owner.activity).resumed) {
                CommonEngine commonEngine = (CommonEngine) surfaceCallbacks;
                commonEngine.postToUiThread(new UiThreadTask(13, commonEngine));
            }
        }
        this.interruptible = true;
        this.currentRequest = -1;
        Log.v("ArRequestQueue", "afterExecute : " + requestType + "(" + requestType.code + ")");
        this.logQueue(-1);
        // Releases the lock taken in beforeExecute, so the lock stays held across the whole run of
        // the request, including any wait.
        actionQueue.requestLock.unlock();
        try {
            // A latch already at zero returns at once; otherwise the worker pauses up to 5000 ms
            // before taking the next request.
            actionQueue.stopLatch.await(5000L, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException interruptedException) {
            Log.w("ArRequestQueue", "afterExecute : interrupted while waiting stop latch.");
        }
    }

    @Override
    public final void beforeExecute(Thread thread, Runnable runnable) {
        ActionQueue actionQueue = this.host;
        actionQueue.requestLock.lock();
        ArRequest2 arRequest2 = (ArRequest2) runnable;
        RequestType requestType = arRequest2.type;
        Log.v("ArRequestQueue", "beforeExecute : " + String.valueOf(requestType) + "(" + requestType.code + ")");
        CommonEngine commonEngine = actionQueue.owner;
        boolean allowedInState = arRequest2.isAllowedInState(commonEngine.engineState);
        int code = requestType.code;
        if (!allowedInState) {
            Log.w("ArRequestQueue", "Invalid request for current state(" + commonEngine.engineState.name() + ")");
            arRequest2.cancelled = true;
        } else if (!arRequest2.isAllowedInCaptureState(commonEngine.captureState)) {
            Log.w("ArRequestQueue", "Invalid request for current capture state(" + commonEngine.captureState.name() + ")");
            arRequest2.cancelled = true;
        } else {
            // Preset states are applied before execute, so the request runs with the engine
            // already in them.
            if (arRequest2.getSessionState() != null) {
                SessionState sessionState = arRequest2.getSessionState();
                commonEngine.setState(sessionState);
            }
            if (arRequest2.getCaptureState() != null) {
                RecordingState recordingState = arRequest2.getCaptureState();
                commonEngine.setCaptureState(recordingState);
            }
            // The flags are set under the lock so that afterExecute's wait sees ready as false; a
            // non-blocking request leaves the queue ready with no current request.
            if (arRequest2.waitsForSignal()) {
                ReentrantLock queueLock = this.lock;
                queueLock.lock();
                try {
                    this.ready = false;
                    this.interrupted = false;
                    this.interruptible = arRequest2.isInterruptible();
                    this.currentRequest = code;
                }
                finally {
                    queueLock.unlock();
                }
            } else {
                this.ready = true;
                this.interruptible = true;
                this.currentRequest = -1;
            }
        }
        this.logQueue(code);
        super.beforeExecute(thread, runnable);
    }

    @Override
    public final void terminated() {
        super.terminated();
    }
}
