package a6;

import android.text.style.AbsoluteSizeSpan;

/**
 * Text size span whose value is the size in pixels.
 */
public class AbsoluteSizeValueSpan extends AbsoluteSizeSpan implements ValueSpan {
    public AbsoluteSizeValueSpan(int size) {
        super(size);
    }

    @Override
    public int getValue() {
        return getSize();
    }
}
