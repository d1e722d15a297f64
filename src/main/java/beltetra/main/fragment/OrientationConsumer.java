package beltetra.main.fragment;

import android.view.View;

import app.presenter.BasePresenter;

import java.util.function.Consumer;

/**
 * Hands one value to each element of a main fragment collection, chosen by kind: 1 gives each
 * presenter the new display rotation, 2 turns each rotatable view by value degrees.
 */
public final class OrientationConsumer implements Consumer<Object> {
    public final int value;
    public final int kind;

    public OrientationConsumer(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void accept(Object element) {
        switch (this.kind) {
            case 1:
                ((BasePresenter) element).updateOrientation(this.value);
                return;
            case 2:
                ((View) element).setRotation(this.value);
                return;
            default:
                return;
        }
    }
}
