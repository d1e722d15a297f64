package app.presenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.e3_2;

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
import layouts.MarginParams;

/**
 * Presenter for the recording time indicator. It reacts to recording state events and elapsed time
 * updates.
 */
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
        // Only fold or flip devices relayout on preview changes, though the listener is always
        // registered.
        if (FeatureFlags.foldOrFlip) {
            ((RecordingIndicator) view).updateLayout();
        }
    }

    @Override
    public void onRecordingPrepared() {
    }

    @Override
    public void onRecordingSpeedChanged(boolean isNormalSpeed) {
    }

    @Override
    public void refreshRecordingState() {
        // Changes nothing when not recording.
        if (((BelteTraActivity) activity).isRecording()) {
            ((RecordingIndicatorView) view).setTimeBgColor(false);
            ((RecordingIndicatorView) view).setTimeBgVisibility(true);
        }
    }

    @Override
    public void onRecordingStateChanged(RecordingEvent event) {
        // Branches on RecordingEvent ordinals, so reordering that enum changes the branches.
        switch (event.ordinal()) {
            case 0: {
                RecordingIndicator indicator = (RecordingIndicator) view;
                // The text is set to the zero time first, so the measured width matches the time
                // text.
                indicator.binding.recordingTime.setText(CommonUtils.formatRecordingTime(0));
                // Size the time background to fit the time text
                indicator.binding.recordingTime.measure(0, 0);
                int measuredWidth = indicator.binding.recordingTime.getMeasuredWidth();
                ViewGroup.MarginLayoutParams layoutParams = (MarginParams) indicator.binding.timeBackground.getLayoutParams();
                layoutParams.width = measuredWidth;
                indicator.binding.timeBackground.setLayoutParams(layoutParams);
                indicator.setVisibility(View.VISIBLE);
                break;
            }

            case 1:
                ((RecordingIndicatorView) view).setTimeBgColor(false);
                break;

            case 2:
                // The active background color is applied only when not paused.
                if (!((CommonEngine) engine).deviceStateTracker.paused) {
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
    public void updateRecordingTime(long elapsedTime) {
        // Integer division drops partial seconds. For example, 1999 ms shows as 1.
        int viewTime = (int) (elapsedTime / 1000L);
        e3_2.g("updateRecordingTime : ", viewTime, "RecordingIndicatorPresenter");
        ((RecordingIndicator) view).binding.recordingTime.setText(CommonUtils.formatRecordingTime(viewTime));
    }

    @Override
    public void onRecordingSaved() {
    }

    @Override
    public void onRecordingFailed() {
    }

    @Override
    public void onRecordingStopRequested() {
    }

    /**
     * Hides the indicator and drops both listeners added in start().
     */
    @Override
    public void stop() {
        RecordingIndicator indicator = (RecordingIndicator) view;
        indicator.setTimeBgVisibility(false);
        indicator.setVisibility(View.INVISIBLE);
        ((CommonEngine) engine).deviceStateTracker.removeRecordingListener(this);
        ((List) ((BelteTraActivity) activity).previewLayoutManager.layoutListeners).remove(this);
    }

    @Override
    public void start() {
        ((CommonEngine) engine).deviceStateTracker.addRecordingListener(this);
        ((BelteTraActivity) activity).previewLayoutManager.addLayoutListener(this);
    }
}
