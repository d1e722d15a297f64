package app.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.contract.ViewContract;
import app.settings.ui.CameraSettings;

import com.samsung.android.beltetra.main.BelteTraActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the drawing screen's presenters. It keeps the host activity, the engine, the view and
 * the camera settings, hands itself to the view, and turns what the main fragment forwards into
 * the hooks the presenters override. Message events reach onMessageEvent while resumed.
 */
public abstract class BaseDrawingPresenter implements BasePresenter {
    public final DrawingHost host;
    /**
     * The same host as {@link #host}.
     */
    public final DrawingHost activity;
    public final BaseListener engine;
    public final ViewContract view;
    public final CameraSettings settings;
    public final Context context;

    @SuppressWarnings("unchecked")
    public BaseDrawingPresenter(DrawingHost host, BaseListener engine, ViewContract view) {
        this.host = host;
        this.activity = host;
        this.engine = engine;
        this.view = view;
        BelteTraActivity belteTraActivity = (BelteTraActivity) host;
        this.settings = belteTraActivity.cameraSettings;
        this.context = belteTraActivity;
        view.setPresenter(this);
    }

    /**
     * Registers the presenter's listeners.
     */
    @Override
    public void onStart() {
    }

    /**
     * Removes what onStart registered.
     */
    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void updateOrientation(int rotation) {
        onDisplayChanged(rotation);
    }

    @Override
    public void updateCurrentScreen(int flexState) {
        onModeChanged(flexState);
    }

    @Override
    public void onPreviewAreaChanged(Rect previewRect) {
    }

    @Override
    public void onTransit(Rect previewRect) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onOrientationChanged(newConfig.orientation);
    }

    /**
     * The configuration orientation, ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public void onOrientationChanged(int orientation) {
    }

    /**
     * The display rotation, 0 to 3.
     */
    public void onDisplayChanged(int rotation) {
    }

    /**
     * The flex state of the screen.
     */
    public void onModeChanged(int mode) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventType eventType) {
    }

    /**
     * Returns true when the presenter consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * A shutter or record key was released.
     */
    public void onRecordKey() {
    }

    /**
     * The key that switches the camera was released.
     */
    public void onSwitchCameraKey() {
    }
}
