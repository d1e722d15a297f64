/*
 * Default pen layout: the menu sits above the virtual toolbar, centered on it, and the sound
 * button goes beside the toolbar when there is room at its end, or above it when there is not.
 * PenBottomLayout, RotatedPenMenu and UnrotatedPenMenu inherit the sound-button logic and replace
 * only the menu placement and tint.
 */
package pen.drawer

import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.Rect
import android.view.View

import app.databinding.PenSettingsBinding

import com.samsung.android.beltetra.R

open class PenSoundLayout(viewBinding: PenSettingsBinding) :
    PenDrawerBase(viewBinding) {

    @JvmField
    val soundButtonEndMargin: Int =
        getResources().getDimensionPixelOffset(R.dimen.pen_sound_button_end_margin)

    @JvmField
    val soundButtonSize: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_sound_button_size)

    override fun applyMenuLayout() {
        val view = binding.penMenu
        var layoutParams: ConstraintLayout.LayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomToTop = R.id.virtual_toolbar
        layoutParams.endToEnd = R.id.virtual_toolbar
        layoutParams.startToStart = R.id.virtual_toolbar
        layoutParams.bottomMargin = getVerticalMargin()
        layoutParams.topToTop = -1
        layoutParams.bottomToBottom = -1
        layoutParams.leftToRight = -1
        layoutParams.rightToLeft = -1
        layoutParams.leftMargin = 0
        layoutParams.rightMargin = 0
        view.layoutParams = layoutParams
    }

    /**
     * Hook for the gap between menu and toolbar; this class returns toolbarMarginVertical.
     */
    open fun getVerticalMargin(): Int {
        return toolbarMarginVertical
    }

    final override fun applySoundLayout(localDrawingToolbarRect: Rect) {
        val viewBinding: PenSettingsBinding = binding
        val soundButton: View = viewBinding.soundButton
        var layoutParams: ConstraintLayout.LayoutParams = soundButton.layoutParams as ConstraintLayout.LayoutParams
        // Layout direction 1 is RTL, where the end side is the left, so the free space is the
        // toolbar's left edge.
        val isRtl = viewBinding.root.layoutDirection == 1
        val width: Int

        width = viewBinding.root.width

        // Free space between the toolbar's end edge and the parent's end edge
        val soundButtonLeft: Int
        soundButtonLeft = if (isRtl) {
            localDrawingToolbarRect.left
        } else {
            width - localDrawingToolbarRect.right
        }

        // The room needed is button size plus horizontal margin plus end margin. Example: a root
        // 1080 wide with the toolbar's right edge at 900 leaves 180 px; with 96 + 24 + 16 = 136
        // needed, the button sits after the toolbar, bottom-aligned, and with only 120 px free it
        // goes above, end-aligned. Before the root is laid out its width is 0, so the space is
        // negative and the button goes above.
        if (soundButtonLeft < soundButtonSize + toolbarMarginHorizontal + soundButtonEndMargin) {
            layoutParams.startToEnd = -1
            layoutParams.bottomToBottom = -1
            layoutParams.bottomToTop = binding.toolbar.id
            layoutParams.endToEnd = binding.toolbar.id
            layoutParams.topToBottom = -1
            layoutParams.setMarginStart(0)
            layoutParams.topMargin = 0
            layoutParams.setMarginEnd(0)
            layoutParams.bottomMargin = toolbarMarginVertical
        } else {
            layoutParams.startToEnd = binding.toolbar.id
            layoutParams.bottomToBottom = binding.toolbar.id
            layoutParams.bottomToTop = -1
            layoutParams.endToEnd = -1
            layoutParams.topToBottom = -1
            layoutParams.setMarginStart(toolbarMarginHorizontal)
            layoutParams.topMargin = 0
            layoutParams.setMarginEnd(0)
            layoutParams.bottomMargin = 0
        }
        soundButton.layoutParams = layoutParams
    }
}
