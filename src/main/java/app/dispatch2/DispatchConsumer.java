/*
 * Consumer with two behaviours chosen by kind. Kind 0 loads a preview image into an ImageView
 * through Glide, with the Activity passed to accept. Kind 1 sends a copied rectangle and a
 * transition phase to the PreviewBoundsListener passed to accept. Any other kind does nothing.
 */
package app.dispatch2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.ar.drawing.TransitionPhase;
import app.ar.drawing.PreviewBoundsListener;

import app.gif.CaptureViewItem;


import app.camera.util.SystemUtil;

import java.util.function.Consumer;



/**
 * Runs one of two handlers chosen by kind. Each handler casts target, arg1 and arg2 to its own
 * types, so the objects given at construction must match kind; a mismatch throws
 * ClassCastException only when accept runs.
 */
public final class DispatchConsumer implements Consumer {
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    /**
     * The kind comes last in the argument list; target, arg1 and arg2 keep their order in the
     * fields.
     */
    public DispatchConsumer(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * target is the phase, and arg1 is the rectangle that is reported.
     */
    private final void acceptPreviewBounds(Object obj) {
        Rect rect = (Rect) this.arg1;
        Rect rect2 = (Rect) this.arg2;
        TransitionPhase transitionPhase = (TransitionPhase) this.target;
        PreviewBoundsListener previewBoundsListener = (PreviewBoundsListener) obj;
        // The listener gets its own copy, so changes it makes do not reach arg1.
        Rect rect3 = new Rect(rect);
        // the copy of the second rect is not used
        new Rect(rect2);
        previewBoundsListener.onPreviewBoundsChanged(transitionPhase, rect3);
    }

    @Override
    public void accept(Object obj) {
        DispatchConsumer dispatchConsumer = this;
        // A kind other than 0 or 1 matches no case, and accept returns without effect.
        switch (dispatchConsumer.kind) {
            case 0: {
                acceptGifPreview(obj);
                break;
            }
            case 1: {
                acceptPreviewBounds(obj);
                break;
            }
        }
    }

    private final void acceptGifPreview(Object obj) {
        androidx.activity.result.ImageViewHolder holder = (androidx.activity.result.ImageViewHolder) this.target;
        Bitmap bitmap = (Bitmap) this.arg1;
        CaptureViewItem item = (CaptureViewItem) this.arg2;
        Activity activity = (Activity) obj;
        Size size;
        // With a bitmap, the request size is the bitmap's own size.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            size = new Size(width, height);
        } else {
            int uprightHeight = item.getUprightHeight();
            int uprightWidth = item.getUprightWidth();
            // Without a bitmap, the width is 40 percent of screen height: a 2400-pixel screen
            // gives 2400 / 2 × 0.8 = 960.
            int width = (int) (SystemUtil.getScreenHeight(((ImageView) holder.view).getContext()) / 2.0F * 0.8F);
            // The height is the width scaled by SystemUtil.getAspectRatio of the upright height
            // and width; if either dimension is 0, the height equals the width and the size is
            // square.
            int height = uprightHeight != 0 && uprightWidth != 0
                    ? (int) (SystemUtil.getAspectRatio(uprightHeight, uprightWidth) * width) : width;
            size = new Size(width, height);
        }
        RequestManager requestManager = Glide.with(activity);
        // This request has no size override and becomes the thumbnail, which Glide can show while
        // the sized request loads.
        RequestBuilder<Drawable> thumbnailBuilder = requestManager.asDrawable().load(bitmap);
        DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
        RequestBuilder<Drawable> thumbnailRequest = thumbnailBuilder.apply(new RequestOptions().diskCacheStrategy(strategy));
        RequestManager requestManager2 = Glide.with(activity);
        // The main request loads the same bitmap, sized by override to the computed size, into the
        // holder's view, using the same automatic disk-cache strategy as the thumbnail.
        requestManager2.asDrawable().load(bitmap)
                .apply(new RequestOptions().diskCacheStrategy(strategy))
                .override(size.getWidth(), size.getHeight()).thumbnail(thumbnailRequest).into((ImageView) holder.view);
    }
}
