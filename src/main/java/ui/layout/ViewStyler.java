/*
 * A consumer whose action is chosen by mode. Mode 0 sets a TextView's start and bottom margins.
 * Any other mode fills a video holder's current and total time texts, reusing the two ints as
 * durations.
 */
package ui.layout;

import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.widget.VideoListener;
import app.ui.widget.VideoProgressTimer;

import app.capture.VideoViewHolder;

import app.support.CommonUtils;

import java.util.function.Consumer;

public final class ViewStyler implements Consumer<Object> {
    public final int startMargin;
    public final int bottomMargin;
	public final int mode;

	public ViewStyler(int startMargin, int bottomMargin,int mode) {
		this.mode= mode;
        this.startMargin = startMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void accept(Object holder) {
        switch (mode){
			case 0:
			 // The view's layout params must be MarginLayoutParams or the cast throws, and they
			 // are set back on the view so the new margins are laid out.
			 TextView button = (TextView) holder;
        TextView textView = button;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.setMarginStart(startMargin);
        layoutParams.bottomMargin = bottomMargin;
        textView.setLayoutParams(layoutParams);
				break;

			default:
        // The holder must be a VideoViewHolder; startMargin is formatted as the current time and
        // bottomMargin as the total time.
        VideoListener viewHolder = (VideoListener) holder;
        int type = VideoProgressTimer.START;
        ((VideoViewHolder) viewHolder).currentTimeText.setText(CommonUtils.formatDuration(startMargin));
        ((VideoViewHolder) viewHolder).totalTimeText.setText(CommonUtils.formatDuration(bottomMargin));
				break;
		}

    }
}
