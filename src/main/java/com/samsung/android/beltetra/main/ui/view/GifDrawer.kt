/*
 * A FrameLayout that inflates the GIF search panel, wires its buttons, search field, GIF grid and
 * horizontal suggestion strip, and keeps the grid styled and placed as the device and window
 * change. Placement is handed to a GifRuntimeLayout helper built from
 * GifDrawerLayouts.layoutsByMode for the detected DeviceFormFactor, and rebindLayout swaps that
 * helper when the form factor changes. Orientation changes, layout-mode changes and new insets set
 * needsLayout, and the next onLayout passes the root insets to the helper and copies its margin
 * and paddings onto the recycler. Visibility methods switch the search, progress, list, not-found
 * and data-warning views against each other, while the menu slides in and out under an
 * alpha-guarded animator.
 */
package com.samsung.android.beltetra.main.ui.view

import util.LuminanceUtils
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.animation.PathInterpolator
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.capture.GifItemAdapter
import app.gif.GifData
import app.capture.TextStyleAdapter
import app.callback.ColorSelectionCallback
import contract.GifDrawerComponent
import contract.GifDrawerView
import app.databinding.GifSearchBinding
import camera.feature.FeatureFlags
import ui.layout.DeviceFormFactor
import app.gif.layout.GifDrawerLayouts
import app.gif.layout.GifRuntimeLayout
import app.ar.drawing.GifSearchView
import app.ui.listeners.GifDrawerClickListener
import app.ui.listeners.GifSearchEditorListener
import app.ui.listeners.SpacingItemDecoration
import app.ui.listeners.ViewLayoutChangeListener
import app.presenter.BaseDrawingPresenter
import app.presenter.GifDrawerPresenter2
import touch.GifDrawerTouchListener
import app.camera.util.SystemUtil


import com.samsung.android.beltetra.R
import com.samsung.android.sdk.SemCompat

open class GifDrawer(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0), GifDrawerView, GifSearchView {

    companion object {
        const val DEFAULT_MODE: Int = 0

        /**
         * With a GIF selected in the adapter (selectedPosition other than -1), leaves search,
         * slides the menu away and returns false; with nothing selected it changes nothing and
         * returns true.
         */
        @JvmStatic
        fun handleBackPressed(drawer: GifDrawer): Boolean {
            if (drawer.gifAdapter.selectedPosition != -1) {
                drawer.clearSearchText()
                drawer.setGifListVisibility(false)
                return false
            }
            return true
        }
    }

    /**
     * Scratch rect reused by onKeyboardRectChanged, so the caller's rect is never altered and no
     * Rect is allocated per call.
     */
    @JvmField
    val tempRect = Rect()
    @JvmField
    var faceSelected = false
    @JvmField
    val gifAdapter: GifItemAdapter
    @JvmField
    val suggestionAdapter: TextStyleAdapter
    @JvmField
    val viewBinding: GifSearchBinding
    /**
     * Only ever reset to -1 here, by onDoneButtonClicked.
     */
    @JvmField
    var selectedGifIndex = -1
    /**
     * Passed to DeviceFormFactor.detect; setLayoutMode changes it and may swap the helper.
     */
    @JvmField
    var layoutMode = 0
    /**
     * Raised by init, orientation and mode changes and new insets, and cleared by the next
     * onLayout, so that pass re-checks insets even when the bounds did not change.
     */
    @JvmField
    var needsLayout = false
    /**
     * Null until setPresenter; onDoneButtonClicked requires it to be a GifDrawerPresenter2 by the
     * time it runs.
     */
    @JvmField
    var presenter: GifDrawerComponent? = null

    /**
     * Form factor the current layoutHelper was built for; rebindLayout compares against it to
     * decide whether to replace the helper.
     */
    @JvmField
    var currentLayoutKind: DeviceFormFactor
    @JvmField
    var layoutHelper: GifRuntimeLayout

