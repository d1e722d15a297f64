/*
 * Exposes the CaptureViewLandscapeLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object CaptureViewLandscapeLayoutRef : Function1<GifSearchBinding, CaptureViewLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): CaptureViewLandscapeLayout = CaptureViewLandscapeLayout(p0)
}
