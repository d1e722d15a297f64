/*
 * Serves two lists, chosen by which constructor runs: mode 0 shows GIF suggestion tabs from
 * TextStyleItems.EMPTY, and mode 1 shows six font styles built in the constructor. Every
 * overridden method switches on mode to pick the holder type, the binding and the item id. Items
 * must therefore be GifSuggestion in mode 0 and TypefaceItem in mode 1. In mode 0, selectItem
 * keeps at most one suggestion selected and rebinds the list to recolor the tabs.
 */
package app.capture;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.gif.TypefaceItem;
import app.adapter.AdapterBase;
import app.adapter.ViewHolderBase;
import app.suggestion.GifSuggestion;
import app.suggestion.TextStyleItems;
import app.beltetra.AppUtils;
import app.ar.drawing.TextStyleListener;
import app.camera.util.SystemUtil;

import com.samsung.android.beltetra.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter for the GIF suggestion list (mode 0) and the text style list (mode 1).
 */
public final class TextStyleAdapter extends AdapterBase {
    public final Context context;
    public final ArrayList items;
    /**
     * 0 or 1, fixed by the constructor; any value other than 0 takes the font style branches.
     */
    public final int mode;

    /**
     * Set only by the mode 1 constructor, so it stays null in mode 0.
     */
    public Object callback;

    public TextStyleAdapter(Context context) {
        super();
        this.mode = 0;
        this.context = context;
        // The list is kept by reference, not copied, so selectItem changes the selection flags on
        // that list itself.
        this.items = TextStyleItems.EMPTY;
    }

    public TextStyleAdapter(Context context, TextStyleListener listener) {
        super();
        this.mode = 1;
        this.items = new ArrayList();
        this.context = context;
        this.callback = listener;
        // Only the font list has stable ids, which getItemId gives as the position.
        setHasStableIds(true);
        ArrayList acc = new ArrayList();

        // Entries are added in display order, so their list index is their row position.
        acc.add(new TypefaceItem(0, "Default", Typeface.DEFAULT, R.string.monotype_default_font, R.drawable.ic_text_default_unselect, 1));
        acc.add(new TypefaceItem(1, "Thin", SystemUtil.getLightTypeface(), R.string.text_editor_thin_text_theme, R.drawable.ic_text_thin_unselect, 1));
        acc.add(new TypefaceItem(2, "Bold", SystemUtil.getBoldTypeface(), R.string.text_editor_bold_text_theme, R.drawable.ic_text_bold_unselect, 1));
        acc.add(new TypefaceItem(3, "Stroke", SystemUtil.getBoldTypeface(), R.string.text_editor_stroke_text_theme, R.drawable.ic_text_stroke_unselect, 2));
        acc.add(new TypefaceItem(4, "Typewriter", SystemUtil.getCutiveMonoTypeface(), R.string.text_editor_typewriter_text_theme, R.drawable.ic_text_round_unselect, 1));
        acc.add(new TypefaceItem(5, "Gradient", SystemUtil.getBoldTypeface(), R.string.text_editor_gradient_text_theme, R.drawable.ic_text_gradient_unselect, 2));

        this.items.addAll(acc);
    }

    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0:
                return items.size();
            default:
                return items.size();
        }
    }

    @Override
    public final void onBindViewHolder(int n2, ViewHolderBase holderBase) {
        switch (mode) {
            case 0:
                // Holders of any other type are left unbound.
                if (holderBase instanceof SuggestionViewHolder) {
                    SuggestionViewHolder holder = (SuggestionViewHolder) holderBase;
                    GifSuggestion item = (GifSuggestion) items.get(n2);

                    holder.suggestion = item;
                    TextStyleAdapter adapter = holder.suggestionAdapter;
                    String localizedLabel = adapter.context.getString(item.titleRes);
                    TextView text = holder.textView;

                    text.setText(localizedLabel);
                    text.setContentDescription(localizedLabel + ", " + holder.itemView.getResources().getString(R.string.tts_tab));
                    // Selected tabs use the suggestion button color and others white; the view's
                    // selected state follows the same flag.
                    if (holder.suggestion.selected) {
                        text.setTextColor(adapter.context.getResources().getColor(R.color.gif_suggestion_button_text_color, null));
                    } else {
                        text.setTextColor(adapter.context.getResources().getColor(R.color.default_white_color, null));
                    }
                    text.setSelected(item.selected);
                }
                break;
            default:
                FontViewHolder holder1 = (FontViewHolder) holderBase;
                TypefaceItem typeface = (TypefaceItem) items.get(n2);
                ImageView icon = holder1.iconView;
                icon.setImageResource(typeface.style);

                View rootView = holder1.parentLayout;
                rootView.setSelected(typeface.selected);

                // A non-zero index is used as a string resource for the label; zero falls back to
                // the item's raw name.
                String itemName = typeface.index != 0 ? context.getResources().getString(typeface.index) : typeface.name;
                // The content description reads as the label, a comma, then the localized word for
                // button.
                StringBuilder sb = AppUtils.concatTwo(itemName, ",");
                sb.append(context.getString(R.string.button));
                rootView.setContentDescription(sb.toString());

                // The same label is shown as the tooltip.
                TooltipCompat.setTooltipText(rootView, itemName);
                break;
        }
    }

    @Override
    public final ViewHolderBase onCreateViewHolder(RecyclerView parent, int viewType) {
        switch (mode) {
            case 0:
                return new SuggestionViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_suggestion_list_item, parent, false));
            default:
                return new FontViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_styles_list, parent, false));
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (mode) {
            case 0:
                // Suggestions use their hash code as id.
                return ((GifSuggestion) items.get(position)).hashCode();
            default:
                return position;
        }
    }

    /**
     * Valid in mode 1 only. Mode 0 items are GifSuggestion and would fail the cast.
     */
    public final int getStyleType(int position) {
        return ((TypefaceItem) items.get(position)).index;
    }

    /**
     * Casts every item to TypefaceItem, so it is for mode 1. Returns the first item named Default,
     * or 0 when there is none.
     */
    public final int findDefaultPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (((TypefaceItem) items.get(i)).name.equals("Default")) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Mode 0 only. It clears every selection first, so at most one item ends up selected. Without
     * suggestions there is nothing to select; otherwise n2 must be a valid index into items.
     */
    public final void selectItem(int n2) {
        ArrayList a = items;
        // A null or empty list returns before n2 is used.
        if (a == null || a.isEmpty()) {
            return;
        }

        Iterator iterator = a.iterator();
        while (iterator.hasNext()) {
            GifSuggestion item = (GifSuggestion) iterator.next();
            if (item.selected) {
                item.selected = false;
            }
        }
        ((GifSuggestion) a.get(n2)).selected = true;
        // A full refresh rebinds both the old and the new selection, since which row was selected
        // before is not kept.
        notifyDataSetChanged();
    }
}
