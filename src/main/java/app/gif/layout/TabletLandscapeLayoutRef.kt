/*
 * Exposes the TabletLandscapeLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object TabletLandscapeLayoutRef : Function1<GifSearchBinding, TabletLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): TabletLandscapeLayout = TabletLandscapeLayout(p0)
}
