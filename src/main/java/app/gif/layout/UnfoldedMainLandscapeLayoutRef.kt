package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference with arity 1, the binding being the constructor's only argument.
 */
object UnfoldedMainLandscapeLayoutRef : FunctionReferenceImpl(1, UnfoldedMainLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, UnfoldedMainLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedMainLandscapeLayout = UnfoldedMainLandscapeLayout(p0)
}
