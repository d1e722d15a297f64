/*
 * Exposes the FoldedPortraitLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object FoldedPortraitLayoutRef : Function1<GifSearchBinding, FoldedPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedPortraitLayout = FoldedPortraitLayout(p0)
}
