package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object TabletLandscapeLayoutRef : h_2("<init>", 1, TabletLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, TabletLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): TabletLandscapeLayout = TabletLandscapeLayout(p0)
}
