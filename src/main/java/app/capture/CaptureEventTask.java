/*
 * Grid cell for one text color choice. The constructor inflates pen_color_item, finds the round
 * MultiColorView and gives it a ClickDispatcher of kind 3 that holds this cell and the adapter.
 * bind stores the TextColorItem and pushes its colors, selected state and dark tint to the button,
 * along with a spoken description; unbind clears the stored item.
 */
package app.capture;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gif.TextColorItem;
import app.grid.GridItemHolder;

import com.samsung.android.ardrawing.main.ui.widget.MultiColorView;
import com.samsung.android.beltetra.R;

import java.util.List;

/**
 * Cell of the text color grid: a round color button showing the item's colors.
 */
public final class CaptureEventTask extends GridItemHolder {
    public final PenColorAdapter adapter;
    public final View rootView;
    public final MultiColorView colorButton;
    public final Resources resources;
    public TextColorItem item;

    public CaptureEventTask(PenColorAdapter adapter, RecyclerView parent) {
        this.adapter = adapter;
        // attachToRoot is false, so parent only supplies layout params and the view is not added
        // to it here.
        this.rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pen_color_item, parent, false);
        this.colorButton = rootView.findViewById(R.id.color_picker_button);
        this.resources = rootView.getResources();
        // Default kind of ClickDispatcher: the text color case.
        colorButton.setOnClickListener(new ClickDispatcher(this, adapter, 3));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bind(Object itemObject, boolean selected, List states) {
        // Any item that is not a TextColorItem throws ClassCastException here.
        TextColorItem textColorItem = (TextColorItem) itemObject;
        this.item = textColorItem;
        colorButton.setColorList(textColorItem.colors);
        colorButton.setSelected(selected);
        colorButton.setColorSelected(selected);
        colorButton.setDarkTintForSelection(textColorItem.darkTintForSelection);
        colorButton.setContentDescription(resources.getString(R.string.pen_color) + ", " + textColorItem.getColorName());
    }

    @Override
    public void unbind() {
        this.item = null;
    }
}
