/*
 * Four-column GIF drawer layout for landscape phones. FoldableRuntimeLayout gives it padding that
 * follows the landscape direction and the rotate action set while the keyboard is shown.
 */
package app.gif.layout;

import app.databinding.GifSearchBinding;

/**
 * A layout for landscape phones.
 */
public final class PhoneLandscapeLayout extends FoldableRuntimeLayout {

    public PhoneLandscapeLayout(GifSearchBinding viewBinding) {
        super(viewBinding);
    }

    public final String layoutName = "PhoneGifDrawerRuntimeLayouts-Landscape";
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
