/*
 * Shows a video capture item: a thumbnail in imageView while the SimpleVideoView stays hidden
 * until playback. onBindMedia registers this holder as a video listener, installs the player
 * callbacks, loads the thumbnail with RxJava, sets the video URI and resets the control button.
 * updateSelection starts, resumes or stops playback, and releaseMedia undoes the binding.
 * onPrepareBind moves the control bar according to isWideAspect. videoLoader's disposable is the
 * shared handle that allows at most one thumbnail load at a time.
 */
package app.capture;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.ar.request.UiThreadTask;
import app.camera.util.CaptureViewUtil;
import app.gif.CaptureViewItem;
import app.listener.CaptureClickListener;
import app.dispatch2.VideoThumbnailLoader;
import app.support.CommonUtils;
import app.ui.widget.VideoCompletionListener;
import app.ui.widget.VideoInfoListener;
import app.ui.widget.VideoListener;
import app.ui.widget.VideoPreparedListener;

import androidx.activity.result.ImageViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

import java.util.Objects;

public final class VideoViewHolder extends CaptureItemViewHolder implements VideoListener {
    public static final int viewType;
    public final LottieAnimationView controlButton;
    public final View controlLayout;
    public final TextView currentTimeText;
    public final ImageView imageView;
    /**
     * This is reset to false on every bind.
     */
    public boolean isPlaying = false;
    public final PlaybackControls playbackControls;
    public boolean ready = false;
    public final SimpleVideoView videoView;
    /**
     * It holds both the thumbnail image view and the video view, along with the disposable of the
     * current thumbnail load.
     */
    public final ImageViewHolder videoLoader;
    public final TextView totalTimeText;

    static {
        viewType = 0;
    }

