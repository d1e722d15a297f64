/*
 * Puts the SimpleVideoView into state -1 on any MediaPlayer error.
 */
package app.ui.widget;

import android.media.MediaPlayer;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final SimpleVideoView view;
    public VideoErrorListener(SimpleVideoView simpleVideoView) {
        this.view = simpleVideoView;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.view.setState(-1);
        // True marks the error handled, so MediaPlayer does not also call the completion listener.
        return true;
    }
}
