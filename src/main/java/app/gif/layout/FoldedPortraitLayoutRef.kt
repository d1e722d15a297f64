package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object FoldedPortraitLayoutRef : h_2("<init>", 1, FoldedPortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, FoldedPortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): FoldedPortraitLayout = FoldedPortraitLayout(p0)
}
