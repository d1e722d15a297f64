package app.handlers;

import app.presenter.DrawingToolbarPresenter;
import io.reactivex.rxjava3.functions.Consumer;
import viewmodel.ImageViewModel;

import com.samsung.android.beltetra.main.ui.view.DrawingToolbar;

/**
 * Kind 6: the drawing toolbar's pen button shows the icon of the selected pen type. Types without
 * a toolbar icon (the stamp) show their own icon.
 */
public final class ColorSelectionCallback implements Consumer<ImageViewModel> {
    public final int kind;
    public final DrawingToolbarPresenter presenter;

    public ColorSelectionCallback(int kind, DrawingToolbarPresenter presenter) {
        this.kind = kind;
        this.presenter = presenter;
    }

    @Override
    public void accept(ImageViewModel penType) {
        DrawingToolbar toolbar = (DrawingToolbar) presenter.view;
        toolbar.penButton.setImageResource(DrawingToolbar.EMPTY_LISTENER.get(penType.id, penType.iconRes));
    }
}
