package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Same constructor as PhoneLandscapeLayoutRef, but a distinct reference object.
 */
object PhoneLandscapeLayoutAltRef : h_2("<init>", 1, PhoneLandscapeLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
