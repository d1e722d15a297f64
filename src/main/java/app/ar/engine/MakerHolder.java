package app.ar.engine;

import android.os.Handler;
import android.util.Log;

import app.ar.request.ConnectionInfo;
import app.ar.request.MakerStateHandler;
import app.ar.request.TaskWrapper;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.exception.CamAccessException;

/**
 * The app's maker holder: the engine's current maker, its
 * public settings, the connection info for the next connect, and the callback thread and handler
 * every maker call runs on.
 */
public final class MakerHolder {
    /**
     * Guards makerSettings.
     */
    public final Object makerSettingsLock = new Object();
    public final CommonEngine engine;
    public MakerInterface maker;
    public TaskWrapper makerSettings;
    public ConnectionInfo connectionInfo;
    public Thread callbackThread;
    public Handler callbackHandler;
    public final MakerStateCallback stateCallback;

    public MakerHolder(CommonEngine engine) {
        this.engine = engine;
        this.stateCallback = new MakerStateHandler(this);
    }

    /**
     * Sets or, with null, clears the maker's main preview callback on the callback handler.
     */
    public final void setMainPreviewCallback(PreviewCallback callback) {
        try {
            maker.setMainPreviewCallback(callback, callbackHandler);
        } catch (CamAccessException e) {
            Log.e("MakerHolder", "setMainPreviewCallback : " + e.getMessage());
        }
    }
}
