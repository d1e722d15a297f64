/*
 * Capture list item that shows its media in a zoomable image view. The constructor wraps that view
 * in a ZoomImageHolder. onBindMedia hands the bound item to that helper only when the view's
 * context is an Activity that also passes a FilterPredicate check. releaseMedia clears the image
 * and runs the view's reset.
 */
package app.capture;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.core.FilterPredicate;
import app.dispatch2.CastFunction;
import app.dispatch2.DispatchingConsumer;
import app.dispatch2.InstanceOfPredicate;
import app.gif.CaptureViewItem;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;

import java.util.Optional;

import preview.ZoomImageHolder;

public final class ZoomImageViewHolder extends CaptureItemViewHolder {
    public final ZoomImageView imageView;
    public final ZoomImageHolder zoomHelper;

    public ZoomImageViewHolder(View view, CaptureListener listener,
                        AttachedViewHolderController attachedViewHolderController,
                        AttachedViewHolderController attachedViewHolderController2) {
        super(view, listener, attachedViewHolderController, attachedViewHolderController2);
        ZoomImageView img = (ZoomImageView) view.findViewById(R.id.imageView);
        this.imageView = img;
        this.zoomHelper = new ZoomImageHolder(img);
    }

    @Override
    public final CheckBox getCheckBox() {
        // The checkbox is looked up in the item view on every call rather than kept in a field.
        return (CheckBox) itemView.findViewById(R.id.item_checkbox);
    }

    @Override
    public final ImageView getImageView() {
        return this.imageView;
    }

    @Override
    public final void releaseMedia() {
        // The drawable is dropped before the view's reset runnable runs.
        this.imageView.setImageDrawable(null);
        this.imageView.resetRunnable.run();
    }

    @Override
    public final void onBindMedia() {
        ZoomImageHolder holder = this.zoomHelper;
        CaptureViewItem captureViewItem = this.item;
        // If any step fails, the chain is empty and the item is not handed over.
        Optional.of(holder.view.getContext())
                .filter(new InstanceOfPredicate(Activity.class, 0))
                .map(new CastFunction(Activity.class, 0))
                .filter(new FilterPredicate(2))
                .ifPresent(
                        new DispatchingConsumer(holder, 0, captureViewItem));
    }
}
