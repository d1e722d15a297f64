package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference with arity 1, the binding being the constructor's only argument.
 */
object UnfoldedMainLandscapeLayoutRef : h_2("<init>", 1, UnfoldedMainLandscapeLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, UnfoldedMainLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainLandscapeLayout = UnfoldedMainLandscapeLayout(p0)
}
