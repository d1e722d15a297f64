/*
 * Shows GifData entries as GifItemView cells, each built with the current host and wrapped in a
 * GifItemViewHolder that handles its clicks. Binding applies the theme background, the selected
 * flag for selectedPosition, a description and the current rotation. Recycling stops the cell's
 * image load and its download.
 */
package app.capture;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;
import app.ar.drawing.GifSearchView;
import app.gif.GifData;
import app.gif.GifItemView;

import com.samsung.android.beltetra.R;

import java.util.ArrayList;

public final class GifItemAdapter extends AdapterBase {
    public final ArrayList gifs = new ArrayList();
    public GifSearchView host;
    public float rotation = 0.0F;
    public boolean darkTheme = false;
    /**
     * A value of -1 means no cell is highlighted. onBindViewHolder compares this value with each
     * position.
     */
    public int selectedPosition = -1;
    /**
     * Used when a GIF's description is null or empty, since TextUtils.isEmpty treats both as
     * empty.
     */
    public String defaultDescription = "";

    @Override
    public final int getItemCount() {
        return this.gifs.size();
    }

    @Override
    public final void onBindViewHolder(int position, ViewHolderBase holder) {
        GifItemViewHolder viewHolder = (GifItemViewHolder) holder;
        GifData gif = (GifData) viewHolder.adapter.gifs.get(position);
        viewHolder.gifView.setBackgroundResource(viewHolder.adapter.darkTheme
                ? R.drawable.gif_item_bg_selector_dark
                : R.drawable.gif_item_bg_selector);
        viewHolder.gifView.setGif(gif);
        viewHolder.gifView.setGifSelected(viewHolder.adapter.selectedPosition == position);
        if (!TextUtils.isEmpty(gif.description)) {
            viewHolder.gifView.setContentDescription(gif.description);
        } else {
            viewHolder.gifView.setContentDescription(viewHolder.adapter.defaultDescription);
        }
        // A zero duration makes the animator apply the rotation at once.
        viewHolder.gifView.animate().rotation(viewHolder.adapter.rotation).setDuration(0L).start();
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView parent, int viewType) {
        // host is read here, so it must be set before any cells are created.
        GifItemView gifItemView = new GifItemView(parent.getContext(), this.host);
        return new GifItemViewHolder(this, gifItemView);
    }

    @Override
    public final void onViewRecycled(ViewHolderBase holder) {
        GifItemView gifItemView = ((GifItemViewHolder) holder).gifView;
        // Glide's clear cancels the request for this image view, so a late result does not land in
        // a reused cell.
        com.bumptech.glide.Glide.with(gifItemView.gifImage).clear(gifItemView.gifImage);
        if (gifItemView.downloadTask != null) {
            gifItemView.downloadTask.dispose();
        }
    }

}
