/*
 * Four-column GIF drawer layout for the folded portrait form factor. It is built on
 * PortraitRuntimeLayout, so display cutout insets count toward menu padding, and it supplies only
 * its column count and log tag.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for portrait folded devices.
 */
public final class FoldedPortraitLayout extends PortraitRuntimeLayout {

    public FoldedPortraitLayout(GifSearchBinding viewBinding) {
        super(viewBinding);
    }

    public final String layoutName = "FoldGifDrawerRuntimeLayouts-FoldedPortrait";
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
