package a6;

import android.text.style.BackgroundColorSpan;

/**
 * Background color span whose value is the color.
 */
public class BackgroundColorValueSpan extends BackgroundColorSpan implements ValueSpan {
    public BackgroundColorValueSpan(int color) {
        super(color);
    }

    @Override
    public int getValue() {
        return getBackgroundColor();
    }
}
