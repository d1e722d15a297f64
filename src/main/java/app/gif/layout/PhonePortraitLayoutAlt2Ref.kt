package app.gif.layout

import app.databinding.GifDrawerLayoutBinding
import kotlin.jvm.internal.h_2

/**
 * A third reference to the PhonePortraitLayout constructor, as a distinct object.
 */
object PhonePortraitLayoutAlt2Ref : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lcom/samsung/android/beltetra/databinding/GifDrawerLayoutBinding;)V"), Function1<GifDrawerLayoutBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifDrawerLayoutBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
