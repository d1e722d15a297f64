package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Same constructor as PhonePortraitLayoutRef, but a distinct reference object.
 */
object PhonePortraitLayoutAltRef : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
