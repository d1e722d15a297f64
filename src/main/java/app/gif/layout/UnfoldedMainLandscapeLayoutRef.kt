package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference with arity 1, the binding being the constructor's only argument.
 */
object UnfoldedMainLandscapeLayoutRef : h_2("<init>", 1, UnfoldedMainLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, UnfoldedMainLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): UnfoldedMainLandscapeLayout = UnfoldedMainLandscapeLayout(p0)
}
