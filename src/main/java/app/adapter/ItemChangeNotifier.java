package app.adapter;

/**
 * Tells an adapter's observers that some of its items changed.
 */
public final class ItemChangeNotifier {
    private final AdapterBase adapter;

    public ItemChangeNotifier(AdapterBase adapter) {
        this.adapter = adapter;
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
        adapter.notifyItemRangeChanged(positionStart, itemCount, payload);
    }
}
