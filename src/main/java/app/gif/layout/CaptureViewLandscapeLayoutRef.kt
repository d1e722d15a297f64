package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Constructor reference; arity 1 matches the single binding argument taken by invoke.
 */
object CaptureViewLandscapeLayoutRef : FunctionReferenceImpl(1, CaptureViewLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, CaptureViewLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): CaptureViewLandscapeLayout = CaptureViewLandscapeLayout(p0)
}
