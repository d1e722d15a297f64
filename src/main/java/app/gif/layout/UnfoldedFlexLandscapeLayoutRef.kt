/*
 * Exposes the UnfoldedFlexLandscapeLayout constructor as a function taking a GIF search binding
 * object.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object UnfoldedFlexLandscapeLayoutRef : Function1<GifSearchBinding, UnfoldedFlexLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexLandscapeLayout = UnfoldedFlexLandscapeLayout(p0)
}
