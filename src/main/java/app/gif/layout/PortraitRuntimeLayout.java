package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * Common base of the portrait phone and folded layouts.
 */
public abstract class PortraitRuntimeLayout extends ModernGifRuntimeLayout {
    /**
     * Variant 0 includes display cutout insets in the menu padding.
     */
    public PortraitRuntimeLayout(GifSearchBinding viewBinding) {
        super(viewBinding, 0, 0);
    }
}
