/*
 * Waits for the first rendered video frame, then sets the view to state 2 and starts its progress
 * timer.
 */
package app.ui.widget;

import android.media.MediaPlayer;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final SimpleVideoView view;
    public VideoInfoListener(SimpleVideoView videoview) {
        this.view = videoview;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        SimpleVideoView simpleVideoView = this.view;
        // MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
        if (what == 3) {
            simpleVideoView.setState(2);
            // Progress timing starts at the first visible frame rather than at prepare.
            simpleVideoView.startProgressTimer();
        }
        // False reports the info as not handled; all other codes are ignored.
        return false;
    }
}
