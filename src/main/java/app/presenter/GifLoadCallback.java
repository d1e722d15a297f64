/*
 * Consumes the result of a gif load, with the constructor's mode telling how to read the
 * parameter. Mode 0 treats it as the loaded list: the drawer's adapter contents are replaced and
 * loading ends. An empty list switches the drawer to its empty state, and a non-empty one logs an
 * event with the selected category when one is chosen. Any other mode treats the parameter as the
 * load's Throwable. It then shows the failure view only when the drawer state is 1.
 */
package app.presenter;

import android.util.Log;
import android.view.View;

import com.samsung.android.beltetra.main.ui.view.GifDrawer;

import app.capture.GifItemAdapter;
import app.databinding.GifSearchBinding;
import app.reactive.function.ResultConsumer;
import app.settings.ui.CameraSettings;
import app.util.ViewAlphaUtils;

import java.util.ArrayList;
import java.util.List;

public final class GifLoadCallback implements ResultConsumer {
    public final int mode;
    public final GifDrawerPresenter2 presenter;

    public GifLoadCallback(final GifDrawerPresenter2 presenter, final int mode) {
        this.mode = mode;
        this.presenter = presenter;
    }

    @Override
    public final void accept(final Object param) {
        int mode = this.mode;
        BaseDrawingPresenter basePresenter = this.presenter;
        switch (mode) {
            case 0: {
                List list = (List) param;
                final GifDrawer drawer = (GifDrawer) basePresenter.view;
                Log.v("GifDrawer", "refreshGifItems");
                GifItemAdapter adapter = drawer.gifAdapter;
                ArrayList items = adapter.items;
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
                drawer.showLoading(false);
                // An empty list hides the grid, loading and error views and shows the empty text
                // and image.
                if (list.size() < 1) {
                    GifSearchBinding binding = drawer.binding;
                    binding.emptyTextView.setVisibility(View.VISIBLE);
                    binding.gifGridView.setVisibility(View.INVISIBLE);
                    binding.loadingView.setVisibility(View.INVISIBLE);
                    binding.emptyImageView.setVisibility(View.VISIBLE);
                    binding.errorView.setVisibility(View.INVISIBLE);
                } else {
                    int selectedCategory = drawer.selectedCategory;
                    // -1 means no category is selected, so nothing is logged.
                    if (selectedCategory > -1) {
                        ViewAlphaUtils.logEvent("0602", String.valueOf(selectedCategory));
                    }
                }
                return;
            }
            default: {
                Throwable throwable = (Throwable) param;
                Log.e("GifDrawerPresenter", "Failed to load gif images");
                if (((CameraSettings) basePresenter.settings).getDrawerState() == 1) {
                    ((GifDrawer) basePresenter.view).showLoadFailed();
                }
                return;
            }
        }
    }
}