    init {
        val inflater = LayoutInflater.from(context)
        // Attaches to this FrameLayout, so the inflated views are its children and every binding
        // view exists for the wiring below.
        viewBinding = DataBindingUtil.inflate<GifSearchBinding>(
            inflater, R.layout.gif_drawer_layout, this, true, null
        )

        // Only fold or flip devices get a layout-change listener on the GIF grid.
        if (FeatureFlags.isFoldOrFlipDevice || FeatureFlags.isFoldOrFlip) {
            viewBinding.recycler.addOnLayoutChangeListener(ViewLayoutChangeListener(2, this))
        }

        viewBinding.menu.setOnTouchListener(GifDrawerTouchListener(1, this))
        // The menu starts fully transparent; setGifListVisibility treats this alpha as its hidden
        // state, so the first showGifList call animates it in.
        viewBinding.menu.setAlpha(0.0f)
        val gifDrawerClickListener =
            GifDrawerClickListener(this, 0)
        viewBinding.searchButton.setOnClickListener(gifDrawerClickListener)
        val gifDrawerClickListener2 = GifDrawerClickListener(this, 1)
        viewBinding.searchBackButton.setOnClickListener(gifDrawerClickListener2)
        val gifDrawerClickListener3 = GifDrawerClickListener(this, 2)
        viewBinding.searchCloseButton.setOnClickListener(gifDrawerClickListener3)
        val gifDrawerClickListener4 = GifDrawerClickListener(this, 3)
        viewBinding.networkSettingButton.setOnClickListener(gifDrawerClickListener4)

        gifAdapter = GifItemAdapter()
        suggestionAdapter = TextStyleAdapter(getContext()).apply {
            callback = ColorSelectionCallback(
                10,
                this@GifDrawer
            )
        }


        val recyclerView: RecyclerView = viewBinding.recycler
        recyclerView.adapter = gifAdapter
        recyclerView.setHasFixedSize(true)
        val recyclerView2: RecyclerView = viewBinding.suggestionRecycler
        recyclerView2.adapter = suggestionAdapter
        // Orientation 0 is horizontal, not reversed.
        recyclerView2.layoutManager = LinearLayoutManager(getContext(), 0, false)
        recyclerView2.setHasFixedSize(true)
        val dimensionPixelSize =
            getResources().getDimensionPixelSize(R.dimen.gif_search_suggestion_item_margin)
        recyclerView2.addItemDecoration(SpacingItemDecoration(dimensionPixelSize, false))
        gifAdapter.host = this

        val gifDrawerClickListener5 = GifDrawerClickListener(this, 4)
        val searchView = viewBinding.searchView
        searchView.setOnClickListener(gifDrawerClickListener5)

        val gifSearchEditorListener =
            GifSearchEditorListener(this)
        searchView.setOnEditorActionListener(gifSearchEditorListener)
        // The close button shows only while there is text to clear.
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(text: Editable) {
                viewBinding.searchCloseButton.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        // Pick the layout helper that matches the current form factor
        currentLayoutKind = DeviceFormFactor.detect(getContext(), layoutMode)
        val layoutKind = DeviceFormFactor.detect(context, layoutMode)
        // The !! throws if no factory is registered for the detected form factor. The helper is
        // attached before it is stored, and needsLayout makes the first onLayout apply it.
        val layoutFactory = GifDrawerLayouts.layoutsByMode.get(layoutKind)!!
        val layout = (layoutFactory as (GifSearchBinding) -> GifRuntimeLayout).invoke(viewBinding)
        layout.onAttached()
        layoutHelper = layout
        needsLayout = true
    }

    override fun setPresenter(presenter: GifDrawerComponent) {
        this.presenter = presenter
    }

    /**
     * Slides the menu over the GIF grid's height while fading it: showing moves translationY from
     * the recycler height to 0 and alpha from 0 to 1, hiding does the reverse. With a 600 px
     * recycler the menu starts 600 px below its place.
     */
    private fun setGifListVisibility(visible: Boolean) {
        val binding = viewBinding
        val height = binding.recycler.height.toFloat()

        val translationValue: PropertyValuesHolder
        val alphaValue: PropertyValuesHolder
        if (visible) {
            // Any alpha above 0 means shown or animating, so a second show is skipped.
            if (binding.menu.getAlpha() > 0.0f) return

            translationValue =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, height, 0f)
            alphaValue =
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
        } else {
            // Hides only from fully opaque, so a hide that arrives during a running show is
            // ignored.
            if (binding.menu.getAlpha() < 1.0f) return

            translationValue =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, height)
            alphaValue =
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        }

