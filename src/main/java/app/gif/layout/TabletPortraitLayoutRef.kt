package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object TabletPortraitLayoutRef : h_2("<init>", 1, TabletPortraitLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, TabletPortraitLayout> {
    override fun invoke(p0: GifSearchBinding): TabletPortraitLayout = TabletPortraitLayout(p0)
}
