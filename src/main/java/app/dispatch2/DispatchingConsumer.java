/*
 * Runs one of five unrelated callbacks chosen by kind, using the two values captured at
 * construction and the value passed to accept. Kind 0 loads an item's image into a zoom view
 * through Glide, with a 512-wide thumbnail shown ahead of the full request. Kind 1 handles an item
 * click, kind 2 puts an item at the head of a list, kind 3 forwards a touch and tracks a user
 * pause, and kind 4 applies a rotatable layout's pending state on a broadcast. The types of first,
 * second and the argument differ per kind, and a mismatch throws ClassCastException.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.ardrawing.main.ui.widget.RotatableConstraintLayout;
import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;

import app.beltetra.ActionConsumer;
import app.capture.AttachedViewHolderController;
import app.capture.CaptureItemViewHolder;
import app.capture.CaptureViewListAdapter;
import app.gif.CaptureViewItem;
import app.presenter.CaptureViewPresenter;
import app.ui.widget.VideoCallback;
import app.beltetra.ui.MultiBroadcastReceiver;

import app.camera.util.SystemUtil;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import preview.ZoomImageHolder;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.signature.ObjectKey;

import java.util.function.Consumer;

public final class DispatchingConsumer implements Consumer {

    /**
     * For kinds 0 to 4 this is a ZoomImageHolder, AttachedViewHolderController,
     * CaptureViewListAdapter, CaptureItemViewHolder or MultiBroadcastReceiver. The second value is
     * then a CaptureViewItem, CaptureItemViewHolder, CaptureViewItem, MotionEvent or Intent.
     */
    public final Object first;
    public final Object second;
    /**
     * Any value outside 0 to 4 makes accept do nothing, because the switch has no default branch.
     */
    public final int kind;

    /**
     * The kind comes between the two captured values in the argument list.
     */
    public DispatchingConsumer(Object first, final int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final Object o) {
        final var first = this.first;
        final var second = this.second;

        switch (kind) {
            case 0 -> {
                var holder = (ZoomImageHolder) first;
                final var item = (CaptureViewItem) second;
                final var activity = (Activity) o;
                final int uprightHeight = item.getUprightHeight();
                final int uprightWidth = item.getUprightWidth();
                var zoomImageView = (ZoomImageView) holder.view;
                final int targetWidth = zoomImageView.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_width);
                final int targetHeight = zoomImageView.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_height);

                // When both upright sides are known, calculateImageSize gives the target size. If
                // either side is zero no ratio can be taken, and the fallback is targetWidth by
                // targetWidth.
                var sourceSize =
                        (uprightHeight != 0 && uprightWidth != 0) ?
                                calculateImageSize(uprightHeight, uprightWidth, targetWidth, targetHeight)
                                : new Size(targetWidth, targetWidth);

                final int itemHeight = item.getUprightHeight();
                final int itemWidth = item.getUprightWidth();
                // Thumbnails are 512 wide. For a 4000x3000 item the height is 3000*512/4000 = 384,
                // which matches the fallback used when a side is zero.
                var thumbnailSourceSize =
                        (itemHeight != 0 &&
                                itemWidth != 0) ?
                                new Size(512, calculateThumbnailHeight(itemHeight, itemWidth, 512))
                                : new Size(512, 384);

                // Glide shows this thumbnail until the full request completes; the full request
                // also uses ImageDownsampleStrategy for large sources.
                var thumbnailRequest = (RequestBuilder) Glide.with(activity).load(item.uri)
                        .override(thumbnailSourceSize.getWidth(), thumbnailSourceSize.getHeight());

                // The full request keeps the view's current drawable as a placeholder. The
                // item.dateTime signature gives a new cache key when the file's date changes.
                var baseRequest = (RequestBuilder) ((RequestBuilder) Glide.with(activity)
                        .load(item.uri)
                        .set(DownsampleStrategy.OPTION,
                                new ImageDownsampleStrategy()))
                        .placeholder(zoomImageView.getDrawable());

                ((RequestBuilder) baseRequest
                        .apply((RequestOptions) new RequestOptions()
                                .signature(new ObjectKey(item.dateTime)))
                        .override(sourceSize.getWidth(), sourceSize.getHeight()))
                        .thumbnail(thumbnailRequest)
                        .into(zoomImageView);
            }
            // The presenter's host must be a BelteTraActivity. Selection mode is turned off before
            // the gallery opens for the clicked item's image view.
            case 1 -> {
                var controller = (AttachedViewHolderController) first;
                final var itemHolder = (CaptureItemViewHolder) second;
                final var item = (CaptureViewItem) o;
                var imageView = itemHolder.getImageView();
                CaptureViewPresenter presenter = (CaptureViewPresenter) controller.owner;

                Log.v("CaptureViewPresenter", "onImageClicked");
                presenter.setSelectionMode(false);
                ((BelteTraActivity) presenter.host).launchGallery(imageView, item);
            }
            case 2 -> {
                var adapter = (CaptureViewListAdapter) first;
                var item = (CaptureViewItem) second;
                // The accepted value is the list's layout manager, which both scrolls use.
                final var holder = (RecyclerView.LayoutManager) o;

                // The list scrolls to the top first. The runnable is posted, so it runs on a later
                // message-loop pass, after that scroll is requested: it inserts the item at the top
                // and scrolls to it.
                Runnable postTask = () -> {
                    // The list changes before notifyItemInserted, because RecyclerView expects its
                    // data to be updated by the time it is notified.
                    adapter.items.add(0, item);
                    adapter.notifyItemInserted(0);
                    holder.scrollToPosition(0);
                };
                holder.scrollToPosition(0);
                adapter.recyclerView.post(postTask);
            }
            case 3 -> {
                final var itemHolder = (CaptureItemViewHolder) first;
                final var motionEvent = (MotionEvent) second;
                final var view = (View) o;
                final int defaultState = CaptureItemViewHolder.DEFAULT_STATE;

                // The view gets every event, whether or not the pause flag changes afterwards.
                view.dispatchTouchEvent(motionEvent);
                // Gestures with more than two pointers leave the paused state unchanged
                if (motionEvent.getPointerCount() <= 2) {
                    switch (motionEvent.getActionMasked()) {
                        // A second finger down sets pausedByUser, applies ActionConsumer(13) to
                        // each attached holder and logs an event.
                        case MotionEvent.ACTION_POINTER_DOWN -> {
                            var controller = itemHolder.clickHandler;
                            controller.pausedByUser = true;
                            controller.attachedHolders.forEach(new ActionConsumer(13));
                            app.util.ViewAlphaUtils.logEvent("9303");
                        }
                        // getPointerCount still counts a finger that is being lifted, so this
                        // branch sees a POINTER_UP only when going from two fingers to one.
                        case MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL ->
                                itemHolder.clickHandler.pausedByUser = false;
                    }
                }
            }
            // The action string passed in is not read; only the intent's orientation extra
            // matters.
            case 4 -> {
                var target = (RotatableConstraintLayout) ((MultiBroadcastReceiver) first).target;
                final Intent intent = (Intent) second;
                final String action = (String) o;
                // A visibility stored for later is applied once and then cleared.
                Integer num = target.pendingVisibility;
                if (num != null) {
                    target.setVisibility(num);
                    target.pendingVisibility = null;
                }
                // A pending orientation is settled only when the intent's extra equals it, and a
                // missing extra reads as -1. With a video callback, playback is set on only if the
                // layout's rotation is exactly -90 degrees. Clearing the pending value keeps later
                // broadcasts from matching again.
                if ((target.videoCallback != null || target.waitForRotation) && target.pendingOrientation != null
                        && intent.getIntExtra("orientation", -1) == target.pendingOrientation.intValue()) {
                    VideoCallback videoCallback = target.videoCallback;
                    if (videoCallback != null) {
                        videoCallback.setPlaying(target.getRotation() == -90.0F);
                    } else {
                        target.getRotation();
                    }
                    target.pendingOrientation = null;
                }
            }
        }
    }

    /**
     * Height and width go through SystemUtil.getAspectRatio. Below 3.0 the width stays
     * defaultWidth, so ratio 1.5 with width 300 gives 300x450. From 3.0 up, a taller-than-wide
     * image with width 300 and ratio 4 gives 900 by (int)(300/4)*3 = 225, and a wider one uses
     * defaultHeight in the same way.
     */
    private Size calculateImageSize(int height, int width, int defaultWidth, int defaultHeight) {
        double ratio = SystemUtil.getAspectRatio(height, width);

        if (ratio < 3.0) {
            return new Size(defaultWidth, (int) (ratio * defaultWidth));
        }

        if (height > width) {
            return new Size(defaultWidth * 3, (int) (defaultWidth / ratio) * 3);
        }

        return new Size((int) (defaultHeight / ratio) * 3, defaultHeight * 3);
    }

    /**
     * Scales the short side by targetWidth over the long side, then rounds down to an even number.
     * For example, 1000x1500 at 512 gives 512000/1500 = 341, which is lowered to 340.
     */
    private int calculateThumbnailHeight(int height, int width, int targetWidth) {
        int shortSide = Math.min(height, width);
        int longSide = Math.max(height, width);
        int thumbnailHeight = shortSide * targetWidth / longSide;
        if (thumbnailHeight % 2 != 0) {
            thumbnailHeight--;
        }
        return thumbnailHeight;
    }

}
