/*
 * Feeds a list of CaptureViewItem objects to a RecyclerView, creating a video holder for fileType
 * 2 and a zoomable image holder for every other type. Each bind fits the item's container to its
 * upright aspect inside a fixed item box, places the share and delete buttons, and restores the
 * checkbox state for that position. When accessibility is on, the bind also builds a spoken
 * description. The adapter and its holders share one AttachedViewHolderController: the adapter
 * registers it as a scroll listener while attached to a RecyclerView, and keeps its attached,
 * pending and sorted holder collections in step with window attach and detach. Recycling resets a
 * holder so that the next bind reloads its media.
 */
package app.capture;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.Size;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.accessibility.ItemAccessibilityDelegate;
import app.adapter.AdapterBase;
import app.adapter.DisplayHelper;
import app.adapter.ViewHolderBase;
import app.ar.request.UiThreadTask;
import app.camera.util.CaptureViewUtil;
import app.camera.util.SystemUtil;
import app.gif.CaptureViewItem;
import androidx.constraintlayout.widget.ConstraintLayout;
import app.presenter.CaptureViewPresenter;

import com.samsung.android.beltetra.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CaptureViewListAdapter extends AdapterBase {
    private static final String TAG = "CaptureViewListAdapter";
    public final Context context;
    /**
     * Holds CaptureViewItem objects. A position indexes into this list for ids, view types and
     * binding.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Checkbox states are keyed by adapter position, not by item. A position with no entry reads
     * as unchecked.
     */
    public final SparseBooleanArray checkedStates = new SparseBooleanArray();
    public final AttachedViewHolderController selection;
    public final CaptureListener listener;
    public final CaptureViewPresenter tracker;
    public final DisplayHelper displayHelper;
    /**
     * Copied into each holder as viewState.listMode, and it selects which item and button
     * dimensions bind uses.
     */
    public boolean swipeable = true;
    /**
     * Copied into viewState.checkboxMode on bind. In that mode action 0 toggles the checkbox
     * instead of dispatching the item.
     */
    public boolean checkboxMode = false;
    public RecyclerView recyclerView;

    public CaptureViewListAdapter(Context context, AttachedViewHolderController controller, CaptureListener listener, CaptureViewPresenter tracker) {
        this.context = context;
        this.selection = controller;
        this.listener = listener;
        this.tracker = tracker;
        this.displayHelper = new DisplayHelper(context);
        // Stable ids come from getItemId, so each item's hashCode must stay fixed while the item
        // is in the list.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        return ((CaptureViewItem) this.items.get(position)).hashCode();
    }

    @Override
    public final int getItemViewType(int position) {
        // fileType 2 maps to view type 1, which onCreateViewHolder turns into a VideoViewHolder.
        // Every other fileType maps to 0, which gives a ZoomImageViewHolder.
        return ((CaptureViewItem) this.items.get(position)).fileType == 2 ? 1 : 0;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView rv) {
        // The controller receives the RecyclerView reference before it is added as a scroll
        // listener.
        // onDetachedFromRecyclerView undoes both steps in reverse order.
        this.recyclerView = rv;
        AttachedViewHolderController controller = this.selection;
        controller.recyclerView = rv;
        rv.addOnScrollListener(controller);
    }

    @Override
    public final void onBindViewHolder(int position, ViewHolderBase viewHolderBase) {
        // A holder with no item is new or has been recycled, since onViewRecycled clears item.
        // Media is therefore loaded only in that case, and rebinding a holder that still has an
        // item skips onBindMedia.
        bindViewHolder((CaptureItemViewHolder) viewHolderBase, position, ((CaptureItemViewHolder) viewHolderBase).item == null);
    }

    @Override
    public final void onBindViewHolder(ViewHolderBase viewHolderBase, int position, List list) {
        CaptureItemViewHolder captureItemViewHolder = (CaptureItemViewHolder) viewHolderBase;
        // An empty payload list means a full bind and defers to the two-argument overload. Any
        // payload forces media to be bound again.
        if (list.isEmpty()) {
            onBindViewHolder(position, captureItemViewHolder);
        } else {
            bindViewHolder(captureItemViewHolder, position, true);
        }
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView recyclerView, int viewType) {
        AttachedViewHolderController controllerSelection = this.selection;
        // Both controller arguments of the new holder receive the same selection controller.
        AttachedViewHolderController controllerClickHandler = this.selection;
        if (viewType == 1) {
            return new VideoViewHolder(LayoutInflater.from(this.context).
                    inflate(R.layout.capture_view_video_item, recyclerView, false), this.listener, controllerClickHandler, controllerSelection);
        }
        return new ZoomImageViewHolder(LayoutInflater.from(this.context).
                inflate(R.layout.capture_view_image_item, recyclerView, false), this.listener, controllerClickHandler, controllerSelection);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        AttachedViewHolderController controller = this.selection;
        recyclerView.removeOnScrollListener(controller);
        controller.recyclerView = null;
        this.recyclerView = null;
    }

    @Override
    public final void onViewAttachedToWindow(ViewHolderBase viewHolderBase) {
        CaptureItemViewHolder captureItemViewHolder = (CaptureItemViewHolder) viewHolderBase;
        AttachedViewHolderController controller = this.selection;
        // The contains check means repeated attach calls add the holder only once.
        if (!controller.attachedHolders.contains(captureItemViewHolder)) {
            controller.attachedHolders.add(captureItemViewHolder);
            // This reads item, so the holder must already be bound. Only fileType 2 holders join
            // pendingHolders and go through addHolder, and a visible one also records its
            // dateTaken in checkedIds.
            if ((captureItemViewHolder.item.fileType == 2) && !controller.pendingHolders.contains(captureItemViewHolder)) {
                controller.pendingHolders.add(captureItemViewHolder);
                controller.addHolder(captureItemViewHolder);
                if (controller.isHolderVisible(captureItemViewHolder)) {
                    controller.checkedIds.add(captureItemViewHolder.item.dateTaken);
                }
            }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(ViewHolderBase viewHolderBase) {
        CaptureItemViewHolder captureItemViewHolder = (CaptureItemViewHolder) viewHolderBase;
        AttachedViewHolderController controller = this.selection;
        // Removal mirrors attach: a holder leaves sortedHolders, and is deactivated, only if it
        // was pending.
        controller.attachedHolders.remove(captureItemViewHolder);
        if (controller.pendingHolders.contains(captureItemViewHolder)) {
            controller.pendingHolders.remove(captureItemViewHolder);
            if (controller.sortedHolders.contains(captureItemViewHolder)) {
                controller.sortedHolders.remove(captureItemViewHolder);
                captureItemViewHolder.viewState.setActive(false);
            }
        }
    }

    @Override
    public final void onViewRecycled(ViewHolderBase viewHolderBase) {
        CaptureItemViewHolder captureItemViewHolder = (CaptureItemViewHolder) viewHolderBase;
        // Visibility, alpha and scale are restored to their defaults so a reused holder keeps none
        // of the values set on the view for its previous item.
        captureItemViewHolder.itemView.setVisibility(View.VISIBLE);
        captureItemViewHolder.itemView.setAlpha(1.0f);
        captureItemViewHolder.itemView.setScaleX(1.0f);
        captureItemViewHolder.itemView.setScaleY(1.0f);
        // Clearing item makes the next onBindViewHolder pass needsInitialization as true, so
        // onBindMedia runs again after releaseMedia below.
        captureItemViewHolder.item = null;
        captureItemViewHolder.viewState.listMode = false;
        captureItemViewHolder.viewState.setActive(false);
        captureItemViewHolder.viewState.scrollIdle = true;
        captureItemViewHolder.releaseMedia();
    }

    public final void bindViewHolder(CaptureItemViewHolder captureItemViewHolder, int position, boolean needsInitialization) {
        Log.v(TAG, "updateViewHolder, position : " + position + ", needToUpdateItem : " + needsInitialization);
        // When swipeable is true, the list item dimensions are used; when false, the swipeable
        // list item dimensions are used. The chosen pair becomes the box the content is fitted
        // into.
        if (this.swipeable) {
            captureItemViewHolder.itemSize = new Size(this.context.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_width),
                    this.context.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_height));

        } else {
            captureItemViewHolder.itemSize = new Size(this.context.getResources().getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_width),
                    this.context.getResources().getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_height));
        }

        View itemView = captureItemViewHolder.itemView;
        CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
        // The old listener was built for whatever position this holder last showed. It is removed
        // first so that restoring the saved state does not report a change, and a new listener is
        // then bound to this position.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkedStates.get(position));
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, position, checkBox));
        captureItemViewHolder.viewState.listMode = this.swipeable;
        captureItemViewHolder.viewState.checkboxMode = this.checkboxMode;
        captureItemViewHolder.viewState.scrollIdle = this.selection.isRecyclerIdle();
        CaptureViewItem captureViewItem = (CaptureViewItem) this.items.get(position);
        Log.v(TAG, "updateCaptureViewItem, needToInitialize : " + needsInitialization);
        captureItemViewHolder.item = captureViewItem;
        View containerView = itemView.findViewById(R.id.container_layout);
        // Cancels any animation still running on the reused container before its size is reset.
        containerView.animate().cancel();
        // width is the box's width-to-height ratio and uprightHeight is the item's height-to-width
        // ratio. The two values are compared directly.
        float width = ((float) captureItemViewHolder.itemSize.getWidth()) / ((float) captureItemViewHolder.itemSize.getHeight());
        float uprightHeight = ((float) captureItemViewHolder.item.getUprightHeight()) / ((float) captureItemViewHolder.item.getUprightWidth());
        ViewGroup.LayoutParams layoutParams = itemView.findViewById(R.id.imageView).getLayoutParams();
        ViewGroup.LayoutParams containerLayoutParams = containerView.getLayoutParams();
        // Example: a 300 by 400 box gives 0.75, and an upright 1080 by 1920 item gives 1.7777778,
        // which is larger. The image then matches the width (-1 is MATCH_PARENT, -2 is
        // WRAP_CONTENT) and the container becomes 300 by 168. An upright 1920 by 1080 item gives
        // 0.5625, takes the other branch and gets a 225 by 400 container.
        if (uprightHeight > width) {
            layoutParams.width = -1;
            layoutParams.height = -2;
            captureItemViewHolder.containerSize = new Size(captureItemViewHolder.itemSize.getWidth(), (int) (((float) captureItemViewHolder.itemSize.getWidth()) / uprightHeight));
        } else {
            layoutParams.width = -2;
            layoutParams.height = -1;
            captureItemViewHolder.containerSize = new Size((int) (((float) captureItemViewHolder.itemSize.getHeight()) * uprightHeight), captureItemViewHolder.itemSize.getHeight());
        }
        // The container takes the computed size exactly. containerSize is also read later by
        // isWideAspect.
        containerLayoutParams.width = captureItemViewHolder.containerSize.getWidth();
        containerLayoutParams.height = captureItemViewHolder.containerSize.getHeight();
        itemView.findViewById(R.id.imageView).setLayoutParams(layoutParams);
        itemView.findViewById(R.id.container_layout).setLayoutParams(containerLayoutParams);
        captureItemViewHolder.getCheckBox().post(new UiThreadTask(28, captureItemViewHolder));
        View shareButton = itemView.findViewById(R.id.share);
        View deleteButton = itemView.findViewById(R.id.delete);
        View shareDeleteLayout = captureItemViewHolder.shareDeleteLayout;
        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) shareDeleteLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams shareLayoutParams = (ViewGroup.MarginLayoutParams) shareButton.getLayoutParams();
        ViewGroup.MarginLayoutParams deleteLayoutParams = (ViewGroup.MarginLayoutParams) deleteButton.getLayoutParams();
        Resources resources = itemView.getResources();
        int marginBottom;
        int marginEnd;
        int betweenMargin;
        int buttonSize;
        // List mode takes the list dimensions for margins and button size; otherwise the swipeable
        // set is used.
        if (captureItemViewHolder.viewState.listMode) {
            marginBottom = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_layout_margin_bottom);
            marginEnd = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_layout_margin_end);
            betweenMargin = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_button_between_margin);
            buttonSize = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_button_size);
        } else {
            marginBottom = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_layout_margin_bottom);
            marginEnd = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_layout_margin_end);
            betweenMargin = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_button_between_margin);
            buttonSize = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_button_size);
        }
        constraintParams.bottomMargin = marginBottom;
        shareLayoutParams.width = buttonSize;
        shareLayoutParams.height = buttonSize;
        shareLayoutParams.setMarginEnd(betweenMargin);
        deleteLayoutParams.width = buttonSize;
        deleteLayoutParams.height = buttonSize;
        // This test must come after containerSize and listMode are set above, since isWideAspect
        // reads both. It is always false in list mode.
        if (captureItemViewHolder.isWideAspect()) {
            // Start and end are tied to the parent (0 is the parent id, -1 clears a constraint)
            // with no end margin, which centres the buttons horizontally.
            constraintParams.setMarginEnd(0);
            constraintParams.startToStart = 0;
            constraintParams.startToEnd = -1;
            constraintParams.endToStart = -1;
            constraintParams.endToEnd = 0;
        } else {
            // Otherwise the layout is anchored only by its end to the container's end, inset by
            // marginEnd.
            constraintParams.setMarginEnd(marginEnd);
            int containerId = R.id.container_layout;
            constraintParams.startToStart = -1;
            constraintParams.startToEnd = -1;
            constraintParams.endToStart = -1;
            constraintParams.endToEnd = containerId;
        }
        shareDeleteLayout.setLayoutParams(constraintParams);
        shareButton.setLayoutParams(shareLayoutParams);
        shareButton.setTooltipText(resources.getText(R.string.share));
        deleteButton.setLayoutParams(deleteLayoutParams);
        deleteButton.setTooltipText(resources.getText(R.string.delete));
        captureItemViewHolder.onPrepareBind();
        // onPrepareBind runs on every bind, and onBindMedia runs only when the holder had no item.
        if (needsInitialization) {
            captureItemViewHolder.onBindMedia();
        }
        // The buttons show only while the shared controller reports started, and never in list
        // mode.
        captureItemViewHolder.setShareDeleteVisible(this.selection.started);
        // The delegate and content description are set only when TalkBack or accessibility is
        // enabled.
        if (SystemUtil.isTalkBackEnabled(this.context) || SystemUtil.isAccessibilityEnabled(this.context)) {
            itemView.setAccessibilityDelegate(new ItemAccessibilityDelegate(1, this));
            CaptureViewItem viewItem = captureItemViewHolder.item;
            Uri uri = CaptureViewUtil.GALLERY_PROVIDER_URI;
            // The date pattern uses the default locale, and the item's dateTime field is formatted as
            // epoch milliseconds.
            Format format = new SimpleDateFormat("yyyy-MM-dd h:mm a");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(format.format(Long.valueOf(viewItem.dateTime)));
            stringBuilder.append(", ");
            stringBuilder.append(viewItem.mimeType);
            // A duration is appended for every fileType except 1. For example, a duration of
            // 3,725,000 ms reads "01:02:05".
            if (viewItem.fileType != 1) {
                stringBuilder.append(", ");
                stringBuilder.append(String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(viewItem.duration),
                        TimeUnit.MILLISECONDS.toMinutes(viewItem.duration) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(viewItem.duration) % TimeUnit.MINUTES.toSeconds(1)));
            }
            itemView.setContentDescription(stringBuilder);
        }
    }
}
