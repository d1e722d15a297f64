package preview;

import com.samsung.android.beltetra.main.ui.widget.ZoomImageView;

/**
 * The zoomable image of a capture list item, into which its bound picture is loaded.
 */
public final class ZoomImageHolder {
    public final ZoomImageView view;

    public ZoomImageHolder(ZoomImageView view) {
        this.view = view;
    }
}
