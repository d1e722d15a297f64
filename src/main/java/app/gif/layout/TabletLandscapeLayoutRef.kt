package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object TabletLandscapeLayoutRef : FunctionReferenceImpl(1, TabletLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, TabletLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): TabletLandscapeLayout = TabletLandscapeLayout(p0)
}
