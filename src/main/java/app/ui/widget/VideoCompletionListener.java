/*
 * When playback finishes, rewinds the SimpleVideoView to the start and sets its state to 4.
 */
package app.ui.widget;

import android.media.MediaPlayer;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final SimpleVideoView view;

    public VideoCompletionListener(SimpleVideoView simpleVideoView) {
        this.view = simpleVideoView;
    }

    //video finish
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        SimpleVideoView simpleVideoView = this.view;
        simpleVideoView.seekTo(0);
        // The sibling listeners use -1 for errors, 1 for prepared and 2 for rendering.
        simpleVideoView.setState(4);
    }
}
