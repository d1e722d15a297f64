/*
 * Builds a PhoneLandscapeLayout from a GIF search binding, the same mapping as
 * PhoneLandscapeLayoutRef.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object PhoneLandscapeLayoutAltRef : Function1<GifSearchBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
