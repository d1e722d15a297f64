/*
 * Turns the maker's connection events into engine state. On connect it stores a wrapper around the
 * connected maker under the holder's settings lock and ends the connect trace. It then completes
 * the CONNECT_MAKER request and, unless the engine has shut down, attaches AF info and preview
 * callbacks and queues an orientation update. On disconnect it clears the callback manager's
 * preview flag, and connect failures are reported to the engine as an error.
 */
package app.ar.request;

import android.os.Handler;
import android.util.Log;

import app.ar.drawing.SessionState;
import app.ar.engine.AeAfManager;
import app.ar.engine.AfInfoListener;
import app.ar.engine.CallbackManager;
import app.ar.engine.CommonEngine;
import app.ar.engine.MakerHolder;
import app.ar.engine.PreviewRequestListener;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.sec.android.app.TraceWrapper;

public final class MakerStateHandler implements MakerStateCallback
{
    public final MakerHolder holder;
    
    public MakerStateHandler(final MakerHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public void onCamDeviceConnectFailed(final MakerInterface makerInterface, final CamDevice camDevice) {
        // The failure reaches the engine as error code -20. This callback does not complete the
        // CONNECT_MAKER request.
        Log.e("MakerHolder", "onCamDeviceConnectFailed : " + makerInterface.getClass().getSimpleName());
        ((CommonEngine)this.holder.engine).reportCameraError(-20);
    }
    
    @Override
    public void onCamDeviceConnected(final MakerInterface makerInterface, final CamDevice camDevice) {
        Log.d("MakerHolder", "onCamDeviceConnected : " + makerInterface.getClass().getSimpleName());
        // The wrapper is kind 0 with the maker as payload, the form
        // TaskWrapper.setPublicRequestValue casts to MakerInterface. The swap happens under
        // makerSettingsLock.
        synchronized (this.holder.makerSettingsLock) {
            this.holder.makerSettings = new TaskWrapper(0, makerInterface);
        }
        final CommonEngine commonEngine = (CommonEngine)this.holder.engine;
        TraceWrapper.asyncTraceEnd("ConnectMakerRequest", 0);
        Log.i("ARDoodle", "Maker - ConnectMakerRequest : End[" + System.currentTimeMillis() + "]");
        // Completing before the shutdown check lets the request queue move on even when the rest
        // of the setup is skipped.
        commonEngine.cameraRequests.complete(RequestType.CONNECT_MAKER);
        if (commonEngine.engineState == SessionState.SHUTDOWN) {
            Log.w("ARCommonEngine", "onConnected : SHUTDOWN state. return.");
        }
        else {
            final CallbackManager callbackManager = commonEngine.callbackManager;
            // The AF and preview callbacks go on the maker from the callback manager's holder, not
            // on the makerInterface argument.
            final MakerHolder holder = (MakerHolder)callbackManager.makerHolder;
            final AfInfoListener afInfoCallback = ((AeAfManager)callbackManager.aeAfManager).afInfoCallback;
            ((MakerInterface)holder.maker).setAfInfoCallback(afInfoCallback, (Handler)holder.callbackHandler);
            final CommonEngine target = (CommonEngine)callbackManager.engine;
            // The frame listener is attached only when the AR processor reports ARCore not ready.
            if (!target.arProcessor.isArcoreReady()) {
                Log.d("CallbackManager", "enablePreviewCallback : true");
                // This branch sets previewCallbackEnabled. Disconnect resets the flag to false, so a
                // connect following a disconnect enables the preview callback.
                Log.d("CallbackManager", "Preview callback enabled");
                holder.setMainPreviewCallback(target.previewFrameListener);
                callbackManager.previewCallbackEnabled = true;
            }
            final PreviewRequestListener listenerRegistry = target.previewRequestListener;
            ((MakerInterface)holder.maker).setPreviewStateCallback(listenerRegistry, (Handler)holder.callbackHandler);
            // Orientation is queued last, after the callbacks are in place, using the engine's
            // current orientation.
            commonEngine.cameraRequests.enqueue(RequestType.SET_ORIENTATION, commonEngine.orientation);
        }
    }
    
    @Override
    public void onCamDeviceDisconnected(final MakerInterface makerInterface, final CamDevice camDevice) {
        Log.d("MakerHolder", "onCamDeviceDisconnected : " + makerInterface.getClass().getSimpleName());
        final CallbackManager callbackManager = ((CommonEngine)this.holder.engine).callbackManager;
        Log.v("CallbackManager", "resetFlags");
        // Only the flag is reset. The callbacks set on connect are not removed here.
        callbackManager.previewCallbackEnabled = false;
    }
    
    @Override
    public void onCamDeviceReady(final MakerInterface makerInterface, final CamDevice camDevice) {
        // Readiness is only logged; nothing in this handler acts on it.
        Log.d("MakerHolder", "onCamDeviceReady : " + makerInterface.getClass().getSimpleName());
    }
}
