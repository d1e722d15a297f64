/*
 * Hosts the capture preview and wraps a CaptureViewListView holding the captured items, moving it
 * between a browse state and a multi-selection state with an action bar and a bottom share/delete
 * overlay. A presenter set through setPresenter drives it by calling the view methods here, and in
 * return is called on show and read on hide. Layout depends on displayMode and orientation:
 * updateCaptureViewLayout reworks the preview's guidelines and tells the list whether to use its
 * horizontal recycler, and updateItemCount and updateMargins place and word the item count label.
 * The show and hide paths animate binding.previewView, and the show animation is stored in the
 * view's tag so a later showWithAnimation can cancel it.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.beltetra.ButtonClickListener;
import app.capture.GestureTouchHandler;
import contract.CaptureView2;
import contract.CaptureViewComponent;
import app.databinding.CaptureViewListBinding;
import events.ColorSelectionCallback;
import app.gif.CaptureViewItem;
import app.ui.listeners.CaptureViewClickHandler;
import app.ui.listeners.CaptureViewDialogClickListener;
import app.ui.listeners.CaptureViewDialogShowListener;
import app.ui.listeners.CaptureViewListItemDecoration;
import app.ui.listeners.CaptureViewScrollListener;
import app.ui.listeners.CaptureViewVisibilityRunnable;
import app.ui.listeners.RecyclerScrollListener;
import app.presenter.CaptureViewPresenter;
import app.camera.util.CaptureViewUtil;
import app.camera.util.SystemUtil;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.BelteTraActivity;

import java.util.ArrayList;

import androidx.constraintlayout.widget.ConstraintSet;

/**
 * A ConstraintLayout that inflates its own data-bound layout. Its public fields are shared state
 * read and written by the listener classes that receive this instance in the constructor.
 */
public class CaptureView extends ConstraintLayout implements CaptureView2 {

    public static final int DEFAULT_MODE = 0;

    public final Context context;
    public CaptureViewListBinding binding;
    public CaptureViewComponent presenter;

    /**
     * Changed only through setSelectionMode, which compares against this value so that repeated
     * calls with the same state do nothing.
     */
    public boolean selectionMode = false;
    /**
     * Holds the last dialog built by showDeleteDialog, so a second request while it is still
     * showing is ignored.
     */
    public AlertDialog deleteDialog = null;
    /**
     * Compared against 2, together with landscape, by updateCaptureViewLayout and updateItemCount
     * to decide between the swipeable horizontal list and the vertical list with an item count.
     */
    public int displayMode = DEFAULT_MODE;
    /**
     * When true, updateItemCount hides both the count and the empty-state layout, whatever the
     * counts are.
     */
    public boolean needToHide = false;
    public final CaptureViewScrollListener scrollListener = new CaptureViewScrollListener(this);

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated layout to this view. The preview stays invisible until
        // showCaptureView or showWithAnimation reveals it.
        binding = (CaptureViewListBinding) DataBindingUtil.inflate(
                inflater, R.layout.capture_view_layout, this, true, null);
        binding.previewView.setVisibility(INVISIBLE);

        // Wire decoration, touch, layout and scroll listeners of the list view into both recyclers
        CaptureViewListView listView = binding.list;
        // Both recyclers share one decoration and one touch handler, so item spacing and gestures
        // behave the same whichever recycler currently holds the adapter.
        RecyclerView verticalRecycler = listView.binding.secondaryRecycler;
        CaptureViewListItemDecoration decoration = listView.itemDecoration;
        verticalRecycler.addItemDecoration(decoration);
        GestureTouchHandler touchHandler = listView.touchHandler;
        listView.binding.secondaryRecycler.addOnItemTouchListener(touchHandler);
        listView.binding.secondaryRecycler.addOnLayoutChangeListener(listView.layoutChangeListener);
        listView.binding.secondaryRecycler.addOnScrollListener(listView.scrollListener);
        listView.binding.primaryRecycler.addItemDecoration(decoration);
        listView.binding.primaryRecycler.addOnItemTouchListener(touchHandler);
        RecyclerView horizontalRecycler = listView.binding.primaryRecycler;
        RecyclerScrollListener horizontalScrollListener = listView.listScrollListener;
        horizontalRecycler.addOnScrollListener(horizontalScrollListener);
        listView.binding.primaryRecycler.addOnLayoutChangeListener(horizontalScrollListener);
        // The pager snap helper is attached only to the horizontal recycler, so only the swipeable
        // mode snaps one item per fling.
        RecyclerView snapRecycler = listView.binding.primaryRecycler;
        listView.touchHelper.attachToRecyclerView(snapRecycler);