        val animator =
            ObjectAnimator.ofPropertyValuesHolder(binding.menu, translationValue, alphaValue)
        animator.setDuration(
            getResources().getInteger(R.integer.animation_duration_menu_translation).toLong()
        )
        // Cubic Bézier easing with control points (0.22, 0.25) and (0, 1).
        animator.setInterpolator(
            PathInterpolator(
                0.22f,
                0.25f,
                0.0f,
                1.0f
            )
        )
        animator.start()
    }

    /**
     * Hides the keyboard, puts the presenter's settings into GIF mode 0 and clears
     * selectedGifIndex.
     */
    fun onDoneButtonClicked() {
        hideKeyboard()
        val drawerPresenter: BaseDrawingPresenter = presenter as GifDrawerPresenter2
        Log.d("GifDrawerPresenter", "handleDoneButtonClicked")
        drawerPresenter.settings.setGifMode(0)
        selectedGifIndex = -1
    }

    /**
     * Hides the soft keyboard for this view's window only when the compat check reports it shown;
     * with no input method manager, nothing happens.
     */
    fun hideKeyboard() {
        val systemService = context.getSystemService("input_method") as InputMethodManager?
        val inputMethodManager: InputMethodManager? =
            context
                .getSystemService("input_method") as InputMethodManager?
        var semIsInputMethodShown = false
        if (inputMethodManager != null) {
            semIsInputMethodShown = SemCompat.isInputMethodShown(inputMethodManager)
        }
        if (semIsInputMethodShown) {
            systemService?.hideSoftInputFromWindow(getWindowToken(), 0)
        }
    }

    /**
     * A dark background behind the recycler within the given rect turns the adapter's darkTheme
     * on. Items are refreshed only when the flag flips, so repeated rects with the same result
     * redraw nothing.
     */
    final override fun onKeyboardRectChanged(windowRect: Rect) {
        val rect = tempRect
        rect.set(windowRect)
        val outsideRect = !LuminanceUtils.isBrightBackground(viewBinding.recycler, rect)
        val adapter = gifAdapter

        if (adapter.darkTheme != outsideRect) {
            adapter.darkTheme = outsideRect
            adapter.refreshAll()
        }
    }

    /**
     * Phone layouts ignore the offset. Elsewhere it becomes the adapter's item rotation, and every
     * call refreshes all items, even when the offset is unchanged.
     */
    final override fun onSlideOffsetChanged(offset: Float) {
        if (SystemUtil.isPhoneLayout(getContext())) {
            return
        }
        val adapter = gifAdapter
        adapter.rotation = offset
        adapter.refreshAll()
    }

    final override fun onOrientationChanged(orientation: Int) {
        // May replace the helper if the form factor changed; needsLayout then forces the next
        // onLayout to re-check insets.
        rebindLayout()
        needsLayout = true
    }

    /**
     * Leaves search: the list layout becomes VISIBLE (0), the search bar GONE (8), and clearing
     * the text also hides the close button through the TextWatcher.
     */
    fun clearSearchText() {
        hideKeyboard()
        viewBinding.searchListLayout.setVisibility(0)
        viewBinding.searchLayout.setVisibility(8)
        viewBinding.searchView.getEditableText().clear()
    }

    /**
     * true shows the progress bar (0) and makes the search area and list INVISIBLE (4); false does
     * the reverse. Both hide the not-found text and data warning, so calling it after
     * setGifStickers undoes that method's visibility choice.
     */
    fun setSearchMode(searching: Boolean) {
        viewBinding.searchTotalLayout.setVisibility(if (searching) 4 else 0)
        viewBinding.stickerProgressBar.setVisibility(if (searching) 0 else 4)
        viewBinding.recycler.setVisibility(if (searching) 4 else 0)
        viewBinding.notFoundText.setVisibility(4)
        viewBinding.dataWarningLayout.setVisibility(4)
    }

    /**
     * Hides the other four views and leaves the data warning layout as the only visible one.
     */
    fun showLoadingState() {
        viewBinding.searchTotalLayout.setVisibility(4)
        viewBinding.stickerProgressBar.setVisibility(4)
        viewBinding.recycler.setVisibility(4)
        viewBinding.notFoundText.setVisibility(4)
        viewBinding.dataWarningLayout.setVisibility(0)
    }

    fun showGifList() {
        setGifListVisibility(true)
    }

    /**
     * A load has ended, with or without stickers: the progress bar gives way to the list.
     */
    fun onLoadComplete() {
        setSearchMode(false)
    }

    /**
     * Shows the loaded stickers, or the not-found text when there are none. No sticker is
     * selected in a new list.
     */
    fun setGifStickers(gifStickers: List<GifData>) {
        gifAdapter.gifs.clear()
        gifAdapter.gifs.addAll(gifStickers)
        gifAdapter.selectedPosition = -1
        gifAdapter.refreshAll()
        viewBinding.notFoundText.visibility = if (gifStickers.isEmpty()) View.VISIBLE else View.INVISIBLE
        viewBinding.recycler.visibility = if (gifStickers.isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Stores the mode first, because rebindLayout reads it to detect the form factor.
     */
    final override fun setLayoutMode(mode: Int) {
        layoutMode = mode
        rebindLayout()
        needsLayout = true
    }

    /**
     * Replaces the helper only when the detected form factor differs: the old one is detached
     * before the new one is built and attached. With the same form factor, the existing helper and
     * its stored insets stay.
     */
    fun rebindLayout() {
        val layoutKind = DeviceFormFactor.detect(context, layoutMode)
        if (currentLayoutKind != layoutKind) {
            layoutHelper.onDetached()
            currentLayoutKind = layoutKind

            val layoutFactory = GifDrawerLayouts.layoutsByMode.get(layoutKind)!!
            val layout = (layoutFactory as (GifSearchBinding) -> GifRuntimeLayout).invoke(viewBinding)
            layout.onAttached()
            layoutHelper = layout
        }
    }

    /**
     * Marks the layout stale and requests a pass, so onLayout compares the new root insets with
     * those the helper stored.
     */
    final override fun onApplyWindowInsets(windowInsets: WindowInsets): WindowInsets {
        Log.i("GifDrawer", "onApplyWindowInsets")
        needsLayout = true
        requestLayout()
        return super.onApplyWindowInsets(windowInsets)
    }

    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs on a real bounds change or when flagged; the flag is cleared before the work so
        // that it covers one pass only.
        if (changed || needsLayout) {
            needsLayout = false

            val helper = layoutHelper
            val windowInsets = getRootWindowInsets()
            // Re-apply the layout only when the root window insets changed
            if (helper.lastWindowInsets != windowInsets) {
                // Stores a copy of the insets for the next comparison.
                helper.lastWindowInsets = WindowInsets(windowInsets)
                // The helper chooses its placement by whether the IME is visible in these insets.
                if (windowInsets.isVisible(WindowInsets.Type.ime())) {
                    helper.applyImeVisibleLayout(windowInsets)
                } else {
                    helper.applyImeInvisibleLayout(windowInsets)
                }
                val binding = helper.viewBinding
                val view: View = binding.recycler
                // The top margin goes into the recycler's margin params, and the start and end
                // paddings onto the recycler itself; top and bottom padding are forced to 0.
                val params = view.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = helper.getTopMargin()
                view.layoutParams = params
                val startPadding = helper.getStartPadding()
                val endPadding = helper.getEndPadding()
                binding.recycler.setPaddingRelative(startPadding, 0, endPadding, 0)
            }
        }
    }

    override fun setFaceSelected(isFaceSelected: Boolean) {
        this.faceSelected = isFaceSelected
    }

    override fun setGifCategoryName(name: String) {
        val adapter = gifAdapter
        if (adapter == null) return

        // An empty name falls back to the trend category string as the adapter's default
        // description.
        if (!name.isEmpty()) {
            adapter.defaultDescription = name
        } else {
            adapter.defaultDescription = resources.getString(R.string.gif_category_trend)
        }
    }
}
