package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object FoldedLandscapeLayoutRef : h_2("<init>", 1, FoldedLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, FoldedLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): FoldedLandscapeLayout = FoldedLandscapeLayout(p0)
}
