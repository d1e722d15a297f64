package app.capture;

import android.animation.Animator;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.util.CaptureViewUtil;
import app.gif.CaptureViewItem;
import app.listener.CaptureClickListener;
import app.media.VideoLoadTask;
import app.rx.ErrorHandler;
import app.support.CommonUtils;
import app.ui.widget.VideoCompletionListener;
import app.ui.widget.VideoInfoListener;
import app.ui.widget.VideoListener;
import app.ui.widget.VideoPreparedListener;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.beltetra.main.ui.widget.SimpleVideoView;

import java.util.Objects;

/**
 * List holder for a video item. It switches between an image view and a video view, owns the play
 * control button and time texts, and releases player, loader and animations on releaseMedia.
 */
public final class VideoViewHolder extends CaptureItemViewHolder implements VideoListener {
    public static final int viewType;
    public final LottieAnimationView controlButton;
    public final View controlLayout;
    public final TextView currentTimeText;
    public final ImageView imageView;
    public boolean isPlaying = false;
    public final PlaybackControls playbackControls;
    public boolean ready = false;
    public final SimpleVideoView videoView;
    public final androidx.activity.result.d_2 videoLoader;
    public final TextView totalTimeText;

    static {
        viewType = 0;
    }

    public VideoViewHolder(View view, CaptureViewer captureViewer, AttachedViewHolderController attachedViewHolderController, AttachedViewHolderController attachedViewHolderController2) {
        super(view, captureViewer, attachedViewHolderController, attachedViewHolderController2);
        this.imageView = (ImageView) view.findViewById(com.samsung.android.beltetra.R.id.imageView);
        this.videoView = (SimpleVideoView) view.findViewById(com.samsung.android.beltetra.R.id.videoView);
        this.videoLoader = new androidx.activity.result.d_2(this.imageView, this.videoView);
        this.controlLayout = view.findViewById(com.samsung.android.beltetra.R.id.control_layout);
        this.controlButton = (LottieAnimationView) view.findViewById(com.samsung.android.beltetra.R.id.control_button);
        this.currentTimeText = (TextView) view.findViewById(com.samsung.android.beltetra.R.id.current_play_time);
        this.totalTimeText = (TextView) view.findViewById(com.samsung.android.beltetra.R.id.total_play_time);
        this.playbackControls = new PlaybackControls(this.controlLayout, view.findViewById(com.samsung.android.beltetra.R.id.current_playback_information_group), this.totalTimeText, this.currentTimeText, view.findViewById(com.samsung.android.beltetra.R.id.time_limit_divider));
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void onPrepareBind() {
        View view = this.controlLayout;
        s.d_2 layoutParams = (s.d_2) view.getLayoutParams();
        // A wide aspect drops the start margin and changes which anchors point at the container
        // and share/delete layouts.
        if (isWideAspect()) {
            layoutParams.setMarginStart(0);
            layoutParams.v = com.samsung.android.beltetra.R.id.container_layout;
            layoutParams.k = com.samsung.android.beltetra.R.id.share_delete_button_layout;
            layoutParams.l = -1;
        } else {
            layoutParams.setMarginStart(this.a.getResources().getDimensionPixelSize(com.samsung.android.beltetra.R.dimen.capture_view_list_video_play_control_layout_margin));
            layoutParams.v = -1;
            layoutParams.k = -1;
            layoutParams.l = com.samsung.android.beltetra.R.id.container_layout;
        }
        view.setLayoutParams(layoutParams);
        PlaybackControls playbackControls = this.playbackControls;
        playbackControls.getClass();
        androidx.activity.b_2 controlsRunnable = new androidx.activity.b_2(29, playbackControls);
        // Posting runs the runnable on a later main-loop pass, after the layout params set above.
        playbackControls.container.post(controlsRunnable);
    }

    public final void setLottieAnimation(int rawRes, boolean play) {
        LottieAnimationView lottieAnimationView = this.controlButton;
        // If the lookup returns a composition it is set directly. Otherwise the animation is
        // loaded by raw resource id.
        n1.j_2 composition = (n1.j_2) n1.o.e(rawRes, lottieAnimationView.getContext(), null).a;
        if (composition != null) {
            lottieAnimationView.setComposition(composition);
        } else {
            lottieAnimationView.setAnimation(rawRes);
        }
        // Progress resets to 0, so the button always starts from its first frame.
        lottieAnimationView.setProgress(0.0f);
        if (play) {
            lottieAnimationView.n.add(n1.i_2.PLAY_OPTION);
            lottieAnimationView.h.i();
        }
    }

    @Override // app.capture.CaptureItemViewHolder
    public final CheckBox getCheckBox() {
        return (CheckBox) this.a.findViewById(com.samsung.android.beltetra.R.id.item_checkbox);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final ImageView getImageView() {
        return this.imageView;
    }

    @Override // app.capture.CaptureItemViewHolder
    public final boolean isWideAspect() {
        if (this.viewState.wide) {
            // The threshold is 2.5555556 when the state is wide and 1.3333334 otherwise.
            return CaptureViewUtil.isTallerThanRatio(this.containerSize, 2.5555556f);
        }
        return CaptureViewUtil.isTallerThanRatio(this.containerSize, 1.3333334f);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void releaseMedia() {
        // Loading is cancelled first, so a late result cannot reach a recycled holder.
        androidx.activity.result.d_2 videoLoader = this.videoLoader;
        h7.b_2 disposable = (h7.b_2) videoLoader.d;
        if (disposable != null) {
            disposable.dispose();
            videoLoader.d = null;
        }
        SimpleVideoView simpleVideoView = this.videoView;
        synchronized (simpleVideoView.listeners) {
            simpleVideoView.listeners.remove(this);
        }
        SimpleVideoView simpleVideoView2 = this.videoView;
        simpleVideoView2.getClass();
        // stopPlayback can throw IllegalStateException. It is logged, so the rest of the release
        // still runs.
        try {
            simpleVideoView2.stopPlayback();
        } catch (IllegalStateException e) {
            Log.e("SimpleVideoView", e.toString());
        }
        simpleVideoView2.setOnPreparedListener(null);
        simpleVideoView2.setOnCompletionListener(null);
        simpleVideoView2.setOnInfoListener(null);
        synchronized (simpleVideoView2.listeners) {
            simpleVideoView2.listeners.clear();
        }
        LottieAnimationView lottieAnimationView = this.controlButton;
        lottieAnimationView.n.add(n1.i_2.PLAY_OPTION);
        n1.x_2 drawable = lottieAnimationView.h;
        drawable.f.clear();
        drawable.b.cancel();
        if (!drawable.isVisible()) {
            drawable.G = 1;
        }
        this.controlButton.setProgress(0.0f);
        PlaybackControls playbackControls = this.playbackControls;
        Animator animator = playbackControls.currentAnimator;
        // The animator is cancelled and queued messages dropped. Controls then stay hidden with
        // time text at full alpha.
        if (animator != null && animator.isStarted()) {
            playbackControls.currentAnimator.cancel();
        }
        playbackControls.handler.removeCallbacksAndMessages(null);
        playbackControls.controlLayout.setVisibility(8);
        playbackControls.timeText.setAlpha(1.0f);
    }

    @Override // app.capture.CaptureItemViewHolder
    public final void updateSelection(boolean selected) {
        super.updateSelection(selected);
        SimpleVideoView simpleVideoView = this.videoView;
        // Deselecting stops playback. Selecting starts the video when its state is 1, or else
        // shows and resumes it.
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
        // Each bind shows the image view and hides the video view. The listener is added only
        // once.
        this.imageView.setVisibility(0);
        this.videoView.setVisibility(8);
        SimpleVideoView simpleVideoView = this.videoView;
        synchronized (simpleVideoView.listeners) {
            if (!simpleVideoView.listeners.contains(this)) {
                simpleVideoView.listeners.add(this);
            }
        }
        SimpleVideoView simpleVideoView2 = this.videoView;
        simpleVideoView2.getClass();
        simpleVideoView2.setOnPreparedListener(new VideoPreparedListener(simpleVideoView2));
        simpleVideoView2.setOnCompletionListener(new VideoCompletionListener(simpleVideoView2));
        simpleVideoView2.setOnInfoListener(new VideoInfoListener(simpleVideoView2));
        // An unfinished load is disposed, so its result cannot land on this rebound holder.
        h7.b_2 currentDisposable = (h7.b_2) this.videoLoader.d;
        if (currentDisposable != null && !currentDisposable.isDisposed()) {
            androidx.activity.result.d_2 loader = this.videoLoader;
            h7.b_2 disposableToClear = (h7.b_2) loader.d;
            if (disposableToClear != null) {
                disposableToClear.dispose();
                loader.d = null;
            }
        }
        androidx.activity.result.d_2 videoLoader = this.videoLoader;
        CaptureViewItem captureViewItem = this.item;
        h7.b_2 previousDisposable = (h7.b_2) videoLoader.d;
        if (previousDisposable != null && !previousDisposable.isDisposed()) {
            h7.b_2 pendingDisposable = (h7.b_2) videoLoader.d;
            if (pendingDisposable != null) {
                pendingDisposable.dispose();
                videoLoader.d = null;
            }
        }
        // Load on the io scheduler, deliver on the main thread
        VideoLoadTask loadTask = new VideoLoadTask(videoLoader, captureViewItem);
        u7.c_2 source = new u7.c_2(0, loadTask);
        g7.w_2 ioScheduler = d8.e_2.b;
        Objects.requireNonNull(ioScheduler, "scheduler is null");
        u7.g_2 subscribedOn = new u7.g_2(source, ioScheduler, 1);
        g7.w_2 mainScheduler = f7.c_2.a;
        if (mainScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        g7.x_2 observedOn = new u7.g_2(subscribedOn, mainScheduler, 0);
        VideoLoadTask resultTask = new VideoLoadTask(videoLoader, captureViewItem);
        ErrorHandler errorHandler = new ErrorHandler(4);
        o7.i_2 observer = new o7.i_2(resultTask, errorHandler);
        observedOn.c(observer);
        // The observer is kept as the loader's disposable, so the next bind or releaseMedia can
        // cancel it.
        videoLoader.d = observer;
        ((SimpleVideoView) videoLoader.c).setVideoURI(captureViewItem.uri);
        // sourceType is divided by 1000 before formatting. For example, 65000 becomes 65.
        this.totalTimeText.setText(CommonUtils.formatTime(this.item.sourceType / 1000));
        this.isPlaying = false;
        // The button sits at the first play-to-pause frame without playing, matching isPlaying
        // false.
        setLottieAnimation(com.samsung.android.beltetra.R.raw.lottie_q4_play_to_pause, false);
        this.controlLayout.setOnClickListener(new CaptureClickListener(5, this));
    }
}
