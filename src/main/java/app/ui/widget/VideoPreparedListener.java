/*
 * Once the MediaPlayer is prepared, mutes it and sets the view to state 1.
 */
package app.ui.widget;

import android.media.MediaPlayer;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SimpleVideoView view;
    public VideoPreparedListener(SimpleVideoView simpleVideoView) {
        this.view = simpleVideoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        SimpleVideoView simpleVideoView = this.view;
        // Left and right volume 0.0 mute the audio before the view's state changes.
        mediaPlayer.setVolume(0.0f, 0.0f);
        simpleVideoView.setState(1);
    }
}
