package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object UnfoldedFlexLandscapeLayoutRef : h_2("<init>", 1, UnfoldedFlexLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, UnfoldedFlexLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): UnfoldedFlexLandscapeLayout = UnfoldedFlexLandscapeLayout(p0)
}
