/*
 * Four-column GIF drawer layout for portrait phones. It is built on PortraitRuntimeLayout, which
 * counts display cutout insets in the menu padding, and adds only its column count and log tag.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for portrait phones.
 */
public final class PhonePortraitLayout extends PortraitRuntimeLayout {

    public PhonePortraitLayout(GifSearchBinding viewBinding) {
        super(viewBinding);
    }

    public final String layoutName = "PhoneGifDrawerRuntimeLayouts-Portrait";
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
