/*
 * Exposes the UnfoldedMainLandscapeLayout constructor as a function taking a GIF search binding
 * object.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object UnfoldedMainLandscapeLayoutRef : Function1<GifSearchBinding, UnfoldedMainLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainLandscapeLayout = UnfoldedMainLandscapeLayout(p0)
}
