/*
 * Waits for the camera to apply the start-preview request and then completes it. When an applied
 * sequence id reaches startPreviewSequenceId, onPreviewRequestApplied marks START_PREVIEW complete
 * on the CommonEngine's request queue, posts a PreviewStartTask of type 0 to the UI thread, and
 * clears the stored id. Errors and removals are only logged.
 */
package app.ar.engine;

import android.util.Log;


import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.sec.android.app.TraceWrapper;

import app.ar.request.RequestType;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PreviewRequestListener implements PreviewStateCallback {
    public final CopyOnWriteArrayList listeners;
    public final CommonEngine requestManager;
    /**
     * -1 means no start-preview request is awaited; any other value is the sequence id to wait
     * for.
     */
    public int startPreviewSequenceId = -1;

    public PreviewRequestListener(CommonEngine commonEngine) {
        this.requestManager = commonEngine;
        this.listeners = new CopyOnWriteArrayList();
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public final void onPreviewRequestApplied(int sequenceId, CamDevice camDevice) {
        Log.d("RequestEventManager", new StringBuilder("onPreviewRequestApplied : sequenceId = ").append(sequenceId).append(", mStartPreviewSequenceId = ").append(this.startPreviewSequenceId).toString());
        int startSequenceId = this.startPreviewSequenceId;
        // Any applied id at or past the stored one counts: while waiting for 12, an applied 11 is
        // ignored, and either 12 or 14 completes the request.
        if (startSequenceId != -1 && startSequenceId <= sequenceId) {
            TraceWrapper.asyncTraceEnd("StartPreviewRequest", 0);
            Log.i("ARDoodle", "Device - StartPreviewRequest : End[" + System.currentTimeMillis() + "]");
            CommonEngine commonEngine = this.requestManager;
            commonEngine.cameraRequests.complete(RequestType.START_PREVIEW);
            commonEngine.postToUiThread(new PreviewStartTask(this, 0));
            // Clearing to -1 makes later applied callbacks skip completion until a new id is
            // stored.
            this.startPreviewSequenceId = -1;
        }
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public final void onPreviewRequestError(int sequenceId, CamDevice camDevice) {
        Log.v("RequestEventManager", "onPreviewRequestError : " + sequenceId);
    }

    @Override // com.samsung.android.camera.core2.callback.PreviewStateCallback
    public final void onPreviewRequestRemoved(int sequenceId, CamDevice camDevice) {
        Log.v("RequestEventManager", "onPreviewRequestRemoved : " + sequenceId);
    }
}
