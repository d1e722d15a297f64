/*
 * Builds an UnfoldedFlexPortraitLayout from a GIF search binding, the same mapping as
 * UnfoldedFlexPortraitLayoutRef.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object UnfoldedFlexPortraitLayoutAltRef : Function1<GifSearchBinding, UnfoldedFlexPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexPortraitLayout = UnfoldedFlexPortraitLayout(p0)
}
