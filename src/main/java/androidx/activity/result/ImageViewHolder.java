package androidx.activity.result;

import android.widget.ImageView;

import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The app's own holder (kept in the package its callers name): the image and video views of one
 * capture item, and the load that is filling them, so the next bind or a release can dispose it.
 */
public final class ImageViewHolder {
    public final ImageView view;
    public final SimpleVideoView videoView;
    public Disposable disposable;

    public ImageViewHolder(ImageView view, SimpleVideoView videoView) {
        this.view = view;
        this.videoView = videoView;
    }
}
