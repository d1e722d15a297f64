package app.gif.layout

import app.databinding.GifSearchBinding
import kotlin.jvm.internal.h_2

/**
 * A third reference to the PhoneLandscapeLayout constructor, as a distinct object.
 */
object PhoneLandscapeLayoutAlt2Ref : h_2("<init>", 1, PhoneLandscapeLayout::class.java, "<init>(Lapp/databinding/GifSearchBinding;)V"), Function1<GifSearchBinding, PhoneLandscapeLayout> {
    override fun invoke(p0: GifSearchBinding): PhoneLandscapeLayout = PhoneLandscapeLayout(p0)
}
