package app.callback;

/**
 * Callback of the GIF suggestion list (kind 10): tells the suggestion items which GIF drawer
 * (target) a tapped suggestion loads its GIFs into.
 */
public final class ColorSelectionCallback {
    public final int kind;
    public final Object target;

    public ColorSelectionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
