/*
 * Four-column GIF drawer layout for the folded landscape form factor. It inherits
 * direction-dependent menu padding and keyboard rotate-action handling from FoldableRuntimeLayout
 * and adds only its column count and log tag.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for landscape folded devices.
 */
public final class FoldedLandscapeLayout extends FoldableRuntimeLayout {

    public FoldedLandscapeLayout(GifSearchBinding viewBinding) {
        super(viewBinding);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-FoldedLandscape";
    public final int columnCount = 4;

    @Override
    public final int getColumnCount() {
        return this.columnCount;
    }

    @Override
    public final String getLayoutName() {
        return this.layoutName;
    }
}
