package com.samsung.android.beltetra.main.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import app.ui.widget.VideoErrorListener;
import app.ui.widget.VideoProgressTimer;
import app.ui.widget.VideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Video view of a capture list item. It keeps a playback state (-1 error, 0 idle, 1 prepared,
 * 2 rendering, 4 completed) set by its MediaPlayer listeners, and while it renders, a progress timer
 * reports the played and total seconds to the listeners.
 */
public class SimpleVideoView extends VideoView {
    public final List<Object> listeners = new ArrayList<>();
    private int videoState = 0;
    private VideoProgressTimer progressTimer;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnErrorListener(new VideoErrorListener(this));
    }

    public static void bindSource(SimpleVideoView view, VideoSource source) {
        view.setVideoURI(source.uri);
    }

    /** Played seconds. */
    public static int getProgress(SimpleVideoView view) {
        return view.getCurrentPosition() / 1000;
    }

    /** Total seconds. */
    public static int getTotal(SimpleVideoView view) {
        return view.getDuration() / 1000;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setState(int state) {
        videoState = state;
        if (state != 2) {
            stopProgressTimer();
        }
    }

    /** Reports progress every 50 ms until the rest of the video has played. */
    public void startProgressTimer() {
        stopProgressTimer();
        long remaining = Math.max(0, getDuration() - getCurrentPosition());
        progressTimer = new VideoProgressTimer(this, remaining);
        progressTimer.start();
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        stopProgressTimer();
        videoState = 0;
        super.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        stopProgressTimer();
        videoState = 0;
        super.stopPlayback();
    }
}
