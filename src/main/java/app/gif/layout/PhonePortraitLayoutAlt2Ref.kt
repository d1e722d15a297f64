package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * A third reference to the PhonePortraitLayout constructor, as a distinct object.
 */
object PhonePortraitLayoutAlt2Ref : h_2("<init>", 1, PhonePortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifSearchBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
