package pen.drawer

import android.graphics.Rect
import android.view.View

import app.databinding.PenSettingsBinding

import com.samsung.android.beltetra.R

/**
 * Places the menu on the toolbar and puts the sound button beside the toolbar only when there is
 * room at its end edge.
 */
abstract class PenSoundLayout(viewBinding: PenSettingsBinding) :
    PenDrawerBase(viewBinding) {

    @JvmField
    val soundButtonEndMargin: Int =
        getResources().getDimensionPixelOffset(R.dimen.pen_sound_button_end_margin)

    @JvmField
    val soundButtonSize: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_sound_button_size)

    override fun applyMenuLayout() {
        val view = binding.penMenu
        var layoutParams: s.d_2 = view.layoutParams as s.d_2
        layoutParams.k = R.id.virtual_toolbar
        layoutParams.v = R.id.virtual_toolbar
        layoutParams.t = R.id.virtual_toolbar
        layoutParams.bottomMargin = getVerticalMargin()
        layoutParams.i = -1
        layoutParams.l = -1
        layoutParams.f = -1
        layoutParams.g = -1
        layoutParams.leftMargin = 0
        layoutParams.rightMargin = 0
        view.layoutParams = layoutParams
    }

    /**
     * Subclasses can override this to change the gap between menu and toolbar.
     */
    open fun getVerticalMargin(): Int {
        return toolbarMarginVertical
    }

    final override fun applySoundLayout(localDrawingToolbarRect: Rect) {
        val viewBinding: PenSettingsBinding = binding
        val soundButton: View = viewBinding.penSoundButton
        var layoutParams: s.d_2 = soundButton.layoutParams as s.d_2
        // 1 is View.LAYOUT_DIRECTION_RTL.
        val isRtl = viewBinding.root.layoutDirection == 1
        val width: Int

        width = viewBinding.root.width

        // Free space between the toolbar's end edge and the parent's end edge
        val soundButtonLeft: Int
        // In RTL the end edge is on the left. For example, with width 1080 and toolbar right at
        // 900 in LTR, 180 px are free.
        soundButtonLeft = if (isRtl) {
            localDrawingToolbarRect.left
        } else {
            width - localDrawingToolbarRect.right
        }

        // Room is needed for the button plus both margins, e.g. 48 + 16 + 8 = 72 px. With less
        // room the button takes the other set of toolbar constraints and a vertical bottom margin.
        if (soundButtonLeft < soundButtonSize + toolbarMarginHorizontal + soundButtonEndMargin) {
            layoutParams.s_3 = -1
            layoutParams.l = -1
            layoutParams.k = binding.virtualToolbar.id
            layoutParams.v = binding.virtualToolbar.id
            layoutParams.j = -1
            layoutParams.setMarginStart(0)
            layoutParams.topMargin = 0
            layoutParams.setMarginEnd(0)
            layoutParams.bottomMargin = toolbarMarginVertical
        } else {
            layoutParams.s_3 = binding.virtualToolbar.id
            layoutParams.l = binding.virtualToolbar.id
            layoutParams.k = -1
            layoutParams.v = -1
            layoutParams.j = -1
            layoutParams.setMarginStart(toolbarMarginHorizontal)
            layoutParams.topMargin = 0
            layoutParams.setMarginEnd(0)
            layoutParams.bottomMargin = 0
        }
        soundButton.layoutParams = layoutParams
    }
}
