/*
 * Exposes the TabletPortraitLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object TabletPortraitLayoutRef : Function1<GifSearchBinding, TabletPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): TabletPortraitLayout = TabletPortraitLayout(p0)
}
