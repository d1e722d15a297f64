/*
 * Shows the recording indicator and its elapsed time while the engine's recording manager reports
 * events. onStart() adds this presenter as a recording listener and as a preview layout listener,
 * and onStop() hides the indicator and removes both. notifyEvent() dispatches on the event's
 * ordinal to show and size the time, switch the time background colour, or hide everything.
 * setElapsedTime() rewrites the text in whole seconds.
 */
package app.presenter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;


import app.ar.drawing.ArEngine;
import app.ar.drawing.BaseListener;
import app.ar.drawing.DrawingHost;
import app.ar.drawing.RecordingController;
import app.ar.drawing.RecordingEvent;
import app.ar.engine.CommonEngine;
import app.support.CommonUtils;
import contract.RecordingIndicatorComponent;
import contract.RecordingIndicatorView;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.view.RecordingIndicator;

import java.util.List;

import camera.feature.FeatureFlags;

public final class RecordingIndicatorPresenter extends BaseDrawingPresenter
        implements RecordingIndicatorComponent, RecordingController, ArEngine {
    public RecordingIndicatorPresenter(
            DrawingHost host,
            BaseListener config,
            RecordingIndicatorView contract
    ) {
        super(host, config, contract);
    }

    @Override
    public void onPreviewLayoutChanged() {
        // The layout is refreshed only on fold or flip builds; on other builds layout changes are
        // ignored.
        if (FeatureFlags.isFoldOrFlip) {
            ((RecordingIndicator) view).updateLayout();
        }
    }

    /**
     * The storage and restriction callbacks do nothing in this presenter.
     */
    @Override
    public void onStorageUnmounted() {
    }

    @Override
    public void onRecordingRestricted(boolean restricted) {
    }

    @Override
    public void pause() {
        // Pause changes the indicator only while recording: it sets the false background colour
        // and makes the time background visible.
        if (((BelteTraActivity) activity).isRecording()) {
            ((RecordingIndicatorView) view).setTimeBgColor(false);
            ((RecordingIndicatorView) view).setTimeBgVisibility(true);
        }
    }

    @Override
    public void notifyEvent(RecordingEvent event) {
        switch (event.ordinal()) {
            // Ordinal 0 resets the text to a zero duration and sizes the background to that text
            // before the indicator is shown.
            case 0: {
                RecordingIndicator indicator = (RecordingIndicator) view;
                indicator.binding.recordingTime.setText(CommonUtils.formatDuration(0));
                // Size the time background to fit the time text
                indicator.binding.recordingTime.measure(0, 0);
                int measuredWidth = indicator.binding.recordingTime.getMeasuredWidth();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.binding.timeBackground.getLayoutParams();
                layoutParams.width = measuredWidth;
                indicator.binding.timeBackground.setLayoutParams(layoutParams);
                indicator.setVisibility(View.VISIBLE);
                break;
            }

            case 1:
                ((RecordingIndicatorView) view).setTimeBgColor(false);
                break;

            case 2:
                // Ordinal 2 sets the true colour only when the recording manager is not paused;
                // while paused the colour is left unchanged.
                if (!((CommonEngine) engine).recordingManager.paused) {
                    ((RecordingIndicatorView) view).setTimeBgColor(true);
                }
                break;

            case 3:
            case 4: {
                // Hide record icon and time
                RecordingIndicator indicator = (RecordingIndicator) view;
                indicator.setTimeBgVisibility(false);
                indicator.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    @Override
    public void setElapsedTime(long elapsedTime) {
        // Integer division truncates to whole seconds, so for example 5999 ms shows as 5 seconds.
        int viewTime = (int) (elapsedTime / 1000L);
        Log.v("RecordingIndicatorPresenter", "updateRecordingTime : " + viewTime);
        ((RecordingIndicator) view).binding.recordingTime.setText(CommonUtils.formatDuration(viewTime));
    }

    @Override
    public void finish() {
    }

    @Override
    public void onRecordingInterrupted() {
    }

    @Override
    public void stopActiveRecording() {
    }

    /**
     * Hides the indicator and drops both listeners added in onStart().
     */
    @Override
    public void onStop() {
        RecordingIndicator indicator = (RecordingIndicator) view;
        indicator.setTimeBgVisibility(false);
        indicator.setVisibility(View.INVISIBLE);
        ((CommonEngine) engine).recordingManager.removeRecordingListener(this);
        ((List) ((BelteTraActivity) activity).previewLayoutManager.layoutListeners).remove(this);
    }

    @Override
    public void onStart() {
        ((CommonEngine) engine).recordingManager.addRecordingListener(this);
        ((BelteTraActivity) activity).previewLayoutManager.addLayoutListener(this);
    }
}
