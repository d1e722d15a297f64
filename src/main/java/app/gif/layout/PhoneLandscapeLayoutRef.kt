package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object PhoneLandscapeLayoutRef : h_2("<init>", 1, PhoneLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
