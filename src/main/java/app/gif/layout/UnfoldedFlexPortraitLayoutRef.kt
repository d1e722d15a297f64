/*
 * Exposes the UnfoldedFlexPortraitLayout constructor as a function taking a GIF search binding
 * object.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object UnfoldedFlexPortraitLayoutRef : Function1<GifSearchBinding, UnfoldedFlexPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexPortraitLayout = UnfoldedFlexPortraitLayout(p0)
}
