/*
 * Builds a PhonePortraitLayout from a GIF search binding, the same mapping as
 * PhonePortraitLayoutRef.
 */
package app.gif.layout

import app.databinding.GifSearchBinding

object PhonePortraitLayoutAltRef : Function1<GifSearchBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifSearchBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
