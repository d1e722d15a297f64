package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * A third reference to the PhoneLandscapeLayout constructor, as a distinct object.
 */
object PhoneLandscapeLayoutAlt2Ref : h_2("<init>", 1, PhoneLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
