/*
 * Relays three record-request events (error, removed and applied) from whatever thread raises them
 * to a target callback on the handler's thread. Each public override posts a lambda to the
 * inherited handler and returns at once. Later, on the handler's thread, the lambda calls a
 * private notify method that invokes the same method on the inherited target with the request id
 * and device exactly as passed.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RecordStateCallback;

public class RecordStateCallbackForwarder extends CallbackForwarder<RecordStateCallback> implements
    RecordStateCallback {
    /**
     * Protected and with no factory; the base class gets the target and the handler here.
     */
    protected RecordStateCallbackForwarder(RecordStateCallback target, Handler handler) {
        super(target, handler);
    }

    @Override
    public void onRecordRequestError(int requestId, CamDevice camDevice) {
        // Handler.post only enqueues the lambda, so the error reaches the target later on the
        // handler's looper, after anything posted earlier to the same handler.
        mHandler.post(() -> notifyRecordRequestError(requestId, camDevice));
    }

    @Override
    public void onRecordRequestRemoved(int requestId, CamDevice camDevice) {
        mHandler.post(() -> notifyRecordRequestRemoved(requestId, camDevice));
    }

    @Override
    public void onRecordRequestApplied(int requestId, CamDevice camDevice) {
        mHandler.post(() -> notifyRecordRequestApplied(requestId, camDevice));
    }

    private void notifyRecordRequestError(int requestId, CamDevice camDevice) {
        mTarget.onRecordRequestError(requestId, camDevice);
    }

    private void notifyRecordRequestRemoved(int requestId, CamDevice camDevice) {
        mTarget.onRecordRequestRemoved(requestId, camDevice);
    }

    private void notifyRecordRequestApplied(int requestId, CamDevice camDevice) {
        mTarget.onRecordRequestApplied(requestId, camDevice);
    }
}
