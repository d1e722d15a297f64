package ui.text;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * A row of text buttons that are given one common width, between minWidth and maxWidth.
 */
public final class LayoutParamsHolder {
    public final List<TextView> views;
    public int minWidth;
    public int maxWidth;

    public LayoutParamsHolder(TextView[] views) {
        this.views = Arrays.asList(views);
    }
}
