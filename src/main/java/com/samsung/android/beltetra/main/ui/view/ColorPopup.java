/*
 * Hosts a scrolling row or column of pen colours: a RecyclerView filled by a ColorAdapter and
 * spaced with StampItemDecoration. The constructor builds it vertical on tablets and horizontal
 * elsewhere. On tablets, updateLayout later swaps the orientation, sizes and margins, then scrolls
 * back to the adapter's selected colour. Callers reach the adapter through getColorAdapter.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.beltetra.R;

import adapter.ColorAdapter;

import decoration.StampItemDecoration;

import device.DeviceUtil;

public class ColorPopup extends LinearLayout {

	private RecyclerView recyclerView;
	private ColorAdapter colorAdapter;
	/**
	 * Last orientation requested through updateLayout. It starts false, so the first call always
	 * does its work, even when that call asks for horizontal.
	 */
	private boolean horizontal = false;

	private void setupViews(Context context, boolean isTablet) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the inflated layout to the popup and returns the popup
		// itself, so the lookup below searches this view.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.pen_color_popup_layout, this);

		recyclerView = viewGroup.findViewById(R.id.pen_color_recycler_view);

		colorAdapter = new ColorAdapter(getContext());
		recyclerView.setAdapter(colorAdapter);
		recyclerView.setHasFixedSize(true);

		// The decoration's boolean is true exactly when the list is vertical, both here and in
		// updateLayout.
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), isTablet ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
		recyclerView.addItemDecoration(new StampItemDecoration(
				getResources().getDimensionPixelSize(R.dimen.pen_color_button_side_margin), isTablet));
	}

	private void scrollToPosition(int position) {
		Log.d("ColorPopup", "color scrollToPosition " + position);
		recyclerView.scrollToPosition(position);
		recyclerView.startLayoutAnimation();
	}

	public void updateLayout(boolean isHorizontal) {
		// Only a repeated horizontal request is skipped. A vertical request always runs again, and
		// so does horizontal after vertical.
		if (horizontal && isHorizontal) {
			return;
		}
		horizontal = isHorizontal;
		if (DeviceUtil.isTablet(getContext())) {
			for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
				recyclerView.removeItemDecorationAt(i);
			}

			// These casts require the popup to sit in a ConstraintLayout and the list in a
			// LinearLayout; any other parent throws ClassCastException.
			ConstraintLayout.LayoutParams layoutParams
					= (ConstraintLayout.LayoutParams) getLayoutParams();
			LinearLayout.LayoutParams recyclerViewLayoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			int defaultColorPopupSize = getResources().getDimensionPixelSize(R.dimen.pen_type_recycler_height_tablet);
			int itemViewHeight = getResources().getDimensionPixelSize(R.dimen.pen_color_item_image_size);
			int itemDecorationSideMargin = getResources().getDimensionPixelSize(R.dimen.pen_color_button_side_margin);
			int itemHorizontalMargin = getResources().getDimensionPixelSize(R.dimen.pen_color_layout_recycler_horizontal_margin);
			int itemVerticalMargin = getResources().getDimensionPixelSize(R.dimen.pen_color_layout_recycler_vertical_margin);

			// Horizontal: the popup height wraps its content, the list is full width and one item
			// tall, and the margins are horizontal first. Vertical swaps these: the list is one
			// item wide and full height, the popup gets the fixed tablet height, and the two
			// margins trade places.
			if (isHorizontal) {
				recyclerViewLayoutParams.setMargins(itemHorizontalMargin, itemVerticalMargin,
						itemHorizontalMargin, itemVerticalMargin);
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
				recyclerView.addItemDecoration(new StampItemDecoration(itemDecorationSideMargin, false));

				layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;

				recyclerViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				recyclerViewLayoutParams.height = itemViewHeight;
			} else {
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
				recyclerView.addItemDecoration(new StampItemDecoration(itemDecorationSideMargin, true));

				layoutParams.height = defaultColorPopupSize;

				recyclerViewLayoutParams.width = itemViewHeight;
				recyclerViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				recyclerViewLayoutParams.setMargins(itemVerticalMargin, itemHorizontalMargin,
						itemVerticalMargin, itemHorizontalMargin);
			}

			this.setLayoutParams(layoutParams);
			recyclerView.setLayoutParams(recyclerViewLayoutParams);
			// A new LinearLayoutManager starts at the first item, so the list is scrolled back to
			// the selected colour.
			scrollToPositionDelayed(colorAdapter.getSelectedPosition());
		}
	}

	public void scrollToPositionDelayed(int position) {
		// Posted to the list's message queue with a 10 ms delay, so the scroll runs after this
		// call returns and not in the middle of the layout changes.
		recyclerView.postDelayed(() -> scrollToPosition(position), 10);
	}

	public ColorAdapter getColorAdapter() {
		return colorAdapter;
	}

	public ColorPopup(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setupViews(context, DeviceUtil.isTablet(context));
	}

}
