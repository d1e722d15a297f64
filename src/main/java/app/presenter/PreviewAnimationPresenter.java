/*
 * Keeps the preview overlay animation in step with preview layout, bounds and orientation changes.
 * It also triggers two animations through PreviewAnimationRunnable posted on the activity's UI
 * handler: the shutter flash from onFinished(), and removal of the preview-change animation after
 * preview start. onStart() registers this presenter with the engine, the AR processor's scene
 * callbacks and both roi fields, plus the layout and bounds listener lists on foldable builds.
 * onStop() reverses each of these steps.
 */
package app.presenter;

import android.graphics.Rect;
import android.util.Log;

import app.ar.drawing.ArEngine;
import app.ar.drawing.BaseListener;
import app.ar.drawing.CaptureStrings;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EngineListener;
import app.ar.drawing.Finishable;
import app.ar.drawing.PreviewBoundsListener;
import app.ar.drawing.TransitionPhase;
import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.settings.ui.CameraSettings;
import contract.PreviewAnimationComponent;
import contract.PreviewAnimationView;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.PreviewAnimation;

import camera.feature.FeatureFlags;

import java.util.List;

public final class PreviewAnimationPresenter extends BaseDrawingPresenter
        implements PreviewAnimationComponent, EngineListener, Finishable,
        ArEngine, PreviewBoundsListener {

    public PreviewAnimationPresenter(DrawingHost host, BaseListener config,
                                     PreviewAnimationView contract) {
        super(host, config, contract);
    }

    @Override
    public void onPreviewLayoutChanged() {
        Log.v("PreviewAnimationPresenter", "onPreviewLayoutChanged, mCurrentAnimationType = "
                .concat(CaptureStrings.changeReasonToString(((CameraSettings) settings).displayMode)));
        // Reads the current preview rect from the layout manager on each call instead of caching
        // it.
        Rect rect = ((BelteTraActivity) activity).previewLayoutManager.getPreviewRect();
        ((PreviewAnimation) view).updateOverlayView(rect);
    }

    @Override
    public void onPreviewBoundsChanged(TransitionPhase phase, Rect previewBounds) {
        // Only the TRANSIT phase updates the overlay; other phases are ignored.
        if (phase.equals(TransitionPhase.TRANSIT)) {
            ((PreviewAnimation) view).updateOverlayView(previewBounds);
        }
    }

    @Override
    public void onStartPreviewCompleted() {
        CameraSettings cameraSettings = (CameraSettings) settings;
        Log.v("PreviewAnimationPresenter", "onStartPreviewCompleted, animationType = ".concat(CaptureStrings.changeReasonToString(cameraSettings.displayMode)));
        // The removal runnable is posted only when ARCore is not ready and displayMode is not
        // already 1. The runnable sets displayMode to 1, so a later preview start while it is
        // still 1 does not post again.
        if (!((CommonEngine) engine).arProcessor.isArcoreReady() && cameraSettings.displayMode != 1) {
            ((BelteTraActivity) activity).uiHandler.post(new PreviewAnimationRunnable(this, 1));
        }
    }

    @Override
    public void onFinished() {
        // Action 0 selects the shutter branch of PreviewAnimationRunnable.
        Log.v("PreviewAnimationPresenter", "onShutter");
        ((BelteTraActivity) activity).uiHandler.post(new PreviewAnimationRunnable(this, 0));
    }

    @Override
    public void onOrientationChanged(int newSubOrientation) {
        super.onOrientationChanged(newSubOrientation);

        // Bounds are reapplied only on tablets and only when displayMode is 2, using the ratio
        // rect for the current preview ratio.
        if (FeatureFlags.isTablet) {
            CameraSettings cameraSettings = (CameraSettings) settings;
             if (cameraSettings.displayMode == 2) {
                Rect ratioBounds = ((BelteTraActivity) activity).previewLayoutManager.getRatioRect(cameraSettings.getPreviewRatio());
                ((PreviewAnimation) view).applyBounds(ratioBounds);
            }
        }
    }

    /**
     * Undoes everything onStart() registered. Both roi fields are set to null so the processor no
     * longer refers to this presenter.
     */
    @Override
    public void onStop() {
        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.previewRequestListener.listeners.remove(this);
        commonEngine.arProcessor.sceneCallbacks.remove(this);
        ArProcessorImpl arProcessor = commonEngine.arProcessor;
        arProcessor.roi = null;
        arProcessor.roi1 = null;

        // Uses the same foldable flag as onStart(), so registration and removal stay paired.
        if (FeatureFlags.foldable) {
            BelteTraActivity drawingActivity = (BelteTraActivity) activity;
            ((List) drawingActivity.previewLayoutManager.layoutListeners).remove(this);
            ((List) drawingActivity.previewLayoutManager.boundsListeners).remove(this);
        }
    }

    @Override
    public void onStart() {
        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.addEngineListener(this);
        commonEngine.arProcessor.sceneCallbacks.add(this);
        ArProcessorImpl arProcessor = commonEngine.arProcessor;
        arProcessor.roi = this;
        // Both roi fields point at this presenter until onStop() sets them back to null.
        arProcessor.roi1 = this;

        // The layout listener is added through addLayoutListener and the bounds listener straight
        // into the raw list; onStop() removes both from the raw lists.
        if (FeatureFlags.foldable) {
            BelteTraActivity drawingActivity = (BelteTraActivity) activity;
            drawingActivity.previewLayoutManager.addLayoutListener(this);
            ((List) drawingActivity.previewLayoutManager.boundsListeners).add(this);
        }
    }

}
