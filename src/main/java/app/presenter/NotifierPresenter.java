/*
 * Drives three overlays on the camera preview: the scan guide, the find-face guide and the
 * one-time object picker tips. onStart registers with the engine and with the AR processor's
 * start-process listeners. When a preview starts with facing 1, the start time is recorded and the
 * scan guide is shown or dismissed. When processing starts, the elapsed scan time is logged and
 * message 1 is sent to the handler. Touch and dismissal share the scanGuideDismissed flag. Message
 * 2, queued 3.5 s after the tips appear, is cancelled by onStop and by touching the tips.
 */
package app.presenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.EngineListener;
import app.ar.drawing.ProcessStartListener;
import app.ar.engine.CommonEngine;
import app.beltetra.ui.WeakTargetHandler;
import camera.feature.FeatureFlags;
import app.settings.ui.CameraSettings;
import app.support.CommonUtils;
import contract.NotifierComponent;
import contract.NotifierView;
import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.view.Notifier;

public final class NotifierPresenter extends BaseDrawingPresenter implements NotifierComponent, EngineListener, ProcessStartListener {

    /**
     * Created with this presenter and 0. Messages 1 and 2 go through it, so removeMessages(2) in
     * onStop and onTouch can cancel the delayed tips message.
     */
    public final WeakTargetHandler handler;
    /**
     * Set only when a preview starts with cameraFacing 1. While still 0, the elapsed time in
     * onProcessStarted is the whole epoch time, so it logs the capped value.
     */
    public long previewStartTime = 0L;

    /**
     * Only dismissScanGuide assigns this, and only to true, so nothing in this class resets it.
     * Once set, onProcessStarted stops sending message 1, and later facing-1 previews dismiss the
     * guide without animation instead of showing it.
     */
    public boolean scanGuideDismissed = false;

    public NotifierPresenter(DrawingHost host, BaseListener baseListener, NotifierView view) {
        super(host, baseListener, view);
        handler = new WeakTargetHandler(this, 0);
    }

    @Override
    public final void onStart() {
        // Registers this presenter for engine callbacks such as onStartPreviewCompleted.
        CommonEngine commonEngine = (CommonEngine) engine;
        commonEngine.addListener(this);
        // Adds this presenter to the processor's start-process list so onProcessStarted is called.
        commonEngine.arProcessor.startProcessListeners.add(this);
    }

    @Override
    public final void onStop() {
        CommonEngine commonEngine = (CommonEngine) engine;
        // Unregisters from the preview request listener list rather than through the engine's
        // addListener counterpart used in onStart.
        commonEngine.previewRequestListener.listeners.remove(this);
        commonEngine.arProcessor.startProcessListeners.remove(this);
        // Cancels a pending delayed tips message so it cannot fire after the presenter has
        // stopped.
        handler.removeMessages(2);
    }

    /**
     * Consumes every event on the two known views, including DOWN and MOVE, so their action runs
     * only on UP or CANCEL. Touches on any other view return false and pass through.
     */
    public final boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.scan_guide_background:
                if ((event.getAction() == MotionEvent.ACTION_UP)
                        || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    Log.i("NotifierPresenter", "Scan guide is gone by touch event");
                    ViewAlphaUtils.logEvent("1000");
                    dismissScanGuide(true);
                }
                return true;

