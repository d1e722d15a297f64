/*
 * Applies a running ValueAnimator's value as alpha to parts of an object picker view. With
 * actionId 0 the rescan button, done button and motion list fade together at the same alpha; any
 * other id fades only the scanner view.
 */
package app.ui.listeners;

import android.animation.ValueAnimator;

import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;

public final class ObjectPickerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int actionId;
    public final ObjectPickerView view;

    public ObjectPickerAnimatorUpdateListener(ObjectPickerView objectPickerView, int actionId) {
        this.actionId = actionId;
        this.view = objectPickerView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.actionId) {
            case 0:
                ObjectPickerView objectPickerView = this.view;
                int mode = ObjectPickerView.DEFAULT_MODE;
                objectPickerView.getClass();
                // The animated value is cast to Float, so the animator must be built with float
                // values; an int animator would throw ClassCastException here.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                objectPickerView.rescanButton.setAlpha(floatValue);
                objectPickerView.doneButton.setAlpha(floatValue);
                objectPickerView.motionListView.setAlpha(floatValue);
                return;
            default:
                ObjectPickerView objectPickerView2 = this.view;
                int mode2 = ObjectPickerView.DEFAULT_MODE;
                objectPickerView2.getClass();
                // Alpha 0 hides the scanner view fully and 1 shows it fully; values between give a
                // partial fade.
                objectPickerView2.scannerView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
        }
    }
}
