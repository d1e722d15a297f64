/*
 * Keeps the drawing toolbar's visibility and button states in step with camera settings, the
 * current mode, the AR processor's undo and redo state and event-bus messages. onStart registers
 * for six setting keys and the processor's touch callbacks, seeds the undo and redo buttons and
 * subscribes to the pen model's source. onStop undoes each of these. The subscription goes into a
 * CompositeDisposable whose clear() disposes it but leaves the container usable for the next
 * onStart. shouldShowPrivacyPolicy is a separate check that combines settings, dialog state and
 * preview or recording state.
 */
package app.presenter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

import animation.AnimationInterpolator;
import app.ar.drawing.BaseListener;
import app.ar.drawing.DialogType;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EventSink;
import app.ar.drawing.ModeChangeListener;
import app.ar.drawing.SettingKey;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.callbacks.ErrorConsumer;
import app.ui.list.ListItemHelper;
import app.camera.CameraManager2;
import app.camera.util.SystemUtil;
import contract.DrawingToolbarComponent;
import app.contract.DrawingToolbarView;
import app.contract.ViewContract;
import app.handlers.ColorSelectionCallback;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.settings.ui.CameraSettings;
import camera.feature.FeatureFlags;

public final class DrawingToolbarPresenter extends BaseDrawingPresenter implements DrawingToolbarComponent, ModeChangeListener, EventSink {
    public final CompositeDisposable disposables;
    public int currentMode;
    public final CameraManager2 penModel;

    public DrawingToolbarPresenter(DrawingHost host, BaseListener listener, DrawingToolbarView toolbarView,
                                   CameraManager2 penModel) {
        super(host, listener, toolbarView);
        this.disposables = new CompositeDisposable();
        this.currentMode = 0;
        this.penModel = penModel;
    }

