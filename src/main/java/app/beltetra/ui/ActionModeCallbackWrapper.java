/*
 * Forwards every action-mode event to the session callback and adds window work around the prepare
 * and destroy events. Both wrappers act on the WindowDelegate: prepare requests insets on its root
 * group before delegating. Destroy delegates first, then tears down the delegate's mode UI. It
 * cancels a pending popup show, fades out the mode view, notifies the camera state, clears the
 * action mode, requests insets again and refreshes the mode state.
 */
package app.beltetra.ui;

import android.view.MenuItem;
import android.view.ViewGroup;

import actionmode.ActionModeCallback;
import actionmode.ActionModeHandle;
import compat.InsetsHelper;
import compat.ViewAnimation;
import compat.ViewHelper;
import menu.MenuModel;
import session.ArSession;

import java.util.WeakHashMap;

public final class ActionModeCallbackWrapper implements ActionModeCallback {
    public final ActionModeCallback callback;
    public final WindowDelegate delegate;

    /**
     * The ArSession given here becomes the callback that every event is forwarded to.
     */
    public ActionModeCallbackWrapper(WindowDelegate windowDelegate, ArSession arSession) {
        this.delegate = windowDelegate;
        this.callback = arSession;
    }

    @Override // actionmode.ActionModeCallback
    public final boolean onActionItemClicked(ActionModeHandle mode, MenuItem item) {
        return this.callback.onActionItemClicked(mode, item);
    }

    @Override // actionmode.ActionModeCallback
    public final boolean onCreateActionMode(ActionModeHandle mode, MenuModel menu) {
        return this.callback.onCreateActionMode(mode, menu);
    }

    @Override // actionmode.ActionModeCallback
    public final boolean onPrepareActionMode(ActionModeHandle mode, MenuModel menu) {
        ViewGroup viewGroup = this.delegate.rootGroup;
        WeakHashMap weakHashMap = ViewHelper.animationMap;
        // Insets are requested on the root group before the callback prepares the menu, so the
        // layout can account for the mode bar.
        InsetsHelper.requestInsets(viewGroup);
        return this.callback.onPrepareActionMode(mode, menu);
    }

    @Override // actionmode.ActionModeCallback
    public final void onDestroyActionMode(ActionModeHandle mode) {
        // The callback's teardown runs first, so it still sees the delegate's mode fields before
        // they are reset below.
        this.callback.onDestroyActionMode(mode);
        WindowDelegate windowDelegate = this.delegate;
        if (windowDelegate.modePopup != null) {
            // Drops a queued showModePopup runnable so a popup cannot appear after the mode has
            // ended.
            windowDelegate.window.getDecorView().removeCallbacks(windowDelegate.showModePopup);
        }
        if (windowDelegate.modeView != null) {
            ViewAnimation previous = windowDelegate.modeAnimation;
            if (previous != null) {
                // Any running mode-view animation is cancelled so it cannot fight the new fade-out
                // over alpha.
                previous.cancel();
            }
            ViewAnimation fade = ViewHelper.animate(windowDelegate.modeView);
            fade.alpha(0.0f);
            windowDelegate.modeAnimation = fade;
            // The fade is stored on the delegate so a later destroy can cancel it, and a
            // CaptureEventTask of kind 2 that holds this wrapper listens for its events.
            fade.setListener(new CaptureEventTask(2, this));
        }
        CameraState cameraState = windowDelegate.modeState;
        if (cameraState != null) {
            cameraState.onModeFinished();
        }
        // The action mode is cleared before the insets request and updateModeState, so both run as
        // if no mode is active.
        windowDelegate.actionMode = null;
        ViewGroup viewGroup = windowDelegate.rootGroup;
        WeakHashMap weakHashMap = ViewHelper.animationMap;
        InsetsHelper.requestInsets(viewGroup);
        windowDelegate.updateModeState();
    }
}
