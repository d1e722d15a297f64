package pen.drawer

import android.content.res.ColorStateList
import android.graphics.Color

/**
 * Tints of the pen menu background: see-through over the preview, solid when the menu shows on a
 * closed lid, and darker in the flex (half-folded) layouts.
 */
object PenColors {
    @JvmField
    val normalTint: ColorStateList = ColorStateList.valueOf(Color.argb(0x99, 0, 0, 0))

    @JvmField
    val activeTint: ColorStateList = ColorStateList.valueOf(Color.argb(0xFF, 0x25, 0x25, 0x25))

    @JvmField
    val flexTint: ColorStateList = ColorStateList.valueOf(Color.argb(0xE6, 0x1A, 0x1A, 0x1A))
}