    /**
     * The toolbar is visible only when text and gif modes are both 0 and the pen popup condition
     * does not apply. That condition needs isDexEnabled, mode 2, portrait not blocking it under
     * the foldable flag, and pen popup mode 1. For example, with isDexEnabled true, mode 2, the
     * flag off and pen popup mode 1, the toolbar becomes INVISIBLE.
     */
    public final void updateVisibility() {
        final Context context = this.context;
        final boolean isDexEnabled = SystemUtil.isDexEnabled(context);
        boolean popupMode = FeatureFlags.isFoldable2;
        final boolean dexActive = isDexEnabled && this.currentMode == 2 && (!popupMode || SystemUtil.isLandscape(context));
        final CameraSettings settings = (CameraSettings) this.settings;
        final boolean penActive = settings.penPopupMode == 1;
        final ViewContract toolbar = this.view;
        if (settings.textMode == 0 && settings.gifMode == 0 && (!dexActive || !penActive)) {
            ((DrawingToolbar) toolbar).setVisibility(View.VISIBLE);
            return;
        }
        ((DrawingToolbar) toolbar).setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onUndoRedoStateChanged(final boolean canUndo, final boolean canRedo) {
        DrawingToolbarView toolbarView = (DrawingToolbarView) this.view;
        toolbarView.setUndoButtonEnabled(canUndo);
        toolbarView.setRedoButtonEnabled(canRedo);
    }

    @Override
    public final void onModeChanged(int mode) {
        // The mode only affects visibility when pen popup mode is 1; otherwise penActive is false
        // and recomputing would not change the result.
        super.onModeChanged(mode);
        this.currentMode = mode;
        if (((CameraSettings) this.settings).penPopupMode == 1) {
            updateVisibility();
        }
    }

    @Override
    public final void onCameraSettingChanged(SettingKey key, int value) {
        Log.d("DrawingToolbarPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        // Settings are matched by ordinal. 3 sets the pen button, 4, 6 and 7 recompute visibility,
        // 9 sets the eraser button and 13 sets the scan button. For the buttons, value 1 means
        // selected or shown.
        int keyId = key.ordinal();

        final ViewContract toolbarView = this.view;
        switch (keyId) {
            case 3:
                ((DrawingToolbarView) toolbarView).setPenButtonSelected(value == 1);
                return;
            case 4:
            case 6:
            case 7:
                this.updateVisibility();
                return;
            case 9:
                ((DrawingToolbarView) toolbarView).setEraserButtonSelected(value == 1);
                return;
            case 13:
                // While the host is recording, scan-button changes from this setting are ignored.
                if (FeatureFlags.imgPicking) {
                    final BelteTraActivity hostActivity = (BelteTraActivity) this.host;
                    if (hostActivity.isRecording()) {
                        return;
                    }
                    ((DrawingToolbarView) toolbarView).setScanButtonVisibility(value == 1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onMessageEvent(EventType eventType) {
        // Ordinal 0 hides the gif, scan and text buttons, and 1 shows them again, each behind its
        // feature flag where one applies. 10 and 11 hide and show the whole toolbar. Other
        // ordinals do nothing.
        final int eventId = eventType.ordinal();
        final ViewContract toolbarView = this.view;
        DrawingToolbar toolbar;
        switch (eventId) {
            case 0:
                if (FeatureFlags.isNotChina) {
                    ((DrawingToolbarView) toolbarView).setGifButtonVisibility(false);
                }
                if (FeatureFlags.imgPicking) {
                    ((DrawingToolbarView) toolbarView).setScanButtonVisibility(false);
                }
                ((DrawingToolbarView) toolbarView).setTextButtonVisibility(false);
                return;
            case 1:
                if (FeatureFlags.isNotChina) {
                    ((DrawingToolbarView) toolbarView).setGifButtonVisibility(true);
                }
                if (FeatureFlags.imgPicking) {
                    final CameraSettings settings = (CameraSettings) this.settings;
                    ((DrawingToolbarView) toolbarView).setScanButtonVisibility(settings.cameraFacing == 1);
                }
                ((DrawingToolbarView) toolbarView).setTextButtonVisibility(true);
                return;
            case 8:
                toolbar = (DrawingToolbar) toolbarView;
                if (toolbar.scanButton.getVisibility() == View.VISIBLE) {
                    // Pulses the scan button only when it is visible. A repeat count of 2 in
                    // REVERSE mode plays three passes, 1.0→1.1, 1.1→1.0 and 1.0→1.1, each lasting
                    // the normal animation duration.
                    ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f);
                    animator.setDuration(toolbar.getResources().getInteger(R.integer.animation_duration_normal));
                    animator.setRepeatCount(2);
                    animator.setRepeatMode(ValueAnimator.REVERSE);
                    animator.setInterpolator(new AnimationInterpolator(1));
                    animator.addUpdateListener(new ListItemHelper(3, toolbar));
                    animator.addListener(new AnimationEndListener(10, toolbar));
                    animator.start();
                }
                return;
            case 10:
                ((DrawingToolbar) toolbarView).setVisibility(View.INVISIBLE);
                return;
            case 11:
                ((DrawingToolbar) toolbarView).setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDisplayChanged(int displayId) {
        super.onDisplayChanged(displayId);
        if (((CameraSettings) this.settings).penPopupMode == 1) {
            updateVisibility();
        }
    }

    @Override
    public final void onStart() {
        final CameraSettings settings = (CameraSettings) this.settings;
        if (FeatureFlags.imgPicking) {
            ((DrawingToolbarView) this.view).setScanButtonVisibility(settings.cameraFacing == 1);
        }
        SettingKey facingKey = SettingKey.CAMERA_FACING;
        settings.addListener(facingKey, this);
        settings.addListener(SettingKey.PEN_MODE, this);
        settings.addListener(SettingKey.PEN_POPUP_MODE, this);
        settings.addListener(SettingKey.TEXT_MODE, this);
        settings.addListener(SettingKey.GIF_MODE, this);
        settings.addListener(SettingKey.ERASER_MODE, this);
        final CommonEngine commonEngine = (CommonEngine) this.engine;
        ArProcessorImpl engine = commonEngine.arProcessor;
        engine.touchCallbacks.add(this);
        // Seeds the undo and redo buttons from the processor's current flags, so they are right
        // before the first callback arrives.
        this.onUndoRedoStateChanged(engine.recordingActive, engine.arcoreActive);

        Disposable subscription = this.penModel.source.subscribe(new ColorSelectionCallback(6, this), new ErrorConsumer(7));
        final CompositeDisposable disposables = this.disposables;
        disposables.add(subscription);
    }

    @Override
    public final void onStop() {
        final CameraSettings settings = (CameraSettings) this.settings;
        settings.removeListener(SettingKey.CAMERA_FACING, this);
        settings.removeListener(SettingKey.PEN_MODE, this);
        settings.removeListener(SettingKey.PEN_POPUP_MODE, this);
        settings.removeListener(SettingKey.TEXT_MODE, this);
        settings.removeListener(SettingKey.GIF_MODE, this);
        settings.removeListener(SettingKey.ERASER_MODE, this);

        final CommonEngine commonEngine = (CommonEngine) this.engine;
        ArProcessorImpl engine = commonEngine.arProcessor;
        engine.touchCallbacks.remove(this);
        // clear() disposes the pen-model subscription but keeps the container open, so the next
        // onStart can add a new one.
        this.disposables.clear();
    }

    /**
     * Returns true only when picking, gif and text modes are all 0, display mode is 1 and the
     * policy dialog is not already open. The engine must also be previewing, with either the gif
     * flag passed in or recording state 1.
     */
    public final boolean shouldShowPrivacyPolicy(boolean isGifModeActive) {
        final CameraSettings settings = (CameraSettings) this.settings;
        boolean showPolicy = false;
        if (settings.pickingMode == 0 && settings.gifMode == 0 && settings.textMode == 0) {
            if (settings.displayMode != 1) {
                return false;
            }
            DialogType policyDialog = DialogType.GIF_PRIVACY_POLICY_SETTING_DLG;
            BelteTraActivity hostActivity = (BelteTraActivity) this.host;
            if (hostActivity.isDialogShowing(policyDialog)) {
                return false;
            }
            CommonEngine commonEngine = (CommonEngine) this.engine;
            if (commonEngine.isPreviewing() && (isGifModeActive || commonEngine.recordingManager.state == 1)) {
                showPolicy = true;
            }
        }
        return showPolicy;
    }
}
