/*
 * Handles clicks in the GIF drawer's search UI, choosing what to do by the action code fixed at
 * construction. Actions 0 to 2 open, reset or clear the search field through the drawer's
 * viewBinding. Action 3 opens the system Wi-Fi settings from the presenter's activity, and any
 * other code only refocuses the search view.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.databinding.GifSearchBinding;
import app.presenter.GifDrawerPresenter2;

import com.samsung.android.beltetra.main.BelteTraActivity;
import com.samsung.android.beltetra.main.ui.view.GifDrawer;

public final class GifDrawerClickListener implements View.OnClickListener {
	public final int action;
	public final GifDrawer drawer;

	public GifDrawerClickListener(final GifDrawer drawer, final int action) {
		this.action = action;
		this.drawer = drawer;
	}

	@Override
	public final void onClick(final View v) {
		switch (this.action) {
			case 0:
				final GifSearchBinding binding = this.drawer.viewBinding;
				// 4 is View.INVISIBLE and 0 is View.VISIBLE, so the results list is hidden but
				// keeps its layout space while the search bar appears.
				binding.searchListLayout.setVisibility(4);
				binding.searchLayout.setVisibility(0);
				final View view = binding.searchView;
				// The keyboard is requested, with flag 1 (SHOW_IMPLICIT), only when the search
				// view actually took focus.
				if (view.requestFocus()) {
					((InputMethodManager) this.drawer.getContext().getSystemService("input_method")).showSoftInput(view, 1);
				}
				break;
			case 1:
				this.drawer.clearSearchText();
				break;
			case 2:
				final GifSearchBinding searchBinding = this.drawer.viewBinding;
				// Clears the text in place and hides the close button, leaving the search layout
				// open.
				searchBinding.searchView.getEditableText().clear();
				searchBinding.searchCloseButton.setVisibility(4);
				break;
			case 3:
				final Context context = (BelteTraActivity) ((GifDrawerPresenter2) this.drawer.presenter).activity;
				context.getClass();
				context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
				break;
			default:
				this.drawer.viewBinding.searchView.requestFocus();
		}

	}
}
