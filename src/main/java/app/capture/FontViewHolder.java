/*
 * Binds a font row view for TextStyleAdapter: it looks up the parent layout and icon by id and
 * registers click listener code 4 with this holder on the parent layout, so taps anywhere in the
 * row are handled. viewType is always 0.
 */
package app.capture;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.adapter.ViewHolderBase;
import app.listener.CaptureClickListener;


import com.samsung.android.beltetra.R;

public final class FontViewHolder extends ViewHolderBase {
    public static final int viewType;
    public final TextStyleAdapter adapter;
    public final RelativeLayout parentLayout;
    public final ImageView iconView;

    static {
        viewType = 0;
    }

    public FontViewHolder(TextStyleAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.parentLayout = (RelativeLayout) view.findViewById(R.id.font_parent_layout);
        this.iconView = (ImageView) view.findViewById(R.id.font_item_icon);
        // The listener receives this holder, so the click handler can reach the holder and its
        // views.
        this.parentLayout.setOnClickListener(new CaptureClickListener(4, this));
    }
}
