package app.delete;

import app.gif.CaptureViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The media ids of the capture items waiting for the user to confirm their deletion (the ids the
 * gallery's delete call takes).
 */
public final class CaptureDeleteHelper {
    public final List<Object> items;

    public CaptureDeleteHelper(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    /** Each item's media id, which the item keeps in dateTaken (its identity). */
    public void setItems(List<CaptureViewItem> list) {
        list.forEach(item -> items.add(item.dateTaken));
    }
}
