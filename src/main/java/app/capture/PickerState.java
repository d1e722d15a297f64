package app.capture;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;
import app.motion.PickingMotions;
import app.ui.listeners.ObjectPickerListener;

import com.samsung.android.beltetra.R;

import java.util.List;

/**
 * Adapter of the object picker's motion list, one item per picking motion. A selection change is
 * sent as a Boolean payload that only switches the item's selected icon; offset is the rotation
 * the items are shown at.
 */
public final class PickerState extends AdapterBase {
    public final Resources resources;
    public ObjectPickerListener listener;
    /** -1: no motion chosen. */
    public int selectedPosition = -1;
    /** 0 until a motion is chosen for the picked object. */
    public int mode;
    public float offset;

    public PickerState(Context context) {
        this.resources = context.getResources();
    }

    @Override
    public int getItemCount() {
        return PickingMotions.LIST.size();
    }

    @Override
    public ViewHolderBase onCreateViewHolder(RecyclerView parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picking_motion_list_item, parent, false);
        return new MotionItemViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position, List<Object> payloads) {
        MotionItemViewHolder item = (MotionItemViewHolder) holder;
        boolean selected = position == selectedPosition;
        for (Object payload : payloads) {
            if (payload instanceof Boolean) {
                selected = (Boolean) payload;
            }
        }
        item.selectedIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        item.thumbnail.setRotation((int) offset);
        item.selectedIcon.setRotation((int) offset);
    }

    /** Clears the chosen motion and rebinds every item. */
    public void refresh() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }
}
