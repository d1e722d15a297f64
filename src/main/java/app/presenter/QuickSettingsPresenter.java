/*
 * Drives the quick settings bar. It hides or shows the bar from GIF, text, pen popup and recording
 * state, updates the ratio and cover screen buttons, and turns sub-ratio clicks into preview ratio
 * settings. onStart() registers five setting keys, a device-state listener, an AR touch callback
 * and a local broadcast receiver, then seeds the discard button and the badge; onStop() undoes
 * these registrations. Mode and orientation changes recompute visibility only while the pen popup
 * is open. A ratio click writes the ratio setting for the current facing and ends with
 * engine.reconnectMaker().
 */
package app.presenter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import app.ar.drawing.BaseListener;
import app.ar.drawing.CaptureStrings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.ModeChangeListener;
import app.ar.drawing.SettingKey;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.beltetra.ui.MultiBroadcastReceiver;
import app.beltetra.ui.WeakTargetHandler;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;
import app.ui.contract.QuickSettingsComponent;
import app.ui.QuickSettingsView;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.QuickSettings;

import app.camera.sensors.DeviceStateManager;
import app.util.ViewAlphaUtils;
import camera.feature.FeatureFlags;
import app.camera.util.SystemUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public final class QuickSettingsPresenter extends BaseDrawingPresenter
        implements QuickSettingsComponent, EventSink,
        ModeChangeListener  {
    public final MultiBroadcastReceiver updateCheckReceiver;

    /**
     * Starts at 0 and is updated by onModeChanged(). updateVisibility() reads it.
     */
    public int cameraMode;

    /**
     * Handler built with this presenter and selector 0; showing the recording panel removes its
     * pending messages with what 1.
     */
    public final WeakTargetHandler uiHandler;

    public QuickSettingsPresenter(DrawingHost host, BaseListener config,
                                  QuickSettingsView contract) {
        super(host, config, contract);
        this.updateCheckReceiver = new MultiBroadcastReceiver(4, this);
         this.cameraMode = 0;
         this.uiHandler = new WeakTargetHandler(this, 0);
    }

    public void updateVisibility() {
        Context context = super.context;
        // Child buttons count as visible only when isDexEnabled is true, cameraMode is 2, and the
        // device is either not foldable or in landscape. For example, a foldable in portrait gives
        // false.
        boolean areChildButtonsVisible = SystemUtil.isDexEnabled(context)
                && cameraMode == 2
                && (!FeatureFlags.foldable
                || SystemUtil.isLandscape(context));

        CameraSettings cameraSettings = (CameraSettings) settings;
        boolean isPenPopupDisplayed = cameraSettings.penPopupMode == 1;

        // The bar is hidden when GIF or text mode is non-zero, while recording, or when the pen
        // popup is open while child buttons are visible; the popup alone does not hide it.
        if (cameraSettings.gifMode != 0 || cameraSettings.textMode != 0 ||
                (areChildButtonsVisible && isPenPopupDisplayed) ||
                ((BelteTraActivity) activity).isRecording()) {
            ((QuickSettings) view).setVisibility(View.INVISIBLE);
        } else {
            ((QuickSettings) view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the sub-ratio bar is visible. In that case
        // updateBarVisibility(true) is called and true is returned; otherwise the press is not
        // handled here.
        if (((QuickSettings) view).subRatioSettingBar.getVisibility() == View.VISIBLE) {
            ((QuickSettings) view).updateBarVisibility(true);
            return true;
        }
         return false;
    }

    @Override
    public void onUndoRedoStateChanged(boolean undoEnabled, boolean redoEnabled) {
        Log.d("QuickSettingsPresenter", "onUndoRedoStateUpdated undo : " + undoEnabled + " redo : " + redoEnabled);
        ((QuickSettingsView) view).setDiscardButtonEnabled(undoEnabled || redoEnabled);
    }

    @Override
    public void onCameraSettingChanged(SettingKey key, int newValue) {
        Log.d("QuickSettingsPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + newValue);
        // Switches on the enum ordinal. Ordinals 3, 4, 6 and 7 recompute visibility from the
        // current settings and ignore newValue.
        switch (key.ordinal()) {
            case 3:
            case 4:
            case 6:
            case 7: {
                updateVisibility();
                break;
            }
            case 13: {
                CameraSettings cameraSettings = (CameraSettings) settings;
                // On fold or flip devices the bar is shown unless recording, and the ratio image
                // is refreshed. On sub-screen builds, newValue 1 shows the cover screen button,
                // selected only if subScreenPresentation is 1; other values hide it.
                if (FeatureFlags.isFoldOrFlipDevice) {
                    QuickSettingsView settingsView = (QuickSettingsView) view;
                    boolean showBar = !((BelteTraActivity) activity).isRecording();
                    ((QuickSettings) settingsView).updateBarVisibility(showBar);
                    settingsView.setRatioImage(cameraSettings.getPreviewRatio());
                }

                if (FeatureFlags.subScreenPresentation) {
                    if (newValue == 1) {
                        QuickSettingsView settingsView = (QuickSettingsView) view;
                        settingsView.setCoverScreenButtonVisible(true);
                        settingsView.setCoverScreenButtonSelected(cameraSettings.subScreenPresentation == 1);
                    } else {
                        ((QuickSettingsView) view).setCoverScreenButtonVisible(false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onMessageEvent(EventType eventType) {
        switch (eventType) {
            // Hide ..
            case EVENT_SHOW_RECORDING_PANEL: {
                QuickSettings quickSettings = (QuickSettings) view;
                quickSettings.updateBarVisibility(false);
                quickSettings.container.setVisibility(View.INVISIBLE);
                // Drops pending what-1 messages so none run while the recording panel is shown.
                uiHandler.removeMessages(1);
                break;
            }

            // show ..
            case EVENT_HIDE_RECORDING_PANEL:
                if (FeatureFlags.isFoldOrFlipDevice) {
                    ((QuickSettingsView) view).setRatioImage(((CameraSettings) settings).getPreviewRatio());
                }

                ((QuickSettings) view).container.setVisibility(View.VISIBLE);
                 // The container is made visible first, but updateVisibility() may still hide the
                 // whole bar, for example when GIF mode is on.
                 updateVisibility();
                break;

            case EVENT_PICKING_DRAWER_SCREEN:
                ((QuickSettings) view).setVisibility(View.INVISIBLE);
                break;

            case EVENT_PICKING_DONE_EVENT:
                ((QuickSettings) view).setVisibility(View.VISIBLE);
                break;
        }
    }

     @Override
    public void onModeChanged(int newCameraMode) {
        // cameraMode is stored even while the popup is closed, so updateVisibility() sees the
        // current value whenever it next runs.
        super.onModeChanged(newCameraMode);
         cameraMode = newCameraMode;

         if (((CameraSettings) settings).penPopupMode == 1) {
            updateVisibility();
        }
    }

    @Override
    public void onOrientationChanged(int newSubOrientation) {
        super.onOrientationChanged(newSubOrientation);

        // Orientation affects visibility only through the landscape check, and that check decides
        // the outcome only while the pen popup is open.
        if (((CameraSettings) settings).penPopupMode == 1) {
            updateVisibility();
        }
    }

    @Override
    public void onStop() {
        ((QuickSettings) view).container.setVisibility(View.VISIBLE);

        // The container was reset to VISIBLE above so a stop during recording does not leave it
        // hidden; the five keys added in onStart() are removed next.
        CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.removeSettingListener(SettingKey.CAMERA_FACING, this);
        cameraSettings.removeSettingListener(SettingKey.PEN_MODE, this);
        cameraSettings.removeSettingListener(SettingKey.PEN_POPUP_MODE, this);
        cameraSettings.removeSettingListener(SettingKey.TEXT_MODE, this);
        cameraSettings.removeSettingListener(SettingKey.GIF_MODE, this);
        DeviceStateManager deviceStateManager = ((BelteTraActivity) activity).deviceStateManager;
        Log.v("DeviceStateManagerImpl", "unregisterDeviceRequestListener : " + this);
        deviceStateManager.tentListeners.remove(this);
        ((CommonEngine) engine).arProcessor.touchCallbacks.remove(this);

        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateCheckReceiver);
    }

    @Override
    public void onStart() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.addSettingListener(SettingKey.CAMERA_FACING, this);
        cameraSettings.addSettingListener(SettingKey.PEN_MODE, this);
        cameraSettings.addSettingListener(SettingKey.PEN_POPUP_MODE, this);
        cameraSettings.addSettingListener(SettingKey.TEXT_MODE, this);
        cameraSettings.addSettingListener(SettingKey.GIF_MODE, this);

        DeviceStateManager deviceStateManager = ((BelteTraActivity) activity).deviceStateManager;
        Log.v("DeviceStateManagerImpl", "registerDeviceRequestListener : " + this);
        CopyOnWriteArrayList requestListeners = deviceStateManager.tentListeners;
        // The check avoids adding this listener twice across repeated onStart() calls.
        if (!requestListeners.contains(this)) {
            requestListeners.add(this);
        }
        ArProcessorImpl arProcessor = ((CommonEngine) engine).arProcessor;
        arProcessor.touchCallbacks.add(this);
        // Seeds the discard button from the processor's current recordingActive and arcoreActive
        // fields, passed as the undo and redo flags.
        onUndoRedoStateChanged(arProcessor.recordingActive, arProcessor.arcoreActive);

        IntentFilter updateCheckFilter = new IntentFilter();
        updateCheckFilter.addAction("camera.action.UPDATE_CHECK_COMPLETED");
        // The receiver listens only for the update-check action. The badge is set at once from the
        // stored preference, which defaults to false when absent.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateCheckReceiver, updateCheckFilter);
        ((QuickSettingsView) view).setNewBadgeVisibility(CommonUtils.getPrefBoolean(context, "pref_update_badge_enabled", false));
    }

    /**
     * Applies a new ratio only when recordingManager.state is 1, displayMode is 1 and the ratio
     * differs from the current one; in every other case it returns early.
     */
    public void handleSubRatioButtonClicked(int ratio) {
        CommonEngine engine = (CommonEngine) super.engine;

        if (engine.recordingManager.state != 1) {
            Log.d("QuickSettingsPresenter", "handleSubRatioButtonClicked : recording, Return");
            return;
        }

        CameraSettings cameraSettings = (CameraSettings) settings;
         int displayMode = cameraSettings.displayMode;
        if (displayMode != 1) {
            Log.d("QuickSettingsPresenter", "handleSubRatioButtonClicked : ".concat(CaptureStrings.changeReasonToString(displayMode)));
            return;
        }

        if (ratio == cameraSettings.getPreviewRatio()) {
            return;
        }

        ((QuickSettingsView) view).setRatioImage(ratio);


        // cameraFacing 0 writes the front ratio and any other value the back ratio; each is
        // written only if it differs from the stored value.
        if (cameraSettings.cameraFacing == 0) {
            if (cameraSettings.getFrontPreviewRatio() != ratio) {
                Log.v("CameraSettings", "setFrontPreviewRatio " + ratio);
                cameraSettings.setSetting(SettingKey.FRONT_PREVIEW_RATIO, ratio);
            }
        } else if (cameraSettings.getBackPreviewRatio() != ratio) {
            Log.v("CameraSettings", "setBackPreviewRatio " + ratio);
            cameraSettings.setSetting(SettingKey.BACK_PREVIEW_RATIO, ratio);
        }

        // After the setting write, the event is logged, a preview snapshot is taken with argument
        // 3, and the engine reconnect runs last.
        ViewAlphaUtils.logEventWithValue("0035", String.valueOf(ratio));
        ((BelteTraActivity) activity).takePreviewSnapshot(3);

        engine.reconnectMaker();
    }
}
