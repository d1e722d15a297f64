package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object TabletPortraitLayoutRef : h_2("<init>", 1, TabletPortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, TabletPortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): TabletPortraitLayout = TabletPortraitLayout(p0)
}
