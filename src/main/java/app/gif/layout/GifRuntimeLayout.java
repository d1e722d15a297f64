/*
 * Base of every GIF drawer layout. It reads shared size resources once, sets the recycler grid,
 * spreads items across the width, and pads and shifts the menu wrapper as the soft keyboard
 * appears or hides. Subclasses supply the column count and log tag, and may override margins,
 * paddings and inset padding. onAttached installs the grid and a layout-change listener, and
 * onDetached removes that listener, so the two calls must be paired. The keyboard methods also
 * switch the window rotation animation between crossfade and seamless.
 */
package app.gif.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Insets;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.GifSearchBinding;
import app.ui.listeners.SpacingDecoration;
import app.ui.listeners.ViewLayoutChangeListener;

import com.samsung.android.beltetra.R;

import ui.layout.OperatorAdapter;

/**
 * This is the base class for all runtime layouts of the GIF drawer which adjust recycler view span count and paddings
 * on various device configurations and scenarios.
 */
public abstract class GifRuntimeLayout {

    /**
     * onAttached adds this listener to the recycler and onDetached removes it. The same instance
     * is needed for both calls, or the removal matches nothing.
     */
    public final ViewLayoutChangeListener scrollListener;
    public WindowInsets lastWindowInsets;
    /**
     * Spacing of the current item decoration, or null before the first one, so
     * updateItemDecoration can skip the rebuild when the value is unchanged.
     */
    public Integer lastSpacing;
    public final int itemWidth;
    public final int layoutHeight;
    public final int searchLayoutHeight;

    public abstract int getColumnCount();

    public int getTopMargin() {
        return this.layoutTopMargin;
    }

    public int getStartPadding() {
        return this.layoutStartPadding;
    }

    public int getEndPadding() {
        return this.layoutEndPadding;
    }

    public final int layoutTopMargin;
    public final int layoutStartPadding;
    public final int layoutEndPadding;
    public final GifSearchBinding viewBinding;

    /**
     * The binding must be assigned first, because getResources reaches the resources through it.
     */
    public GifRuntimeLayout(GifSearchBinding viewBinding) {
        this.viewBinding = viewBinding;
        this.itemWidth = getResources().getDimensionPixelSize(R.dimen.gif_item_size);
        this.layoutHeight = getResources().getDimensionPixelOffset(R.dimen.gif_layout_height);
        this.searchLayoutHeight = getResources().getDimensionPixelOffset(R.dimen.gif_search_layout_height);
        this.layoutTopMargin = getResources().getDimensionPixelOffset(R.dimen.gif_layout_top_margin);
        this.layoutStartPadding = getResources().getDimensionPixelOffset(R.dimen.gif_layout_start_padding);
        this.layoutEndPadding = getResources().getDimensionPixelOffset(R.dimen.gif_layout_end_padding);
        this.scrollListener = new ViewLayoutChangeListener(6, this);
    }

    public abstract String getLayoutName();

    public final void onAttached() {
        Log.d(getLayoutName(), "onRuntimeLayoutAttached");
        // A new GridLayoutManager replaces any earlier one, so the span count always matches the
        // column count of the layout being attached.
        viewBinding.recycler.setLayoutManager(
                new GridLayoutManager(viewBinding.recycler.getContext(),
                        (getColumnCount())));
        updateItemDecoration();
        viewBinding.recycler.addOnLayoutChangeListener(this.scrollListener);
    }

    public void onDetached() {
        Log.d(getLayoutName(), "onRuntimeLayoutDetached");
        viewBinding.recycler.removeOnLayoutChangeListener(this.scrollListener);
    }

    /**
     * Shares the width left over after the items and horizontal padding evenly among the gaps
     * between columns, clamped at zero. Example: width 1080, 4 columns of 200 px and padding 40
     * give (1080 - 800 - 40) / 3 = 93 after integer division. An unmeasured recycler has width 0,
     * which yields spacing 0. getColumnCount must be at least 2, since the division uses columns -
     * 1.
     */
    public final void updateItemDecoration() {
        int fullGifHorizontalPadding = getStartPadding() + getEndPadding();
        int gifSpacing = Math.max(
                (viewBinding.recycler.getWidth() - getColumnCount() * this.itemWidth - fullGifHorizontalPadding)
                        / (getColumnCount() - 1),
                0);
        // The null check runs first, so the Integer is unboxed only when set, and the != then
        // compares numbers rather than references.
        if (this.lastSpacing == null || this.lastSpacing != gifSpacing) {
            this.lastSpacing = gifSpacing;
            Log.v(getLayoutName(), "resetGifRecyclerViewItemDecoration: applying new spacing " + gifSpacing);
            // drop all existing decorations before adding the one with the new spacing
            while (this.viewBinding.recycler.getItemDecorationCount() > 0) {
                this.viewBinding.recycler.removeItemDecorationAt(0);
            }
            viewBinding.recycler.addItemDecoration(
                    new SpacingDecoration(getColumnCount(), gifSpacing)
            );
            viewBinding.recycler.invalidateItemDecorations();
        }
    }

