/*
 * Exposes the FoldedLandscapeLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object FoldedLandscapeLayoutRef : Function1<GifSearchBinding, FoldedLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedLandscapeLayout = FoldedLandscapeLayout(p0)
}
