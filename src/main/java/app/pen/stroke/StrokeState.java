package app.pen.stroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stroke size menu of one pen: the sizes it offers, the selected size (the seek bar's
 * progress) and the pen's colour, which tints the seek bar. A pen without a stroke size menu has
 * no items.
 */
public final class StrokeState {
    /**
     * The sizes the stroke seek bar offers: its progress, 0 to 100, is the stroke size.
     */
    public static final List SIZES;
    public static final StrokeState EMPTY = new StrokeState(Collections.emptyList(), 0, 0);

    static {
        ArrayList sizes = new ArrayList();
        for (int size = 0; size <= 100; size++) {
            sizes.add(size);
        }
        SIZES = Collections.unmodifiableList(sizes);
    }

    public final List items;
    public final int progress;
    public final int color;

    public StrokeState(List items, int progress, int color) {
        this.items = items;
        this.progress = progress;
        this.color = color;
    }

    @Override
    public String toString() {
        return "StrokeState(items=" + items.size() + ", progress=" + progress + ", color=" + Integer.toHexString(color) + ")";
    }
}
