package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; each call to invoke builds a new layout from the binding.
 */
object UnfoldedMainPortraitLayoutRef : h_2("<init>", 1, UnfoldedMainPortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, UnfoldedMainPortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): UnfoldedMainPortraitLayout = UnfoldedMainPortraitLayout(p0)
}
