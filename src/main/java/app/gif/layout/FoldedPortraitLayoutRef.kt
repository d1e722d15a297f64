package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object FoldedPortraitLayoutRef : FunctionReferenceImpl(1, FoldedPortraitLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, FoldedPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedPortraitLayout = FoldedPortraitLayout(p0)
}
