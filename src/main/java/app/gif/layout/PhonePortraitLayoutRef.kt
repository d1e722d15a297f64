package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; every invoke call creates a new layout.
 */
object PhonePortraitLayoutRef : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
