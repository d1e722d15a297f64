package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same constructor as PhonePortraitLayoutRef, but a distinct reference object.
 */
object PhonePortraitLayoutAltRef : FunctionReferenceImpl(1, PhonePortraitLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, PhonePortraitLayout> {
    override fun invoke(p0: GifSearchBinding): PhonePortraitLayout = PhonePortraitLayout(p0)
}
