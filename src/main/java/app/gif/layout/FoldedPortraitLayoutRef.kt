package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object FoldedPortraitLayoutRef : h_2("<init>", 1, FoldedPortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, FoldedPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): FoldedPortraitLayout = FoldedPortraitLayout(p0)
}
