/*
 * Submits a GIF search when the keyboard's action key is pressed. It hides the keyboard, loads
 * stickers for the typed query through the presenter, and relabels the category. It then resets
 * the adapter's selection and scrolls the results back to the start.
 */
package app.ui.listeners;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.capture.GifItemAdapter;
import contract.GifDrawerComponent;
import app.databinding.GifSearchBinding;
import app.presenter.GifDrawerPresenter2;

import com.samsung.android.beltetra.main.ui.view.GifDrawer;

public final class GifSearchEditorListener implements TextView.OnEditorActionListener {
	public final GifDrawer drawer;

	public GifSearchEditorListener(final GifDrawer drawer) {
		this.drawer = drawer;
	}

	@Override
	public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		this.drawer.getClass();
		boolean performed = false;
		// Accepts the IME actions Done (6), Search (3) and Next (5), or no action (0) with an
		// Enter key event (66). Any other action returns false, so the text view applies its
		// default handling.
		if (actionId == 6 || actionId == 3 || actionId == 5 || actionId == 0 && event != null && event.getKeyCode() == 66) {
			final InputMethodManager inputMethodManager = (InputMethodManager) this.drawer.getContext().getSystemService("input_method");
			final GifSearchBinding binding = this.drawer.viewBinding;
			inputMethodManager.hideSoftInputFromWindow(binding.searchView.getWindowToken(), 0);
			this.drawer.selectedGifIndex = 0;
			// Text made only of whitespace counts as empty. The key is still consumed and the
			// keyboard hidden, but no search runs.
			final boolean empty = TextUtils.isEmpty(binding.searchView.getText().toString().trim());
			performed = true;
			if (!empty) {
				this.drawer.setSearchMode(true);
				final GifDrawerComponent presenter = this.drawer.presenter;
				// The query is taken from v untrimmed, unlike the emptiness check above.
				final String query = v.getText().toString();
				((GifDrawerPresenter2) presenter).loadGifStickers(query);
				this.drawer.setGifCategoryName(v.getText().toString());
				final GifItemAdapter adapter = this.drawer.gifAdapter;
				adapter.selectedPosition = -1;
				adapter.refreshAll();
				// Action 1 makes GifScrollRunnable scroll the main recycler to position 0. It is
				// posted 10 ms later rather than run now, so it follows the adapter refresh.
				binding.recycler.postDelayed(new GifScrollRunnable(this.drawer, 1), 10L);
			}
		}

		return performed;
	}
}
