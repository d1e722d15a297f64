/*
 * Exposes the PhoneLandscapeLayout constructor as a function taking a GIF search binding.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object PhoneLandscapeLayoutRef : Function1<GifSearchBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
