/*
 * Popup view holding a RecyclerView of stamps backed by a StampAdapter, laid out vertically on
 * tablets and horizontally on phones. init builds the list once from the constructor. On tablets,
 * setHorizontal later rebuilds the layout manager, item decoration and margins, then scrolls back
 * to the adapter's current position. updateScale applies to phones only, and updateColorScheme
 * switches the adapter to dark mode when the area under the list is not light.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.R;

import app.capture.StampAdapter;

import decoration.StampItemDecoration;

import device.DeviceUtil;

import util.LuminanceUtils;

public class StampPopup extends RelativeLayout {
    private RecyclerView recyclerView;
    private StampAdapter stampAdapter;
    private static final String TAG = "StampPopup";
    private boolean horizontal = false;

    public StampPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, DeviceUtil.isTablet(context));
    }

    private void init(Context context, boolean isTablet) {
        View rootView = inflate(context, R.layout.pen_stamp_popup_layout, this);
        recyclerView = rootView.findViewById(R.id.stamp_recycler_view);
        stampAdapter = new StampAdapter();
        recyclerView.setAdapter(stampAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), isTablet ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new StampItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.pen_stamp_item_image_margin), isTablet));
    }

    /**
     * Only phones scale stamps. The scale is stored in the adapter first, then each attached child
     * is updated with the same scale.
     */
    public void updateScale(float scale) {
        if (DeviceUtil.isTablet(getContext())) {
            return;
        }
        stampAdapter.setScale(scale);
        // getChildAdapterPosition maps each attached child back to its adapter index, so the index
        // passed is the item's position in the adapter, not the child's index.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            stampAdapter.updateItemScale(scale, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)));
        }
    }

    public void setHorizontal(boolean value) {
        // The method returns early only when the popup is already horizontal and is asked for
        // horizontal again. A repeated false still runs the rebuild below.
        if(!horizontal || !value) {
            this.horizontal = value;
        } else {
            return;
        }

        // On phones the flag is stored but the layout is left unchanged.
        if (DeviceUtil.isTablet(getContext())) {
            for(int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }

            // The cast requires the RecyclerView's parent in the inflated layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            final int leftRightMargin = getResources().getDimensionPixelSize(R.dimen.pen_stamp_recycler_horizontal_margin);
            final int topBottomMargin = getResources().getDimensionPixelSize(R.dimen.pen_stamp_recycler_vertical_margin);
            if (horizontal) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                recyclerView.addItemDecoration(new StampItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.pen_stamp_item_image_margin), false)
                );
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Horizontal mode uses the full width with side margins only. Vertical mode uses
                // the full height, with the vertical-margin dimension on left and right and the
                // horizontal one on top and bottom.
                layoutParams.setMargins(leftRightMargin, 0, leftRightMargin, 0);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                recyclerView.addItemDecoration(
                        new StampItemDecoration(getResources().getDimensionPixelSize(R.dimen.pen_stamp_item_image_margin), true));
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(topBottomMargin, leftRightMargin, topBottomMargin, leftRightMargin);
            }
            recyclerView.setLayoutParams(layoutParams);

            // A freshly set layout manager does not keep the old scroll offset, so the current
            // stamp is scrolled back into view.
            scheduleScrollTo(stampAdapter.getCurrentPosition());
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void scrollToPosition(int position) {
        Log.d(TAG, "stamp scrollToPosition " + position);
        recyclerView.scrollToPosition(position);
        recyclerView.startLayoutAnimation();
    }

    public void scheduleScrollTo(int position) {
        // Posting with a 10 ms delay lets the RecyclerView lay out its new settings before it
        // scrolls and restarts the layout animation.
        recyclerView.postDelayed(() -> scrollToPosition(position), 10);
    }

    public StampAdapter getStampAdapter() {
        return stampAdapter;
    }

    public void updateColorScheme(Rect frame) {
        // LuminanceUtils judges the given frame against the list view, and a non-light result
        // turns dark mode on.
        stampAdapter.setDarkMode(!LuminanceUtils.isLight(recyclerView, frame));
    }
}
