package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object FoldedLandscapeLayoutRef : h_2("<init>", 1, FoldedLandscapeLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, FoldedLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedLandscapeLayout = FoldedLandscapeLayout(p0)
}
