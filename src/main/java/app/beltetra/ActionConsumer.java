/*
 * Runs one fixed action on each value passed to accept, chosen by the kind set in the constructor,
 * so that one class can serve as many separate Consumer callbacks, for example in forEach. Most
 * kinds cast the value and make a single call on it: presenter key and lifecycle events, buffer
 * release, animator cancel, disabling items, or static state checks. Kind 0 passes each capture
 * item to an ArgConsumer of kind 2 bound to the same manager. Kind 1 works on the pending settings
 * changes while holding the settings lock.
 */
package app.beltetra;

import android.animation.ValueAnimator;
import android.util.Log;

import app.ar.drawing.ArEngine;
import app.ar.drawing.CameraState;
import app.presenter.BaseDrawingPresenter;
import app.presenter.QuickSettingsPresenter;
import app.settings.ui.CameraSettings;
import app.ui.QuickSettingsView;
import app.camera.sensors.CaptureViewManagerImpl;
import app.capture.CaptureItemViewHolder;
import app.capture.ItemInfo;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.camera.core2.node.humanSegmentation.samsung.SecHumanSegmentationNodeBase;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessState;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessStateManager;
import com.samsung.android.camera.core2.processor.postSaving.PostSavingStateManager;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingState;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * One Consumer that dispatches on kind. Each kind fixes the argument type it casts to, so a
 * mismatched argument throws ClassCastException. Kinds 15 to 18, kind 27 and any higher value fall
 * to the default PostSavingStateManager branch.
 */
public final class ActionConsumer implements Consumer {
    /**
     * Selects the branch in accept and never changes after construction, so an instance performs
     * the same action on every call.
     */
    public final int kind;

    public ActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (kind) {
            case 0:
                CaptureViewManagerImpl captureViewManagerImpl = (CaptureViewManagerImpl) obj;
                captureViewManagerImpl.getClass();
                Log.d("CaptureViewManagerImpl", "updateRecentMediaContents");
                // The loop runs over a copy because the kind 2 ArgConsumer can remove entries from
                // captureViewManagerImpl.items. Iterating the live list while it shrinks could
                // throw ConcurrentModificationException.
                new ArrayList(captureViewManagerImpl.items).forEach(new ArgConsumer(2, captureViewManagerImpl));
                return;
            case 1:
                // The argument is typed as CameraState but must actually be a CameraSettings
                // instance.
                CameraSettings cameraSettings = (CameraSettings) ((CameraState) obj);
                // Holding cameraSettings.lock makes the emptiness check, the notification and the
                // clear a single step for any other code that synchronizes on the same lock.
                synchronized (cameraSettings.lock) {
                    // Once the host activity is destroyed, the pending changes are neither
                    // delivered nor cleared.
                    if (((BelteTraActivity) cameraSettings.host).isDestroyed()) {
                        Log.v("CameraSettings", "handleNotifications : ignore. Activity was destroyed");
                    } else if (!cameraSettings.pendingChanges.isEmpty()) {
                        cameraSettings.notifyPendingChanges();
                        // Clearing only after notifying means each batch is delivered once and is
                        // not delivered again on the next call.
                        cameraSettings.pendingChanges.clear();
                    }
                    return;
                }
            case 2:
                BaseDrawingPresenter quickSettingsPresenter = (QuickSettingsPresenter) obj;
                quickSettingsPresenter.getClass();
                Log.v("QuickSettingsPresenter", "onRequestCanceled: ");
                // The presenter's settings field must hold a CameraSettings instance, or this cast
                // throws.
                CameraSettings coverSettings = (CameraSettings) quickSettingsPresenter.settings;
                // Only a subScreenPresentation value of 1 deselects the button and sets the cover
                // screen to 0. Any other value leaves both unchanged.
                if (coverSettings.subScreenPresentation == 1) {
                    ((QuickSettingsView) quickSettingsPresenter.view).setCoverScreenButtonSelected(false);
                    coverSettings.setCoverScreen(0);
                }
                return;
            case 3:
                ((ArEngine) obj).onPreviewLayoutChanged();
                return;
            case 4:
                ((BaseDrawingPresenter) obj).onSwitchCameraKey();
                return;
            case 5:
                ((BaseDrawingPresenter) obj).onRecordKey();
                return;
            case 6:
                ((BaseDrawingPresenter) obj).onDestroy();
                return;
            case 7:
                ((BaseDrawingPresenter) obj).onStop();
                return;
            case 8:
                ((BaseDrawingPresenter) obj).onPause();
                return;
            case 9:
                ((BaseDrawingPresenter) obj).onStart();
                return;
            case 10:
                ((BaseDrawingPresenter) obj).onResume();
                return;
            case 11:
                ((ItemInfo) obj).setEnabled(false);
                return;
            case 12:
                ((CaptureItemViewHolder) obj).viewState.setEnabled(false);
                return;
            // Kinds 12 and 13 do the same thing.
            case 13:
                ((CaptureItemViewHolder) obj).viewState.setEnabled(false);
                return;
            case 14:
                ((ValueAnimator) obj).cancel();
                return;
            case 19:
                ((DirectBuffer) obj).release();
                return;
            case 20:
                ((DirectBuffer) obj).release();
                return;
            case 21:
                ((DirectBuffer) obj).release();
                return;
            case 22:
                SecHumanSegmentationNodeBase.checkDeviceOrientationResult((Integer) obj);
                return;
            case 23:
                ((ImageBuffer) obj).release();
                return;
            case 24:
                ((DirectBuffer) obj).release();
                return;
            case 25:
                // Passes the state name to a static method of the manager. No instance is
                // involved.
                PostProcessStateManager.throwMissingState((PostProcessState.PostProcessStateName) obj);
                return;
            case 26:
                ((PostSavingState) obj).recovery();
                return;
            default:
                ((PostSavingStateManager) obj).clear();
                return;
        }
    }
}