    public final Resources getResources() {
        Resources resources = this.viewBinding.getRoot().getResources();
        return resources;
    }

    /**
     * Keeps the menu wrapper just above the keyboard by shifting it by layoutHeight - ime bottom +
     * navigation bar bottom - searchLayoutHeight. Example: 900 - 1000 + 120 - 150 = -130, which
     * moves the menu up 130 px.
     */
    public void applyImeVisibleLayout(WindowInsets windowInsets) {
        Log.v(getLayoutName(), "applyImeVisibleLayout");
        Insets imeInsets = windowInsets.getInsets(WindowInsets.Type.ime());
        Insets statusAndNavigationBarInvisibleInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
        // This cast requires every subclass to extend ModernGifRuntimeLayout, otherwise it throws
        // ClassCastException.
        Insets navigationBarInvisibleInsets = windowInsets.getInsetsIgnoringVisibility(((ModernGifRuntimeLayout) this).includeDisplayCutout ?
                WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() : WindowInsets.Type.navigationBars());
        View view = this.viewBinding.menuWrapper;
        // Left, right and bottom padding use the bar insets even while the bars are hidden, and
        // the existing top padding is kept.
        view.setPadding(
                navigationBarInvisibleInsets.left,
                view.getPaddingTop(),
                navigationBarInvisibleInsets.right,
                navigationBarInvisibleInsets.bottom);
        this.viewBinding.menuWrapper.setTranslationY(
                (float) this.layoutHeight -
                        imeInsets.bottom +
                        statusAndNavigationBarInvisibleInsets.bottom -
                        searchLayoutHeight);
        this.applyRotationAnimation(true);
    }

    public void applyImeInvisibleLayout(WindowInsets windowInsets) {
        Log.v(getLayoutName(), "applyImeInvisibleLayout");
        Insets navigationBarInvisibleInsets = windowInsets.getInsetsIgnoringVisibility(((ModernGifRuntimeLayout)this).includeDisplayCutout ?
                WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() : WindowInsets.Type.navigationBars());
        // Unlike the keyboard-visible path, padding here goes through computeInsetsPadding, so
        // subclasses can reshape it.
        OperatorAdapter paddings = computeInsetsPadding(navigationBarInvisibleInsets);
        View view = this.viewBinding.menuWrapper;
        view.setPadding(
                paddings.getLeft(),
                view.getPaddingTop(),
                paddings.getRight(),
                paddings.getBottom());
        // Undoes the upward shift applied while the keyboard was shown.
        this.viewBinding.menuWrapper.setTranslationY(0.0f);
        this.applyRotationAnimation(false);
    }

    /**
     * Walks ContextWrapper base contexts until it reaches an Activity, and changes nothing if
     * there is none. It uses crossfade while the keyboard is up and seamless otherwise.
     */
    private void applyRotationAnimation(boolean z) {
        Window window = null;
        View view = this.viewBinding.getRoot();
        Context context = view.getContext();
        Activity activity = null;
        while (true) {
            if (!(context instanceof Activity)) {
                if (!(context instanceof ContextWrapper)) {
                    break;
                }
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                activity = (Activity) context;
                break;
            }
        }
        if (activity != null) {
            window = activity.getWindow();
        }
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (z) {
                attributes.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE;
            } else {
                attributes.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
            }
            window.setAttributes(attributes);
        }
    }

    /**
     * Default keeps the insets in mode 2; FoldableRuntimeLayout wraps the result again according
     * to landscape direction.
     */
    public OperatorAdapter computeInsetsPadding(Insets windowInsets) {
        return new OperatorAdapter(2, windowInsets);
    }
}
