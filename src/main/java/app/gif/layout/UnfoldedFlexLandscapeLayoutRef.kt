package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object UnfoldedFlexLandscapeLayoutRef : FunctionReferenceImpl(1, UnfoldedFlexLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, UnfoldedFlexLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): UnfoldedFlexLandscapeLayout = UnfoldedFlexLandscapeLayout(p0)
}
