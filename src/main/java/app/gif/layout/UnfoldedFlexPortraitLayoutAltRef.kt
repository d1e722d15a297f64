package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Same constructor as UnfoldedFlexPortraitLayoutRef, but a distinct reference object.
 */
object UnfoldedFlexPortraitLayoutAltRef : h_2("<init>", 1, UnfoldedFlexPortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, UnfoldedFlexPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexPortraitLayout = UnfoldedFlexPortraitLayout(p0)
}
