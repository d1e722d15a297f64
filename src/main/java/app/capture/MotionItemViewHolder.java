/*
 * Shows one picking motion in the object picker list and, on click, makes it the selected motion.
 * A click goes through the picker listener to the ObjectPickerPresenter, which records the chosen
 * index, logs it and asks the AR processor to animate the current node with the motion's effect
 * id. Then the old and new rows are refreshed and PickerState.selectedPosition moves. The shared
 * PickerState supplies the selection index, the listener and the resources.
 */
package app.capture;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ar.engine.ArProcessorImpl;
import app.ar.engine.CommonEngine;
import app.ui.listeners.ObjectPickerListener;
import app.logging.EventLogger;
import app.motion.PickingMotion;
import app.motion.PickingMotions;
import app.presenter.ObjectPickerPresenter;
import app.adapter.ViewHolderBase;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;

public final class MotionItemViewHolder extends ViewHolderBase implements View.OnClickListener {
    public final ImageView selectedIcon;
    public final LottieAnimationView thumbnail;
    /**
     * Shared list state; its selectedPosition is the one row drawn as selected.
     */
    public final PickerState adapter;

    @Override
    public final void onClick(View view) {
        PickerState a = adapter;

        int bindingAdapterPosition = getAdapterPosition();
        // -1 is RecyclerView.NO_POSITION for a holder not bound to the adapter. Clicking the row
        // that is already selected changes nothing.
        if (bindingAdapterPosition != -1 && a.selectedPosition != bindingAdapterPosition) {
            ObjectPickerListener objectPickerListener = a.listener;
            // With no listener the selection does not move either.
            if (objectPickerListener != null) {
                objectPickerListener.getClass();
                int defaultState = ObjectPickerView.DEFAULT_MODE;
                ObjectPickerView pickerView = objectPickerListener.pickerView;
                pickerView.getClass();
                Log.d("ObjectPickerView", "onPickingMotionSelected, position: " + bindingAdapterPosition);
                ObjectPickerPresenter presenter = (ObjectPickerPresenter) pickerView.presenter;
                presenter.getClass();
                Log.d("ObjectPickerPresenter", "onPickingMotionSelected, position: " + bindingAdapterPosition);
                Log.d("ObjectPickerPresenter", "selectPickingMotion, position: " + bindingAdapterPosition
                        + " current node: " + presenter.gameNodeId);
                // Without a current node neither the motion index nor the effect is applied, but
                // the rows are still reselected below.
                if (presenter.gameNodeId != null) {
                    // positions outside 0..4 keep the previous motion
                    switch (bindingAdapterPosition) {
                        case 0:
                            presenter.pickingInfo = "0";
                            break;
                        case 1:
                            presenter.pickingInfo = "1";
                            break;
                        case 2:
                            presenter.pickingInfo = "2";
                            break;
                        case 3:
                            presenter.pickingInfo = "3";
                            break;
                        case 4:
                            presenter.pickingInfo = "4";
                            break;
                        default:
                            break;
                    }
                    EventLogger.logEventWithDetail("0505", presenter.pickingInfo);
                    int effectId = -1;
                    // Always true here because of the check above. PickingMotions.LIST must have
                    // an entry for every row position, or get throws.
                    if (bindingAdapterPosition != -1) {
                        effectId = ((PickingMotion) PickingMotions.LIST.get(bindingAdapterPosition)).effectId;
                    }
                    ArProcessorImpl processor = ((CommonEngine) presenter.engine).arProcessor;
                    String nodeId = presenter.gameNodeId;
                    processor.getClass();
                    Log.d("ARProcessorImpl", "setMotionEffect, nodeId: " + nodeId + ", effectId: " + effectId);
                    // The effect is sent only when the visual processor exists and the node id is
                    // non-empty.
                    if (processor.vizProcessor != null && nodeId != null && !nodeId.isEmpty()) {
                        processor.vizProcessor.addAnimation(nodeId, effectId);
                    }
                }
                // The old position is refreshed before selectedPosition is overwritten. The
                // payload is FALSE for the old row and TRUE for the new one.
                a.notifyItemChanged(a.selectedPosition, Boolean.FALSE);
                a.notifyItemChanged(bindingAdapterPosition, Boolean.TRUE);
                a.selectedPosition = bindingAdapterPosition;
            }
        }
    }

    public MotionItemViewHolder(PickerState pickerState, View view) {
        super(view);
        this.adapter = pickerState;
        ConstraintLayout bg = view.findViewById(R.id.picking_motion_list_item_bg);
        // Clicks are taken on the background layout, not on the whole item view.
        bg.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.selected_icon_view);
        this.selectedIcon = icon;
        Resources resources = pickerState.resources;
        // The check icon is tinted with the selection color from the picker's resources.
        icon.setColorFilter(resources.getColor(R.color.object_picker_motion_list_item_select_color));
        this.thumbnail = view.findViewById(R.id.thumbnail_image_view);
    }
}
