package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference whose arity 1 matches the one binding parameter of invoke.
 */
object TabletLandscapeLayoutRef : h_2("<init>", 1, TabletLandscapeLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, TabletLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): TabletLandscapeLayout = TabletLandscapeLayout(p0)
}
