/*
 * Upright counterpart of RotatedPenMenu: the pen menu hangs from the parent's bottom by
 * bottomMarginFlex, centered on the virtual toolbar, icons use the flex tint, and the sound-button
 * placement comes from PenSoundLayout.
 */
package pen.drawer

import androidx.constraintlayout.widget.ConstraintLayout
import android.content.res.ColorStateList
import android.view.View

import app.databinding.PenSettingsBinding

import com.samsung.android.beltetra.R

class UnrotatedPenMenu(viewBinding: PenSettingsBinding) : PenSoundLayout(viewBinding) {
    @JvmField
    val bottomMarginFlex: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_menu_margin_bottom_flex)
    @JvmField
    val tint: ColorStateList = PenColors.flexTint

    override fun applyMenuLayout() {
        val binding: PenSettingsBinding = binding
        // Resets the rotation to 0, undoing the quarter turn RotatedPenMenu sets on the same
        // penMenu view; PenBottomLayout does not reset it.
        binding.penMenu.setRotation(0.0f)
        val view: View = binding.penMenu
        val layoutParams: ConstraintLayout.LayoutParams = view.layoutParams as ConstraintLayout.LayoutParams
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
        view.layoutParams = layoutParams
    }

    override fun getIconTint(): ColorStateList {
        return tint
    }
}
