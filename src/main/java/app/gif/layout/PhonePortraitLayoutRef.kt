package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; every invoke call creates a new layout.
 */
object PhonePortraitLayoutRef : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifSearchBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
