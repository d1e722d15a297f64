package app.delete;

import java.util.ArrayList;
import java.util.List;

/**
 * The capture items waiting for the user to confirm their deletion.
 */
public final class CaptureDeleteHelper {
    public final List<Object> items;

    public CaptureDeleteHelper(int capacity) {
        this.items = new ArrayList<>(capacity);
    }

    public void setItems(List list) {
        items.addAll(list);
    }
}
