/*
 * Counts down for the given duration, ticking every 50 ms to send video progress to the view's
 * listeners and stopping playback when time runs out.
 */
package app.ui.widget;

import android.os.CountDownTimer;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

import ui.layout.ViewStyler;

public final class VideoProgressTimer extends CountDownTimer {
    public final SimpleVideoView view;
    public int lastProgress;
    public static final int START;

    static {
        START = 0;
    }

    public VideoProgressTimer(SimpleVideoView videoview, long millis) {
        super(millis, 50L);
        // Starting at -1 lets the first tick report progress 0.
        this.lastProgress = -1;
        this.view = videoview;
    }

    @Override
    public final void onFinish() {
        this.view.stopPlayback();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        int i = SimpleVideoView.getProgress(this.view);
        // Only rising progress is sent, so equal or lower readings on later ticks send nothing.
        if (i > lastProgress) {
            lastProgress = i;
            int total = SimpleVideoView.getTotal(this.view);
            // Locking the listener list keeps it from changing while each listener gets progress
            // and total.
            synchronized (this.view.listeners) {
                this.view.listeners.forEach(new ViewStyler(i, total, 1));
            }
        }
    }
}
