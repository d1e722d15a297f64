/*
 * Represents one capture cell whose container click, long click, share button and delete button
 * are all wired in the constructor, and whose click actions are routed through onActionClicked. On
 * each bind the adapter fills item, itemSize, containerSize and the viewState flags, and it clears
 * item on recycle, so item can be null between bindings. Subclasses supply the checkbox, the image
 * view and the media binding and release. Holders compare by their item's dateTime and coordinate
 * through the shared AttachedViewHolderController, whose attached and sorted holder lists
 * updateSelection walks.
 */
package app.capture;

import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.adapter.ViewHolderBase;
import app.beltetra.ActionConsumer;
import app.beltetra.MappingFunction;
import app.camera.util.CaptureViewUtil;
import app.core.FilterPredicate;
import app.dispatch2.CastFunction;
import app.dispatch2.DispatchingConsumer;
import app.gif.CaptureViewItem;
import app.ui.listeners.ToolbarLongClickListener;
import app.util.ViewAlphaUtils;

import com.samsung.android.beltetra.R;

import java.util.LinkedList;
import java.util.Optional;

/**
 * Holders order by their bound item's dateTime field, larger first. Both holders must have an item
 * bound when compared.
 */
public abstract class CaptureItemViewHolder extends ViewHolderBase implements Comparable {
    public static final int DEFAULT_STATE = 0;
    public final View shareDeleteLayout;
    public final ItemInfo viewState;
    public final CaptureListener listener;
    public final AttachedViewHolderController clickHandler;
    public final AttachedViewHolderController selection;
    /**
     * Null after onViewRecycled until the next bind. onActionClicked checks for null through
     * Optional, while compareTimestamp dereferences it directly.
     */
    public CaptureViewItem item;
    /**
     * Set by the adapter's bind from itemSize and the item's upright aspect. isWideAspect reads
     * it, so it must be computed before that call.
     */
    public Size containerSize;
    public Size itemSize;

    public CaptureItemViewHolder(View view, CaptureListener listener, AttachedViewHolderController clickHandler, AttachedViewHolderController controller) {
        super(view);
        this.listener = listener;
        this.clickHandler = clickHandler;
        this.selection = controller;
        this.viewState = new ItemInfo(this);
        this.shareDeleteLayout = view.findViewById(R.id.share_delete_button_layout);
        // The ids 0, 1 and 2 given to the listeners here are the actionId values that
        // onActionClicked branches on for the container, share and delete views.
        view.findViewById(R.id.container_layout).setOnClickListener(new ModeClickListener(this, 0));
        view.findViewById(R.id.container_layout).setOnLongClickListener(new ToolbarLongClickListener(2, this));
        view.findViewById(R.id.share).setOnClickListener(new ModeClickListener(this, 1));
        view.findViewById(R.id.delete).setOnClickListener(new ModeClickListener(this, 2));
    }

    public void onPrepareBind() {
    }

    public final void setShareDeleteVisible(boolean visible) {
        // In list mode the layout is always GONE, whatever the argument. Otherwise alpha is reset
        // to 1 before the layout is shown (0 is VISIBLE) or hidden (8 is GONE).
        if (!this.viewState.listMode) {
            this.shareDeleteLayout.setAlpha(1.0f);
            this.shareDeleteLayout.setVisibility(visible ? 0 : 8);
        } else {
            this.shareDeleteLayout.setVisibility(8);
        }
    }

    public abstract CheckBox getCheckBox();

    public abstract ImageView getImageView();

    /**
     * Always false in list mode. Otherwise it is true when containerSize passes isTallerThanRatio
     * against 1.7777778. The adapter uses the result to choose how the share and delete layout is
     * constrained.
     */
    public boolean isWideAspect() {
        if (this.viewState.listMode) {
            return false;
        }
        return CaptureViewUtil.isTallerThanRatio(this.containerSize, 1.7777778F);
    }

    public abstract void onBindMedia();

    public abstract void releaseMedia();

    public final void onActionClicked(int actionId) {
        // Action 0 toggles the checkbox in checkbox mode and otherwise dispatches the item to
        // clickHandler. Actions 1 and 2 pass the item to the listener with the same id, and any
        // other id does nothing. The event is logged even when item is null and the dispatch is
        // skipped.
        if (actionId == 0) {
            if (this.viewState.checkboxMode) {
                getCheckBox().setChecked(!getCheckBox().isChecked());
            } else {
                Optional.ofNullable(this.item).ifPresent(new DispatchingConsumer(this.clickHandler, 1, this));
                ViewAlphaUtils.logEvent("9304");
            }
        } else if (actionId != 1) {
            if (actionId == 2) {
                Optional.ofNullable(this.item).ifPresent(new CaptureActionConsumer(this.listener, 2));
                ViewAlphaUtils.logEvent("9307");
            }
        } else {
            Optional.ofNullable(this.item).ifPresent(new CaptureActionConsumer(this.listener, 1));
            ViewAlphaUtils.logEvent("9306");
        }
    }

    @Override
    public final int compareTo(Object other) {
        // Throws ClassCastException if other is not a CaptureItemViewHolder.
        return compareTimestamp((CaptureItemViewHolder) other);
    }

    /**
     * Returns 1 when this item's dateTime is smaller, so sorting puts the largest value first. Equal
     * values give 0.
     */
    public final int compareTimestamp(CaptureItemViewHolder other) {
        long otherDateTaken = other.item.dateTime;
        long take = this.item.dateTime;
        if (take == otherDateTaken) {
            return 0;
        }
        return take < otherDateTaken ? 1 : -1;
    }

    public void updateSelection(boolean isSelected) {
        // Selecting a holder applies ActionConsumer(12) to every other attached holder that passes
        // FilterPredicate(7).
        if (isSelected) {
            this.selection.attachedHolders.stream()
                    .filter(holder -> holder != this)
                    .filter(new FilterPredicate(7))
                    .forEach(new ActionConsumer(12));
            return;
        }
        AttachedViewHolderController controller = this.selection;
        // Deselecting hands off to the next sorted holder only while the controller is started,
        // not paused by the user, settled after scrolling and holding sorted holders, and only if
        // no mapped holder matches FilterPredicate(9).
        if (controller.started && !controller.pausedByUser && controller.settledAfterScroll && !controller.sortedHolders.isEmpty()) {
            if (controller.sortedHolders.stream()
                    .map(new MappingFunction(7))
                    .noneMatch(new FilterPredicate(9))) {
                LinkedList<CaptureItemViewHolder> linkedList = controller.sortedHolders;
                int indexOf = linkedList.indexOf(this);
                // With sorted holders [A, B, C], deselecting B updates C. Deselecting C, or a
                // holder that is not in the list, updates nothing.
                if (indexOf >= 0 && indexOf < linkedList.size() - 1) {
                    controller.updateHolderState(linkedList.get(indexOf + 1));
                    return;
                }
                return;
            }
            return;
        }
    }

    public final void handleImageTouch(MotionEvent event) {
        Optional<View> find = Optional.ofNullable(this.itemView.findViewById(R.id.imageView));
        Class<View> cls = View.class;
        // If the layout has no imageView, nothing is dispatched and the event is dropped.
        find.map(new CastFunction(cls, 2)).ifPresent(new DispatchingConsumer(this, 3, event));
    }
}
