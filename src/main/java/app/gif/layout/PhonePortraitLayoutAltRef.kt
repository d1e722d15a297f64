package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Same constructor as PhonePortraitLayoutRef, but a distinct reference object.
 */
object PhonePortraitLayoutAltRef : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifSearchBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
