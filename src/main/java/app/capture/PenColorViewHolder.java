/*
 * View holder for one pen color cell: it inflates the color button, draws a bound PenColorItem as
 * a texture or a solid color, and sends clicks to ClickDispatcher kind 0. The click handler reads
 * the item the holder keeps between bind and unbind, so a click only has an effect while an item
 * is bound.
 */
package app.capture;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.grid.GridItemHolder;
import viewmodel.ImageViewModel;
import pen.color.PenColorItem;
import pen.color.SolidPenColor;
import pen.color.TexturePenColor;

import com.samsung.android.beltetra.R;
import com.samsung.android.ardrawing.main.ui.widget.MultiColorView;

import java.util.List;

/** Defines view holder for pen color items. */
public final class PenColorViewHolder extends GridItemHolder {
    public final PenColorAdapter2 adapter;
    public final MultiColorView colorButton;
    public final View rootView;
    public final Resources resources;
    /**
     * Null before the first bind and after unbind.
     */
    public PenColorItem item;

    @Override
    public final View getView() {
        return this.rootView;
    }

    @Override
    public final void bind(Object itemObject, boolean selected, List list) {
        PenColorItem penColorItem = (PenColorItem) itemObject;
        Intrinsics.checkParameterIsNotNull(penColorItem, "item");
        this.item = penColorItem;
        // The localized color name is used only in the content description, which reads as the pen
        // color label, a comma, then this name.
        String str = this.resources.getString(penColorItem.getNameResId());
        Intrinsics.checkExpressionValueIsNotNull(str, "resources.getString(item.nameResId)");
        // The view's selected state and the button's own selection mark both follow the same flag.
        this.colorButton.setSelected(selected);
        this.colorButton.setColorSelected(selected);

        MultiColorView multiColorView = this.colorButton;
        PenColorAdapter2 penColorAdapter2 = this.adapter;
        multiColorView.setContentDescription(penColorAdapter2.penColorLabel + ", " + str);

        // Texture colors draw a drawable resource, while solid colors draw a color value and may
        // get the 3D background. Any other PenColorItem subtype keeps whatever the button showed
        // before.
        if (penColorItem instanceof TexturePenColor) {
            this.colorButton.setDrawable(((TexturePenColor) penColorItem).textureResourceId);
            this.colorButton.setDarkTintForSelection(penColorItem.isUseDarkTintForSelection());
        } else if (penColorItem instanceof SolidPenColor) {
            this.colorButton.setColor(penColorItem.getColorValue());
            this.colorButton.set3DColorBackground(adapter.penType == ImageViewModel.ThreeD);
            this.colorButton.setDarkTintForSelection(penColorItem.isUseDarkTintForSelection());
        }
    }

    @Override
    public final void unbind() {
        this.item = null;
    }

    /**
     * Constructs an instance of [PenColorViewHolder].
     *
     * @param recyclerView  [RecyclerView] in which the view holder will be used
     */
    public PenColorViewHolder(PenColorAdapter2 penColorAdapter, RecyclerView recyclerView) {
        super();
        adapter = penColorAdapter;
        // Inflated without attaching, since RecyclerView adds the view itself.
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(
                R.layout.pen_color_item, recyclerView, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "from(parent.context).inf\u2026olor_item, parent, false)");
        this.rootView = inflate;
        View findViewById = this.rootView.findViewById(R.id.color_picker_button);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "rootView.findViewById(R.id.color_picker_button)");
        MultiColorView multiColorView = (MultiColorView) findViewById;
        this.colorButton = multiColorView;
        this.resources = this.rootView.getResources();
        // Passing both the holder and its adapter lets the click handler reach the item, its
        // position and the presenter.
        multiColorView.setOnClickListener(new ClickDispatcher(this, penColorAdapter, 0));
    }
}
