/*
 * Pen menu layout that turns the menu a quarter turn and pins it to the parent's bottom, centered
 * horizontally on the virtual toolbar with bottomMarginFlex and drawn with the flex tint; the
 * sound button keeps PenSoundLayout's placement.
 */
package pen.drawer

import androidx.constraintlayout.widget.ConstraintLayout
import android.content.res.ColorStateList
import android.view.View

import app.databinding.PenSettingsBinding
import app.camera.util.SystemUtil

import com.samsung.android.beltetra.R

class RotatedPenMenu(viewBinding: PenSettingsBinding) : PenSoundLayout(viewBinding) {
    @JvmField
    val bottomMarginFlex: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_menu_margin_bottom_flex)
    @JvmField
    val tint: ColorStateList = PenColors.flexTint

    override fun applyMenuLayout() {
        val binding: PenSettingsBinding = binding
        val view: View = binding.penMenu
        // -90 degrees in reverse landscape, 90 otherwise. View rotation changes only drawing, so
        // the constraints below act on the unrotated bounds.
        view.rotation = if (SystemUtil.isReverseLandscape(binding.root.context)) -90.0f else 90.0f
        val binding2: PenSettingsBinding = binding
        val view2: View = binding2.penMenu
        val layoutParams: ConstraintLayout.LayoutParams = view2.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomToTop = -1
        layoutParams.endToEnd = R.id.virtual_toolbar
        layoutParams.startToStart = R.id.virtual_toolbar
        layoutParams.bottomMargin = bottomMarginFlex
        layoutParams.topToTop = -1
        layoutParams.bottomToBottom = 0
        layoutParams.leftToRight = -1
        layoutParams.rightToLeft = -1
        layoutParams.leftMargin = 0
        layoutParams.rightMargin = 0
        view2.layoutParams = layoutParams
    }

    override fun getIconTint(): ColorStateList {
        return tint
    }
}