        // This view's own scroll listener is added on top of the list's listeners, and it is
        // registered on the vertical recycler only.
        binding.list.getVerticalRecyclerView().addOnScrollListener(scrollListener);

        // One click handler class serves the checkbox, share, delete and back targets, told apart
        // by the integer passed with it. The checkbox starts unchecked to match an empty
        // selection.
        binding.allCheckbox.setOnClickListener(new CaptureViewClickHandler(this, 0));
        binding.allCheckbox.setChecked(false);

        binding.listBottomOverlay.setOnVisibilityChangeListener(new ColorSelectionCallback(9, this));
        binding.listBottomOverlay.getShareLayout().setOnClickListener(new CaptureViewClickHandler(this, 1));
        binding.listBottomOverlay.getDeleteLayout().setOnClickListener(new CaptureViewClickHandler(this, 2));
        binding.multiSelectionBackButton.setOnClickListener(new CaptureViewClickHandler(this, 3));
    }

    /**
     * Reflects the current selection. The plural string is chosen by size, and a size of 0 hides
     * the share/delete overlay, so nothing can be shared or deleted with no items selected.
     */
    public final void updateSelectionState(int size, boolean isAllItemsChecked) {
        binding.allCheckbox.setChecked(isAllItemsChecked);
        binding.selectedItemCount.setText(getResources().getQuantityString(R.plurals.capture_view_multi_item_selected_count, size, Integer.valueOf(size)));
        binding.listBottomOverlay.setVisibility(size == 0 ? GONE : VISIBLE);
    }

    @Override
    public final void onItemCountChanged(int size) {
        // Layout is rebuilt before the margins are reset, because updateCaptureViewLayout can
        // change which list and which labels are shown.
        updateCaptureViewLayout();
        updateMargins();
    }

    @Override
    public final void onSlide(float slideOffset) {
    }

    public int getCount() {
        return binding.list.getItemCount();
    }

    @Override
    public final void onDisplayModeChanged(int mode) {
        this.displayMode = mode;
        updateCaptureViewLayout();
    }

    @Override
    public void setPresenter(CaptureViewComponent presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setItemChecked(CaptureViewItem item) {
        binding.list.setItemChecked(item);
    }

    @Override
    public void setNeedToHide(boolean needToHide) {
        this.needToHide = needToHide;
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            binding.list.setSelectionMode(selectionMode);
            if (selectionMode) {
                binding.listActionBar.setVisibility(VISIBLE);
                binding.listBottomOverlay.setVisibility(VISIBLE);
                binding.itemCount.setVisibility(GONE);
                return;
            }
            post(new CaptureViewVisibilityRunnable(this, 0));
            binding.listBottomOverlay.setVisibility(GONE);
            binding.itemCount.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts the preview shifted left by half the screen height, for example -1200 px when
     * getScreenHeight returns 2400. It then slides it to 0 while fading alpha from 0 to 1, using
     * the duration from resources. The presenter must already be set and be a
     * CaptureViewPresenter, or the cast fails.
     */
    public final void showCaptureView() {
        binding.previewView.setTranslationX((SystemUtil.getScreenHeight(getContext()) / 2.0f) * (-1.0f));
        binding.previewView.setAlpha(1.0f);
        ((CaptureViewPresenter) this.presenter).onShow();
        binding.previewView.setVisibility(VISIBLE);
        Context context = getContext();
        final View view = binding.previewView;
        final AnimatorSet animatorSet = new AnimatorSet();
        // Storing the AnimatorSet in the tag lets showWithAnimation find and cancel this slide if
        // it is still running.
        view.setTag(animatorSet);
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, "translationX", 0.0f);
        final ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        animatorSet.setDuration(context.getResources().getInteger(R.integer.animation_duration_preview_transition));
        // The path interpolator is a cubic Bezier curve with control points (0.22, 0.25) and (0,
        // 1), so the slide starts quickly and settles slowly.
        animatorSet.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
        animatorSet.playTogether(ofFloat, ofFloat2);
        animatorSet.start();
    }

    /**
     * Does nothing unless the preview is visible. Otherwise it fades the preview with a zero
     * duration, so the end-action runnable runs on the next animation frame, and it clears the
     * activity repository's itemSource. This requires the presenter's activity to be a
     * BelteTraActivity.
     */
    public final void hideCaptureView() {
        if (binding.previewView.getVisibility() == VISIBLE) {
            binding.previewView.animate().alpha(0.0f).setDuration(0L).withEndAction(new CaptureViewVisibilityRunnable(this, 2)).start();
            CaptureViewPresenter captureViewPresenter = (CaptureViewPresenter) this.presenter;
            Log.v("CaptureViewPresenter", "onHide");
            BelteTraActivity belteTraActivity = (BelteTraActivity) captureViewPresenter.activity;
            belteTraActivity.captureViewRepository.itemSource = null;
        }
    }

    /**
     * Builds a fresh dialog on each call unless one is already showing. needToMove chooses the
     * move-to-trash label instead of delete, and a null message leaves the dialog without text.
     * The show listener is attached only for an outright delete.
     */
    public final void showDeleteDialog(String str, boolean needToMove) {
        Dialog dialog = this.deleteDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Context context = getContext();
        ButtonClickListener buttonClickListener = new ButtonClickListener(4, this);
        CaptureViewDialogClickListener captureViewDialogClickListener = new CaptureViewDialogClickListener();
        int i = needToMove ? R.string.capture_view_move_to_trash : R.string.delete;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (str != null) {
            builder.setMessage(str);
        }
        builder.setPositiveButton(i, buttonClickListener);
        builder.setNegativeButton(android.R.string.cancel, captureViewDialogClickListener);
        AlertDialog create = builder.create();
        this.deleteDialog = create;
        if (!needToMove) {
            create.setOnShowListener(new CaptureViewDialogShowListener(this));
        }
        this.deleteDialog.show();
    }

    /**
     * Cancels any slide left over from showCaptureView before resetting translation to 0 and alpha
     * to 0, so the two animations cannot fight over the same properties. The fade then runs to 1
     * over 300 ms, and a start action runs when it begins.
     */
    public final void showWithAnimation() {
        Object tag = binding.previewView.getTag();
        if (tag != null) {
            AnimatorSet animatorSet = (AnimatorSet) tag;
            animatorSet.cancel();
        }
        binding.previewView.setTranslationX(0.0f);
        binding.previewView.setAlpha(0.0f);
        ((CaptureViewPresenter) this.presenter).onShow();
        binding.previewView.animate().alpha(1.0f).setDuration(300L).withStartAction(new CaptureViewVisibilityRunnable(this, 3)).start();
    }

    /**
     * Computes a single flag that is true only in display mode 2 while in landscape. That flag
     * hides the count and switches the list to its horizontal swipeable recycler. When the flag is
     * false the count is not made visible here; updateItemCount does that.
     */
    public final void updateCaptureViewLayout() {
        Log.i("CaptureView", "updateCaptureViewLayout");
        boolean z = true;
        if (this.displayMode != 2 || !SystemUtil.isLandscape(getContext())) {
            z = false;
        }
        if (z) {
            binding.itemCount.setVisibility(GONE);
        }
        binding.list.setSwipeableListView(z);
        ConstraintSet constraintSet = new ConstraintSet();
        // Starts from the preview's current constraints, so only the two guideline percentages and
        // the empty-state layout's vertical anchors change. Landscape and portrait read different
        // fractions from resources.
        constraintSet.clone(binding.previewView);
        if (SystemUtil.isLandscape(getContext())) {
            constraintSet.setGuidelinePercent(binding.previewTopGuideline.getId(), getResources().getFraction(R.fraction.top_guide_line_capture_view_land, 1, 1));
            constraintSet.setGuidelinePercent(binding.previewBottomGuideline.getId(), getResources().getFraction(R.fraction.bottom_guide_line_capture_view_land, 1, 1));
        } else {
            constraintSet.setGuidelinePercent(binding.previewTopGuideline.getId(), getResources().getFraction(R.fraction.top_guide_line_capture_view, 1, 1));
            constraintSet.setGuidelinePercent(binding.previewBottomGuideline.getId(), getResources().getFraction(R.fraction.bottom_guide_line_capture_view, 1, 1));
        }
        // Sides: 3 = top, 4 = bottom; target 0 is the parent
        if (this.displayMode == 2 && SystemUtil.isLandscape(getContext())) {
            // In the swipeable landscape mode, the empty-state layout spans the whole parent
            // height instead of sitting between the two guidelines.
            constraintSet.connect(binding.noItemLayout.getId(), 3, 0, 3);
            constraintSet.connect(binding.noItemLayout.getId(), 4, 0, 4);
        } else {
            constraintSet.connect(binding.noItemLayout.getId(), 3, binding.previewTopGuideline.getId(), 3);
            constraintSet.connect(binding.noItemLayout.getId(), 4, binding.previewBottomGuideline.getId(), 4);
        }
        // Writes the edited constraints back, then requests a layout pass so the new guideline
        // positions take effect.
        constraintSet.applyTo(binding.previewView);
        binding.previewView.setConstraintSet(null);
        binding.previewView.requestLayout();
    }

    /**
     * Shows the count only when the total is above zero and the view is not in the mode 2
     * landscape layout. A total of zero or less leaves the label text unchanged and hands the
     * empty state to a runnable delayed by 250 ms.
     */
    public final void updateItemCount(int photoSize, int videoSize) {
        Log.d("CaptureView", "updateItemCount, photoSize : " + photoSize + ", videoSize : " + videoSize);
        if (this.needToHide) {
            binding.itemCount.setVisibility(GONE);
            binding.noItemLayout.setVisibility(GONE);
            return;
        }
        int i = photoSize + videoSize;
        if (i > 0 && (this.displayMode != 2 || !SystemUtil.isLandscape(getContext()))) {
            updateMargins();
            binding.itemCount.setVisibility(VISIBLE);
        } else {
            binding.itemCount.setVisibility(GONE);
        }
        if (i <= 0) {
            postDelayed(new CaptureViewVisibilityRunnable(this, 1), 250L);
            return;
        }
        binding.noItemLayout.setVisibility(GONE);
        TextView textView = binding.itemCount;
        Context context = getContext();
        Uri uri = CaptureViewUtil.GALLERY_PROVIDER_URI;
        // Chooses the wording from both counts. 3 photos and 0 videos use the image plural with 3.
        // 0 photos and 2 videos use the video plural with 2. 3 photos and 1 video, or 1 photo and
        // 1 video, use image-one-video with the photo count. 1 photo and 4 videos use
        // video-one-image with 4. 2 photos and 5 videos use the combined string with both numbers.
        textView.setText(photoSize >= 1 && videoSize == 0 ? context.getResources().getQuantityString(R.plurals.capture_view_image_item_count, photoSize, Integer.valueOf(photoSize)) : (photoSize != 0 || videoSize < 1) ? (photoSize >= 1 && videoSize == 1) ? context.getResources().getQuantityString(R.plurals.capture_view_image_one_video_item_count, photoSize, Integer.valueOf(photoSize)) : (photoSize != 1 || videoSize < 1) ? context.getResources().getString(R.string.capture_view_image_video_items_count, new Object[]{Integer.valueOf(photoSize), Integer.valueOf(videoSize)}) : context.getResources().getQuantityString(R.plurals.capture_view_video_one_image_item_count, videoSize, Integer.valueOf(videoSize)) : context.getResources().getQuantityString(R.plurals.capture_view_video_item_count, videoSize, Integer.valueOf(videoSize)));
    }

    /**
     * Resets the count label, action bar and back button margins from dimension resources. The
     * label's top and end margins are forced to 0, and only the action bar's bottom margin is
     * changed.
     */
    public final void updateMargins() {
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.capture_view_item_count_text_margin_start);
        int dimensionPixelOffset2 = getResources().getDimensionPixelOffset(R.dimen.capture_view_item_count_text_margin_bottom);
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) binding.itemCount.getLayoutParams();
        layoutParams.setMargins(dimensionPixelOffset, 0, 0, dimensionPixelOffset2);
        binding.itemCount.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) binding.listActionBar.getLayoutParams();
        int dimensionPixelOffset3 = getResources().getDimensionPixelOffset(R.dimen.capture_view_action_bar_bottom_margin);
        marginLayoutParams.bottomMargin = dimensionPixelOffset3;
        binding.listActionBar.setLayoutParams(marginLayoutParams);
        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) binding.multiSelectionBackButton.getLayoutParams();
        int dimensionPixelOffset4 = getResources().getDimensionPixelOffset(R.dimen.capture_view_action_bar_back_button_start_margin);
        marginLayoutParams2.setMarginStart(dimensionPixelOffset4);
        int dimensionPixelOffset5 = getResources().getDimensionPixelOffset(R.dimen.capture_view_action_bar_back_button_end_margin);
        marginLayoutParams2.setMarginEnd(dimensionPixelOffset5);
        binding.multiSelectionBackButton.setLayoutParams(marginLayoutParams2);
    }
}
