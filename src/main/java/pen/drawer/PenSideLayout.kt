/*
 * Places the pen menu beside the virtual toolbar, vertically centered on it, and the sound button
 * below the toolbar, aligned to its end edge. Both methods rewrite every constraint field the
 * other pen layouts set, clearing the unused ones with -1, so switching layouts on one binding
 * leaves no stale constraint.
 */
package pen.drawer

import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.Rect
import android.view.View

import app.databinding.PenSettingsBinding
import app.camera.util.SystemUtil

import com.samsung.android.beltetra.R

open class PenSideLayout(viewBinding: PenSettingsBinding) :
    PenDrawerBase(viewBinding) {
    final override fun applyMenuLayout() {
        val binding: PenSettingsBinding = binding
        val view: View = binding.penMenu
        var layoutParams: ConstraintLayout.LayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomToTop = -1
        layoutParams.endToEnd = -1
        layoutParams.startToStart = -1
        layoutParams.bottomMargin = 0
        layoutParams.topToTop = R.id.virtual_toolbar
        layoutParams.bottomToBottom = R.id.virtual_toolbar
        // Uses physical left and right, not start and end: in reverse landscape the menu sits to
        // the toolbar's left with the margin on its right, otherwise to its right with the margin
        // on its left.
        if (SystemUtil.isReverseLandscape(binding.root.context)) {
            layoutParams.leftToRight = -1
            layoutParams.rightToLeft = R.id.virtual_toolbar
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = toolbarMarginHorizontal
        } else {
            layoutParams.leftToRight = R.id.virtual_toolbar
            layoutParams.rightToLeft = -1
            layoutParams.leftMargin = toolbarMarginHorizontal
            layoutParams.rightMargin = 0
        }
        view.layoutParams = layoutParams
    }

    /**
     * The button always goes under the toolbar, a toolbarMarginVertical gap below it, wherever the
     * toolbar sits.
     */
    final override fun applySoundLayout(localDrawingToolbarRect: Rect) {
        val binding: PenSettingsBinding = binding
        val view: View = binding.soundButton
        var layoutParams: ConstraintLayout.LayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.startToEnd = -1
        layoutParams.bottomToBottom = -1
        layoutParams.bottomToTop = -1
        layoutParams.endToEnd = binding.toolbar.id
        layoutParams.topToBottom = binding.toolbar.id
        layoutParams.setMarginStart(0)
        layoutParams.topMargin = toolbarMarginVertical
        layoutParams.setMarginEnd(0)
        layoutParams.bottomMargin = 0
        view.layoutParams = layoutParams
    }
}
