package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; each call to invoke builds a new layout from the binding.
 */
object UnfoldedMainPortraitLayoutRef : h_2("<init>", 1, UnfoldedMainPortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, UnfoldedMainPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainPortraitLayout = UnfoldedMainPortraitLayout(p0)
}
