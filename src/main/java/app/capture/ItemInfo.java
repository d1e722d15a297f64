package app.capture;

/**
 * UI state of one capture list item. The highlighted item (selected) is the one whose video
 * plays; highlighting it or taking the highlight away tells its holder through updateSelection.
 */
public final class ItemInfo {
    private final CaptureItemViewHolder holder;
    /** Takes zoom touches; lost when another item takes the highlight. */
    public boolean enabled = true;
    public boolean selected;
    /** The list is idle while the controller is started, so the item may be highlighted. */
    public boolean checked;
    public boolean listMode;
    public boolean checkboxMode;
    public boolean scrollIdle = true;
    public boolean shareable = true;
    public boolean deletable = true;
    /** The item is shown in a wide container. */
    public boolean wide;

    public ItemInfo(CaptureItemViewHolder holder) {
        this.holder = holder;
    }

    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            enabled = true;
        }
        if (selected != highlighted) {
            selected = highlighted;
            holder.updateSelection(highlighted);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            setHighlighted(false);
        }
    }

    public void setActive(boolean active) {
        setEnabled(active);
        setHighlighted(active);
    }
}
