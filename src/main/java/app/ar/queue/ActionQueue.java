package app.ar.queue;

import android.util.Log;

import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;
import app.ar.engine.CommonEngine;
import app.ar.request.ArRequest2;
import app.ar.request.RequestQueue;
import app.ar.request.RequestType;

import factory.RequestFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The engine's front of the camera request queue. Requests are built from their type and run one
 * at a time on queue, which startEngine creates and onPause shuts down. While no queue runs, a
 * request runs at once on the calling thread after the same state checks, so the teardown requests
 * of onPause still reach the camera.
 */
public final class ActionQueue {
    public final CommonEngine owner;
    public final app.ar.engine.MakerHolder makerHolder;
    /**
     * The engine that takes the follow-up work once the queue runs empty; set after construction.
     */
    public CommonEngine engine;
    public RequestQueue queue;
    /**
     * Held by the queue's worker while a request runs, so prepareToStop can wait for it.
     */
    public final ReentrantLock requestLock = new ReentrantLock();
    /**
     * Count 0 lets every request finish at once; prepareToStop sets a new latch while it stops.
     */
    public CountDownLatch stopLatch = new CountDownLatch(0);

    public ActionQueue(CommonEngine owner, app.ar.engine.MakerHolder makerHolder) {
        this.owner = owner;
        this.makerHolder = makerHolder;
    }

    public final void enqueue(RequestType requestType) {
        enqueue(requestType, null);
    }

    public final void enqueue(RequestType requestType, Object argument) {
        enqueue(RequestFactory.create(this.owner, this.makerHolder, requestType, argument));
    }

    public final void enqueue(ArRequest2 request) {
        RequestQueue running = this.queue;
        if (running != null && !running.isShutdown()) {
            Log.v("ArRequestQueue", "add : " + request.type);
            running.execute(request);
            return;
        }
        Log.w("ArRequestQueue", "add : Queue is not running, run " + request.type + " now.");
        CommonEngine commonEngine = this.owner;
        if (!request.isAllowedInState(commonEngine.engineState) || !request.isAllowedInCaptureState(commonEngine.captureState)) {
            Log.w("ArRequestQueue", "Invalid request for current state(" + commonEngine.engineState.name() + ", " + commonEngine.captureState.name() + ")");
            return;
        }
        if (request.getSessionState() != null) {
            commonEngine.setState(request.getSessionState());
        }
        if (request.getCaptureState() != null) {
            commonEngine.setCaptureState(request.getCaptureState());
        }
        request.run();
        SessionState resultState = request.resultState;
        if (resultState != null) {
            commonEngine.setState(resultState);
        }
        RecordingState resultCaptureState = request.resultCaptureState;
        if (resultCaptureState != null) {
            commonEngine.setCaptureState(resultCaptureState);
        }
    }

    public final void submit(RequestType requestType) {
        enqueue(requestType, null);
    }

    public final void submit(RequestType requestType, Object argument) {
        enqueue(requestType, argument);
    }

    public final void submitWithValue(RequestType requestType, Object argument) {
        enqueue(requestType, argument);
    }

    public final void add(RequestType requestType) {
        enqueue(requestType, null);
    }

    public final void addWithArgument(RequestType requestType, Object argument) {
        enqueue(requestType, argument);
    }

    /**
     * True while the running request is of this type and still waits for its signal.
     */
    public final boolean isPending(RequestType requestType) {
        RequestQueue running = this.queue;
        if (running == null) {
            return false;
        }
        running.lock.lock();
        try {
            return running.currentRequest == requestType.code && !running.ready;
        } finally {
            running.lock.unlock();
        }
    }

    /**
     * Signals the running request of this type, so the queue moves on to the next one.
     */
    public final void complete(RequestType requestType) {
        RequestQueue running = this.queue;
        if (running == null) {
            Log.w("ArRequestQueue", "complete : Queue is not running.");
            return;
        }
        running.lock.lock();
        try {
            if (running.currentRequest != requestType.code) {
                Log.w("ArRequestQueue", "complete : " + requestType + " is not the current request(" + running.currentRequest + ")");
                return;
            }
            Log.d("ArRequestQueue", "complete : " + requestType);
            running.ready = true;
            running.condition.signalAll();
        } finally {
            running.lock.unlock();
        }
    }
}
