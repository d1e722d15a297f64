/*
 * Computes the pixel width a TextView needs to show its current text in full: the measured text
 * width rounded up, plus left and right padding.
 */
package ui.layout;

import android.widget.TextView;

import java.util.function.ToIntFunction;

import ui.text.LayoutParamsHolder;

public final class TextWidthMeasurer implements ToIntFunction<Object> {
    public final LayoutParamsHolder owner;

    public TextWidthMeasurer(LayoutParamsHolder received) {
        this.owner = received;
    }

    @Override
    public int applyAsInt(Object textViewObject) {
        TextView textView = (TextView) textViewObject;
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        // Example: a measured width of 52.3 with padding 8 and 8 gives 53 + 16 = 69.
        return textView.getPaddingLeft() + textView.getPaddingRight() + ((int) Math.ceil(textWidth));
    }
}
