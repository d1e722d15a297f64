/*
 * Exposes the UnfoldedMainPortraitLayout constructor as a function taking a GIF search binding
 * object.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object UnfoldedMainPortraitLayoutRef : Function1<GifSearchBinding, UnfoldedMainPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainPortraitLayout = UnfoldedMainPortraitLayout(p0)
}
