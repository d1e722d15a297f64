package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * A third reference to the PhoneLandscapeLayout constructor, as a distinct object.
 */
object PhoneLandscapeLayoutAlt2Ref : FunctionReferenceImpl(1, PhoneLandscapeLayout::class.java, "<init>", "<init>(Lapp/databinding/GifSearchBinding;)V", 0), Function1<GifSearchBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
