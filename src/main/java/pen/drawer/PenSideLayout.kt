package pen.drawer

import android.graphics.Rect
import android.view.View

import app.databinding.PenSettingsBinding
import app.camera.util.SystemUtil

import com.samsung.android.beltetra.R

/**
 * Side placement: the menu sits beside the toolbar, and the sound button ignores how much space is
 * available.
 */
abstract class PenSideLayout(viewBinding: PenSettingsBinding) :
    PenDrawerBase(viewBinding) {
    final override fun applyMenuLayout() {
        val binding: PenSettingsBinding = binding
        val view: View = binding.penMenu
        var layoutParams: s.d_2 = view.layoutParams as s.d_2
        layoutParams.k = -1
        layoutParams.v = -1
        layoutParams.t = -1
        layoutParams.bottomMargin = 0
        layoutParams.i = R.id.virtual_toolbar
        layoutParams.l = R.id.virtual_toolbar
        // Reverse landscape mirrors the menu to the toolbar's other side, with the margin moved to
        // the right.
        if (SystemUtil.isReverseLandscape(binding.root.context)) {
            layoutParams.f = -1
            layoutParams.g = R.id.virtual_toolbar
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = toolbarMarginHorizontal
        } else {
            layoutParams.f = R.id.virtual_toolbar
            layoutParams.g = -1
            layoutParams.leftMargin = toolbarMarginHorizontal
            layoutParams.rightMargin = 0
        }
        view.layoutParams = layoutParams
    }

    /**
     * The rect is unused; placement depends only on the toolbar's id.
     */
    final override fun applySoundLayout(localDrawingToolbarRect: Rect) {
        val binding: PenSettingsBinding = binding
        val view: View = binding.penSoundButton
        var layoutParams: s.d_2 = view.layoutParams as s.d_2
        layoutParams.s_3 = -1
        layoutParams.l = -1
        layoutParams.k = -1
        layoutParams.v = binding.virtualToolbar.id
        layoutParams.j = binding.virtualToolbar.id
        layoutParams.setMarginStart(0)
        layoutParams.topMargin = toolbarMarginVertical
        layoutParams.setMarginEnd(0)
        layoutParams.bottomMargin = 0
        view.layoutParams = layoutParams
    }
}