            case R.id.object_picker_tips:
                if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    // cancel the delayed dismiss message before hiding the tips
                    handler.removeMessages(2);
                    ((NotifierView) view).setObjectPickerTipsVisibility(false);
                }
                return true;
        }

        return false;
    }

    @Override
    public final void onMessageEvent(EventType event) {
        // The cases are EventType ordinals, so reordering that enum changes which branch runs.
        switch (event.ordinal()) {
            case 1:
                // Tips follow an event only with the imgPicking feature on and facing 1.
                if (FeatureFlags.imgPicking && ((CameraSettings) settings).cameraFacing == 1) {
                    showObjectPickerTips();
                }
                break;

            case 3:
                ((NotifierView) view).setFindFaceVisibility(false);
                break;

            case 4:
                NotifierView notifierView = (NotifierView) view;
                CameraSettings cameraSettings = (CameraSettings) settings;
                // The find-face guide needs facing 0 and textMode 0, plus either penPopupMode 0 or
                // no preview transition running (displayMode 1). Otherwise it is hidden.
                boolean isShowGuide = (cameraSettings.cameraFacing == 0 && cameraSettings.textMode == 0
                        && (cameraSettings.penPopupMode == 0 || ((CommonEngine) engine).cameraSettings.displayMode == 1));
                notifierView.setFindFaceVisibility(isShowGuide);
                break;
        }
    }

    /**
     * The preference defaults to true and is set to false right after the tips appear, so they are
     * shown at most once until it is reset. Nothing happens when the preference is already false.
     */
    public final void showObjectPickerTips() {
        if (CommonUtils.getPrefBoolean(context, "pref_object_picker_tips_guide_enabled", true)) {
            CommonUtils.postEvent(EventType.EVENT_SHOW_OBJECT_PICKER_TIPS);
            ((NotifierView) view).setObjectPickerTipsVisibility(true);
            CommonUtils.putPrefBoolean(context, "pref_object_picker_tips_guide_enabled", false);

            // Queues message 2 for 3500 ms later. onStop and a touch on the tips remove it early.
            handler.sendEmptyMessageDelayed(2, 3500L);
        }
    }

    @Override
    public final void onProcessStarted() {
        Log.v("NotifierPresenter", "onPlaneDetected");

        long curTime = System.currentTimeMillis();
        // Stays equal to the full current time while previewStartTime is 0.
        long logTime = curTime - previewStartTime;
        if (logTime > 0L) {
            // scanning time in whole seconds, capped at 10
            int seconds = (int) Math.ceil(logTime / 1000.0F);
            if (seconds > 10) {
                seconds = 11;
            }
            // The value is made zero-based, so the logged range is 0 to 10. For example, 2300 ms
            // gives ceil 3, which logs "2". Exactly 1000 ms logs "0". 15000 ms is capped to 11 and
            // logs "10".
            seconds--;
            ViewAlphaUtils.logEventWithValue("0109", String.valueOf(seconds));
        }

        if (!scanGuideDismissed) {
            // Message 1 goes out on every process start until the guide has been dismissed.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * With animation, the guide and its background fade from alpha 1 to 0 together over 200 ms at
     * a linear rate. An AnimationEndListener built with 11 and the notifier is attached to the
     * set. Without animation, the guide is hidden at once. Both paths set the flag and post the
     * dismiss event. Only the animated path can then open the picker tips.
     */
    public final void dismissScanGuide(boolean isAnimation) {
        Log.i("NotifierPresenter", "dismissScanGuide");
        if (isAnimation) {
            // Casts to the concrete Notifier to reach its binding, so this path needs the view to
            // be a Notifier.
            Notifier notifier = (Notifier) view;
            ObjectAnimator guideAnimator = ObjectAnimator.ofFloat(notifier.binding.scanGuide, "alpha", new float[]{1.0F, 0.0F});
            ObjectAnimator backgroundAnimator = ObjectAnimator.ofFloat(notifier.binding.scanGuideBackground, "alpha", new float[]{1.0F, 0.0F});
            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new LinearInterpolator());
            set.setDuration(200L);
            set.playTogether(backgroundAnimator, guideAnimator);
            set.addListener(new AnimationEndListener(11, notifier));
            set.start();
        } else {
            ((NotifierView) view).setScanGuideVisibility(false);
        }
        scanGuideDismissed = true;

        CommonUtils.postEvent(EventType.EVENT_DISMISS_SCAN_GUIDE);
        // Only the animated path, which the touch handler uses, leads to the tips. A silent
        // dismissal from preview start never does.
        if (FeatureFlags.imgPicking && isAnimation) {
            showObjectPickerTips();
        }
    }

    @Override
    public final void onStartPreviewCompleted() {
        Log.v("NotifierPresenter", "onStartPreviewCompleted");
        if (((CameraSettings) settings).cameraFacing == 1) {

            // This timestamp is what onProcessStarted subtracts.
            previewStartTime = System.currentTimeMillis();

            // Showing needs no preview transition running (displayMode 1) and no earlier dismissal. Otherwise the guide is
            // dismissed without animation, which still sets the flag and posts the dismiss event.
            if (!scanGuideDismissed && ((CommonEngine) engine).cameraSettings.displayMode == 1) {
                Log.i("NotifierPresenter", "showScanGuide");
                ((NotifierView) view).setScanGuideVisibility(true);
            } else {
                // Dismissing here rather than just hiding keeps the flag and the posted event the
                // same as with a touch dismissal.
                dismissScanGuide(false);
            }

            ((NotifierView) view).setFindFaceVisibility(false);
        } else {
            ((NotifierView) view).setScanGuideVisibility(false);
        }
    }
}
