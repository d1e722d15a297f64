/*
 * Base for the pen-settings layouts: it holds the binding plus shared tints and toolbar margins
 * read from the binding root's resources, and leaves the pen menu and sound-button placement to
 * subclasses. updateBounds moves and sizes the toolbar first and then calls applySoundLayout with
 * the same rect.
 */
package pen.drawer

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Rect
import android.view.ViewGroup

import app.databinding.PenSettingsBinding

import com.samsung.android.beltetra.R

abstract class PenDrawerBase(@JvmField val binding: PenSettingsBinding) {
    @JvmField
    val colorNormal: ColorStateList = PenColors.normalTint
    @JvmField
    val colorActive: ColorStateList = PenColors.activeTint
    @JvmField
    val toolbarMarginHorizontal: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_virtual_toolbar_margin_horizontal)
    @JvmField
    val toolbarMarginVertical: Int =
        getResources().getDimensionPixelSize(R.dimen.pen_virtual_toolbar_margin_vertical)

    abstract fun applyMenuLayout()

    abstract fun applySoundLayout(rect: Rect)

    open fun getIconTint(): ColorStateList {
        return colorNormal
    }

    fun updateBounds(localDrawingToolbarRect: Rect) {
        val view = binding.toolbar
        val marginLayoutParams: ViewGroup.MarginLayoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams
        // Only left and top come from the rect, and right and bottom margins are kept; a rect
        // (100, 40, 500, 120) gives margins 100/40 and a size of 400 x 80.
        marginLayoutParams.setMargins(
            localDrawingToolbarRect.left,
            localDrawingToolbarRect.top,
            marginLayoutParams.rightMargin,
            marginLayoutParams.bottomMargin
        )
        marginLayoutParams.width = localDrawingToolbarRect.width()
        marginLayoutParams.height = localDrawingToolbarRect.height()
        view.layoutParams = marginLayoutParams
        applySoundLayout(localDrawingToolbarRect)
    }

    fun getResources(): Resources {
        val resources = binding.root.resources
        return resources
    }
}
