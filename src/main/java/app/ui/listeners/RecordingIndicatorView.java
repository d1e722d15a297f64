/*
 * Shows the recording timer and its background inside an overlay container. The OverlayView
 * callbacks and setPresenter are empty, so state changes arrive only through the three setters.
 * The view fields are public and start out null, so they must be assigned before any setter runs.
 */
package app.ui.listeners;

import android.app.Presentation;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.contract.OverlayComponent;
import app.contract.OverlayView;

import com.samsung.android.ardrawing.R;

/**
 * Recording time and indicator view
 */
public final
class RecordingIndicatorView extends RelativeLayout implements OverlayView {
	public ConstraintLayout recordingLayout;
	public TextView timeText;
	public ImageView timeBackground;
	public ImageView thumbnail;
	public View divider;
	public Presentation presentation;

	public RecordingIndicatorView(final Context context) {
		super(context);
	}


	@Override
	public final void onDisplayModeChanged(final int displayMode) {
	}

	@Override
	public final void onSlide(final float slideOffset) {
	}

	@Override
	public final void onItemCountChanged(final int count) {
	}


	public void setRecordingIndicatorVisibility(final boolean visible) {
		if (visible) {
			// Measuring with spec 0 (UNSPECIFIED, size 0) gives the text its natural width. The
			// background then copies that width so it fits the current time string.
			this.timeText.measure(0, 0);
			final int width = this.timeText.getMeasuredWidth();
			final MarginLayoutParams params = (ConstraintLayout.LayoutParams) this.timeBackground.getLayoutParams();
			params.width = width;
			this.timeBackground.setLayoutParams((ViewGroup.LayoutParams) params);
			this.recordingLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding also hides the background. INVISIBLE (4) is used so the layout keeps its
			// space.
			this.setTimeBgVisibility(false);
			this.recordingLayout.setVisibility(4);
		}
	}

	public void setTimeBgColor(final boolean paused) {
		if (paused) {
			// The paused and running states tint the background drawable with different color
			// resources, leaving the ImageView's source untouched.
			this.timeBackground.getBackground().setTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.recording_time_paused_background_color, null)));
		} else {
			this.timeBackground.getBackground().setTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.recording_time_started_background_color, null)));
		}
	}

	public void setTimeBgVisibility(final boolean visible) {
		// INVISIBLE rather than GONE keeps the background's space in the layout.
		this.timeBackground.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setPresenter(final OverlayComponent presenter) {
	}
}
