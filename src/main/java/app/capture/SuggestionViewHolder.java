/*
 * Turns a tap on a suggestion row, whether on its text or anywhere else in the row, into a GIF
 * search in the host GifDrawer for that suggestion's keyword. suggestion must be set before any
 * click, since its keyword and title are read.
 */
package app.capture;

import android.view.View;
import android.widget.TextView;

import app.adapter.ViewHolderBase;
import app.callback.ColorSelectionCallback;
import app.databinding.GifSearchBinding;
import app.presenter.GifDrawerPresenter2;
import app.suggestion.GifSuggestion;
import app.ui.listeners.GifScrollRunnable;

import com.samsung.android.beltetra.R;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;

public final class SuggestionViewHolder extends ViewHolderBase implements View.OnClickListener {
    public final TextStyleAdapter suggestionAdapter;
    public final TextView textView;
    public GifSuggestion suggestion;

    public SuggestionViewHolder(TextStyleAdapter adapter, View itemView) {
        super(itemView);
        this.suggestionAdapter = adapter;
        this.textView = itemView.findViewById(R.id.gif_suggestion_list_item_text_view);
        this.textView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        ColorSelectionCallback callback = (ColorSelectionCallback) this.suggestionAdapter.callback;
        GifSuggestion suggestion = this.suggestion;
        int pos = this.getLayoutPosition();

        GifDrawer handler = (GifDrawer) callback.target;
        GifSearchBinding binding = handler.viewBinding;
        // The click is ignored unless either the result list or the not-found text is visible.
        if (binding.recycler.getVisibility() != View.VISIBLE && binding.notFoundText.getVisibility() != View.VISIBLE) {
            return;
        }

        // The index is one past the layout position, so the first row gives 1.
        handler.selectedGifIndex = pos + 1;
        handler.suggestionAdapter.selectItem(pos);
        handler.setSearchMode(true);
        ((GifDrawerPresenter2) handler.presenter).loadGifStickers(suggestion.keyword);
        handler.setGifCategoryName(handler.getResources().getString(suggestion.titleRes));
        GifItemAdapter gifAdapter = handler.gifAdapter;
        // Resetting to -1 and refreshing every cell leaves no GIF cell highlighted for the new
        // results. The scroll runnable is then posted 10 ms later.
        gifAdapter.selectedPosition = -1;

        gifAdapter.notifyDataSetChanged();
        handler.viewBinding.recycler.postDelayed(new GifScrollRunnable(handler, 1), 10);
    }
}
