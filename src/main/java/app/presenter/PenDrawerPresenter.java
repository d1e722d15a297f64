/*
 * Drives the pen drawer view from camera settings and pen-session streams. onStart() registers
 * this presenter for four setting keys, and onCameraSettingChanged() toggles the drawer, the pen
 * menu and the arrow state. Showing the drawer subscribes four session streams and hiding it drops
 * them, while each completed preview start takes one more subscription to the session's property
 * updates. The two CompositeDisposable fields keep these groups apart so each can be cleared on
 * its own trigger, and onStop() clears both after unregistering. Back presses and recording-panel
 * events close the pen popup by writing 0 to its setting.
 */
package app.presenter;

import android.util.Log;
import android.view.View;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EngineListener;
import app.ar.drawing.EventSink;
import app.ar.drawing.SettingKey;
import app.ar.engine.CommonEngine;
import app.settings.ui.CameraSettings;
import contract.PenDrawerComponent;
import contract.PenDrawerContract;

import com.samsung.android.ardrawing.main.ui.view.PenDrawerView;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.callbacks.ErrorConsumer;
import viewmodel.ImageViewModel;
import app.camera.CameraManager2;

public final class PenDrawerPresenter extends BaseDrawingPresenter
        implements PenDrawerComponent, EngineListener, EventSink  {
    public final CameraManager2 penSession;

    /**
     * Not reassigned in this class after construction, so case 5 of onCameraSettingChanged()
     * compares against the pen type current when the presenter was built.
     */
    public ImageViewModel penMode;

    /**
     * Holds the subscription made when preview starts. It is cleared before each resubscribe and
     * on onStop().
     */
    public final CompositeDisposable previewDisposables = new CompositeDisposable();
    /**
     * Holds the pen session subscriptions. It is cleared when the drawer is hidden, before each
     * resubscribe, and on onStop().
     */
    public final CompositeDisposable penModeDisposables = new CompositeDisposable();

    /**
     * Takes the selected pen type from the pen model; the model always holds one, so this does not
     * wait.
     */
    public PenDrawerPresenter(
            DrawingHost host,
            BaseListener config,
            PenDrawerContract contract,
            CameraManager2 penSession
    ) {
        super(host, config, contract);
        this.penSession = penSession;
        // The pattern flag in onCameraSettingChanged and the colour clicks read it.
        this.penMode = penSession.penTypeSubject().blockingFirst();
    }

    @Override
    public void onStartPreviewCompleted() {
        Log.i("PenDrawerPresenter", "onStartPreviewCompleted");
        // Clearing first disposes the subscription from an earlier preview start, so repeated
        // preview starts leave a single consumer on propertyUpdates.
        previewDisposables.clear();
        // PenDrawerEventConsumer gets selector 4 here and 0 to 3 for the pen mode streams, and
        // each stream has its own ErrorConsumer code: 12 here, 8 to 11 below.
        Disposable penModeSubscription = ((CameraManager2) penSession).propertyUpdates.subscribe(
                new PenDrawerEventConsumer(this, 4), new ErrorConsumer(12));
        // Replaced on the next preview start, and released together with the pen mode group in onStop().
        previewDisposables.add(penModeSubscription);
    }

    @Override
    public boolean onBackPressed() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        // Back is consumed only when pen mode and pen popup mode are both 1. The popup is then
        // closed and true reports the press as handled; any other combination returns false.
        if (cameraSettings.penMode == 1
                && cameraSettings.penPopupMode == 1) {
            cameraSettings.setPenPopupMode(0);
            return true;
        }
        return false;
    }

    @Override
    public void onCameraSettingChanged(SettingKey key, int newValue) {
        Log.d("PenDrawerPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + newValue);
        // Dispatches on the enum ordinal rather than the constant, so reordering SettingKey
        // changes which branch runs; ordinals not listed are ignored.
        switch (key.ordinal()) {
            case 3: {
                // A value of 0 hides the drawer and disposes the pen session subscriptions. Any
                // other value shows it and resubscribes, which clears first, so repeated non-zero
                // values do not stack subscriptions.
                if (newValue == 0) {
                    ((PenDrawerView) view).setVisibility(View.GONE);
                    penModeDisposables.clear();
                } else {
                    ((PenDrawerView) view).setVisibility(View.VISIBLE);
                    subscribeOnPenModeEnabled();
                }
                break;
            }
            case 4: {
                boolean penSelected = newValue == 1;
                PenDrawerView drawerView = (PenDrawerView) view;
                drawerView.isPenSelected = penSelected;
                drawerView.binding.penMenu.setVisibility(penSelected ? View.VISIBLE : View.GONE);
                drawerView.updateVisibility();
                break;
            }
            case 5: {
                // The drawer is shown only for the Pattern pen type, and the arrow animates only
                // for value 1. For example, Pattern with value 0 gives isShown true and animated
                // false.
                boolean patternMode = penMode == ImageViewModel.Pattern;
                boolean arrowEnabled = newValue == 1;
                PenDrawerView drawerView = (PenDrawerView) view;
                drawerView.isShown = patternMode;
                drawerView.animated = arrowEnabled;
                drawerView.updateVisibility();
                break;
            }
            // Any change to this key closes the pen popup, whatever the new value.
            case 13:
                ((CameraSettings) settings).setPenPopupMode(0);
                break;
        }
    }

    @Override
    public void onMessageEvent(EventType eventType) {
        switch (eventType) {

            // Hide pen drawer popup
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_HIDE_RECORDING_PANEL:
                ((CameraSettings) settings).setPenPopupMode(0);
                break;

            default:
                break;
        }
    }

     @Override
    public void onStop() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.setPenPopupMode(0);
         ((CommonEngine) engine).previewRequestListener.listeners.remove(this);

         // Removes the same four keys that onStart() adds; a key left registered would keep
         // calling this presenter after stop.
         cameraSettings.removeSettingListener(SettingKey.CAMERA_FACING, this);
         cameraSettings.removeSettingListener(SettingKey.PEN_MODE, this);
         cameraSettings.removeSettingListener(SettingKey.PEN_POPUP_MODE, this);
         cameraSettings.removeSettingListener(SettingKey.PEN_SOUND_MUTE, this);

        // Releases every stream subscription taken since onStart().
        previewDisposables.clear();
        // clear() rather than dispose() keeps both composites reusable, so the next start can add
        // to them again.
        penModeDisposables.clear();
    }

    @Override
    public void onStart() {
         ((CommonEngine) engine).addEngineListener(this);


         CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.addSettingListener(SettingKey.CAMERA_FACING, this);
        cameraSettings.addSettingListener(SettingKey.PEN_MODE, this);
        cameraSettings.addSettingListener(SettingKey.PEN_POPUP_MODE, this);
        cameraSettings.addSettingListener(SettingKey.PEN_SOUND_MUTE, this);
    }

    private void subscribeOnPenModeEnabled() {
        Log.v("PenDrawerPresenter", "subscribeOnPenModeEnabled");
        // Clearing here means a second show without a hide in between replaces the four
        // subscriptions instead of duplicating them.
        penModeDisposables.clear();

        CameraManager2 session = (CameraManager2) penSession;
        penModeDisposables.add(
                session.childAdded.subscribe(new PenDrawerEventConsumer(this, 0), new ErrorConsumer(8)));
        penModeDisposables.add(
                session.lineAdded.subscribe(new PenDrawerEventConsumer(this, 1), new ErrorConsumer(9)));
        penModeDisposables.add(
                session.childRemoved.subscribe(new PenDrawerEventConsumer(this, 2), new ErrorConsumer(10)));
        penModeDisposables.add(
                session.lineRemoved.subscribe(new PenDrawerEventConsumer(this, 3), new ErrorConsumer(11)));
    }
}
