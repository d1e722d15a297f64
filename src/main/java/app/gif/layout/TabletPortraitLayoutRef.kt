package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object TabletPortraitLayoutRef : FunctionReferenceImpl(1, TabletPortraitLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, TabletPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): TabletPortraitLayout = TabletPortraitLayout(p0)
}
