package app.ui.widget;

import android.net.Uri;

/**
 * The video a SimpleVideoView plays.
 */
public final class VideoSource {
    public final Uri uri;

    public VideoSource(Uri uri) {
        this.uri = uri;
    }
}
