package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object CaptureViewLandscapeLayoutRef : h_2("<init>", 1, CaptureViewLandscapeLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, CaptureViewLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): CaptureViewLandscapeLayout = CaptureViewLandscapeLayout(p0)
}
