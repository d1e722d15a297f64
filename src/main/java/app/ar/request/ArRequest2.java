/*
 * Base for the requests that the single-thread RequestQueue runs one at a time against an engine.
 * The queue's beforeExecute consults isAllowedInState and isAllowedInCaptureState and may set
 * cancelled, run then skips execute for a cancelled request, and afterExecute applies resultState
 * and resultCaptureState to the engine. Marker interfaces decide, by default, whether a request
 * blocks the queue and whether it may be interrupted.
 */
package app.ar.request;

import android.util.Log;

import app.ar.drawing.ExtendedTextStyleListener;
import app.ar.drawing.RecordingState;
import app.ar.drawing.SessionState;

public abstract class ArRequest2
implements Runnable {
    public final app.ar.engine.MakerHolder context;
    /**
     * Set by the queue when the current states disallow the request, or by execute on failure; the
     * queue does not wait on a cancelled blocking request.
     */
    public boolean cancelled = false;
    public final ExtendedTextStyleListener target;
    public SessionState resultState = null;
    public RecordingState resultCaptureState = null;
    public final RequestType type;

    public ArRequest2(app.ar.engine.MakerHolder requestContext, RequestType requestType, ExtendedTextStyleListener listener) {
        this.context = requestContext;
        this.target = listener;
        this.type = requestType;
    }

    public abstract void execute();

    public int getTimeoutMillis() {
        return 5000;
    }

    public SessionState getSessionState() {
        return null;
    }

    public RecordingState getCaptureState() {
        return null;
    }

    public abstract boolean isAllowedInCaptureState(RecordingState recordingState);

    public abstract boolean isAllowedInState(SessionState sessionState);

    public boolean isInterruptible() {
        return !(this instanceof UninterruptibleRequest);
    }

    public boolean waitsForSignal() {
        return this instanceof BlockingRequest;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof ArRequest2)) return false;
        RequestType requestType = ((ArRequest2) object).type;
        RequestType requestType2 = this.type;
        if (requestType != requestType2) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.type.code;
    }

    public void onInterrupted() {
    }

    public void onTimeout() {
    }

    @Override
    public final void run() {
        // A request rejected in beforeExecute still passes through run, and this check keeps it
        // from reaching execute.
        if (this.cancelled) {
            return;
        }
        RequestType requestType = this.type;
        Log.d("ArRequest", requestType.name() + " - Start");
        this.execute();
        Log.d("ArRequest", requestType.name() + " - End");
    }
}
