/*
 * Shows or hides the preview action bar in response to two setting keys, picking-screen events and
 * mode changes. onStart() and onStop() add and remove this presenter as a listener for TEXT_MODE
 * and GIF_MODE. A change on ordinal 6 or 7 re-reads the settings, and the bar is visible only when
 * the GIF, text and picking modes are all 0.
 */
package app.presenter;

import android.util.Log;
import android.view.View;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.SettingKey;
import app.settings.ui.CameraSettings;
import app.ui.contract.PreviewActionBarComponent;
import contract.PreviewActionBarView;

import com.samsung.android.ardrawing.main.ui.view.PreviewActionBar;

public final class PreviewActionBarPresenter extends BaseDrawingPresenter
        implements PreviewActionBarComponent, EventSink {
    public PreviewActionBarPresenter(DrawingHost host, BaseListener config,
                                     PreviewActionBarView contract
    ) {
        super(host, config, contract);
    }

    @Override
    public void onCameraSettingChanged(SettingKey key, int newValue) {
        Log.d("PreviewActionBarPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + newValue);
        int ordinal = key.ordinal();
        // Any other ordinal is only logged.
        if (ordinal == 6 || ordinal == 7) {
            updateVisibility();
        }
    }

    @Override
    public void onMessageEvent(EventType eventType) {
        // Picking events set visibility directly without consulting the settings, so a later
        // updateVisibility() call can override them; other event types are ignored.
        switch (eventType) {
            case EVENT_PICKING_DRAWER_SCREEN:
                ((PreviewActionBar) view).setVisibility(View.INVISIBLE);
                break;
            case EVENT_PICKING_DONE_EVENT:
                ((PreviewActionBar) view).setVisibility(View.VISIBLE);
                break;
        }
    }

    /** The bar's capture button shows the flex state (0 off, otherwise on) and toggles from it. */
    @Override
    public void onModeChanged(int mode) {
        ((PreviewActionBar) view).setLayoutMode(mode);
    }

    private void updateVisibility() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        // INVISIBLE rather than GONE keeps the bar's space in the layout. Any single non-zero mode
        // hides it, for example gifMode 1 with the other two at 0.
        if (cameraSettings.gifMode == 0
                && cameraSettings.textMode == 0
                && cameraSettings.pickingMode == 0) {
            ((PreviewActionBar) view).setVisibility(View.VISIBLE);
        } else {
            ((PreviewActionBar) view).setVisibility(View.INVISIBLE);
        }
    }

     @Override
    public void onStop() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.removeSettingListener(SettingKey.TEXT_MODE, this);
        cameraSettings.removeSettingListener(SettingKey.GIF_MODE, this);
    }

    @Override
    public void onStart() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        cameraSettings.addSettingListener(SettingKey.TEXT_MODE, this);
        cameraSettings.addSettingListener(SettingKey.GIF_MODE, this);
    }
}
