package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * Adds the choice whether display cutout insets count for the GIF menu padding.
 */
public abstract class ModernGifRuntimeLayout extends GifRuntimeLayout {

    /**
     * GifRuntimeLayout reads this when it chooses the inset types for the menu padding.
     */
    public boolean includeDisplayCutout;

    /**
     * Any variant other than 1 becomes 0. The third argument is ignored.
     */
    public ModernGifRuntimeLayout(GifSearchBinding viewBinding, int variant, int unused) {
        this(viewBinding, variant != 1 ? 0 : 1);
    }

    public ModernGifRuntimeLayout(GifSearchBinding viewBinding, int variant) {
        super(viewBinding);
        // every variant except 1 also takes the display cutout into account
        if (variant != 1) {
            this.includeDisplayCutout = true;
        }
    }
}
