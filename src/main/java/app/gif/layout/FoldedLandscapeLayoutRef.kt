package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object FoldedLandscapeLayoutRef : FunctionReferenceImpl(1, FoldedLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, FoldedLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedLandscapeLayout = FoldedLandscapeLayout(p0)
}
