/*
 * Holds two recyclers for one adapter: a vertical secondary recycler and a horizontal primary
 * recycler. Only one of them is visible and attached to the adapter at a time, as chosen by
 * swipeableList. Selection, check marks and the swipe flag are written straight into the adapter's
 * fields, followed by change notifications that rebind the affected rows. The adapter must be set
 * with setAdapter before the item count, checking, selection or swipe methods are called, since
 * each of them reads this.adapter.
 */
package com.samsung.android.beltetra.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SeslRecyclerViews;

import snap.ScrollStateListener;

import capture.CaptureListView;
import app.capture.CaptureViewListAdapter;
import app.capture.GestureTouchHandler;
import app.databinding.DualRecyclerBinding;
import app.gif.CaptureViewItem;
import app.ui.listeners.CaptureViewListItemDecoration;
import app.ui.listeners.PanelItemAnimator;
import app.ui.listeners.RecyclerScrollListener;
import app.ui.listeners.ViewLayoutChangeListener;

import com.samsung.android.beltetra.R;

import java.util.ArrayList;

public class CaptureViewListView extends FrameLayout implements CaptureListView {

    public CaptureViewListAdapter adapter;
    public final PagerSnapHelper touchHelper = new PagerSnapHelper();
    public final CaptureViewListItemDecoration itemDecoration;
    public final GestureTouchHandler touchHandler;
    public DualRecyclerBinding binding;
    public boolean swipeableList = false;
    public final RecyclerScrollListener listScrollListener;
    public int scrollState = 0;
    public boolean pendingSwipe = false;
    public final ScrollStateListener scrollListener = new ScrollStateListener(1, this);
    public final ViewLayoutChangeListener layoutChangeListener = new ViewLayoutChangeListener(0, this);

    public CaptureViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The decoration, touch handler and scroll listener are built after inflation, because the
        // scroll listener needs binding.primaryRecycler. CaptureView attaches them to the
        // recyclers.
        binding = (DualRecyclerBinding) DataBindingUtil.inflate(inflater, R.layout.capture_view_list_layout, this, true, null);

        binding.secondaryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        binding.secondaryRecycler.setItemAnimator(new PanelItemAnimator());
        // The vertical recycler gets the item animator and a go-to-top control with its bottom
        // margin taken from resources. The horizontal recycler gets neither.
        SeslRecyclerViews.setGoToTopBottomMargin(binding.secondaryRecycler, getResources().getDimensionPixelSize(R.dimen.capture_view_list_go_to_top_bottom_margin));
        SeslRecyclerViews.setGoToTopEnabled(binding.secondaryRecycler, true);

        binding.primaryRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Adds 10 px of padding at the start and end of the horizontal recycler; the value is raw
        // pixels, not dp.
        binding.primaryRecycler.setPaddingRelative(10, 0, 10, 0);

        itemDecoration = new CaptureViewListItemDecoration(this);
        touchHandler = new GestureTouchHandler(context, this);
        listScrollListener = new RecyclerScrollListener(binding.primaryRecycler);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public RecyclerView getVerticalRecyclerView() {
        return binding.secondaryRecycler;
    }

    /**
     * Gives the adapter only to the recycler that matches the current swipeableList value and
     * detaches it from the other one, so the same adapter is never bound to both recyclers.
     */
    public void setAdapter(CaptureViewListAdapter adapter) {
        this.adapter = adapter;

        if (swipeableList) {
            binding.secondaryRecycler.setVisibility(INVISIBLE);
            binding.secondaryRecycler.setAdapter(null);
            binding.primaryRecycler.setVisibility(VISIBLE);
            binding.primaryRecycler.setAdapter(adapter);
            return;
        }
        binding.primaryRecycler.setVisibility(INVISIBLE);
        binding.primaryRecycler.setAdapter(null);
        binding.secondaryRecycler.setVisibility(VISIBLE);
        binding.secondaryRecycler.setAdapter(adapter);
    }

    /**
     * Does nothing if the item is not in the adapter's list, where indexOf returns -1. Otherwise
     * it marks that index checked, rebinds just that row, and reports the item as selected to the
     * adapter's tracker.
     */
    public void setItemChecked(CaptureViewItem item) {
        CaptureViewListAdapter adapter = this.adapter;
        ArrayList list = adapter.items;

        int indexOf = list.indexOf(item);

        if (indexOf < 0 || indexOf >= list.size()) {
            return;
        }
        adapter.checkedStates.put(indexOf, true);
        adapter.notifyItemRangeChanged(indexOf, 1, null);
        adapter.tracker.setItemSelected(item, true);
    }

    /**
     * The XOR is true only when the requested mode differs from the adapter's current mode. A
     * change clears every check mark and rebinds all rows, so no item stays checked after entering
     * or leaving selection mode.
     */
    public void setSelectionMode(boolean enable) {
        CaptureViewListAdapter adapter = this.adapter;
        if (adapter.checkboxMode ^ enable) {
            adapter.checkboxMode = enable;
            adapter.checkedStates.clear();

            int itemCount = adapter.getItemCount();
            adapter.notifyItemRangeChanged(0, itemCount, null);
        }
    }

    /**
     * Acts only when the value changes. adapter.swipeable is set to the opposite of swipeableList,
     * so it is false while the horizontal list is in use. The adapter moves to the recycler that
     * will be shown, and the vertical list is scrolled back to position 0 when it becomes active
     * again.
     */
    public void setSwipeableListView(boolean isLandscapeFlexMode) {
        if (this.swipeableList != isLandscapeFlexMode) {
            this.swipeableList = isLandscapeFlexMode;
            adapter.swipeable = !swipeableList;
            if (isLandscapeFlexMode) {
                binding.secondaryRecycler.setVisibility(INVISIBLE);
                binding.secondaryRecycler.setAdapter(null);
                binding.primaryRecycler.setVisibility(VISIBLE);
                binding.primaryRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                return;
            }
            binding.primaryRecycler.setVisibility(INVISIBLE);
            binding.primaryRecycler.setAdapter(null);
            binding.secondaryRecycler.setVisibility(VISIBLE);
            binding.secondaryRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            binding.secondaryRecycler.scrollToPosition(0);
        }
    }
}