    public VideoViewHolder(View view, CaptureListener captureViewer, AttachedViewHolderController attachedViewHolderController, AttachedViewHolderController attachedViewHolderController2) {
        super(view, captureViewer, attachedViewHolderController, attachedViewHolderController2);
        this.imageView = (ImageView) view.findViewById(com.samsung.android.beltetra.R.id.imageView);
        this.videoView = (SimpleVideoView) view.findViewById(com.samsung.android.beltetra.R.id.videoView);
        this.videoLoader = new ImageViewHolder(this.imageView, this.videoView);
        this.controlLayout = view.findViewById(com.samsung.android.beltetra.R.id.control_layout);
        this.controlButton = (LottieAnimationView) view.findViewById(com.samsung.android.beltetra.R.id.control_button);
        this.currentTimeText = (TextView) view.findViewById(com.samsung.android.beltetra.R.id.current_play_time);
        this.totalTimeText = (TextView) view.findViewById(com.samsung.android.beltetra.R.id.total_play_time);
        // Argument order maps controlLayout to the container and the information group to
        // PlaybackControls' controlLayout. totalTimeText becomes its timeText and currentTimeText
        // becomes its totalTimeText, so animations on those fields act on the swapped views.
        this.playbackControls = new PlaybackControls(this.controlLayout, view.findViewById(com.samsung.android.beltetra.R.id.current_playback_information_group), this.totalTimeText, this.currentTimeText, view.findViewById(com.samsung.android.beltetra.R.id.time_limit_divider));
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void onPrepareBind() {
        View view = this.controlLayout;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // In wide aspect the bar is anchored to the container's end, above the share/delete
        // buttons, with no start margin. Otherwise it sits on the container's bottom with the
        // dimension margin; -1 is ConstraintLayout's UNSET and drops the other constraint.
        if (isWideAspect()) {
            layoutParams.setMarginStart(0);
            layoutParams.endToEnd = com.samsung.android.beltetra.R.id.container_layout;
            layoutParams.bottomToTop = com.samsung.android.beltetra.R.id.share_delete_button_layout;
            layoutParams.bottomToBottom = -1;
        } else {
            layoutParams.setMarginStart(this.itemView.getResources().getDimensionPixelSize(com.samsung.android.beltetra.R.dimen.capture_view_list_video_play_control_layout_margin));
            layoutParams.endToEnd = -1;
            layoutParams.bottomToTop = -1;
            layoutParams.bottomToBottom = com.samsung.android.beltetra.R.id.container_layout;
        }
        view.setLayoutParams(layoutParams);
        PlaybackControls playbackControls = this.playbackControls;
        playbackControls.getClass();
        UiThreadTask controlsRunnable = new UiThreadTask(29, playbackControls);
        // The task is posted rather than run at once, so it runs on a later main-thread message
        // after the new layout params were set.
        playbackControls.container.post(controlsRunnable);
    }

    public final void setLottieAnimation(int rawRes, boolean play) {
        LottieAnimationView lottieAnimationView = this.controlButton;
        // The composition is loaded synchronously from the raw resource; if getValue is null it
        // falls back to setAnimation with the same id.
        LottieComposition composition = LottieCompositionFactory.fromRawResSync(lottieAnimationView.getContext(), rawRes, null).getValue();
        if (composition != null) {
            lottieAnimationView.setComposition(composition);
        } else {
            lottieAnimationView.setAnimation(rawRes);
        }
        // Progress is reset to 0 so the first frame shows even when play is false.
        lottieAnimationView.setProgress(0.0f);
        if (play) {
            lottieAnimationView.playAnimation();
        }
    }

    @Override // app.capture.CaptureItemViewHolder
    public final CheckBox getCheckBox() {
        return (CheckBox) this.itemView.findViewById(com.samsung.android.beltetra.R.id.item_checkbox);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final ImageView getImageView() {
        return this.imageView;
    }

    @Override // app.capture.CaptureItemViewHolder
    public final boolean isWideAspect() {
        // The ratio threshold used with the container size depends on viewState.wide.
        if (this.viewState.wide) {
            return CaptureViewUtil.isTallerThanRatio(this.containerSize, 2.5555556f);
        }
        return CaptureViewUtil.isTallerThanRatio(this.containerSize, 1.3333334f);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void releaseMedia() {
        ImageViewHolder videoLoader = this.videoLoader;
        // The thumbnail load is disposed first so a late result cannot set an image on a released
        // holder.
        Disposable disposable = videoLoader.disposable;
        if (disposable != null) {
            disposable.dispose();
            videoLoader.disposable = null;
        }
        SimpleVideoView simpleVideoView = this.videoView;
        // The listener list is locked, as in onBindMedia, so adding and removing this holder do
        // not interleave.
        synchronized (simpleVideoView.listeners) {
            simpleVideoView.listeners.remove(this);
        }
        SimpleVideoView simpleVideoView2 = this.videoView;
        simpleVideoView2.getClass();
        try {
            simpleVideoView2.stopPlayback();
        } catch (IllegalStateException e) {
            Log.e("SimpleVideoView", e.toString());
        }
        simpleVideoView2.setOnPreparedListener(null);
        simpleVideoView2.setOnCompletionListener(null);
        simpleVideoView2.setOnInfoListener(null);
        // The whole listener list is cleared, dropping any other registered listeners as well as
        // this holder.
        synchronized (simpleVideoView2.listeners) {
            simpleVideoView2.listeners.clear();
        }
        LottieAnimationView lottieAnimationView = this.controlButton;
        lottieAnimationView.cancelAnimation();
        this.controlButton.setProgress(0.0f);
        PlaybackControls playbackControls = this.playbackControls;
        Animator animator = playbackControls.currentAnimator;
        if (animator != null && animator.isStarted()) {
            // cancel, not end, is used so FadeAnimatorListener's cancelled flag suppresses its
            // follow-up message; removeCallbacksAndMessages then drops anything queued.
            playbackControls.currentAnimator.cancel();
        }
        playbackControls.handler.removeCallbacksAndMessages(null);
        // The bar ends in the same hidden state as setControlsVisible(false, false): GONE with
        // time alpha 1.
        playbackControls.controlLayout.setVisibility(8);
        playbackControls.timeText.setAlpha(1.0f);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void updateSelection(boolean selected) {
        super.updateSelection(selected);
        SimpleVideoView simpleVideoView = this.videoView;
        // Deselecting always stops playback. When selected, video state 1 starts the player
        // directly, and any other state makes the view VISIBLE and resumes it.
        if (!selected) {
            simpleVideoView.stopPlayback();
        } else if (simpleVideoView.getVideoState() == 1) {
            simpleVideoView.start();
        } else {
            simpleVideoView.setVisibility(0);
            simpleVideoView.resume();
        }
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void onBindMedia() {
        // The thumbnail is shown and the player hidden until playback begins.
        this.imageView.setVisibility(0);
        this.videoView.setVisibility(8);
        SimpleVideoView simpleVideoView = this.videoView;
        synchronized (simpleVideoView.listeners) {
            // The contains check keeps a rebind from registering this holder twice.
            if (!simpleVideoView.listeners.contains(this)) {
                simpleVideoView.listeners.add(this);
            }
        }
        SimpleVideoView simpleVideoView2 = this.videoView;
        simpleVideoView2.getClass();
        // Each bind installs new prepared, completion and info callbacks on the player;
        // releaseMedia sets them back to null.
        simpleVideoView2.setOnPreparedListener(new VideoPreparedListener(simpleVideoView2));
        simpleVideoView2.setOnCompletionListener(new VideoCompletionListener(simpleVideoView2));
        simpleVideoView2.setOnInfoListener(new VideoInfoListener(simpleVideoView2));
        Disposable currentDisposable = this.videoLoader.disposable;
        // Any load still running for a previous item is disposed and cleared before a new one
        // starts.
        if (currentDisposable != null && !currentDisposable.isDisposed()) {
            ImageViewHolder loader = this.videoLoader;
            Disposable disposableToClear = loader.disposable;
            if (disposableToClear != null) {
                disposableToClear.dispose();
                loader.disposable = null;
            }
        }
        ImageViewHolder videoLoader = this.videoLoader;
        CaptureViewItem captureViewItem = this.item;
        Disposable previousDisposable = videoLoader.disposable;
        if (previousDisposable != null && !previousDisposable.isDisposed()) {
            Disposable pendingDisposable = videoLoader.disposable;
            if (pendingDisposable != null) {
                pendingDisposable.dispose();
                videoLoader.disposable = null;
            }
        }
        // Load on the io scheduler, deliver on the main thread
        VideoThumbnailLoader loadTask = new VideoThumbnailLoader(videoLoader, captureViewItem);
        VideoThumbnailLoader resultTask = new VideoThumbnailLoader(videoLoader, captureViewItem);
        // A failed thumbnail load is logged; the holder keeps its current image.
        Disposable observer = Single.create(loadTask).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(resultTask,
                        error -> Log.e("VideoViewHolder", "thumbnail load failed", (Throwable) error));
        // The subscription is stored so the next bind or releaseMedia can dispose it.
        videoLoader.disposable = observer;
        ((SimpleVideoView) videoLoader.videoView).setVideoURI(captureViewItem.uri);
        // duration is divided by 1000 before formatting. For example, 65000 becomes 65.
        this.totalTimeText.setText(CommonUtils.formatDuration(this.item.duration / 1000));
        // Playback state is reset and the play-to-pause animation shows its first frame without
        // playing.
        this.isPlaying = false;
        setLottieAnimation(com.samsung.android.beltetra.R.raw.lottie_q4_play_to_pause, false);
        // Taps on the control bar go to click listener code 5 with this holder.
        this.controlLayout.setOnClickListener(new CaptureClickListener(5, this));
    }
}
