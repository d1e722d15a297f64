package a6;

import android.text.style.ForegroundColorSpan;

/**
 * Text color span whose value is the color.
 */
public class ForegroundColorValueSpan extends ForegroundColorSpan implements ValueSpan {
    public ForegroundColorValueSpan(int color) {
        super(color);
    }

    @Override
    public int getValue() {
        return getForegroundColor();
    }
}
