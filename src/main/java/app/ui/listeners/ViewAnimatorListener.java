package app.ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.samsung.android.beltetra.main.ui.view.ObjectPickerView;

/**
 * Object picker animations, by kind: 0 the scan-ready animation has played, so its views go away
 * and scanning starts; 1 the scanner has faded out (its alpha hides it, as showing only resets the
 * alpha); 2 the controls start fading in.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final ObjectPickerView view;
    public final int kind;

    public ViewAnimatorListener(ObjectPickerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (kind == 2) {
            view.rescanButton.setVisibility(View.VISIBLE);
            view.motionListView.setVisibility(View.VISIBLE);
            view.doneButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                view.scanReadyAnimation.removeAllAnimatorListeners();
                view.scanReadyAnimation.setVisibility(View.INVISIBLE);
                view.scanReadyFocus.setVisibility(View.INVISIBLE);
                view.startScanAnimation();
                return;
            default:
                return;
        }
    }
}
