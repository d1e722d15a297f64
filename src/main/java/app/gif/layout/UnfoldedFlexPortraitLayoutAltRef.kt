package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Same constructor as UnfoldedFlexPortraitLayoutRef, but a distinct reference object.
 */
object UnfoldedFlexPortraitLayoutAltRef : FunctionReferenceImpl(1, UnfoldedFlexPortraitLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, UnfoldedFlexPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexPortraitLayout = UnfoldedFlexPortraitLayout(p0)
}
