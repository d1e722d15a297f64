/*
 * Handles a tap on a list row, with kind choosing the branch. For kind 4, the tapped text style
 * row becomes the only selected item and its position goes to the adapter's callback. Any other
 * kind switches a video row between playing and paused, and keeps the holder's isPlaying flag,
 * control button and playback controls in step with it.
 */
package app.listener;

import android.view.View;

import app.ar.drawing.TextStyleListener;
import app.capture.FontViewHolder;
import app.capture.TextStyleAdapter;
import app.capture.VideoViewHolder;
import app.gif.TypefaceItem;

import com.samsung.android.beltetra.R;

/**
 * Click listener of list items, by kind: 4 picks the text style of a FontViewHolder row, 5 plays
 * or pauses the video of a VideoViewHolder.
 */
public final class CaptureClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. owner must be a FontViewHolder for kind 4 and a VideoViewHolder
     * for every other kind, or the cast throws.
     */
    public final int kind;
    public final Object owner;

    public CaptureClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 4: {
                FontViewHolder holder = (FontViewHolder) owner;
                int position = holder.getAdapterPosition();
                // A negative position means the holder is at no row, so the selection is left as
                // it was.
                if (position < 0) {
                    return;
                }
                TextStyleAdapter adapter = holder.adapter;
                // Exactly one item ends up selected: tapping position 2 of 4 gives false, false,
                // true, false.
                for (int i = 0; i < adapter.items.size(); i++) {
                    ((TypefaceItem) adapter.items.get(i)).selected = i == position;
                }
                adapter.notifyDataSetChanged();
                if (adapter.callback instanceof TextStyleListener) {
                    ((TextStyleListener) adapter.callback).setTextTheme(position);
                }
                return;
            }
            default: {
                VideoViewHolder holder = (VideoViewHolder) owner;
                if (holder.isPlaying) {
                    holder.videoView.pause();
                    holder.isPlaying = false;
                    holder.controlButton.setProgress(0.0f);
                } else {
                    holder.videoView.setVisibility(View.VISIBLE);
                    holder.videoView.start();
                    holder.isPlaying = true;
                    holder.setLottieAnimation(R.raw.lottie_q4_play_to_pause, true);
                }
                // isPlaying was just flipped, so the controls show while paused and hide while
                // playing.
                holder.playbackControls.setControlsVisible(!holder.isPlaying, true);
                return;
            }
        }
    }
}
