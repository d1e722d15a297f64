package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference; each call to invoke builds a new layout from the binding.
 */
object UnfoldedMainPortraitLayoutRef : FunctionReferenceImpl(1, UnfoldedMainPortraitLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, UnfoldedMainPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainPortraitLayout = UnfoldedMainPortraitLayout(p0)
}
